package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化
 */
public class MoneyFormatter {

    /**
     * 四舍五入到两位小数
     */
    public static double roundTwoDecimals(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 保留 decimals 位小数的文本，例如 (12.5, 0) 为 "13"
     */
    public static String formatWithDecimals(double value, int decimals) {
        return new BigDecimal(String.valueOf(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 两位小数的金额文本，例如 "12.50"
     */
    public static String format(double value) {
        return formatWithDecimals(value, 2);
    }

    /**
     * 带人民币符号的金额文本，例如 "¥12.50"
     */
    public static String formatCurrency(double value) {
        return "¥" + format(value);
    }
}
