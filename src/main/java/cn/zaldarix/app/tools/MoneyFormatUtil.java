package cn.zaldarix.app.tools;

import java.math.BigDecimal;

/**
 * 金额格式化
 */
public class MoneyFormatUtil {

    /**
     * 元, 保留两位小数 (四舍五入), 不带符号, 例如 12.5 -> "12.50"
     */
    public static String formatToRMB(BigDecimal amount) {
        // HALF_UP rounds 12.345 to "12.35" and 12.344 to "12.34".
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
