/*
 * Plain data holder for one packet record: four String fields and two int fields, each reached
 * through a getter and setter that store or return the value unchanged with no checks, plus a
 * toString that prints all six. Strings start as null and ints as 0 until set.
 */
package com.galrivex.pcm;

public class PcmBean {
    private String packetId;
    private String serverId;
    private String fileId;
    private String fileName;
    private int action;
    private int readFlag;

    public int getAction() {
        return this.action;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public int getReadFlag() {
        return this.readFlag;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PcmBean{packetId='");
        sb.append(this.packetId);
        sb.append("', serverId='");
        sb.append(this.serverId);
        sb.append("', fileId='");
        sb.append(this.fileId);
        sb.append("', fileName='");
        sb.append(this.fileName);
        sb.append("', action=");
        sb.append(this.action);
        sb.append(", readFlag=");
        sb.append(this.readFlag);
        sb.append('}');
        return sb.toString();
    }
}
