/*
 * Checks that DateUtil and BDateUtil give the same formatted strings and second-based timestamps
 * for one local date and parse the full form back. It also covers formatSeconds, day differences
 * including a daylight-saving change, expiry checks, and half-up rounding in FormatUtil and
 * BFormat. Tests that change the default time zone or locale restore it in finally so later tests
 * see the usual defaults.
 */
package com.lorletra.basic.util;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/**
 * DateUtil, BDateUtil 及四舍五入工具 FormatUtil, BFormat
 */
class DateUtilTest {

    /**
     * Month is one-based here and shifted to Calendar's zero-based month. The result is in the
     * default time zone, so date(2018, 9, 4, ...) is September 4 local time.
     */
    static Date date(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    @Test
    void formatsAndParses() throws Exception {
        Date date = date(2018, 9, 4, 12, 45, 29);
        // Keys are expected values, and each list pairs the DateUtil and BDateUtil form of one
        // conversion. The Long and String keys are seconds, date.getTime() / 1000. Map.of rejects
        // duplicate keys, so every expected value must differ.
        Map<Object, List<Function<Date, Object>>> formats = Map.of(
                "2018-09-04 12:45:29", List.of(DateUtil::getDateStr, BDateUtil::getDateStr),
                "12:45:29", List.of(DateUtil::getOnlyTimeStr, BDateUtil::getOnlyTimeStr),
                "2018-09-04", List.of(DateUtil::getShortDateStr, BDateUtil::getShortDateStr),
                "04日", List.of(DateUtil::getDayStr, BDateUtil::getDayStr),
                "2018年09月", List.of(DateUtil::getMonthStr, BDateUtil::getMonthStr),
                "20180904124529000", List.of(DateUtil::getShortTimeFormStr, BDateUtil::getShortTimeFormStr),
                date.getTime() / 1000, List.of(DateUtil::getTimestampLong, BDateUtil::getTimestampLong),
                Long.toString(date.getTime() / 1000), List.of(DateUtil::getTimestampString, BDateUtil::getTimestampString));
        formats.forEach((expected, functions) -> functions.forEach(f -> assertEquals(expected, f.apply(date))));
        assertEquals(date, DateUtil.getDateFromStr("2018-09-04 12:45:29"));
        assertEquals(date, BDateUtil.getDateFromStr("2018-09-04 12:45:29"));
        for (Supplier<Long> now : List.<Supplier<Long>>of(DateUtil::getTimestampLong, BDateUtil::getTimestampLong,
                () -> Long.valueOf(DateUtil.getTimestampString()), () -> Long.valueOf(BDateUtil.getTimestampString()))) {
            // The current timestamp may cross a second boundary between the two readings, hence
            // the one-second slack.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - now.get()) <= 1);
        }
        // A date-only string lacks the time part, so BDateUtil's full-format parse is expected to
        // throw.
        assertThrows(java.text.ParseException.class, () -> BDateUtil.getDateFromStr("2018-09-04"));
    }

    @Test
    void formatsSeconds() {
        assertEquals("1小时1分0秒", DateUtil.formatSeconds(3660L));
        // Zero units inside the result are kept and leading ones omitted, so 86405 gives 1 day 0 h
        // 0 min 5 s while 59 gives only seconds. Negative input is expected to use its absolute
        // value, and null to give 0秒.
        assertEquals("1天0小时0分5秒", DateUtil.formatSeconds(86405L));
        assertEquals("59秒", DateUtil.formatSeconds(59L));
        assertEquals("1小时1分0秒", DateUtil.formatSeconds(-3660L));
        assertEquals("0秒", DateUtil.formatSeconds(0L));
        assertEquals("0秒", DateUtil.formatSeconds(null));
    }

    @Test
    void comparesDays() {
        // late and early are only two minutes apart but fall on different calendar days, so
        // calcDay counts 1 by default and -1 with false. With false it gives the first day minus
        // the second, as in Jan 5 minus Jan 1 giving 4, and the one-argument form compares with
        // now.
        Date late = date(2011, 1, 1, 23, 59, 0);
        Date early = date(2011, 1, 2, 0, 1, 0);
        assertEquals(1, BDateUtil.calcDay(late, early));
        assertEquals(-1, BDateUtil.calcDay(late, early, false));
        assertEquals(4, BDateUtil.calcDay(date(2011, 1, 5, 0, 0, 0), late, false));
        assertFalse(BDateUtil.isSameDay(late, early));
        assertTrue(BDateUtil.isSameDay(date(2011, 1, 1, 0, 1, 0), late));

        Date now = new Date();
        Date twoDaysAgo = new Date(now.getTime() - 2L * 24 * 3600 * 1000);
        assertEquals(2, BDateUtil.calcDay(twoDaysAgo));
        assertEquals(-2, BDateUtil.calcDay(twoDaysAgo, false));
        // getDayWithLastSecond keeps the date and sets the time to 23:59:59; without an argument
        // it uses today.
        assertEquals(date(2011, 1, 1, 23, 59, 59), BDateUtil.getDayWithLastSecond(date(2011, 1, 1, 15, 20, 0)));
        assertEquals(BDateUtil.getShortDateStr(now) + " 23:59:59", BDateUtil.getDateStr(BDateUtil.getDayWithLastSecond()));

        // A date 10 s old counts as expired with limit 5 and not with 60, consistent with a limit
        // in seconds.
        assertTrue(BDateUtil.checkExpired(new Date(now.getTime() - 10000), 5));
        assertFalse(BDateUtil.checkExpired(new Date(now.getTime() - 10000), 60));
    }

    @Test
    void countsDaysAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 2011-03-13 只有 23 小时
            assertEquals(1, BDateUtil.calcDay(date(2011, 3, 14, 8, 0, 0), date(2011, 3, 13, 8, 0, 0)));
            assertFalse(BDateUtil.isSameDay(date(2011, 3, 14, 8, 0, 0), date(2011, 3, 13, 8, 0, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void rounds() {
        Locale locale = Locale.getDefault();
        try {
            // 德语环境以逗号为小数点
            for (Locale each : new Locale[]{Locale.US, Locale.GERMANY}) {
                Locale.setDefault(each);
                assertEquals(3.14, FormatUtil.fDouble(3.14159, 2));
                // 2.5 to 0 places giving 3.0 and the exactly representable 1.25f giving 1.3f
                // require half-up rounding, not half-even.
                assertEquals(3.0, FormatUtil.fDouble(2.5, 0));
                assertEquals(1.3f, FormatUtil.fFloat(1.25f, 1));
                assertEquals(3.14, BFormat.fDouble(3.14159, 2));
                assertEquals(1.3f, BFormat.fFloat(1.25f, 1));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
