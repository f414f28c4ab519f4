/*
 * Static string helpers: blank checks, regex checks for phone, password and code formats, lenient
 * number parsing that returns null on failure, two-decimal formatting, masking, and list splitting
 * and joining. All the number helpers go through getNumber, so they accept the same inputs.
 */
package feezu.wcz_lib.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StrUtil {

    /* null, "" 或者只有空白 */
    public static boolean isEmpty(String str) {
        // trim removes leading and trailing spaces and control characters, so "  " counts as
        // empty.
        return str == null || str.trim().length() == 0;
    }

    /* 11位手机号码, 1开头 */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    /* 6~16位字母、数字组合的密码 */
    public static boolean isPwd(String pwd) {
        return pwd != null && pwd.matches("^[A-Za-z0-9]{6,16}$");
    }

    /* 6位数字的验证码 */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("^\\d{6}$");
    }

    /* 能否解析成数字 */
    public static boolean isNum(String str) {
        return getNumber(str) != null;
    }

    /* 解析成数字, 不能解析时返回null */
    public static Double getNumber(String str) {
        if (isEmpty(str)) return null;
        try {
            // Surrounding whitespace is trimmed first, and Double also accepts forms such as
            // "1e3".
            return Double.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /* 解析成整数, 不能解析时返回null */
    public static Integer getInteger(String str) {
        Double number = getNumber(str);
        // intValue truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
        return number == null ? null : number.intValue();
    }

    /* 保留两位小数 */
    public static String getTwodecimal(double number) {
        // Locale.US keeps the decimal separator a dot whatever the device language; 3 gives
        // "3.00".
        return String.format(Locale.US, "%.2f", number);
    }

    public static String getTwodecimal(String str) {
        Double number = getNumber(str);
        // Blank or unparseable input is formatted as 0, which gives "0.00".
        return getTwodecimal(number == null ? 0 : number);
    }

    /* 超过length个字符时截取前length个字符, 并在后面拼接append */
    public static String appendStrBylength(String str, String append, int length) {
        // With length 4, "abcdef" and append "..." give "abcd...". Strings no longer than length
        // come back unchanged, without append.
        if (str == null || str.length() <= length) return str;
        return str.substring(0, length) + append;
    }

    /* 隐藏手机号中间4位: 138****1234 */
    public static String hiddenMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) return mobile;
        // Only the length is checked, not the digits. The first 3 and last 4 characters are kept,
        // so an input longer than 11 loses more than four characters in the middle.
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /* 隐藏账号中间部分, 只显示前3位和后4位 */
    public static String hiddenStr(String str) {
        if (isEmpty(str)) return str;
        // Strings of 7 characters or fewer keep only their first character: "abcde" becomes
        // "a****", while "abcdefgh" becomes "abc****efgh".
        if (str.length() <= 7) {
            return str.substring(0, 1) + "****";
        }
        return str.substring(0, 3) + "****" + str.substring(str.length() - 4);
    }

    /* 按分隔符拆分成集合, 空串返回null */
    public static List<String> split2List(String str, String separator) {
        if (isEmpty(str)) return null;
        // The separator is a regular expression, and String.split drops trailing empty pieces.
        return new ArrayList<>(Arrays.asList(str.split(separator)));
    }

    /* 用分隔符把集合拼接成字符串 */
    public static String integrate2Str(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                // The separator goes only between items, so a null or empty list gives "".
                if (sb.length() > 0) sb.append(separator);
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
