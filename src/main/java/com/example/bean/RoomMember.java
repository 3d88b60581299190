/*
 * Deprecated holder of a member's jid, avatar path and role; equality stays Object identity.
 */
package com.example.bean;

@Deprecated
public class RoomMember {
    private String jid;
    private String avatarFilePath;

    private Role role;

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public enum Role {
        Owner, Admin, Member, Outcast, None
    }
}
