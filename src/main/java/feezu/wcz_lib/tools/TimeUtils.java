/*
 * Parses dates and converts date strings between patterns, delegating both to DateUtils.
 */
package feezu.wcz_lib.tools;

import java.util.Date;

/**
 * 时间格式转换工具
 */
public class TimeUtils {

    /* 按格式解析, 失败返回null */
    public static Date getDate(String str, String pattern) {
        return DateUtils.parse(str, pattern);
    }

    /* 把时间字符串从一种格式转成另一种, 解析失败时原样返回 */
    public static String changeDateFormat(String str, String fromPattern, String toPattern) {
        Date date = DateUtils.parse(str, fromPattern);
        // When parsing yields null, the input string is returned unchanged.
        return date == null ? str : DateUtils.format(date, toPattern);
    }
}
