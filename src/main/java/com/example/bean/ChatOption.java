/*
 * Describes one chat action option: a type code, a string resource for its label, a drawable
 * selector for its icon, and an enabled flag that starts true. The five static constants are
 * single shared mutable instances, so setEnable or any setter called on one changes it for every
 * caller. ChatOptionFactory.newVoipOption instead returns a fresh voice call option that can be
 * changed on its own.
 */
package com.example.bean;

import com.ljs.sxt.R;

public class ChatOption {
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_SHOOT = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_VOIP = 3;
    public static final int TYPE_SXT_CARD = 4;

    /**
     * Each constant pairs its TYPE_ code with the matching label and icon resources.
     */
    public final static ChatOption ALBUM =
            new ChatOption(TYPE_ALBUM, R.string.album, R.drawable.selector_chat_action_photo);

    public final static ChatOption SHOOT =
            new ChatOption(TYPE_SHOOT, R.string.shoot, R.drawable.selector_chat_action_shoot);

    public final static ChatOption FILE =
            new ChatOption(TYPE_FILE, R.string.file, R.drawable.selector_chat_action_file);

    public final static ChatOption VOIP =
            new ChatOption(TYPE_VOIP, R.string.voice_call, R.drawable.selector_chat_action_voip);

    public final static ChatOption SXT_CARD =
            new ChatOption(TYPE_SXT_CARD, R.string.recommend, R.drawable.selector_chat_action_recommend);

    private int type;
    private int nameRes;
    private int selectorRes;
    private boolean enable;

    public ChatOption(int type, int nameRes, int selectorRes) {
        this.type = type;
        this.nameRes = nameRes;
        this.selectorRes = selectorRes;
        enable = true;
    }


    public int getNameRes() {
        return nameRes;
    }

    public int getSelectorRes() {
        return selectorRes;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public void setSelectorRes(int selectorRes) {
        this.selectorRes = selectorRes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class ChatOptionFactory {
        /**
         * Same values as VOIP, but a new object on each call.
         */
        public static ChatOption newVoipOption() {
            return new ChatOption(TYPE_VOIP, R.string.voice_call, R.drawable.selector_chat_action_voip);
        }
    }
}
