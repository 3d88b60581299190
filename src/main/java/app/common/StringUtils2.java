/*
 * Adds and removes the four-digit suffix of auto-registered names, e.g. "name" to "name_1234" and
 * back.
 */
package app.common;

import app.util.RandomStrings;

/**
 * 自动注册的帐号名带有随机数字后缀："名称_1234"
 */
public class StringUtils2 {
    private static final String SUFFIX_PATTERN = "_\\d{4}$";

    public static String appendRandomSuffix(String name) {
        return name + "_" + RandomStrings.randomDigits(4);
    }

    public static String stripRandomSuffix(String name) {
        return name == null ? null : name.replaceFirst(SUFFIX_PATTERN, "");
    }
}
