/*
 * Wraps a pushed chat notification that names sender, recipient, chat server host and port, and
 * builds the address strings used for them. For a sender whose name contains an underscore, the
 * sender address is built as a group room address through Room.combinationRoomJidAndPort. For any
 * other sender it is built as a plain user address.
 */
package com.example.bean;

/**
 * 聊天消息
 */
public class PushChatMessage {

    private PushMessageBean pushMessage;

    @Override
    public String toString() {
        return "PushChatMessage{" +
                "pushMessage=" + pushMessage +
                '}';
    }

    public PushMessageBean getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessageBean pushMessage) {
        this.pushMessage = pushMessage;
    }

    public static class PushMessageBean {

        private String serverUrl;
        private int serverPort;
        private String to;
        private String from;

        public String getFrom() {
            return from;
        }

        /**
         * 获取发送方jid，格式：from@serverUrl
         * @return
         */
        public String getFromJid() {
            // For from "u1" and serverUrl "host" this gives "u1@host". A null field is
            // concatenated as the text "null".
            return from + "@" + serverUrl;
        }

        /**
         * 获取发送方jid，格式：from@serverUrl@serverPort
         * @return
         */
        public String getFromJidAndPort() {
            if (isRoom()) {
                return Room.combinationRoomJidAndPort(from, serverUrl, serverPort);
            }

            // A plain sender with the same values gives "u1@host@5222".
            return getFromJid() + "@" + serverPort;
        }

        /** 获取服务器标识 serverUrl@serverPort */
        public String getServerId() {
            // For host "host" and port 5222 this gives "host@5222", the same host@port shape as
            // Room.getServerId.
            return serverUrl + "@" + serverPort;
        }

        public int getServerPort() {
            return serverPort;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getTo() {
            return to;
        }

        public String getToJid() {
            return to + "@" + serverUrl;
        }

        /** 根据是否含有下划线来判断 */
        public boolean isRoom() {
            // from must be set before this is called, since a null from throws
            // NullPointerException.
            return from.contains("_");
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public void setTo(String to) {
            this.to = to;
        }

        @Override
        public String toString() {
            return "PushMessageBean{" +
                    "serverUrl='" + serverUrl + '\'' +
                    ", serverPort=" + serverPort +
                    ", to='" + to + '\'' +
                    ", from='" + from + '\'' +
                    '}';
        }
    }
}
