/*
 * Sends error messages through one slf4j logger named after this class, so every caller's errors
 * appear under that logger.
 */
package com.lorletra.basic.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 日志工具类 (slf4j)
 */
public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    /**
     * 错误日志, {} 为占位符, 末尾参数为异常时输出其堆栈
     */
    public static void error(String format, Object... args) {
        LOGGER.error(format, args);
    }
}
