/*
 * Encrypts and decrypts strings with RSA, taking keys as Base64 text or key objects and carrying
 * ciphertext as Base64. saveRsaInSession stores one key pair per session as JSON and puts its
 * public key on the request. decryptWithPrivateKeyInSession later reads that JSON back and
 * decrypts with the private key, so it works only after saveRsaInSession has run in the same
 * session.
 */
package com.lorletra.basic.util;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletra.basic.bean.BaseHttpResContent;
import com.lorletra.basic.bean.RSA;

import jakarta.servlet.http.HttpServletRequest;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * @description: RSA 加密工具类
 */
public class RSAUtil {

    /**
     * 公钥加密
     * @param data 加密数据
     * @param publicKeyStr 公钥字符串
     */
    public static String encrypt (String data, String publicKeyStr) throws Exception {
        // The public key string must be Base64 of an X.509 encoding, the form X509EncodedKeySpec
        // expects.
        byte[] bytes = Base64.getDecoder().decode(publicKeyStr);
        // 公钥生成及加密流程
        // 秘钥对工厂
        KeyFactory factory = KeyFactory.getInstance(ConstUtil.KEY_ALGORITHM);
        // 公钥生成规格
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
        // 生成公钥
        PublicKey publicKey = factory.generatePublic(x509EncodedKeySpec);
        return encrypt(data, publicKey);
    }

    /**
     * 公钥加密
     * @param data 待加密数据
     * @param publicKey 公钥对象
     * @return 加密后数据
     * @throws Exception
     */
    public static String encrypt (String data, PublicKey publicKey) throws Exception {
        // Uses the platform default charset, matching new String in decrypt, so both ends must
        // share that charset for non-ASCII text.
        byte[] dataBytes = data.getBytes();
        // 数据加密
        Cipher cipher = Cipher.getInstance(ConstUtil.KEY_ALGORITHM);
        // 做加密
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // A single doFinal call, so the data must fit into one RSA block for the key size; longer
        // input makes the cipher throw.
        byte[] encryptedBytes = cipher.doFinal(dataBytes);
        // 使用 base64 进行编码
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    /**
     * 私钥解密
     * @param base64Str Base64 加密后数据
     * @param privateKeyStr 私钥字符串
     */
    public static String decrypt (String base64Str, String privateKeyStr) throws Exception {
        // The private key string must be Base64 of a PKCS#8 encoding.
        byte[] bytes = Base64.getDecoder().decode(privateKeyStr);
        // 私钥生成及解密流程
        // 秘钥对工厂
        KeyFactory factory = KeyFactory.getInstance(ConstUtil.KEY_ALGORITHM);
        // 私钥生成规格
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(bytes);
        // 生成私钥
        PrivateKey privateKey = factory.generatePrivate(pkcs8EncodedKeySpec);
        return decrypt(base64Str, privateKey);
    }

    /**
     * 私钥解密
     * @param base64Str Base64 加密后数据
     * @param privateKey 私钥
     */
    public static String decrypt (String base64Str, PrivateKey privateKey) throws Exception {
        // 使用 Base64 解码加密后数据
        byte[] encryptedBytes = Base64.getDecoder().decode(base64Str);
        // 数据解密
        Cipher cipher = Cipher.getInstance(ConstUtil.KEY_ALGORITHM);
        // 做解密
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        // byte[] 转 String
        return new String(decryptedBytes);
    }

    /**
     * 生成 RSA 并写入session中, 并将公钥存入 request 属性传递到前端页面... 方面前端向后台传递数据时进行数据脱敏..
     */
    public static void saveRsaInSession (HttpServletRequest request, String attributeName) {
        try {
            // An existing pair is reused, so the public key stays the same for the whole session
            // and data encrypted earlier still decrypts.
            String str = SessionUtil.get(request, ConstUtil.SESSION_RSA_KEY_IN_BASIC);
            if (StrUtil.isBlank(str)) {
                // 初始化密钥对
                RSA rsa = new RSA(true);
                // 将密钥对存入到session中
                SessionUtil.set(request, ConstUtil.SESSION_RSA_KEY_IN_BASIC, JSON.toJSONString(rsa));
                // The RSA object is stored as fastjson text, so its publicKey and privateKey
                // properties become the JSON keys read back below and in
                // decryptWithPrivateKeyInSession.
                request.setAttribute(attributeName, rsa.getPublicKey());
            } else {
                JSONObject rsa = JSON.parseObject(str);
                request.setAttribute(attributeName, rsa.getString(ConstUtil.PUBLIC_KEY));
            }
        } catch (Exception e) {
            // Failures are only printed and not rethrown, so the caller gets no exception.
            e.printStackTrace();
        }
    }

    /**
     * 生成 RSA 并写入session中, 并将公钥存入 request 属性传递到前端页面... 方面前端向后台传递数据时进行数据脱敏..
     */
    public static void saveRsaInSession (HttpServletRequest request) {
        saveRsaInSession(request, ConstUtil.PUBLIC_KEY);
    }

    /**
     * 从Session中 提取私钥, 并使用私钥对 String 进行解密
     */
    public static String decryptWithPrivateKeyInSession (String base64Str, BaseHttpResContent hrc) throws Exception {
        return decryptWithPrivateKeyInSession(base64Str, hrc.getRequest());
    }
    public static String decryptWithPrivateKeyInSession (String base64Str, HttpServletRequest request) throws Exception {
        String str = SessionUtil.get(request, ConstUtil.SESSION_RSA_KEY_IN_BASIC);
        // A blank value means saveRsaInSession has not run for this session; getSession() inside
        // SessionUtil.get may also have just created a fresh, empty session.
        if (StrUtil.isBlank(str)) {
            throw new Exception("从 Session 中提取 RSA 秘钥对失败!");
        }
        JSONObject rsa = JSON.parseObject(str);
        // Reads the property written from the stored pair's privateKey, which decrypt then decodes
        // as PKCS#8.
        return RSAUtil.decrypt(base64Str, rsa.getString("privateKey"));
    }

    // 测试用例
    public static void main(String[] arg) {
        // Round trip with a fresh key pair: encrypts with the public key, decrypts with the
        // private key, and prints both results to standard error.
        try {
            String data = "This is test data!";
            RSA rsaKey = new RSA(true);
            String encrypted = encrypt(data, rsaKey.getPublicKey());
            System.err.println("\n加密后：\n\n" + encrypted);
            String decrypted = decrypt(encrypted, rsaKey.getPrivateKey());
            System.err.println("\n解密后：\n\n" + decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
