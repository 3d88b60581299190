/*
 * Wraps a task so that any Exception it throws is printed and logged with a per-wrapper id from
 * Packet.nextID() instead of escaping run; Errors still propagate.
 */
package com.example.app;

import org.jivesoftware.smack.packet.Packet;

import log.Logger2;

public class SafeRunnable implements Runnable {
    private Runnable task;
    private String tag;

    public SafeRunnable(Runnable task) {
        this.task = task;
        this.tag = Packet.nextID();
    }

    public static Runnable wrap(Runnable task) {
        return new SafeRunnable(task);
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("SyimRunnable", "tag:" + tag);
        }
    }
}
