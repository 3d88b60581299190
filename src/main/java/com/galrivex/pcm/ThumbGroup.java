/*
 * Pairs a group name with a list of ThumbBean items; setItems keeps the caller's list reference,
 * so changes through either side are shared.
 */
package com.galrivex.pcm;

import java.util.List;

public class ThumbGroup {
    private String groupName;
    private List<ThumbBean> items;

    public List<ThumbBean> getItems() {
        return this.items;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setItems(List<ThumbBean> items) {
        this.items = items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
