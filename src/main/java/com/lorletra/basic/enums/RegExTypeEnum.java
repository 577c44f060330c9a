/*
 * String.format fills both %s with the start and end markers as raw regex text. The lazy .*? picks
 * the shortest span, and a lookbehind or lookahead keeps that marker out of the match.
 */
package com.lorletra.basic.enums;

/**
 * @description: 正则表达式初始化模版
 */
public enum RegExTypeEnum {

    /**
     * 结果不含开始字符、不含结束字符
     */
    NO_START_NO_END("(?<=%s).*?(?=%s)"),
    /**
     * 结果包含开始字符、包含结束字符
     */
    WITH_START_WITH_END("%s.*?%s"),
    /**
     * 结果不含开始字符、包含结束字符
     */
    NO_START_WITH_END("(?<=%s).*?%s"),
    /**
     * 结果包含开始字符、不含结束字符
     */
    WITH_START_NO_END("%s.*?(?=%s)");

    private final String regex;

    RegExTypeEnum(String regex) {
        this.regex = regex;
    }

    public String getRegex() {
        return regex;
    }
}
