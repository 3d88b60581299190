/*
 * Builds a four-entry table from face code to sprite id once, when the class loads, and hands out
 * one shared instance.
 */
package com.selrelio.emoji.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The face table: bracketed face code -> sprite id; the face's drawable is emoji_sprite_<id>.
 */
public class EmojiUtil {
    private static final EmojiUtil INSTANCE = new EmojiUtil();
    /**
     * Insertion order is kept, so getFaceCodes lists the faces in the order they were put.
     */
    private final Map<String, String> mFaces = new LinkedHashMap<>();

    private EmojiUtil() {
        mFaces.put("[微笑]", "01");
        mFaces.put("[大笑]", "02");
        mFaces.put("[流泪]", "03");
        mFaces.put("[生气]", "04");
    }

    public static EmojiUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a code not in the table.
     */
    public String getFaceId(String code) {
        return mFaces.get(code);
    }

    public List<String> getFaceCodes() {
        return new ArrayList<>(mFaces.keySet());
    }
}
