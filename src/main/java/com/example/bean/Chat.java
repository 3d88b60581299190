/*
 * Holds one chat message with its file, picture, voice and avatar details, and carries it between
 * Android components as a Parcelable. The protected constructor and writeToParcel walk the same
 * field order, so a field added to one must be added at the same place in the other. Several
 * getters derive values on demand: file message content is parsed lazily from content, the sender
 * avatar file name is built from fromJid and port, and the server url and id come from the text
 * after '@' in ownerJid or fromJid. Identity is the packageID alone, while sorting is by date
 * alone.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ImageUtils;

public class Chat implements Parcelable, Comparable<Chat> {
    public static final String MIME_TYPE_TEXT = "text";
    public static final String MIME_TYPE_CARD_RECEIVED = "card/received";
    public static final String MIME_TYPE_AUDIO_AMR = "audio/amr";
    public static final String MIME_TYPE_WEB = "link/url";
    public static final String MIME_TYPE_FILE = "file";
    public static final String MIME_TYPE_FILE_VIDEO = "file/video";
    public static final String MIME_TYPE_VIP_SXT = "vip/sxt";
    public static final String MIME_TYPE_OFFLINE_JPG = "offline/jpg";
    public static final String MIME_TYPE_VOIP_AUDIO = "voip/audio";
    public static final String MIME_TYPE_CONTROL_CLEAR_MESSAGE = "Control/clearMessage";//清空后通知另一端指令
    public static final String MIME_TYPE_CONTROL_CLEAR_USER = "Control/clearUser";//清空后通知另一端指令
    public static final String MIME_TYPE_CONTROL_CLEAR_CHAT = "Control/clearChat";//清空后通知另一端指令
    public static final String MIME_TYPE_INFORM_CLIENT = "inform/client";
    public static final String MIME_TYPE_INFORM_SERVER = "inform/server";
    public static final String MIME_TYPE_INFORM_CLOUD = "inform/cloud";
    public static final String MIME_TYPE_CONTROL_SERVER_CHANGED = "Control/serverChanged";
    public static final String MIME_TYPE_VOIP_BUSY = "voip/busy";
    public static final String MIME_TYPE_VOIP_UNABLE_RESPOND = "voip/error";
    public static final String MIME_TYPE_VOIP_UNABLE_SUPPORT = "voip/nonsupport";//对方不支持视频通话和语音通话
    public static final String MIME_TYPE_CONTROL_CANCEL = "control/cancel";
    public static final String MIME_TYPE_STORAGE_SPACE = "Control/noSpace";
    public static final String CLIENT_NOTIFY_REMIND_OPEN_VOIP = "I01";


    private int _id;
    private String packageID;
    private String jid;//单聊时是与好友聊天，群聊时是群的jid
    private String jidAndPort;//带端口的JID 如: jid@port
    private String fromJid;
    private String ownerJid;
    private String url;
    private String title;
    private String content;
    private String fileLocalPath;//文件保存路径
    private String thumbnailPath;//缩略图的文件保存路径
    private int direction;//消息方向 0：表示接收的消息 1：表示发送的消息
    private int sendStatus;
    private int isGroup; //0:单聊 1:群聊
    private int port; //端口号
    /**
     * Passed to DateUtils.formatMillis in toFormatting and the only key used by compareTo.
     */
    private long date;
    /**
     * toFormatting branches on this value: 0 prints content, 10 prints url, and 3, 8 and 4 print
     * file transfer details.
     */
    private int messageType;
    /**
     * Filled from the constructors' status argument.
     */
    private int deliveryStatus;

    //附加字段
    private int messageStatus;
    //以下为VOIP字段
    private int voiceTime;//音频文件时长
    //以下为文件字段
    private long fileSize;//文件大小
    private int fileProgress;//文件传输进度
    private OfflineFileMessageContent offlineFileMessageContent;//如果不是文件消息这个字段可以为空
    private String showName;//展示的用户名字段
    private String fileName;//文件名称
    private int picWidth;//图片宽度
    private int picHeight;//图片高度
    private long downloadStartTime;//传输开始时间
    private long downloadEndTime;//传输结束时间

    /**
     * Parses content on the first call and caches the result; later setContent calls do not
     * reparse, because the cached object is no longer null. With content null it returns the field
     * unchanged, which is null unless a value came from a parcel.
     */
    public OfflineFileMessageContent getOfflineFileMessageContent() {
        if ((this.offlineFileMessageContent == null) && (this.content != null)) {
            this.offlineFileMessageContent
                    = OfflineFileMessageContent.parseByString(this.content);
        }
        return this.offlineFileMessageContent;
    }


    private String avatarFileName;

    /**
     * Built from fromJid and port on the first call with a non-empty fromJid, then cached, also
     * across parceling since avatarFileName is written to the parcel; changing fromJid or port
     * afterwards keeps the old name.
     */
    public String getFromAvatarFileName() {
        if ((this.avatarFileName == null) && !TextUtils.isEmpty(this.fromJid)) {
            this.avatarFileName = ImageUtils.getImageFileName(this.fromJid, this.port);
        }
        return this.avatarFileName;
    }

    /**
     * Unlike the sender avatar, this is recomputed on every call and never cached; it returns null
     * when ownerJid is empty.
     */
    public String getOwnerAvatarFileName() {
        if (!TextUtils.isEmpty(this.ownerJid)) {
            return ImageUtils.getImageFileName(this.ownerJid, this.port);
        }
        return null;
    }

    /**
     * Copies the name out of the parsed content, so content must hold something
     * getOfflineFileMessageContent turns into a non-null object.
     */
    public void initFileInfo() {
        this.fileName = this.getOfflineFileMessageContent().getName();
    }

    /**
     * Any failure while reading the parsed content, including a null result, leaves both
     * dimensions at 0 instead of propagating the exception.
     */
    public void initPicInfo() {
        try {
            this.picWidth = this.getOfflineFileMessageContent().getWidth();
            this.picHeight = this.getOfflineFileMessageContent().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            this.picWidth = 0;
            this.picHeight = 0;
        }
    }

    /**
     * Not written to the parcel, so a Chat read back from a Parcel starts at position 0.
     */
    private int mViewPosition;//绑定的view位置

    public int getBindViewPosition() {
        return this.mViewPosition;
    }

    public void setBindViewPosition(int data) {
        this.mViewPosition = data;
    }


    /**
     * Android calls this creator to rebuild Chat objects from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; downloadStartTime,
     * downloadEndTime and mViewPosition are not in the stream and stay 0.
     */
    protected Chat(Parcel in) {

        this._id = in.readInt();
        this.packageID = in.readString();
        this.jid = in.readString();
        this.jidAndPort = in.readString();
        this.fromJid = in.readString();
        this.ownerJid = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.fileLocalPath = in.readString();
        this.thumbnailPath = in.readString();
        this.direction = in.readInt();
        this.sendStatus = in.readInt();
        this.isGroup = in.readInt();
        this.port = in.readInt();
        this.date = in.readLong();
        this.messageType = in.readInt();
        this.deliveryStatus = in.readInt();
        this.messageStatus = in.readInt();
        this.voiceTime = in.readInt();

        this.fileSize = in.readLong();
        this.fileProgress = in.readInt();
        // Uses the OfflineFileMessageContent class loader to recreate the nested parcelable, which
        // comes back null if null was written.
        this.offlineFileMessageContent = in.readParcelable(OfflineFileMessageContent.class.getClassLoader());
        this.showName = in.readString();
        this.fileName = in.readString();
        this.picWidth = in.readInt();
        this.picHeight = in.readInt();
        this.avatarFileName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the protected constructor reads; moving a line on either
     * side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this._id);
        dest.writeString(this.packageID);
        dest.writeString(this.jid);
        dest.writeString(this.jidAndPort);
        dest.writeString(this.fromJid);
        dest.writeString(this.ownerJid);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.fileLocalPath);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.direction);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.isGroup);
        dest.writeInt(this.port);
        dest.writeLong(this.date);
        dest.writeInt(this.messageType);
        dest.writeInt(this.deliveryStatus);

        dest.writeInt(this.messageStatus);
        dest.writeInt(this.voiceTime);
        //以下为非文字字段内容
        dest.writeLong(this.fileSize);
        dest.writeInt(this.fileProgress);
        // Writes the cached parsed content as it stands; if it was never parsed, null is written
        // and the receiver parses content again on demand.
        dest.writeParcelable(this.offlineFileMessageContent, flags);
        dest.writeString(this.showName);
        dest.writeString(this.fileName);
        dest.writeInt(this.picWidth);
        dest.writeInt(this.picHeight);
        dest.writeString(this.avatarFileName);
    }

    /**
     * jidAndPort, sendStatus and messageStatus keep their defaults; the status argument goes to
     * deliveryStatus.
     */
    public Chat(String packageID, int isGroup, String jid, String fromJid, String ownerJid,
                String content, int direction, int port, long date, int messageType, int status) {
        this.packageID = packageID;
        this.jid = jid;
        this.fromJid = fromJid;
        this.ownerJid = ownerJid;
        this.content = content;
        this.direction = direction;
        this.deliveryStatus = status;
        this.port = port;
        this.date = date;
        this.messageType = messageType;
        this.setIsGroup(isGroup);
    }

    /**
     * Same as the int overload, except that true is stored as 1 and false as 0.
     */
    public Chat(String packageID, boolean isGroup, String jid, String fromJid, String ownerJid,
                String content, int direction, int port, long date, int messageType, int status) {
        this.packageID = packageID;
        this.jid = jid;
        this.fromJid = fromJid;
        this.ownerJid = ownerJid;
        this.content = content;
        this.direction = direction;
        this.deliveryStatus = status;
        this.port = port;
        this.date = date;
        this.messageType = messageType;
        this.setIsGroup(isGroup);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void setPackageID(String id) {
        this.packageID = id;
    }

    public void setJid(String gid) {
        this.jid = gid;
    }

    public void setJidAndPort(String jidAndPort) {
        this.jidAndPort = jidAndPort;
    }

    public String getJidAndPort() {
        // Falls back to jid, '@' and port when no explicit value was set, e.g. jid g1 and port
        // 5222 give g1@5222; the fallback is built each time and not stored.
        if (TextUtils.isEmpty(this.jidAndPort)) {
            return this.jid + "@" + this.port;
        }
        return jidAndPort;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String m) {
        this.content = m;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }


    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup ? 1 : 0;
    }

    public void setPort(int p) {
        this.port = p;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMessageStatus(int status) {
        this.messageStatus = status;
    }

    public void setMessageType(int m) {
        this.messageType = m;
    }

    public void setDeliveryStatus(int status) {
        this.deliveryStatus = status;
    }

    public String getJid() {
        return jid;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getDirection() {
        return direction;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getIsGroup() {
        return isGroup;
    }

    /**
     * True only for exactly 1, so any other stored int reads as a single chat.
     */
    public boolean isGroup() {
        return this.isGroup == 1;
    }

    public int getPort() {
        return port;
    }

    public long getDate() {
        return date;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getFromJid() {
        return fromJid;
    }


    public String getOwnerJid() {
        return ownerJid;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileProgress(int progress) {
        this.fileProgress = progress;
    }

    public int getFileProgress() {
        return fileProgress;
    }


    /**
     * Orders by date only, older first; two chats with equal dates compare as 0, so this ordering
     * is not consistent with equals.
     */
    public int compareTo(@NonNull Chat chat) {
        return Long.compare(this.getDate(), chat.getDate());
    }

    public String getServerUrl() {
        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(this.ownerJid)) {
            str.append(this.ownerJid.split("@")[1]);
        } else if (!TextUtils.isEmpty(this.fromJid)) {
            str.append(this.fromJid.split("@")[1]);
        }
        return str.toString();
    }

    /**
     * Joins the server url with the port, e.g. im.example.org and 5222 give im.example.org@5222;
     * it returns null rather than an empty string when no server url can be derived.
     */
    public String getServerId() {
        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(getServerUrl())) {
            return str.append(getServerUrl()).append("@").append(this.port).toString();
        }
        return null;
    }

    //文件
    public String getFileName() {
        return this.fileName;
    }

    public int getPicWidth() {
        return this.picWidth;
    }

    public int getPicHeight() {
        return this.picHeight;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public long getDownloadEndTime() {
        return downloadEndTime;
    }

    public void setDownloadEndTime(long downloadEndTime) {
        this.downloadEndTime = downloadEndTime;
    }


    /**
     * Equality rests only on packageID; a Chat whose packageID is null or empty returns false for
     * every object, itself included, so such chats cannot be matched by value in collections.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj != null) && (obj instanceof Chat)
                && !TextUtils.isEmpty(this.getPackageID())
                && this.getPackageID().equals(((Chat) obj).getPackageID());
    }

    /**
     * Mirrors equals: the packageID hash when one is set, otherwise the identity hash, so chats
     * without a packageID hash apart.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(packageID) ? super.hashCode() : packageID.hashCode();
    }

    /**
     * Builds multi-line diagnostic text: server lines, common chat lines, then type-specific
     * lines; message types other than 0, 10, 3, 8 and 4 stop after the status lines.
     */
    public String toFormatting() {
        StringBuilder str = new StringBuilder();
        str.append("--------------- server info ------------------").append("\n");
        str.append("host:").append(getServerUrl()).append("\n");
        str.append("P5222:").append(getPort()).append("\n");
        str.append("P9090:").append("-").append("\n");
        str.append("------------------chat info--------------------").append("\n");
        str.append("包ID：").append(this.packageID).append("\n");
        str.append("fromJid：").append(this.fromJid).append("\n");
        str.append("ownerJid：").append(this.ownerJid).append("\n");
        str.append("时间：").append(DateUtils.formatMillis(this.date)).append("\n");
        str.append("传输状态：").append(this.sendStatus).append("\n");
        str.append("其它状态：").append(this.messageStatus).append("\n");
        if (this.messageType == 0) {
            str.append("内容：").append(this.content).append("\n");
        } else if (this.messageType == 10) {
            str.append("网址：").append(this.url).append("\n");
        } else if ((this.messageType == 3)
                || (this.messageType == 8)
                || (this.messageType == 4)) {
            // A zero downloadEndTime is treated as not recorded, and this time line is skipped.
            if (this.downloadEndTime != 0x0000) {
                str.append("时间：").append(DateUtils.formatMillis(this.downloadEndTime)).append("\n");
            }
            str.append("文件大小：").append(this.fileSize).append(" (").append(FileUtils.formatFileSize(this.fileSize))
                    .append(")").append("\n");
            str.append("文件存储位置：").append(this.fileLocalPath).append("\n");
            String upOrDown = "";
            // Direction 0 reports download state from messageStatus, and any other direction
            // reports upload state from sendStatus; a code not listed leaves the label empty.
            if (this.direction == 0) {
                if (this.messageStatus == 208) {
                    upOrDown = "未下载";
                } else if (this.messageStatus == 211) {
                    upOrDown = "下载中";
                } else if (this.messageStatus == 210) {
                    upOrDown = "下载失败";
                } else if (this.messageStatus == 212) {
                    upOrDown = "下载完成的文件已删除";
                } else if (this.messageStatus == 209) {
                    upOrDown = "已完成";
                }
                str.append("下载状态：").append(upOrDown).append("\n");
                // Needs both timestamps non-zero; the difference is printed raw and then as whole
                // seconds, e.g. start 1000 and end 4500 give 3500 and formatDuration(3).
                if ((this.downloadEndTime != 0x0000) && (this.downloadStartTime != 0x0000)) {
                    long time = this.downloadEndTime - this.downloadStartTime;
                    str.append("下载耗时：").append(time).append(" (").append(DateUtils.formatDuration((int) (time / 1000)))
                            .append(")").append("\n");
                } else {
                    str.append("下载耗时：").append(0).append("\n");
                }
            } else {
                if (this.sendStatus == 163) {
                    upOrDown = "上传中";
                } else if (this.sendStatus == 165) {
                    upOrDown = "上传失败";
                } else if ((this.sendStatus == 164)
                        || (this.sendStatus == 166)) {
                    upOrDown = "已完成";
                }
                str.append("上传状态：").append(upOrDown).append("\n");
                // Same timing rule as the download branch, applied to the upload label.
                if ((this.downloadEndTime != 0x0000) && (this.downloadStartTime != 0x0000)) {
                    long time = this.downloadEndTime - this.downloadStartTime;
                    str.append("上传耗时：").append(time).append(" (").append(DateUtils.formatDuration((int) (time / 1000)))
                            .append(")").append("\n");
                } else {
                    str.append("上传耗时：").append(0).append("\n");
                }
            }
        }
        return str.toString();
    }

    /**
     * Lists every field except thumbnailPath and mViewPosition, and prints the cached parsed
     * content without triggering a parse.
     */
    @Override
    public String toString() {
        return "Chat{_id=" + _id + ", packageID='" + packageID + "', jid='" + jid + "', jidAndPort='" + jidAndPort
                + "', fromJid='" + fromJid + "', ownerJid='" + ownerJid + "', url='" + url + "', title='" + title
                + "', content='" + content + "', fileLocalPath='" + fileLocalPath + "', direction=" + direction
                + ", sendStatus=" + sendStatus + ", isGroup=" + isGroup + ", port=" + port + ", date=" + date
                + ", messageType=" + messageType + ", deliveryStatus=" + deliveryStatus + ", messageStatus="
                + messageStatus + ", voiceTime=" + voiceTime + ", fileSize=" + fileSize + ", fileProgress="
                + fileProgress + ", offlineFileMessageContent=" + offlineFileMessageContent + ", showName='" + showName
                + "', fileName='" + fileName + "', picWidth=" + picWidth + ", picHeight=" + picHeight
                + ", downloadStartTime=" + downloadStartTime + ", downloadEndTime=" + downloadEndTime
                + ", avatarFileName='" + avatarFileName + "'}";
    }

}
