/*
 * Maps a name to an uppercase index letter from its first non-blank character, using pinyin4j for
 * Chinese characters.
 */
package app.db.syt;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取名字的索引字母（联系人、群组按此分组排序）
 */
public class PinyinUtil {

    /**
     * @return 首字的拼音首字母或英文首字母(大写 A-Z)，其他为 "#"
     */
    public static String getIndexLetter(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "#";
        }
        char first = name.trim().charAt(0);
        // For a Chinese character the first reading's initial is used, e.g. a reading "zhang1"
        // gives Z; other characters get null and keep their own value, so digits and symbols end
        // as "#".
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0 && !TextUtils.isEmpty(pinyins[0])) {
            first = pinyins[0].charAt(0);
        }
        char letter = Character.toUpperCase(first);
        if (letter >= 'A' && letter <= 'Z') {
            return String.valueOf(letter);
        }
        return "#";
    }
}
