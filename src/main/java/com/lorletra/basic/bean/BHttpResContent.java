/*
 * Captures one HTTP exchange. The constructor snapshots request details (URL pieces, parameters as
 * JSON, method, client IP, user agent, session id) and the user objects found in the session. A
 * handler then sets code, message and result with fillData. Only those three fields are
 * non-transient, so Java serialization carries just the response payload. Session helpers read and
 * write the user, wx user and saved query URI attributes, while subclasses decide the permission
 * and login answers.
 */
package com.lorletra.basic.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorletra.basic.util.BConstUtil;
import com.lorletra.basic.util.BJsonUtil;
import com.lorletra.basic.util.BRSAUtil;
import com.lorletra.basic.util.BasicUtil;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

// 存放http一次响应的内容
public abstract class BHttpResContent<T> implements Serializable {
    private static final long serialVersionUID = -5764986016352461610L;
    // 结果code
    private Integer code = 200;
    // 结果提示语
    private String message = "";
    // 返回结果值
    private T result;
    // 接口功能描述
    private transient String funcDes;
    // 用户IP
    private transient String userIp;
    // 完整的请求URL
    private transient String reqURL;
    // 请求URI
    private transient String reqURI = "";
    // 含参的完整描述请求URL
    private transient String reqQueryURL;
    // 含参的URI
    private transient String reqQueryURI;
    // 请求的参数描述("?"开头的查询串，无参数时为空)
    private transient String reqQuery;
    // 请求方法
    private transient String reqMethod;
    // 请求参数(JSON字符串)
    private transient String reqParams;
    // SessionID
    private transient String sessionId;
    // 用户代理描述
    private transient String userAgent;

    private transient String wxRedirect;

    private transient HttpSession httpSession;

    private transient HttpServletRequest request;

    private transient HttpServletResponse response;

    /**
     * Read from the session once, in the constructor; subclasses can expose it through
     * getUserInfo.
     */
    protected transient Object userInfo;

    protected transient Object wxUserInfo;

    protected transient Boolean isLogin;

    protected transient Boolean isWxLogin;

    /**
     * Strings start as "" so URL and IP getters return "" rather than null when request is null;
     * reqQuery, reqMethod, sessionId and userAgent stay null then, and isWxLogin stays null while
     * isLogin is false.
     */
    public BHttpResContent(HttpServletRequest request, HttpServletResponse response) {
        this.reqURL = "";
        this.reqQueryURI = "";
        this.reqQueryURL = "";
        this.reqParams = "";
        this.userIp = "";
        this.isLogin = false;
        this.response = response;
        this.request = request;
        if (request != null) {
            // A query string "a=1&b=2" becomes "?a=1&b=2"; a null or blank query gives "", so
            // reqQueryURI then equals reqURI.
            this.reqQuery = StringUtils.isNotBlank(request.getQueryString()) ? "?" + request.getQueryString() : "";
            this.reqURI = request.getRequestURI();
            this.reqURL = request.getRequestURL().toString();
            // Example: "/app/list" plus "?page=2" gives "/app/list?page=2"; reqQueryURL does the
            // same with the full URL.
            this.reqQueryURI = this.reqURI + this.reqQuery;
            this.reqQueryURL = this.reqURL + this.reqQuery;
            this.reqParams = BJsonUtil.toString(request.getParameterMap());
            this.reqMethod = request.getMethod();
            // The no-argument getSession creates a session when none exists, so the session-based
            // helpers normally have one to work on.
            this.httpSession = request.getSession();
            this.userIp = BasicUtil.getUserIp(request);
            this.userAgent = request.getHeader(BConstUtil.USER_AGENT);
            if (this.httpSession != null) {
                this.sessionId = this.httpSession.getId();
                this.userInfo = this.httpSession.getAttribute(BConstUtil.SESSION_CURRENT_LOGIN_USER_INFO);
                this.wxUserInfo = this.httpSession.getAttribute(BConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO);
            }
            // Login flags reflect only whether the attributes existed when this object was built;
            // later calls to setUserSession or removeUserSession do not recompute them.
            this.isLogin = this.userInfo != null;
            this.isWxLogin = this.wxUserInfo != null;
        }
    }

    public abstract Boolean isPermission();

    public abstract Object getUserInfo();

    public abstract Object getWxUserInfo();

    public abstract Boolean isLogin();

    public abstract Boolean isWxLogin();

    /**
     * Overwrites all three payload fields at once; until called, code is 200, message is "" and
     * result is null.
     */
    public void fillData(Integer code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public void setFuncDes(String funcDes) {
        this.funcDes = funcDes;
    }

    public void setWxRedirect(String wxRedirect) {
        this.wxRedirect = wxRedirect;
    }

    /**
     * Does nothing without a session; otherwise the field and the session attribute both take
     * userObj, and isLogin is left unchanged.
     */
    public void setUserSession(Object userObj) {
        if (this.httpSession != null) {
            this.userInfo = userObj;
            this.httpSession.setAttribute(BConstUtil.SESSION_CURRENT_LOGIN_USER_INFO, userObj);
        }
    }

    /**
     * Clears only the session attribute; userInfo keeps its value for the rest of this request.
     */
    public void removeUserSession() {
        if (this.httpSession != null) {
            this.httpSession.removeAttribute(BConstUtil.SESSION_CURRENT_LOGIN_USER_INFO);
        }
    }

    public void setWxUserSession(Object wxUserObj) {
        if (this.httpSession != null) {
            this.wxUserInfo = wxUserObj;
            this.httpSession.setAttribute(BConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO, wxUserObj);
        }
    }

    /**
     * Stores the current path-plus-query so a later request in the same session can read it back
     * through getOriginalQueryURI.
     */
    public void saveOriginalQueryURI() {
        if (this.httpSession != null) {
            this.httpSession.setAttribute(BConstUtil.SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO, this.reqQueryURI);
        }
    }

    /**
     * Returns null without a session, or if saveOriginalQueryURI has not run earlier in this
     * session.
     */
    public String getOriginalQueryURI() {
        if (this.httpSession == null) {
            return null;
        }
        return (String) this.httpSession.getAttribute(BConstUtil.SESSION_CURRENT_WX_ORIGINAL_QUERY_URI_INFO);
    }

    /**
     * Like removeUserSession, the wxUserInfo field and isWxLogin are left untouched.
     */
    public void removeWxUserSession() {
        if (this.httpSession != null) {
            this.httpSession.removeAttribute(BConstUtil.SESSION_CURRENT_WX_LOGIN_USER_INFO);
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

    public String getFuncDes() {
        return funcDes;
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

    public String getWxRedirect() {
        return wxRedirect;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Marked so fastjson does not call this getter when the object is turned into JSON, since each
     * call invokes BRSAUtil with the request.
     */
    @JSONField(serialize = false)
    public String getRSAPublicKey() {
        return BRSAUtil.getPublicKeyAndSavePrivateKeyInSession(this.request);
    }

    /**
     * Pairs with getRSAPublicKey: both hand this.request to BRSAUtil, so the result depends on the
     * state that utility keeps for this request's session; failures surface as the thrown
     * Exception.
     */
    public String decryptRSAParam(String base64Str) throws Exception {
        return BRSAUtil.decryptWithPrivateKeyInSession(base64Str, this.request);
    }
}
