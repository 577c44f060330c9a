/*
 * Formats and parses dates with fixed SimpleDateFormat patterns, turns dates into Unix timestamps
 * in whole seconds, and renders a count of seconds as day, hour, minute and second text.
 */
package com.lorletra.basic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description: 日期工具
 */
public class DateUtil {
    /**
     * getDateStr and getDateFromStr share this pattern, so a string produced by one can be parsed
     * by the other.
     */
    private static String dateFormatStr = "yyyy-MM-dd HH:mm:ss";

    private static String shortDateFormatStr = "yyyy-MM-dd";

    private static String monthDateFormatStr = "yyyy年MM月";

    private static String shortTimeFormatStr = "yyyyMMddHHmmssSSS";

    private static String timeFormatStr = "HH:mm:ss";

    /**
     * 获取日期的字符串表示，如2018-09-04 12:45:29
     * @return dateStr
     */
    public static String getDateStr(Date date) {
        // SimpleDateFormat is not thread-safe, so each call builds its own instance instead of
        // sharing one.
        SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);
        return df.format(date);
    }
    
    /**
     * 获取只有时间部分的字符串表示，如12:35:45
     * @return dateStr
     */
    public static String getOnlyTimeStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(timeFormatStr);
        return df.format(date);
    }

    public static String getShortDateStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(shortDateFormatStr);
        return df.format(date);
    }

    public static String getDayStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd日");
        return df.format(date);
    }

    public static String getMonthStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(monthDateFormatStr);
        return df.format(date);
    }

    public static Date getDateFromStr(String dateStr) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);
        return df.parse(dateStr);
    }

    public static String getShortTimeFormStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(shortTimeFormatStr);
        return df.format(date);
    }

    public static Long getTimestampLong() {
        // Integer division drops the milliseconds, so 1999 ms after the epoch gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static Long getTimestampLong(Date date) {
        return date.getTime() / 1000;
    }

    public static String getTimestampString() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    public static String getTimestampString(Date date) {
        return Long.toString(date.getTime() / 1000);
    }

    /*
     * 描述：将秒值 seconds 格式化为xx天xx小时xx分xx秒的形式, 负值取绝对值, 去掉开头为 0 的单位.
     *
     * 如formatSeconds(1*1*60*60 + 0*1*60 + 60); // 3660
     *    输出为 1小时1分0秒
     *   @param seconds       时间（秒）
     *   @return String  如：1天1小时1分5秒
     */
    public static String formatSeconds(Long seconds) {
        // Null and zero return 0秒 early; the abs below then makes -3660 format the same as 3660.
        if (null == seconds || seconds == 0) {
            return "0秒";
        }
        seconds = Math.abs(seconds);
        String str = String.format("%s天%s小时%s分%s秒",
                seconds / 86400,  //60 * 60 * 24
                seconds % 86400 / 3600, //60 * 60
                seconds % 3600 / 60,
                seconds % 60);
        // Strips leading zero units up to the first nonzero digit: 3660 gives 0天1小时1分0秒, which
        // becomes 1小时1分0秒; 45 gives 0天0小时0分45秒, which becomes 45秒.
        return str.replaceAll("^0.*?(?=[1-9])", "");
    }
}
