/*
 * Checks name and password lengths against inclusive bounds, delegates content rules to
 * InputValidator, and builds random strings from one shared SecureRandom drawing from digit and
 * letter tables.
 */
package app.util;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomStrings {

    private static Random random = new SecureRandom();
    private static char[] DIGITS = "0123456789".toCharArray();
    private static char[] UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static char[] LOWERCASE = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    public static boolean isNameLengthValid(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int len = str.length();
        // Both bounds are inclusive, so a 16-character name passes and a 17-character one fails.
        if (len < 2 || len > 16) {
            return false;
        }

        return true;
    }

    public static boolean isUserNameValid(String str) {
        return InputValidator.isLowerAlnumChinese(str);
    }

    public static boolean isPasswordValid(String str) {
        return InputValidator.matchesPasswordPattern(str, 8, 20);
    }

    public static boolean isPasswordLengthInRange(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int len = str.length();
        // Inclusive like the name check; this covers only length and does not apply
        // InputValidator's 8–20 pattern.
        if (len < 8 || len > 20) {
            return false;
        }

        return true;
    }


    /**
     * 随机生成数字字符串
     */
    public static String randomDigits(int count) {
        // A count of zero yields an empty string; a negative count throws
        // NegativeArraySizeException here.
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = DIGITS[random.nextInt(DIGITS.length)];
        }
        return new String(chars);
    }

    /**
     * 随机生成数字+大写+小写字母字符串
     * 返回字符串，至少包含一个大写字母一个小写字母
     */
    public static String randomMixedString(int count) {
        // The uppercase letter always comes first and the lowercase second, so count 5 gives a
        // result like "Qm" followed by three digits.
        String letters = new String(new char[]{
                UPPERCASE[random.nextInt(UPPERCASE.length)],
                LOWERCASE[random.nextInt(LOWERCASE.length)],
        });
        int left = count - 2;
        // When count is 2 or less, the two letters are still returned, so the result is never
        // shorter than two characters.
        if (left > 0) {
            return letters + randomDigits(left);
        } else {
            return letters;
        }
    }

}
