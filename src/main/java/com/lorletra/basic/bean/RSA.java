/*
 * Generates an RSA key pair on request and keeps both halves as Base64 text of their encoded
 * forms, with algorithm name and key size taken from ConstUtil. The constructor is the only place
 * the fields are assigned, so with init false both getters return null.
 */
package com.lorletra.basic.bean;

import com.lorletra.basic.util.ConstUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * @description: RSA 秘钥对, 公钥 (X.509) 与私钥 (PKCS#8) 均为 Base64 字符串
 */
public class RSA {

    // 公钥
    private String publicKey;
    // 私钥
    private String privateKey;

    /**
     * @param init 是否生成新的秘钥对
     */
    public RSA(boolean init) throws NoSuchAlgorithmException {
        if (init) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ConstUtil.KEY_ALGORITHM);
            generator.initialize(ConstUtil.DEFAULT_LENGTH);
            KeyPair keyPair = generator.generateKeyPair();
            // The strings hold the bytes from getEncoded, so a reader must decode the Base64 and
            // rebuild the keys from those encoded forms.
            this.publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
            this.privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
        }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
