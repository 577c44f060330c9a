package com.lorletra.basic.util;

import java.util.Locale;

/**
 * @description: 字符串/数字格式化工具类 (主要用于四舍五入)
 */
public class FormatUtil {

    /**
     * Double 保留 precision 位小数点有效位数
     * @param num 需要转化的数字
     * @param precision 需要保留几位小数点有效位
     * @return Double
     */
    public static Double fDouble(Double num, int precision) {
        String formatStr = "%." + precision + "f";
        String tmpStr = String.format(Locale.ROOT, formatStr, num);
        return Double.valueOf(tmpStr);
    }

    /**
     * Float 保留 precision 位小数点有效位数
     * @param num 需要转化的数字
     * @param precision 需要保留几位小数点有效位
     * @return Float
     */
    public static Float fFloat(Float num, int precision) {
        String formatStr = "%." + precision + "f";
        String tmpStr = String.format(Locale.ROOT, formatStr, num);
        return Float.valueOf(tmpStr);
    }
}
