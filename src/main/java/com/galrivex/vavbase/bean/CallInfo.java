/*
 * Holds everything about one voice or video call: the type, the sponsor, the responders, the local
 * participant (self), server and channel settings, room data and the credentials given to the
 * builder. Instances are put together through Builder, whose config callbacks fill lazily created
 * Participant, Server, Channel and list objects before build() copies the references across.
 * Afterwards public setters exist for channel, server and sponsor, plus switchToVoiceType and
 * fixAvid, while the getters hand out the live objects. The whole object travels between
 * components as a Parcelable, and toString returns a JSON summary.
 */
package com.galrivex.vavbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galrivex.vavbase.config.ConfigChanel;
import com.galrivex.vavbase.config.ConfigParticipant;
import com.galrivex.vavbase.config.ConfigParticipants;
import com.galrivex.vavbase.config.ConfigServer;

import java.util.ArrayList;
import java.util.List;

public class CallInfo implements Parcelable {

    /**
     * @see #TYPE_VOICE
     * @see #TYPE_VIDEO
     */
    private int    callType;
    private String packetID;
    private Participant          sponsor;
    /**
     * Shared by reference with the Builder's list and returned unwrapped by getResponders, so a
     * caller that edits the returned list changes this call's state.
     */
    private List<Participant> responders;
    /**
     * The local participant; when self is the callee, getSessionParticipantsExceptSelf removes it
     * from the responders by Participant.equals, which compares realId and avId.
     */
    private Participant self;
    private Server      server;
    private Channel     channel;
    /**
     * true 表示自己是主叫方，false 表示自己是被叫方
     */
    private boolean     calling;
    /**
     * 标识当前通话信息是否有效
     */
    private boolean     valid;
    private String      roomId;
    private long        timestamp;
    /**
     * Server address and credentials come from the Builder constructor; they are written to the
     * Parcel but left out of toString.
     */
    private String voipServerUrl, key, appId, appSecret;
    //音视频会议中是否默认开启摄像头
    private boolean     isEnableVideoForRoom;
    /**
     * 当前房间名称
     */
    private String roomName;

    /**
     * Required by the Parcelable contract; rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel source) {return new CallInfo(source);}

        @Override
        public CallInfo[] newArray(int size) {return new CallInfo[size];}
    };

    public CallInfo() { }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public int getCallType() {
        return callType;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getKey() {
        return key;
    }

    public String getPacketID() {
        return packetID;
    }

    public List<Participant> getResponders() {
        return responders;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public Participant getSelf() {
        return self;
    }

    public Server getServer() {
        return server;
    }

    /**
     * Builds a new list of the other parties. As caller, self is the sponsor, so every responder
     * is returned as is; as callee, the sponsor comes first, followed by each responder not equal
     * to self. Example: sponsor A, responders [B, C], self B, calling false gives [A, C].
     */
    public List<Participant> getSessionParticipantsExceptSelf() {
        List<Participant> participants = new ArrayList<>();
        if (isCalling()) {
            //自己是主叫方
            participants.addAll(getResponders());
        } else {
            participants.add(sponsor);
            for (Participant responder : getResponders()) {
                if (responder.equals(self)) { continue; }
                participants.add(responder);
            }
        }
        return participants;
    }

    /**
     * 只用在会话类型为单聊时获取会话的参与方，群聊和多人音视频群聊请使用{@link #getResponders()}
     *
     * @return 第一个应答方
     */
    public Participant getSingleResponder() {
        return responders.get(0);
    }

    public Participant getSponsor() {
        return sponsor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVoipServerUrl() {
        return voipServerUrl;
    }

    public boolean isCalling() {
        return calling;
    }

    public boolean isEnableVideoForRoom() {
        return isEnableVideoForRoom;
    }

    /**
     * @return 是否是房间通话
     */
    public boolean isRoom() {
        // Any non-null roomId counts as a room call; the builder leaves roomId null unless
        // setRoomId was called.
        return roomId != null;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isVideoType() {
        return callType == TYPE_VIDEO;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * These private setters are called only from Builder.build; the Parcel constructor assigns the
     * fields directly instead.
     */
    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    private void setCallType(int callType) {
        this.callType = callType;
    }

    private void setCalling(boolean calling) {
        this.calling = calling;
    }

    private void setEnableVideoForRoom(boolean enableVideoForRoom) {
        isEnableVideoForRoom = enableVideoForRoom;
    }

    private void setKey(String key) {
        this.key = key;
    }

    private void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    private void setResponders(List<Participant> responders) {
        this.responders = responders;
    }

    private void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    private void setSelf(Participant self) {
        this.self = self;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setSponsor(Participant sponsor) {
        this.sponsor = sponsor;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void setValid(boolean valid) {
        this.valid = valid;
    }

    private void setVoipServerUrl(String voipServerUrl) {
        this.voipServerUrl = voipServerUrl;
    }

    /**
     * 将发起方及第一个 realId 匹配的应答方的 avId 设置为给定值
     */
    public void fixAvid(String realId, String avId) {
        // The sponsor is checked separately from the responders, so a realId matching both updates
        // both, while among the responders only the first match changes. The sponsor and each
        // responder checked need a non-null realId, because equals is called on it.
        if (sponsor.getRealId().equals(realId)) {
            sponsor.setAvId(avId);
        }
        for (Participant tenant : responders) {
            if (tenant.getRealId().equals(realId)) {
                tenant.setAvId(avId);
                break;
            }
        }
    }

    public void switchToVoiceType() {
        // Changes only the type, so isVideoType returns false afterwards; the channel and
        // participants are left as they are.
        this.callType = TYPE_VOICE;
    }

    @Override
    public String toString() {
        // Only the fields put here appear: roomName, voipServerUrl, key, appId, appSecret and
        // isEnableVideoForRoom are left out. On a JSONException the trace is printed and whatever
        // was put before it is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("packetID", packetID);
            object.put("callType", callType);
            object.put("self", self);
            object.put("sponsor", sponsor);
            object.put("server", server);
            object.put("channel", channel);
            object.put("calling", calling);
            object.put("valid", valid);
            object.put("roomId", roomId);
            object.put("timestamp", timestamp);
            // The responders are copied into a new ArrayList, wrapped in a JSONArray and stored
            // under the key calledId.
            ArrayList<Participant> list = new ArrayList<>(responders);
            JSONArray calledArray = new JSONArray(list);
            object.put("calledId", calledArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this order and with the same
        // types; a new field has to be added at the same position in both, or every later value is
        // read from the wrong place. Each boolean goes as one byte, 1 or 0.
        dest.writeInt(this.callType);
        dest.writeString(this.packetID);
        dest.writeParcelable(this.sponsor, flags);
        // Pairs with createTypedArrayList(Participant.CREATOR) on the reading side, so the
        // restored list holds new Participant objects.
        dest.writeTypedList(this.responders);
        dest.writeParcelable(this.self, flags);
        dest.writeParcelable(this.server, flags);
        dest.writeParcelable(this.channel, flags);
        dest.writeByte(this.calling ? (byte) 1 : (byte) 0);
        dest.writeString(this.roomId);
        dest.writeString(this.roomName);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
        dest.writeString(this.voipServerUrl);
        dest.writeString(this.key);
        dest.writeString(this.appId);
        dest.writeString(this.appSecret);
        dest.writeByte(this.isEnableVideoForRoom ? (byte) 1 : (byte) 0);
    }

    protected CallInfo(Parcel in) {
        this.callType = in.readInt();
        this.packetID = in.readString();
        this.sponsor = in.readParcelable(Participant.class.getClassLoader());
        this.responders = in.createTypedArrayList(Participant.CREATOR);
        this.self = in.readParcelable(Participant.class.getClassLoader());
        this.server = in.readParcelable(Server.class.getClassLoader());
        this.channel = in.readParcelable(Channel.class.getClassLoader());
        // Any nonzero byte reads back as true.
        this.calling = in.readByte() != 0;
        this.roomId = in.readString();
        this.roomName = in.readString();
        this.valid = in.readByte() != 0;
        this.timestamp = in.readLong();
        this.voipServerUrl = in.readString();
        this.key = in.readString();
        this.appId = in.readString();
        this.appSecret = in.readString();
        this.isEnableVideoForRoom = in.readByte() != 0;
    }

    /**
     * Collects call settings before build(). Defaults are calling, voice type and valid true;
     * every other field stays null or zero. Nested objects are created only when their setter is
     * first called, so an unset sponsor, self, server, channel or responder list is null in the
     * built CallInfo.
     */
    public static class Builder {

        Participant       self;
        int               type;
        boolean           isCalling;
        Participant       sponsor;
        List<Participant> responders;
        Server            server;
        Channel           channel;
        String packetID, roomId, roomName, voipServerUrl, key, appId, appSecret;
        long    timestamp;
        boolean valid               = true;
        boolean isEnableVideoForRoom;

        public Builder(String voipServerUrl, String key, String appId, String appSecret) {
            this.voipServerUrl = voipServerUrl;
            this.key = key;
            this.appId = appId;
            this.appSecret = appSecret;
            this.isCalling = true;
            this.type = TYPE_VOICE;
        }

        /**
         * The newXxxParams helpers each create their object at most once, so repeated setter calls
         * keep configuring the same instance instead of replacing it.
         */
        private void newChannelParams() {
            if (channel == null) {
                channel = new Channel();
            }
        }

        private void newResponderParams() {
            if (responders == null) {
                responders = new ArrayList<>();
            }
        }

        private void newSelfParams() {
            if (self == null) {
                self = new Participant();
            }
        }

        private void newServerParams() {
            if (server == null) {
                server = new Server();
            }
        }

        private void newSponsorParams() {
            if (sponsor == null) {
                sponsor = new Participant();
            }
        }

        /**
         * References are copied, not the objects: a setter called on this Builder after build()
         * changes the Participant, Server, Channel or list already held by the built CallInfo, and
         * two build() calls give instances that share them.
         */
        public CallInfo build() {
            CallInfo session = new CallInfo();
            session.setPacketID(packetID);
            session.setServer(server);
            session.setSelf(self);
            session.setCalling(isCalling);
            session.setSponsor(sponsor);
            session.setChannel(channel);
            session.setResponders(responders);
            session.setCallType(type);
            session.setRoomId(roomId);
            session.setRoomName(roomName);
            session.setValid(valid);
            session.setTimestamp(timestamp);
            session.setVoipServerUrl(voipServerUrl);
            session.setKey(key);
            session.setAppId(appId);
            session.setAppSecret(appSecret);
            session.setEnableVideoForRoom(isEnableVideoForRoom);
            return session;
        }

        /**
         * Marks self as the callee, so getSessionParticipantsExceptSelf adds the sponsor and
         * filters self out of the responders.
         */
        public Builder called() {
            this.isCalling = false;
            return this;
        }

        public Builder calling() {
            this.isCalling = true;
            return this;
        }

        public Builder isEnableVideoForRoom(boolean enableVideo) {
            this.isEnableVideoForRoom = enableVideo;
            return this;
        }

        public Builder isValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder isVideo() {
            this.type = TYPE_VIDEO;
            return this;
        }

        public Builder isVoice() {
            this.type = TYPE_VOICE;
            return this;
        }

        /**
         * @see ConfigChanel#onConfig(Channel)
         */
        public Builder setChannel(ConfigChanel configChanel) {
            newChannelParams();
            // The callback gets the builder's own Channel and fills it in place.
            configChanel.onConfig(channel);
            return this;
        }

        public Builder setPacketID(String packetId) {
            this.packetID = packetId;
            return this;
        }

        /**
         * @see ConfigParticipants#onConfig(List)
         */
        public Builder setResponders(ConfigParticipants configParticipants) {
            newResponderParams();
            // The callback works on the builder's list directly; a second call hands over the same
            // list with the first call's entries still in it.
            configParticipants.onConfig(responders);
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setRoomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /**
         * @see ConfigParticipant#onConfig(Participant)
         */
        public Builder setSelf(ConfigParticipant configSelf) {
            newSelfParams();
            configSelf.onConfig(self);
            return this;
        }

        /**
         * @see ConfigServer#onConfig(Server)
         */
        public Builder setServer(ConfigServer configServer) {
            newServerParams();
            configServer.onConfig(server);
            return this;
        }

        /**
         * @see ConfigParticipant#onConfig(Participant)
         */
        public Builder setSponsor(ConfigParticipant configSponsor) {
            newSponsorParams();
            // Self and sponsor are separate Participant objects even when they describe the same
            // person, since each setter creates its own.
            configSponsor.onConfig(sponsor);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    /**
     * 0：音频电话
     */
    public static final int TYPE_VOICE       = 0;
    /**
     * 1: 视频电话
     */
    public static final int TYPE_VIDEO       = 1;
}
