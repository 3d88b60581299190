/*
 * Plain public-field holder of one published stream's send statistics, with the raw reports,
 * remote IP and stream id. StatsParser.parsePublishStats fills it, and toString prints every field
 * except mute.
 */
package com.zs.rtc.sdk.stats;

import java.util.Arrays;

import org.sfhrtc.StatsReport;

public class PublishStreamInfo {

    public long    height;                                    // 帧高
    public long    width;                                     // 帧宽

    public long videoFps;                               // 帧率
    /**
     * Set by the parser to the bytesSent delta times 8 divided by 500.
     */
    public long videoBitrate;                           // 视频发送码率 (kbps)
    /**
     * fractionLost from the video ssrc report, with negative values clamped to 0.
     */
    public float videoPktLostRate;                      // 发送丢包率
    public int videoRtt;                                //视频往返时间 rtt

    public long audioBitrate;                           // 音频发送码率 (kbps)
    public float audioPktLostRate;                      // 发送丢包率
    public int audioRtt;                                // 音频往返时间 rtt
    public int audioFps;                                 // 音频帧率

    /**
     * The StatsReport array the values came from, for fields the parser does not extract.
     */
    public StatsReport[] stats;
    /**
     * Last ipAddress of a remotecandidate report the parser has seen, possibly from an earlier
     * call.
     */
    public String remoteIp;
    public String streamId;
    /** Whether the stream's audio is muted. */
    public boolean mute;
    @Override
    public String toString() {
        return "ZSRtcPublishStatistic{" +
                "streamID='" + streamId + '\'' +
                ", videoFps=" + videoFps +
                ", videoBitrate=" + videoBitrate +
                ", videoPktLostRate=" + videoPktLostRate +
                ", width=" + width +
                ", height=" + height +
                ", videoRtt=" + videoRtt +
                ", audioRtt=" + audioRtt +
                ", audioFps=" + audioFps +
                ", audioBitrate=" + audioBitrate +
                ", audioPktLostRate=" + audioPktLostRate +
                ", stats=" + Arrays.toString(stats) +
                ", remoteIP='" + remoteIp + '\'' +
                '}';
    }
}
