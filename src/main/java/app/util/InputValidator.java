package app.util;

import java.util.regex.Pattern;

/**
 * 输入内容的格式检查
 */
public class InputValidator {
    private static final Pattern ALPHANUMERIC = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern ALNUM_CHINESE = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");
    private static final Pattern LOWER_ALNUM_CHINESE = Pattern.compile("^[a-z0-9\\u4e00-\\u9fa5]+$");

    /** 只含字母和数字 */
    public static boolean isAlphanumeric(String str) {
        return str != null && ALPHANUMERIC.matcher(str).matches();
    }

    /** 只含字母、数字和汉字 */
    public static boolean isAlnumChinese(String str) {
        return str != null && ALNUM_CHINESE.matcher(str).matches();
    }

    /** 只含小写字母、数字和汉字 */
    public static boolean isLowerAlnumChinese(String str) {
        return str != null && LOWER_ALNUM_CHINESE.matcher(str).matches();
    }

    /** 字母和数字，长度在 min 到 max 之间 */
    public static boolean matchesPasswordPattern(String str, int min, int max) {
        // min and max go straight into the pattern: min 6 and max 16 give ^[A-Za-z0-9]{6,16}$.
        return str != null && Pattern.matches("^[A-Za-z0-9]{" + min + "," + max + "}$", str);
    }
}
