/*
 * Names a group of Roster entries. getRosterCount reports 0 when no list has been set, instead of
 * failing on null.
 */
package com.example.bean;

import java.util.List;

public class GroupDetail {
    private String name;
    private List<Roster> rosters;


    public String getName() {
        return name;
    }

    public int getRosterCount() {
        return rosters == null ? 0 : rosters.size();
    }

    public List<Roster> getRosters() {
        return rosters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRosters(List<Roster> rosters) {
        this.rosters = rosters;
    }

}
