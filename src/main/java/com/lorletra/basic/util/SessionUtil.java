/*
 * Static helpers that get, set or remove one session attribute, taking either a request or the
 * request held by a BaseHttpResContent.
 */
package com.lorletra.basic.util;

import com.lorletra.basic.bean.BaseHttpResContent;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * @description: HTTP Session 操作工具类
 */
public class SessionUtil {

    public static void set (BaseHttpResContent hrc, String key, Object val) throws Exception {
        set(hrc.getRequest(), key, val);
    }

    public static void set (HttpServletRequest request, String key, Object val) throws Exception {
        // getSession() creates a session when none exists, so even get and remove can start a new,
        // empty session.
        HttpSession httpSession = request.getSession();
        httpSession.setAttribute(key, val);
    }

    public static void remove (BaseHttpResContent hrc, String key) throws Exception {
        remove(hrc.getRequest(), key);
    }

    public static void remove (HttpServletRequest request, String key) throws Exception {
        HttpSession httpSession = request.getSession();
        httpSession.removeAttribute(key);
    }

    public static <T> T get (BaseHttpResContent hrc, String key) throws Exception {
        return get(hrc.getRequest(), key);
    }

    public static <T> T get (HttpServletRequest request, String key) throws Exception {
        HttpSession httpSession = request.getSession();
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
        // assignment.
        return (T) httpSession.getAttribute(key);
    }
}
