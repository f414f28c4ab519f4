/*
 * Formats, parses and shifts dates held as strings, creating a new SimpleDateFormat on each call.
 * parse turns failures into null, and the day-shift and difference methods pass that null on.
 * dateDiff returns whole hours, whole minutes, or a days-hours-minutes text built by showDiff.
 */
package feezu.wcz_lib.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        if (date == null) return null;
        return new SimpleDateFormat(pattern).format(date);
    }

    /* 解析失败返回null */
    public static Date parse(String str, String pattern) {
        if (StrUtil.isEmpty(str)) return null;
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 给定时间(yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd)前后几天的日期
     *
     * @param time 时间
     * @param days 正数为之后, 负数为之前
     * @return yyyy-MM-dd, 解析失败返回null
     */
    public static String getDateAfterOrBefore(String time, int days) {
        // Parsing stops after the date part, so the time in a yyyy-MM-dd HH:mm:ss string is
        // ignored.
        Date date = parse(time, "yyyy-MM-dd");
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends, so the last day of a month plus 1 becomes the
        // first day of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    /**
     * 两个时间的差
     *
     * @param unit "D": X天X小时X分钟; "H": 整小时数; "M": 整分钟数
     * @return 解析失败返回null
     */
    public static String dateDiff(String startTime, String endTime, String pattern, String unit) {
        Date start = parse(startTime, pattern);
        Date end = parse(endTime, pattern);
        if (start == null || end == null) return null;
        long diff = end.getTime() - start.getTime();
        if ("H".equals(unit)) {
            // Integer division truncates: 150 minutes gives "2" here and "150" in the branch
            // below. A negative difference gives a negative count.
            return String.valueOf(diff / (1000 * 60 * 60));
        } else if ("M".equals(unit)) {
            return String.valueOf(diff / (1000 * 60));
        }
        // Any unit other than H or M, D included, takes this path.
        return showDiff(diff);
    }

    /* 两个时间的差: X天X小时X分钟 */
    public static String getDiff(String startTime, String endTime, String pattern) {
        return dateDiff(startTime, endTime, pattern, "D");
    }

    private static String showDiff(long diff) {
        // A negative difference counts as 0. For example, 90,061,000 ms is 1501 minutes: 1 day, 25
        // % 24 = 1 hour and 1 minute, giving 1天1小时1分钟.
        long minutes = Math.max(diff, 0) / (1000 * 60);
        long days = minutes / (60 * 24);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("天");
        if (hours > 0) sb.append(hours).append("小时");
        // Zero parts are left out, but a zero difference still prints 0分钟.
        if (minutes > 0 || sb.length() == 0) sb.append(minutes).append("分钟");
        return sb.toString();
    }
}
