/*
 * Reads, writes and removes HttpSession attributes, either from a raw request or from the request
 * held by a BaseHttpResContent, whose overloads simply forward. Every call goes through
 * request.getSession(), which creates a session when none exists, so even get and remove can start
 * one.
 */
package com.lorletra.basic.util;

import com.lorletra.basic.bean.BaseHttpResContent;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public class BSessionUtil {
    
    public static void set(BaseHttpResContent hrc, String key, Object val) throws Exception {
        BSessionUtil.set(hrc.getRequest(), key, val);
    }
    
    public static void set(HttpServletRequest request, String key, Object val) throws Exception {
        HttpSession httpSession = request.getSession();
        httpSession.setAttribute(key, val);
    }
    
    public static void remove(BaseHttpResContent hrc, String key) throws Exception {
        BSessionUtil.remove(hrc.getRequest(), key);
    }
    
    public static void remove(HttpServletRequest request, String key) throws Exception {
        HttpSession httpSession = request.getSession();
        httpSession.removeAttribute(key);
    }
    
    public static <T> T get(BaseHttpResContent hrc, String key) throws Exception {
        return BSessionUtil.get(hrc.getRequest(), key);
    }
    
    public static <T> T get(HttpServletRequest request, String key) throws Exception {
        HttpSession httpSession = request.getSession();
        // Unchecked cast: T is not checked here, so a wrong type fails with ClassCastException at
        // the caller's assignment. A missing key gives null.
        return (T) httpSession.getAttribute(key);
    }
}
