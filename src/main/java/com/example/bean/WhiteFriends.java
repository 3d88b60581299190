/*
 * Mutable row of the white-list table linking an owner to a friend. It is filled field by field
 * through setters. status, together with date and expiryDate, tells how long the entry holds.
 */
package com.example.bean;

/**
 * 白名单好友（WhiteFriends 表）
 */
public class WhiteFriends {
    private int id;
    private String ownerJid;
    private String friendJid;
    private int port;
    private int status;//0:不是白名单 1:永久 2:date+expiryDate 之前有效
    /**
     * For status 2 these two are added together, so both must use the same time unit for the sum
     * to mean anything.
     */
    private long date;
    private long expiryDate;

    public void setId(int id) {
        this.id = id;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void setFriendJid(String friendJid) {
        this.friendJid = friendJid;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; only 0, 1 and 2 carry a meaning according to the field note.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }
}
