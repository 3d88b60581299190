/*
 * Int codes for a participant's call progress, from waiting (0, the default in Participant)
 * through connected, rejected, busy and timed out to hung up (5).
 */
package com.galrivex.vavbase.bean;

public class State {

    /**
     * 发起呼叫
     */
    public static final int STATE_WAITING = 0;
    /**
     * 已接通
     */
    public static final int STATE_SESSION = 1;
    /**
     * 被拒绝
     */
    public static final int STATE_REJECT = 2;
    /**
     * 忙线
     */
    public static final int STATE_BUSY = 3;
    /**
     * 呼叫超时，无人应答
     */
    public static final int STATE_TIMEOUT = 4;
    /**
     * 已挂断
     */
    public static final int STATE_HANGUP = 5;
}
