/*
 * Shared constants: the UTF-8 charset and the form and JSON content types used when sending or
 * writing bodies, session attribute keys, the CORS and User-Agent header names with the
 * all-origins value, HTTP method names, and RSA key settings.
 */
package com.lorletra.basic.util;

public class BConstUtil {

    public static final String FILE							= "file";
    public static final String DEFAULT_ENCODE 				= "UTF-8";
    public static final String CONTENT_TYPE_APPLICATION_JSON= "application/json";
    public static final String CONTENT_TYPE_DEFAULT 		= "application/x-www-form-urlencoded";
    
    /**
     * Each session key's value equals its own name, so an attribute stored under one of these keys
     * can be found again by the same text.
     */
    public static final String SESSION_CURRENT_LOGIN_USER_INFO = "SESSION_CURRENT_LOGIN_USER_INFO";
    public static final String SESSION_CURRENT_WX_LOGIN_USER_INFO = "SESSION_CURRENT_WX_LOGIN_USER_INFO";
    public static final String SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO = "SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO";

    public static final String SESSION_RSA_KEY_IN_BASIC		= "SESSION_RSA_KEY_IN_BASIC";
    
    public static final String USER_AGENT					= "User-Agent";
    public static final String ALLOW_ORIGIN					= "Access-Control-Allow-Origin";
    public static final String ALLOW_ALL_ORIGIN				= "*";
    
    public static final String POST = "POST";
    public static final String GET  = "GET";
    
    public static final String KEY_ALGORITHM = "RSA";
    /**
     * Boxed Integer, so compare it with equals or unbox it; == against another Integer compares
     * references.
     */
    public static final Integer DEFAULT_LENGTH = 1024;
}
