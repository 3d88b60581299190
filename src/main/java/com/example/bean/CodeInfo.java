/*
 * Models the text of a QR code: an action type plus a uuid, a version, a prefix and data that
 * depends on the action. toString turns that data into a slash-separated string, and getContent
 * optionally encrypts it and puts the prefix in front. Four nested builders, one each for sign-in,
 * member invitation, add-friend and backup, extend an abstract base. The base fills in the prefix,
 * uuid, version and action, and each subclass then adds its user list and action fields.
 * getUnableInstance returns an instance whose available() is false. The class is Parcelable,
 * written and read in one fixed field order.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.app.AppConfigHolder;
import com.example.app.AppConfig;

import app.common.Feature;
import app.common.FeatureChecker;
import app.util.QrCodeParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 二维码信息实体
 */
public class CodeInfo implements Parcelable {

    /**
     * Zero is also the int default, so an instance made by the private no-arg constructor reads as
     * unavailable until setAction is called.
     */
    private static final int ACTION_TYPE_ILLEGAL = 0;       //不可用

    /**
     * These codes are written as the numeric action field of the encoded string, so changing a
     * value changes the codes produced.
     */
    public static final int ACTION_REGISTER_MEMBER = 1;     //注册成员
    public static final int ACTION_SIGN_IN = 2;             //登录
    public static final int ACTION_BACKUP = 3;              //备份
    public static final int ACTION_REGISTER_MAIN = 4;       //注册总号
    public static final int ACTION_ADD_FRIEND = 5;          //添加好友

    /**
     * Values are appended between separators without escaping, so a field that contains a slash
     * adds an extra positional field to the output.
     */
    private static final String SEPARATOR = "/";

    private String prefix;                                  //前缀
    private String uuid;                                    //UUID
    private int version;                                    //版本号
    private int action;                                     //操作类型
    /**
     * For sign-in, invitation and add-friend only the first element is encoded, while backup
     * encodes every element.
     */
    private List<User> users;                               //用户列表

    //*****  以下为注册成员,添加好友专用  *****//
    private String invitationCode;                          //邀请码
    private String inviter;                                 //邀请人或分享人

    private int index;                                      //成员针对 总号 的索引

    //*****  以下为备份专用  *****//
    private String privateKey;                              //私钥

    /**
     * Only the action is set here; prefix, uuid and users stay null, so getUser and toString
     * cannot be used on this instance.
     */
    public static CodeInfo getUnableInstance() {
        return new CodeInfo(ACTION_TYPE_ILLEGAL);
    }

    /**
     * Locks on the list object itself, so users must already be non-null, from the public
     * constructor or setUsers; a null user is silently ignored.
     */
    public void addUser(User user) {
        if (user == null) {
            return;
        }
        synchronized (users) {
            users.add(user);
        }
    }

    public boolean available() {
        return action != ACTION_TYPE_ILLEGAL;
    }

    public int getAction() {
        return action;
    }

    /**
     * The prefix is prepended after the optional encryption, so it always stays readable in front
     * of the body. A builder-made instance has an empty prefix when no config was found.
     */
    public String getContent() {
        String content = this.toString();
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.QR_CODE_ENCRYPT)) {
            content = QrCodeParser.encryptWithSecret(content);
        }
        return prefix + content;

    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getInviter() {
        return inviter;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * Throws on a null list and throws IndexOutOfBoundsException on an empty one.
     */
    public User getUser() {
        return users.get(0);
    }

    /**
     * Returns the held list itself, so changes made by a caller alter what toString later encodes.
     */
    public List<User> getUsers() {
        return users;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Stores the reference as given; BackupBuilder passes the caller's list straight through here.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 拼接二维码, 着重注意拼接格式
     *
     * @return 二维码内容
     */
    @Override
    public String toString() {
        // Field order here is the wire format of the code; readers split on SEPARATOR by position.
        // Actions without a branch (ACTION_REGISTER_MAIN, which only the server issues) produce an empty body.
        StringBuilder result = new StringBuilder();
        // Reads the first user before any branch, so every action, backup included, needs users to
        // hold at least one element.
        String nickName = getUser().getNickName();
        nickName = nickName == null ? "" : nickName;
        String inviter = getInviter();
        inviter = inviter == null ? "" : inviter;
        // Member invitation gives eight fields, e.g.
        // uuid/version/1/deviceCode/key/invitationCode/nickName/inviter. A null nickname or
        // inviter becomes an empty field rather than being skipped.
        if (action == ACTION_REGISTER_MEMBER) {
            result.append(uuid).append(SEPARATOR);
            result.append(version).append(SEPARATOR);
            result.append(action).append(SEPARATOR);
            result.append(getUser().getServerInfo().getDeviceCode()).append(SEPARATOR);
            result.append(getUser().getServerInfo().getKey()).append(SEPARATOR);
            result.append(invitationCode).append(SEPARATOR);
            result.append(nickName).append(SEPARATOR);
            result.append(inviter);
        } else if (action == ACTION_SIGN_IN) {
            // uuid/version/action/deviceCode/key/userName/isMainServer, as QrCodeParser reads a login code.
            result.append(uuid).append(SEPARATOR);
            result.append(version).append(SEPARATOR);
            result.append(action).append(SEPARATOR);
            result.append(getUser().getServerInfo().getDeviceCode()).append(SEPARATOR);
            result.append(getUser().getServerInfo().getKey()).append(SEPARATOR);
            result.append(getUser().getUserName()).append(SEPARATOR);
            result.append(getUser().getIsMainServer());
        } else if (action == ACTION_ADD_FRIEND) {
            // The add-friend layout is uuid/version/5/deviceCode/key/inviter/, which ends with a
            // trailing separator.
            result.append(uuid).append(SEPARATOR);
            result.append(version).append(SEPARATOR);
            result.append(action).append(SEPARATOR);
            result.append(getUser().getServerInfo().getDeviceCode()).append(SEPARATOR);
            result.append(getUser().getServerInfo().getKey()).append(SEPARATOR);
            result.append(inviter).append(SEPARATOR);
        } else if (action == ACTION_BACKUP) {
            // The feature flag decides whether the user section below is encrypted; privateKey
            // itself is always appended in plain text before that section.
            boolean enabled = FeatureChecker.getInstance().supports(Feature.FeatureType.QR_CODE_ENCRYPT);
            result.append(uuid).append(SEPARATOR);
            result.append(version).append(SEPARATOR);
            result.append(action).append(SEPARATOR);
            result.append(privateKey).append(SEPARATOR);
            // This local builder holds the users section and shadows the prefix field, which is
            // not used in this branch.
            StringBuilder prefix = new StringBuilder();
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    // A separator goes before every user except the first, so two users give
                    // deviceCode/key/userName/password/isMainServer, then a slash, then the second
                    // user's five fields.
                    if (i != 0) {
                        prefix.append(SEPARATOR);
                    }
                    User user = users.get(i);
                    prefix
                            .append(user.getServerInfo().getDeviceCode())
                            .append(SEPARATOR)
                            .append(user.getServerInfo().getKey())
                            .append(SEPARATOR)
                            .append(user.getUserName())
                            .append(SEPARATOR)
                            .append(user.getPassword())
                            .append(SEPARATOR)
                            .append(user.getIsMainServer())
                    ;
                }
            }
            // With encryption on, only the users section is passed to encryptWithPrefix, keyed by
            // privateKey; the uuid/version/action/privateKey head stays plain.
            result.append(enabled ? QrCodeParser.encryptWithPrefix(prefix.toString(), privateKey) : prefix.toString());
        }

        return result.toString();
    }

    /**
     * Builds a sign-in code holding one user with the given user name, server info, key and
     * main-server flag.
     */
    public static final class LoginCodeBuilder extends Builder {

        private String userName;
        private String key;
        private ServerInfo serverInfo;

        private boolean isAdmin;

        public LoginCodeBuilder() {
            super(ACTION_SIGN_IN);
        }

        public LoginCodeBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public LoginCodeBuilder key(String key) {
            this.key = key;
            return this;
        }

        public LoginCodeBuilder serverInfo(ServerInfo serverInfo) {
            this.serverInfo = new ServerInfo(serverInfo);
            return this;
        }

        public LoginCodeBuilder isAdmin(boolean isAdmin) {
            this.isAdmin = isAdmin;
            return this;
        }

        @Override
        public CodeInfo build() {
            CodeInfo codeInfo = getBaseCodeInfo();

            //设置用户
            List<User> list = new ArrayList<>(1);
            // The user starts with only a user name; server info and flags are added below.
            list.add(new User(userName, null, null));
            codeInfo.setUsers(list);

            //设置服务器信息
            if (serverInfo != null) {
                // When serverInfo was never set, the key step at 262 works on whatever server info
                // the new User already holds.
                codeInfo.getUser().setServerInfo(serverInfo);
            }

            //设置秘钥 key
            if (key != null) {
                codeInfo.getUser().getServerInfo().setKey(key);
            }

            //设置是否是总号
            if (isAdmin) {
                // Only a true value is written, so false leaves the User's own default in place.
                codeInfo.getUser().setIsMainServer(isAdmin);
            }

            return codeInfo;
        }

    }

    /**
     * Builds a member-invitation code; every field is optional and is applied only when non-null.
     */
    public static final class InvitationCodeBuilder extends Builder {

        private String regCode;
        private String inviterJid;
        private String nickName;
        private String key;
        private ServerInfo serverInfo;

        public InvitationCodeBuilder() {
            super(ACTION_REGISTER_MEMBER);
        }

        public InvitationCodeBuilder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public InvitationCodeBuilder regCode(String regCode) {
            this.regCode = regCode;
            return this;
        }

        public InvitationCodeBuilder inviterJid(String inviterJid) {
            this.inviterJid = inviterJid;
            return this;
        }

        public InvitationCodeBuilder key(String key) {
            this.key = key;
            return this;
        }

        public InvitationCodeBuilder serverInfo(ServerInfo serverInfo) {
            this.serverInfo = new ServerInfo(serverInfo);
            return this;
        }

        @Override
        public CodeInfo build() {

            CodeInfo codeInfo = getBaseCodeInfo();

            //设置用户
            List<User> list = new ArrayList<>(1);
            list.add(new User(null, null, null));
            codeInfo.setUsers(list);

            //设置服务器信息
            if (serverInfo != null) {
                codeInfo.getUser().setServerInfo(serverInfo);
            }

            //设置秘钥 key
            if (this.key != null) {
                codeInfo.getUser().getServerInfo().setKey(this.key);
            }

            //设置邀请码 regcode
            if (regCode != null) {
                // The registration code is stored on the CodeInfo, not on the user, and toString
                // writes it as the invitationCode field.
                codeInfo.setInvitationCode(regCode);
            }

            //设置 nickname
            if (nickName != null) {
                codeInfo.getUser().setNickName(nickName);
            }

            //设置 inviterJid
            if (inviterJid != null) {
                codeInfo.setInviter(inviterJid);
            }

            return codeInfo;
        }

    }

    /**
     * Builds an add-friend code; serverInfo and a non-empty inviter are required and build throws
     * without them.
     */
    public static final class AddFriendBuilder extends Builder {

        private String inviter;
        private String key;
        private ServerInfo serverInfo;

        public AddFriendBuilder() {
            super(ACTION_ADD_FRIEND);
        }

        public AddFriendBuilder inviter(String inviter) {
            this.inviter = inviter;
            return this;
        }

        public AddFriendBuilder key(String key) {
            this.key = key;
            return this;
        }

        public AddFriendBuilder serverInfo(ServerInfo serverInfo) {
            this.serverInfo = new ServerInfo(serverInfo);
            return this;
        }

        @Override
        public CodeInfo build() {

            CodeInfo codeInfo = getBaseCodeInfo();

            //设置用户
            List<User> list = new ArrayList<>(1);
            list.add(new User(null, null, null));
            codeInfo.setUsers(list);

            //设置服务器信息
            Objects.requireNonNull(serverInfo, "ServerInfo not be null");
            // The requireNonNull check just above throws NullPointerException with its message if
            // serverInfo(...) was never called.
            codeInfo.getUser().setServerInfo(serverInfo);

            //设置邀请人的显示名
            if (TextUtils.isEmpty(inviter)) {
                // Null and empty inviters both fail here with NullPointerException, not
                // IllegalArgumentException.
                throw new NullPointerException("Inviter not be empty");
            } else {
                codeInfo.setInviter(inviter);
            }

            //设置秘钥 key
            if (TextUtils.isEmpty(key)) {
                // An empty key is replaced by a fixed literal. The key is set on the builder's
                // serverInfo object after it has been given to the user.
                serverInfo.setKey("key");
            } else {
                serverInfo.setKey(key);
            }

            return codeInfo;
        }

    }

    /**
     * Builds a backup code from a private key and a user list, both stored as given with no checks
     * or defaults.
     */
    public static final class BackupBuilder extends Builder {

        private String privateKey;
        private List<User> users;

        public BackupBuilder() {
            super(ACTION_BACKUP);
        }

        public BackupBuilder setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public BackupBuilder setUsers(List<User> users) {
            this.users = users;
            return this;
        }

        @Override
        public CodeInfo build() {
            CodeInfo codeInfo = getBaseCodeInfo();

            //设置私钥
            codeInfo.setPrivateKey(privateKey);

            //设置用户列表
            codeInfo.setUsers(users);

            return codeInfo;
        }
    }

    /**
     * Holds the fields common to every action; getBaseCodeInfo copies them onto a new CodeInfo,
     * and each subclass's build starts from that.
     */
    private static abstract class Builder {

        private String prefix;
        private String uuid;
        private int version;
        private int action;

        public Builder(int action) {
            // The prefix comes from the app config's extra path; when there is no config it stays
            // null and getPrefix returns an empty string.
            AppConfig config = AppConfigHolder.getInstance().getConfig();
            if (config != null) {
                this.prefix = config.getExtraPath();
            }
            // Every builder uses this same fixed uuid string.
            this.uuid = "SXT";
            // The version is read once, when the builder is constructed, not when build runs.
            this.version = QrCodeParser.getServerVersion();
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        /**
         * Uses the private no-arg constructor, so users stays null until the subclass sets it.
         */
        protected CodeInfo getBaseCodeInfo() {
            CodeInfo info = new CodeInfo();
            info.setPrefix(getPrefix());
            info.setUuid(getUuid());
            info.setVersion(getVersion());
            info.setAction(getAction());
            return info;
        }

        public String getPrefix() {
            return TextUtils.isEmpty(prefix) ? "" : prefix;
        }

        public String getUuid() {
            return uuid;
        }

        public int getVersion() {
            return version;
        }

        public abstract CodeInfo build();

    }

    private CodeInfo() {
    }

    private CodeInfo(int action) {
        this.action = action;
    }

    /**
     * Starts with an empty mutable user list, so addUser works right away.
     */
    public CodeInfo(String prefix, String uuid, int version, int action) {
        this(action);
        this.prefix = prefix;
        this.uuid = uuid;
        this.version = version;
        this.users = new ArrayList<>();
        this.index = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field,
        // or every later value is read into the wrong field.
        dest.writeString(this.prefix);
        dest.writeString(this.uuid);
        dest.writeInt(this.version);
        dest.writeInt(this.action);
        dest.writeString(this.privateKey);
        dest.writeString(this.invitationCode);
        dest.writeString(this.inviter);
        dest.writeTypedList(this.users);
        dest.writeInt(this.index);
    }

    protected CodeInfo(Parcel in) {
        this.prefix = in.readString();
        this.uuid = in.readString();
        this.version = in.readInt();
        this.action = in.readInt();
        this.privateKey = in.readString();
        this.invitationCode = in.readString();
        this.inviter = in.readString();
        // User must be Parcelable with a CREATOR, matching writeTypedList above.
        this.users = in.createTypedArrayList(User.CREATOR);
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<CodeInfo> CREATOR = new Parcelable.Creator<CodeInfo>() {
        @Override
        public CodeInfo createFromParcel(Parcel source) {
            return new CodeInfo(source);
        }

        @Override
        public CodeInfo[] newArray(int size) {
            return new CodeInfo[size];
        }
    };
}
