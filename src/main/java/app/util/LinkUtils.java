package app.util;

import java.util.regex.Pattern;

/**
 * 网址与手机号的识别
 */
public class LinkUtils {
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(https?://)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static Pattern getUrlPattern() {
        return URL_PATTERN;
    }

    public static boolean isUrl(String text) {
        return text != null && URL_PATTERN.matcher(text).matches();
    }

    /** 中国大陆手机号：1 开头的 11 位数字，第二位 3-9 */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_PATTERN.matcher(text).matches();
    }
}
