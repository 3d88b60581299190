package com.galrivex;

import com.galrivex.pcm.PcmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the private cloud shows next: the chat server it works for and the cloud notices not yet
 * read there, handed over by the chat app when it opens the cloud (the file-sync client that
 * reads them is not in the first commit).
 */
public class CloudContext {
    private static String currentServerId;
    /**
     * Never null, because setPendingPcmBeans replaces null with an empty list.
     */
    private static List<PcmBean> pendingPcmBeans = new ArrayList<>();

    public static synchronized void setCurrentServerId(String serverId) {
        currentServerId = serverId;
    }

    public static synchronized void setPendingPcmBeans(List<PcmBean> beans) {
        // The list is copied, so later changes to the caller's list do not reach here.
        pendingPcmBeans = beans == null ? new ArrayList<PcmBean>() : new ArrayList<>(beans);
    }
}
