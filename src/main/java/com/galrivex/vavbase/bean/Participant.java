/*
 * Describes one party to a call: two ids (realId and avId), a display name, an avatar bitmap, an
 * optional bound View and a call state taken from State. Equality rests on realId and avId
 * together, which CallInfo relies on to pick self out of the responders and to match ids in
 * fixAvid. The bitmap and the view are marked not to be serialized by fastjson, and the view is
 * not written to the Parcel, so it does not survive being passed between components.
 */
package com.galrivex.vavbase.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

public class Participant implements Parcelable {

    /**
     * 会话参与方的真实id
     */
    private String realId;
    /**
     * 会话参与方在音视频通信服务中的id
     */
    private String avId;
    /**
     * 会话参与方的对外显示的名字，可以是真实姓名，也可以是昵称
     */
    private String    showName;
    /**
     * 会话参与方对外显示的头像图片
     */
    @JSONField(serialize = false)
    private Bitmap    avatarBitmap;
    /**
     * 当前参与方自己独立的一个View
     */
    @JSONField(serialize = false)
    private View      bindView;

    /**
     * 默认:{@link State#STATE_WAITING}
     */
    private int state = 0;

    public static final Parcelable.Creator<Participant> CREATOR
                                    = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {return new Participant(source);}

        @Override
        public Participant[] newArray(int size) {return new Participant[size];}
    };

    public Participant() {

    }

    public Participant(String realId, Bitmap avatarBitmap) {
        this.realId = realId;
        this.avatarBitmap = avatarBitmap;
    }

    public Participant(String realId, String avId, Bitmap avatarBitmap) {
        this.realId = realId;
        this.avId = avId;
        this.avatarBitmap = avatarBitmap;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // TextUtils.equals treats two nulls as equal. Example: realId u1 with a null avId equals
        // another realId u1 with a null avId, but not realId u1 with avId a1.
        if (!(obj instanceof Participant)) {
            return false;
        }
        Participant p2 = (Participant) obj;
        return TextUtils.equals(p2.getRealId(), getRealId()) &&
               TextUtils.equals(p2.getAvId(), getAvId());
    }

    public String getAvId() {
        return avId;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public View getBindView() {
        return bindView;
    }

    public String getRealId() {
        return realId;
    }

    public String getShowName() {
        // Falls back to realId when no display name was set, so the result is null only when both
        // are null.
        if (showName == null) {
            return realId;
        }
        return showName;
    }

    public int getState() {
        return state;
    }

    public boolean isBindView() {
        return bindView != null;
    }

    public void setAvId(String avId) {
        this.avId = avId;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    public void setBindView(View bindView) {
        this.bindView = bindView;
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Participant{" +
               "realId='" + realId + '\'' +
               ", avId='" + avId + '\'' +
               ", state='" + state + '\'' +
               ", showName='" + showName + '\'' +
               ", avatarBitmap='" + avatarBitmap + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor's reads; bindView is never
        // written, so a restored Participant returns false from isBindView().
        dest.writeString(this.realId);
        dest.writeString(this.avId);
        dest.writeString(this.showName);
        dest.writeParcelable(this.avatarBitmap, flags);
        dest.writeInt(this.state);
    }

    protected Participant(Parcel in) {
        this.realId = in.readString();
        this.avId = in.readString();
        this.showName = in.readString();
        this.avatarBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.state = in.readInt();
    }
}
