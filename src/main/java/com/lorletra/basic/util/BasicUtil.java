package com.lorletra.basic.util;

import cn.hutool.core.util.StrUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * @description: 基础工具类 (请求信息, URL 解析)
 */
public class BasicUtil {

    /**
     * 获取请求者 IP, 经代理时取 X-Forwarded-For 的第一个地址
     */
    public static String getUserIp(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StrUtil.isNotBlank(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    /**
     * 获取 Referer 请求头
     */
    public static String getReferrer(HttpServletRequest request) {
        return request.getHeader("Referer");
    }

    /**
     * 获取 URL 的源, 如 https://example.com:8443
     */
    public static String getUrlOrigin(String url) throws MalformedURLException {
        return new URL(url).getProtocol() + "://" + getUrlHost(url);
    }

    /**
     * 获取 URL 的主机及端口, 如 example.com:8443
     */
    public static String getUrlHost(String url) throws MalformedURLException {
        URL u = new URL(url);
        return u.getPort() == -1 ? u.getHost() : u.getHost() + ":" + u.getPort();
    }
}
