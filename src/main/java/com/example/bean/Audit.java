/*
 * Holds one audit rule record (package, sender, receiver, auditor, content, port, way, type and
 * date) with plain getters and setters, and is Parcelable so it can travel in Bundles and Intents.
 * writeToParcel and the Parcel constructor must use the same field order, which differs from the
 * declaration order.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审计规则
 *
 */

public class Audit implements Parcelable {

    private int type;
    private String packageId;//包ID
    private String fromJid;//发送者ID
    private String toJid;//接收方ID
    private String auditorJid;//审计者
    private String content;//审计内容
    private int port;//端口号
    private int auditWay;//审计方式
    private long date;

    public Audit() {
    }

    public int getAuditWay() {
        return auditWay;
    }

    public String getAuditorJid() {
        return auditorJid;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getPort() {
        return port;
    }

    public String getToJid() {
        return toJid;
    }

    public int getType() {
        return type;
    }

    public void setAuditWay(int auditWay) {
        this.auditWay = auditWay;
    }

    public void setAuditorJid(String auditorJid) {
        this.auditorJid = auditorJid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is packageId, fromJid, toJid, auditorJid and content, then port, type,
        // auditWay and date. A new field must be written and read at the same position, or every
        // later value is read from the wrong slot.
        dest.writeString(this.packageId);
        dest.writeString(this.fromJid);
        dest.writeString(this.toJid);
        dest.writeString(this.auditorJid);
        dest.writeString(this.content);
        dest.writeInt(this.port);
        dest.writeInt(this.type);
        dest.writeInt(this.auditWay);
        dest.writeLong(this.date);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a string written as null
     * comes back as null.
     */
    protected Audit(Parcel in) {
        this.packageId = in.readString();
        this.fromJid = in.readString();
        this.toJid = in.readString();
        this.auditorJid = in.readString();
        this.content = in.readString();
        this.port = in.readInt();
        this.type = in.readInt();
        this.auditWay = in.readInt();
        this.date = in.readLong();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances; newArray only
     * allocates the array, leaving each slot null.
     */
    public static final Parcelable.Creator<Audit> CREATOR = new Parcelable.Creator<Audit>() {
        @Override
        public Audit createFromParcel(Parcel source) {
            return new Audit(source);
        }

        @Override
        public Audit[] newArray(int size) {
            return new Audit[size];
        }
    };
}
