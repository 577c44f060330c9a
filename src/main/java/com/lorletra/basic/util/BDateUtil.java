/*
 * Formats, parses and compares java.util.Date values in the JVM's default time zone and locale.
 * Each format or parse call builds a new SimpleDateFormat from one of the fixed pattern fields, so
 * no formatter is shared between threads. Day arithmetic relies on commons-lang DateUtils. Every
 * calcDay overload funnels into the three-argument form, which isSameDay also uses. The timestamp
 * helpers return whole Unix seconds.
 */
package com.lorletra.basic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class BDateUtil {
    
    private static String dateFormatStr        = "yyyy-MM-dd HH:mm:ss";
    private static String shortDateFormatStr   = "yyyy-MM-dd";
    /**
     * The month pattern holds literal 年 and 月 characters, so it gives text like 2011年01月;
     * getDayStr likewise gives 05日.
     */
    private static String monthDateFormatStr   = "yyyy年MM月"; 
    private static String shortTimeFormatStr   = "yyyyMMddHHmmssSSS";
    private static String timeFormatStr        = "HH:mm:ss";

    public static String getDateStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);
        return df.format(date);
    }
    
    public static String getOnlyTimeStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(timeFormatStr);
        return df.format(date);
    }
    
    public static String getShortDateStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(shortDateFormatStr);
        return df.format(date);
    }
    
    public static String getDayStr(Date date) {
        return new SimpleDateFormat("dd日").format(date);
    }
    
    public static String getMonthStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(monthDateFormatStr);
        return df.format(date);
    }
    
    /**
     * Expects the yyyy-MM-dd HH:mm:ss form. SimpleDateFormat is lenient by default, so a field out
     * of range, such as month 13, rolls over rather than failing, and text after a matched prefix
     * is ignored.
     */
    public static Date getDateFromStr(String dateStr) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);
        return df.parse(dateStr);
    }
    
    public static String getShortTimeFormStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(shortTimeFormatStr);
        return df.format(date);
    }
    
    /**
     * 判断是否为同一天
     */
    public static Boolean isSameDay(Date date1, Date date2) {
        // Integer.equals(0) compares by value, so this is true when both dates truncate to the
        // same local midnight.
        return calcDay(date1, date2).equals(0);
    }
    
    /**
     * Adds expiredSecond to date and reports whether now is strictly after that moment. For
     * example, 10:00:00 with 300 becomes true only after 10:05:00. A negative count moves the
     * limit earlier.
     */
    public static Boolean checkExpired(Date date, int expiredSecond) {
        Date expiredDate = DateUtils.addSeconds(date, expiredSecond);
        return new Date().after(expiredDate);
    }

    public static Long getTimestampLong() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000 seconds.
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
    
    /**
     * 获取当天最后一秒的Date（如: 2011-01-01 23:59:59）
     */
    public static Date getDayWithLastSecond() {
        return getDayWithLastSecond(new Date());
    }
    
    public static Date getDayWithLastSecond(Date date) {
        // Adds a day, truncates to that next midnight, then steps back one second, so any time on
        // 2011-01-01 gives 2011-01-01 23:59:59 with 0 milliseconds.
        return DateUtils.addSeconds(DateUtils.truncate(DateUtils.addDays(date, 1), Calendar.DATE), -1);
    }

    /**
     * 计算两个日期相差的天数（差）的绝对值，如：2011-01-01 与 2011-01-02 相差天数为 1 天
     */
    public static Integer calcDay(Date date) {
        return calcDay(date, new Date());
    }
    
    public static Integer calcDay(Date date, boolean ifReturnAbsoluteValue) {
        // In the signed form the sign follows date minus now: a date yesterday gives -1 and one
        // tomorrow gives 1.
        return calcDay(date, new Date(), ifReturnAbsoluteValue);
    }
    
    public static Integer calcDay(Date date1, Date date2) {
        return calcDay(date1, date2, true);
    }
    
    /**
     * Both dates are truncated to local midnight first, so 2011-01-01 23:59 against 2011-01-02
     * 00:01 gives 1. The difference is rounded, so a 23- or 25-hour day at a daylight-saving
     * change still counts as one.
     */
    public static Integer calcDay(Date date1, Date date2, boolean ifReturnAbsoluteValue) {
        Date day1 = DateUtils.truncate(date1, Calendar.DATE);
        Date day2 = DateUtils.truncate(date2, Calendar.DATE);
        
        Long ret = Math.round((day1.getTime() - day2.getTime()) / (1000.0 * 60 * 60 * 24));
        ret = ifReturnAbsoluteValue ? Math.abs(ret) : ret;
        return ret.intValue();
    }

}
