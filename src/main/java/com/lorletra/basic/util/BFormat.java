/*
 * Rounds a Double or Float to precision decimals by formatting it with %.Nf and parsing the text
 * back, so 3.14159 at 2 gives 3.14. Locale.ROOT keeps a dot as the separator so valueOf can read
 * it. A null num formats as the text null, and valueOf then throws NumberFormatException.
 */
package com.lorletra.basic.util;

import java.util.Locale;

public class BFormat {
    
    public static Double fDouble(Double num, int precision) {
        String formatStr = "%." + precision + "f";
        String tmpStr = String.format(Locale.ROOT, formatStr, num);
        return Double.valueOf(tmpStr);
    }
    
    public static Float fFloat(Float num, int precision) {
        String formatStr = "%." + precision + "f";
        String tmpStr = String.format(Locale.ROOT, formatStr, num);
        return Float.valueOf(tmpStr);
    }
}
