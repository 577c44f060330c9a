/*
 * Shared constants: the session and request attribute keys used by BaseHttpResContent, RSAUtil and
 * SessionUtil, plus header names, content types, HTTP method names and RSA settings.
 */
package com.lorletra.basic.util;

/**
 * @description: 基础配置工具类
 */
public class ConstUtil {

    // 默认编码集
    public static final String DEFAULT_ENCODE = "UTF-8";

    // 文件 参数..
    public static final String FILE = "file";

    // 直接以 Json 字符串存储
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    // 键值对存储(x-www-urlencode)
    public static final String CONTENT_TYPE_DEFAULT = "application/x-www-form-urlencoded";

    /**
     * SESSION 会话缓存用户对象 KEY
     */
    public static final String SESSION_CURRENT_LOGIN_USER_INFO = "SESSION_CURRENT_LOGIN_USER_INFO";

    /**
     * SESSION 会话缓存微信用户对象 KEY
     */
    public static final String SESSION_CURRENT_WX_LOGIN_USER_INFO = "SESSION_CURRENT_WX_LOGIN_USER_INFO";

    /**
     * 微信重定向前 Query URL
     */
    public static final String SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO = "SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO";

    /**
     * SESSION 会话缓存 RSA 秘钥对 KEY
     */
    public static final String SESSION_RSA_KEY_IN_BASIC = "SESSION_RSA_KEY_IN_BASIC";

    // 请求属性中保存功能描述的 KEY
    public static final String KEY_FOR_FUNCTION_NAME = "KEY_FOR_FUNCTION_NAME";

    public static final String USER_AGENT = "User-Agent";

    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36";

    public static final String ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    /**
     * allowALLOrigin writes this into the Access-Control-Allow-Origin header to admit any origin.
     */
    public static final String ALLOW_ALL_ORIGIN = "*";

    public static final String POST = "POST";
    public static final String GET = "GET";

    // ************************* RSA 加密解密工具类 *****************************
    public static final String KEY_ALGORITHM = "RSA";
    /**
     * Serves both as the default request attribute name for the public key and as the JSON
     * property read from the key pair that RSAUtil stores in the session.
     */
    public static final String PUBLIC_KEY = "publicKey";
    public static final Integer DEFAULT_LENGTH = 1024;
}
