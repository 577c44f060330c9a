/*
 * Wraps one servlet request and its response into a reply whose code, message and generic result
 * are the payload, while transient fields cache request details such as URL, query, parameters,
 * client IP, user agent and referrer. init reads these details from the request and loads the
 * logged-in user and WeChat user from the session. Subclasses decide permission and login state
 * through the abstract methods. The session helpers store or remove users, the pre-redirect URI
 * and an RSA key pair under keys from ConstUtil, and they do anything only after init has run with
 * a non-null request.
 */
package com.lorletra.basic.bean;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorletra.basic.util.BasicUtil;
import com.lorletra.basic.util.ConstUtil;
import com.lorletra.basic.util.JsonUtil;
import com.lorletra.basic.util.RSAUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;

/**
 * @description: HTTP 自定义响应结果
 */
public abstract class BaseHttpResContent<T> implements Serializable {

    /**
     * Java serialization keeps only code, message and result; every other field is transient and
     * init rebuilds it for each request.
     */
    private static final long serialVersionUID = -5764986016352461610L;

    // 响应状态码, 默认 200
    private Integer code;
    // 响应提示信息, 默认为空
    private String message;
    // 响应内容, 范型对象
    private T result;
    // 私有成员变量, 不能序列化到 json 中
    private transient String funcDes;

    // 请求者 IP 地址
    private transient String userIp;
    // 全部请求 URL 地址
    private transient String reqURL;
    // 全部请求 URI 地址
    private transient String reqURI;
    // 带查询参数的请求 URL 地址
    private transient String reqQueryURL;
    // 带查询参数的请求 URI 地址
    private transient String reqQueryURI;
    // 请求查询参数, 以 ? 开头
    private transient String reqQuery;
    // 请求方式
    private transient String reqMethod;
    // 请求参数集合
    private transient String reqParams;

    // 会话 ID
    private transient String sessionId;
    // 用户信息
    protected transient Object userInfo;
    // 微信用户信息
    protected transient Object wxUserInfo;

    // 用户浏览器信息
    private transient String userAgent;
    // 微信重定向页面
    private transient String wxRedirect;
    // Referrer 地址
    private transient String referrer;
    // 动作是否已认证
    protected transient Boolean isLogin;
    // 微信动作是否已认证
    protected transient Boolean isWxLogin;

    /**
     * Only init sets these three; while they are null, the session, header and
     * function-description helpers silently do nothing.
     */
    private transient HttpSession httpSession;
    private transient HttpServletRequest request;
    private transient HttpServletResponse response;

    /**
     * 请求是否有效
     */
    public abstract Boolean isPermission();

    /**
     * 获取用户信息 User Information
     */
    public abstract Object getUserInfo();

    /**
     * 获取微信用户信息
     */
    public abstract Object getWxUserInfo();

    /**
     * 是否已认证
     */
    public abstract Boolean isLogin();
    /**
     * 是否已微信认证
     */
    public abstract Boolean isWxLogin();

    /**
     * Leaves every field null, including code, until init is called.
     */
    public BaseHttpResContent () {
    }

    public BaseHttpResContent (HttpServletRequest request, HttpServletResponse response) {
        this.init(request, response);
    }

    /**
     * 初始化 HTTP 响应对象
     */
    public void init(HttpServletRequest request, HttpServletResponse response) {
        // These defaults are set before the null check, so a null request still gives code 200,
        // empty strings and isLogin false, while isWxLogin, reqQuery and reqMethod stay null.
        this.code = 200;
        this.message = "";
        this.reqURI = "";
        this.reqURL = "";
        this.reqQueryURI = "";
        this.reqQueryURL = "";
        this.reqParams = "";
        this.userIp = "";
        this.isLogin = false;

        this.response = response;
        this.request = request;
        if (request != null) {
            // The question mark is added here so the two combined values below are plain
            // concatenations; for query a=1 on /p the URI becomes /p?a=1, and a blank or absent
            // query adds nothing.
            this.reqQuery = StrUtil.isNotBlank(request.getQueryString()) ?
                    "?" + request.getQueryString() :
                    "";
            this.reqURI = request.getRequestURI();
            // getRequestURL holds the scheme, host and path but not the query string, which is why
            // reqQuery is appended separately.
            this.reqURL = request.getRequestURL().toString();
            this.reqQueryURI = this.reqURI + this.reqQuery;
            this.reqQueryURL = this.reqURL + this.reqQuery;

            this.reqParams = JsonUtil.toString(request.getParameterMap());
            this.reqMethod = request.getMethod();
            // getSession() creates a session when none exists, so initialising with a request
            // always ties that request to a session.
            this.httpSession = request.getSession();
            this.userIp = BasicUtil.getUserIp(request);
            this.userAgent = request.getHeader(ConstUtil.USER_AGENT);
            this.referrer = BasicUtil.getReferrer(request);
            if (this.httpSession != null) {
                this.sessionId = this.httpSession.getId();
                this.userInfo = httpSession.getAttribute(ConstUtil.SESSION_CURRENT_LOGIN_USER_INFO);
                this.wxUserInfo = httpSession.getAttribute(ConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO);
            }
            // These flags are computed once here from whether the session attributes exist; the
            // setters below change userInfo and wxUserInfo but not these flags.
            this.isLogin = userInfo != null;
            this.isWxLogin = wxUserInfo != null;
        }
    }

    /**
     * 填充返回信息
     */
    public void fillData(Integer code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    /**
     * 存入session中
     */
    public void setUserSession(Object userObj) {
        // Writes both the cached field and the session, so the rest of this request and later
        // requests in the same session see the user.
        if (this.httpSession != null) {
            this.userInfo = userObj;
            this.httpSession.setAttribute(ConstUtil.SESSION_CURRENT_LOGIN_USER_INFO, userObj);
        }
    }

    /**
     * 删除session中的用户对象
     */
    public void removeUserSession () {
        if (this.httpSession != null) {
            this.httpSession.removeAttribute(ConstUtil.SESSION_CURRENT_LOGIN_USER_INFO);
        }
    }

    /**
     * 存入session中
     */
    public void setWxUserSession (Object wxUserObj) {
        if (this.httpSession != null) {
            this.wxUserInfo = wxUserObj;
            this.httpSession.setAttribute(ConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO, wxUserObj);
        }
    }

    /**
     * Records the current path plus query so a later request in the same session can read it back
     * through getOriginalQueryURI, which matches the pre-redirect role described for this key in
     * ConstUtil.
     */
    public void saveOriginalQueryURI () {
        if (this.httpSession != null) {
            this.httpSession.setAttribute(ConstUtil.SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO, this.reqQueryURI);
        }
    }

    /**
     * Excluded from fastjson output, so serializing this object does not read this session
     * attribute.
     */
    @JSONField(serialize = false)
    public String getOriginalQueryURI () {
        if (this.httpSession == null) {
            return null;
        }
        return (String) this.httpSession.getAttribute(ConstUtil.SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO);
    }

    /**
     * 删除微信用户对象
     */
    public void removeWxUserSession () {
        if (this.httpSession != null) {
            this.httpSession.removeAttribute(ConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO);
        }
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public String getReqParams() {
        return reqParams;
    }

    public String getSessionId() {
        return sessionId;
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }

    public String getUserIp() {
        return userIp;
    }
    
    public String getReqMethod() {
        return reqMethod;
    }

    /**
     * A value set on this object wins; otherwise the request attribute is returned, so a
     * description that other code stored on the same request is still found.
     */
    public String getFuncDes() {
        if (StrUtil.isNotBlank(this.funcDes)) {
            return this.funcDes;
        }
        if (this.request != null) {
            return (String) this.request.getAttribute(ConstUtil.KEY_FOR_FUNCTION_NAME);
        }
        return null;
    }

    /**
     * Stores the value in both places, so getFuncDes on any other holder of the same request sees
     * it too.
     */
    public void setFuncDes(String funcDes) {
        this.funcDes = funcDes;
        if (this.request != null) {
            this.request.setAttribute(ConstUtil.KEY_FOR_FUNCTION_NAME, funcDes);
        }
    }

    public String getReqURL() {
        return reqURL;
    }

    public String getReqURI() {
        return reqURI;
    }

    public String getReqQueryURL() {
        return reqQueryURL;
    }

    public String getReqQueryURI() {
        return reqQueryURI;
    }

    public String getReqQuery() {
        return reqQuery;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getWxRedirect() {
        return wxRedirect;
    }

    public void setWxRedirect(String wxRedirect) {
        this.wxRedirect = wxRedirect;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void allowALLOrigin () {
        this.allowOrigin(ConstUtil.ALLOW_ALL_ORIGIN);
    }

    /**
     * Headers set after the response is committed have no effect, so this must run before the body
     * is written.
     */
    public void allowOrigin (String allowOrigin) {
        if (this.response != null) {
            this.response.setHeader(ConstUtil.ALLOW_ORIGIN, allowOrigin);
        }
    }

    public void saveRsaInSession () {
        saveRsaInSession(ConstUtil.PUBLIC_KEY);
    }

    /**
     * Creates or reuses the session key pair and exposes its public key as a request attribute
     * named attributeName.
     */
    public void saveRsaInSession (String attributeName) {
        RSAUtil.saveRsaInSession(this.request, attributeName);
    }

    /**
     * Needs a key pair already stored in this session by saveRsaInSession; otherwise RSAUtil
     * throws.
     */
    public String decryptRSAParam (String base64Str) throws Exception {
        return RSAUtil.decryptWithPrivateKeyInSession(base64Str, this.request);
    }
}
