/*
 * String and number helpers: trimmed emptiness, phone shape, lenient parsing, fixed-decimal
 * formatting, rounded division and finding underscores.
 */
package com.dratator.dratator.utils;

import java.math.BigDecimal;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmptyWithTrim(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmptyWithTrim(String s) {
        return !isEmptyWithTrim(s);
    }

    //5(无)空字符：非空且不含空白
    public static boolean is5EmptyString(String s) {
        return s != null && s.length() > 0 && !s.matches(".*\\s.*");
    }

    //11位手机号
    public static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    //"57.8" -> 57，无法解析时为0
    public static int stringToInt(String s) {
        try {
            // Parsing as a double and then casting drops the fraction toward zero, so "-3.9" gives
            // -3; null or non-numeric text falls to 0.
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String FloatSaveONE(float f) {
        // Locale.ROOT keeps the decimal separator a dot on every device: 3.14159 gives "3.1" here
        // and "3.14" below.
        return String.format(Locale.ROOT, "%.1f", f);
    }

    public static String FloatSaveTwo(float f) {
        return String.format(Locale.ROOT, "%.2f", f);
    }

    //除法，保留scale位小数(四舍五入)
    public static double div(double v1, double v2, int scale) {
        // Going through Double.toString keeps 0.1 as 0.1 rather than its binary expansion. div(2,
        // 3, 2) is 0.67, and v2 = 0 makes BigDecimal throw ArithmeticException.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //去掉冒号(蓝牙地址)
    public static String GetDeleteMaoHao(String s) {
        return s == null ? null : s.replace(":", "");
    }

    //第n个"_"的位置，不足n个时为字符串长度
    public static int getPosition(String s, int n) {
        // With s = "a_b_c", n = 2 returns 3 and n = 3 returns 5 (the length); n = 0 skips the loop
        // and returns -1.
        int pos = -1;
        for (int i = 0; i < n; i++) {
            pos = s.indexOf('_', pos + 1);
            if (pos < 0) {
                return s.length();
            }
        }
        return pos;
    }
}
