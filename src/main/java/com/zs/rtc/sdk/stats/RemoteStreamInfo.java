/*
 * Plain public-field holder of one received stream's statistics, with the raw reports, remote IP
 * and stream id. StatsParser.parseRemoteStats fills it, and toString prints every field except
 * mute.
 */
package com.zs.rtc.sdk.stats;

import java.util.Arrays;

import org.sfhrtc.StatsReport;

public class RemoteStreamInfo {

    public long    height;                                    // 帧高
    public long    width;                                     // 帧宽

    public long videoFps;                               // 帧率
    /**
     * The bytesReceived delta times 8 divided by 500, as computed by the parser.
     */
    public long videoBitrate;                           // 视频接收码率 (kbps)
    /**
     * fractionLost from the video ssrc report; negative values become 0.
     */
    public float videoPktLostRate;                      // 接收丢包率
    /**
     * Filled from googCurrentDelayMs of the video ssrc report.
     */
    public int videoRtt;                                //视频当前延迟 (ms)

    public long audioBitrate;                           // 音频接收码率 (kbps)
    public float audioPktLostRate;                      // 接收丢包率
    public int audioRtt;                                // 音频当前延迟 (ms)
    public int audioFps;                                 // 音频帧率

    /**
     * The report array used to build this object.
     */
    public StatsReport[] stats;
    /**
     * May carry over from an earlier parse.
     */
    public String remoteIp;
    public String streamId;;
    /** Whether the stream's audio is muted. */
    public boolean mute;
    @Override
    public String toString() {
        return "ZSRtcRemoteStatistic{" +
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
