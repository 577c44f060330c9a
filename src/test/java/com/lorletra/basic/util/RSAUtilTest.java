/*
 * Checks that RSAUtil round-trips text through RSA encryption, once with key strings from the
 * project's RSA bean and once with java.security key objects from a freshly generated pair.
 */
package com.lorletra.basic.util;

import com.lorletra.basic.bean.RSA;

import org.junit.jupiter.api.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import static org.junit.jupiter.api.Assertions.*;

class RSAUtilTest {

    @Test
    void encryptsAndDecryptsWithKeyStrings() throws Exception {
        RSA rsa = new RSA(true);
        String secret = RSAUtil.encrypt("This is test data!", rsa.getPublicKey());
        assertNotEquals("This is test data!", secret);
        assertEquals("This is test data!", RSAUtil.decrypt(secret, rsa.getPrivateKey()));

        // 其他秘钥对的私钥无法解密
        assertThrows(Exception.class, () -> RSAUtil.decrypt(secret, new RSA(true).getPrivateKey()));
    }

    @Test
    void encryptsAndDecryptsWithKeyObjects() throws Exception {
        // A default JDK RSA key pair tests the key-object overloads without using the RSA bean.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String secret = RSAUtil.encrypt("abc", keyPair.getPublic());
        assertEquals("abc", RSAUtil.decrypt(secret, keyPair.getPrivate()));
    }
}
