/*
 * Turns one WebRTC stats snapshot, an array of StatsReport, into a multi-line summary, keeping
 * state between calls so that cumulative counters become per-call deltas. formatStats walks ssrc
 * reports for media counters and frame details and udp candidate reports for the remote IP. It
 * then computes an audio level and the video bitrate from differences against the previous call
 * and stores the new baselines. Fields are never cleared, so a value missing from a snapshot keeps
 * its last reading, and hasValidStats reads the video fields that the latest formatStats call left
 * behind.
 */
package com.galrivex.voiceandvideo.b;

import android.util.Log;

import java.math.BigInteger;

import org.sfhrtc.StatsReport;

public class RtcStatsParser {
    /**
     * Copies of the packet counters, written at the end of each formatStats call.
     */
    private long lastVideoPacketsSent;
    private long lastVideoPacketsLost;
    private long lastAudioPacketsSent;
    private long lastAudioPacketsLost;
    /**
     * Baselines for the cumulative audio energy and sample duration; because they start at 0, the
     * first call's level spans everything accumulated so far.
     */
    private float prevTotalAudioEnergy;
    private float prevTotalSamplesDuration;
    /**
     * Recomputed at the end of each formatStats call from videoBytesDelta and read by
     * hasValidStats.
     */
    private long videoBitrateKbps;
    /**
     * One byte baseline per media type; the bytesSent and bytesReceived keys both diff against it
     * and replace it.
     */
    private BigInteger prevVideoBytes = BigInteger.valueOf(0);
    private BigInteger prevAudioBytes = BigInteger.valueOf(0);
    /**
     * Latest readings, package-visible and kept across calls; each is overwritten only when its
     * key appears in a snapshot.
     */
    String remoteIp = "";
    long audioBytesDelta = 0;
    long audioPacketsSent = 0;
    long audioPacketsLost = 0;
    float totalAudioEnergy = 0;
    float totalSamplesDuration = 0;
    long frameWidth = 0;
    long frameHeight = 0;
    long frameRate = 0;
    long videoBytesDelta = 0;
    long videoPacketsSent = 0;
    long videoPacketsLost = 0;
    float fractionLost = 0;
    int rttMs = 0;

    /**
     * True only when the last formatStats call produced a nonzero video bitrate and the stored
     * frame rate, width and height are all nonzero; a byte counter that repeats its value gives a
     * zero delta and so false, while a missing byte key keeps the previous delta.
     */
    public boolean hasValidStats() {
        return videoBitrateKbps != 0 && frameRate != 0 && frameWidth != 0 && frameHeight != 0;
    }

    // 收到stats的通知
    public String formatStats(StatsReport[] res) {
        // A null array returns null without touching any stored baseline.
        if (res == null) {
            return null;
        }
        // Each ssrc report whose id contains send or recv overwrites this, so the last such report
        // decides which heading is used; with none it stays -1 and the remote heading is chosen.
        int direction = -1; // 1: 本地流(send), 0: 远端流(recv)
        for (int i = 0; i < res.length; i++) {
            if (res[i].type.equals("ssrc")) {
                if (res[i].id.contains("send")) {
                    direction = 1;
                } else if (res[i].id.contains("recv")) {
                    direction = 0;
                }
                // The media type is found in a first pass so the switch below can route values
                // whatever their order in the report; without mediaType the type stays empty,
                // which skips every type-guarded case but not googRtt, the audio energy totals or
                // the frame fields.
                String type = "";
                for (int j = 0; j < res[i].values.length; j++) {
                    if (res[i].values[j].name.equals("mediaType")) {
                        type = res[i].values[j].value;
                    }
                }
                for (StatsReport.Value value : res[i].values) {
                    // Every parse call in this switch throws NumberFormatException on a malformed
                    // value; it is not caught, so formatStats stops with baselines already updated
                    // for the keys read before it.
                    switch (value.name) {
                        case "ssrc":
                            if (type.equals("audio")) {
                                String ssrcAudio = value.value;
                            } else if (type.equals("video")) {
                                String ssrcVideo = value.value;
                            }
                            break;
                        // Received and sent packet counts land in the same field, so one number
                        // serves either direction.
                        case "packetsReceived":
                            if (type.equals("audio")) {
                                audioPacketsSent = Long.parseLong(value.value);
                            } else if (type.equals("video")) {
                                videoPacketsSent = Long.parseLong(value.value);
                            }
                            break;
                        case "packetsSent":
                            if (type.equals("audio")) {
                                audioPacketsSent = Long.parseLong(value.value);
                            } else if (type.equals("video")) {
                                videoPacketsSent = Long.parseLong(value.value);
                            }
                            break;
                        case "bytesReceived":
                            // The cumulative counter becomes a per-call delta: a baseline of
                            // 120000 and a reading of 370000 give 250000. On the first call the
                            // baseline is 0, so the delta is the whole counter.
                            long bytesReceivedTmp = Long.parseLong(value.value);
                            if (type.equals("audio")) {
                                audioBytesDelta = bytesReceivedTmp
                                        - prevAudioBytes.longValue();
                                prevAudioBytes = BigInteger.valueOf(bytesReceivedTmp);

                            } else if (type.equals("video")) {
                                videoBytesDelta = bytesReceivedTmp
                                        - prevVideoBytes.longValue();
                                prevVideoBytes = BigInteger.valueOf(bytesReceivedTmp);
                            }
                            break;
                        case "bytesSent":
                            long bytesSentTmp = Long.parseLong(value.value);
                            if (type.equals("audio")) {
                                audioBytesDelta = bytesSentTmp - prevAudioBytes.longValue();
                                prevAudioBytes = BigInteger.valueOf(bytesSentTmp);
                            } else if (type.equals("video")) {
                                videoBytesDelta = bytesSentTmp - prevVideoBytes.longValue();
                                prevVideoBytes = BigInteger.valueOf(bytesSentTmp);
                            }
                            break;
                        case "packetsLost":
                            if (type.equals("video")) {
                                videoPacketsLost = Long.parseLong(value.value);
                            } else if (type.equals("audio")) {
                                audioPacketsLost = Long.parseLong(value.value);
                            }
                            break;
                        case "googCodecName":
                            if (type.equals("audio")) {
                                String googCodecAudio = value.value;
                            } else if (type.equals("video")) {
                                String googCodecVideo = value.value;
                            }
                            break;
                        // Taken from any ssrc report carrying it, whatever its media type; a later
                        // report overwrites an earlier one.
                        case "googRtt":
                            rttMs = Integer.parseInt(value.value);
                            break;
                        case "googCurrentDelayMs":
                            if (type.equals("audio")) {
                                int audioCurrentDelay = Integer.parseInt(value.value);
                            } else if (type.equals("video")) {
                                int videoCurrentDelay = Integer.parseInt(value.value);
                            }
                            break;

                        case "googRenderDelayMs":
                            int renderDelayMs = Integer.parseInt(value.value);
                            break;
                        case "googJitterBufferMs":
                            if (type.equals("audio")) {
                                int audioJitterBufferMs = Integer.parseInt(value.value);
                            } else if (type.equals("video")) {
                                int videoJitterBufferMs = Integer.parseInt(value.value);
                            }
                            break;
                        case "googPreferredJitterBufferMs":
                            int videoJitterBufferMs = Integer.parseInt(value.value);
                            break;
                        case "googDecodeMs":
                            int videoDecodeMs = Integer.parseInt(value.value);
                            break;
                        case "googMaxDecodeMs":
                            int videoMaxDecodeMs = Integer.parseInt(value.value);
                            break;
                        case "googAdaptationChanges":
                            int googAdaptationChanges = Integer.parseInt(value.value);
                            break;
                        case "googAvgEncodeMs":
                            int videoAvgEncodeMs = Integer.parseInt(value.value);
                            break;
                        case "googEncodeUsagePercent":
                            int videoEncodeUsagePercent = Integer.parseInt(value.value);
                            break;
                        case "googFirsReceived":
                            int videoFirsReceived = Integer.parseInt(value.value);
                            break;
                        case "googFirsSent":
                            int videoFirsSent = Integer.parseInt(value.value);
                            break;
                        case "googPlisReceived":
                            long videoPlisReceived = Long.parseLong(value.value);
                            break;
                        case "googPlisSent":
                            long videoPlisSent = Long.parseLong(value.value);
                            break;
                        case "googNacksReceived":
                             long videoNacksReceived = Long.parseLong(value.value);
                            break;
                        case "googNacksSent":
                             long videoNacksSent = Long.parseLong(value.value);
                            break;

                        // audio
                        case "googJitterReceived":
                            int audioJitterReceived = Integer.parseInt(value.value);
                            break;
                        case "googAccelerateRate":
                             float audioAccelerateRate = Float.parseFloat(value.value);
                            break;
                        case "audioInputLevel":
                            int audioInputLevel = Integer.parseInt(value.value);
                            break;
                        case "audioOutputLevel":
                            int audioOutputLevel = Integer.parseInt(value.value);
                            break;
                        // Both totals are cumulative; the level after the loop uses only their
                        // change since the previous call.
                        case "totalAudioEnergy":
                            totalAudioEnergy = Float.parseFloat(value.value);
                            break;
                        case "totalSamplesDuration":
                            totalSamplesDuration = Float.parseFloat(value.value);
                            break;
                        case "fractionLost":
                            // Only audio reports set the loss fraction, and negative readings are
                            // clamped to 0; the summary multiplies it by 100, so 0.5 shows as
                            // 50.0%.
                            if (type.equals("audio")) {
                                fractionLost = Float.valueOf(value.value);
                                if (fractionLost < 0) {
                                    fractionLost = 0;
                                }
                            }
                            break;

                        // video
                        case "googFrameWidthReceived":
                            // Width and height come from either the received or the sent keys;
                            // whichever is read last wins.
                            frameWidth = Integer.parseInt(value.value);
                            break;
                        case "googFrameHeightReceived":
                            frameHeight = Integer.parseInt(value.value);
                            break;
                        case "googFrameRateDecoded":
                            int videoFrameRateDecoded = Integer.parseInt(value.value);
                            break;
                        case "googFrameRateReceived":
                            int videoFrameRateReceived = Integer.parseInt(value.value);
                            break;
                        case "googFrameWidthInput":
                            int videoFrameWidthInput = Integer.parseInt(value.value);
                            break;
                        case "googFrameHeightInput":
                            int videoFrameHeightInput = Integer.parseInt(value.value);
                            break;
                        case "googFrameRateInput":
                            int videoFrameRateInput = Integer.parseInt(value.value);
                            break;
                        case "framesDecoded":
                            int videoFramesDecoded = Integer.parseInt(value.value);
                            break;
                        case "framesEncoded":
                            long videoFramesEncoded = Long.parseLong(value.value);
                            break;
                        case "googFrameWidthSent":
                            frameWidth = Integer.parseInt(value.value);
                            break;
                        case "googFrameHeightSent":
                            frameHeight = Integer.parseInt(value.value);
                            break;
                        case "hugeFramesSent":
                            int videoHugeFramesSent = Integer.parseInt(value.value);
                            break;
                        case "googCpuLimitedResolution":
                            boolean googCpuLimitedResolution = Boolean.parseBoolean(value.value);
                            break;
                        case "googBandwidthLimitedResolution":
                            boolean googBandwidthLimitedResolution = Boolean.parseBoolean(value.value);
                            break;
                        case "googHasEnteredLowResolution":
                            boolean googHasEnteredLowResolution = Boolean.parseBoolean(value.value);
                            break;
                        case "googFrameRateSent":
                            // Frame rate likewise keeps the last of the sent or output rates that
                            // was read.
                            frameRate = Integer.parseInt(value.value);
                            break;
                        case "googFrameRateOutput":
                            frameRate = Integer.parseInt(value.value);
                            break;
                    }
                }
            } else if (res[i].type.equals("localcandidate") || res[i].type.equals("remotecandidate")) {
                /**
                 *  只关注 ipAddress: IP地址
                 *  portNumber: 端口(传远端流时，远端端口是变化的，所以不关注)
                 **/
                boolean isUdpTransport = false;
                // Candidates are scanned twice: first to learn the transport and candidate type,
                // then to read the address.
                String candidateType = "";
                // 判断是否是udp传输方式
                for (StatsReport.Value value : res[i].values) {
                    if (value.name.equals("transport") && value.value.equals("udp")) {
                        isUdpTransport = true;
                    }
                    if (value.name.equals("candidateType")) {
                        candidateType = value.value;
                    }
                }
                // Only udp candidates are read; the first ipAddress value is taken and the inner
                // loop stops. A remote one replaces remoteIp, so the last udp remote candidate in
                // the array is the one shown.
                if (isUdpTransport) {
                    for (StatsReport.Value value : res[i].values) {
                        if (value.name.equals("ipAddress")) {
                            if (res[i].type.equals("localcandidate")) {
                                if (candidateType.equals("peerreflexive")) {
                                    String ipAddressPRFLX = value.value;
                                }
                            } else if (res[i].type.equals("remotecandidate")) {
                                remoteIp = value.value;
                            }
                            break;
                        }
                    }
                }
            } else if (res[i].type.equals("VideoBwe")) {
                for (StatsReport.Value value : res[i].values) {
                    switch (value.name) {
                        case "googActualEncBitrate":
                            int googActualEncBitrate = Integer.parseInt(value.value);
                            break;
                        case "googRetransmitBitrate":
                            int googRetransmitBitrate = Integer.parseInt(value.value);
                            break;
                        case "googTargetEncBitrate":
                            int googTargetEncBitrate = Integer.parseInt(value.value);
                            break;
                        case "googTransmitBitrate":
                            int googTransmitBitrate = Integer.parseInt(value.value);
                            break;
                        case "googAvailableSendBandwidth":
                            int googAvailableSendBandwidth = Integer.parseInt(value.value);
                            break;
                        case "googAvailableReceiveBandwidth":
                            int googAvailableReceiveBandwidth = Integer.parseInt(value.value);
                            break;
                    }
                    if (value.name.equals("googRetransmitBitrate")) {
                        int bitrate = Integer.parseInt(value.value);
                    }
                }
            }
        }
        // 记录本次发送以及丢包情况
        lastVideoPacketsSent = videoPacketsSent;
        lastVideoPacketsLost = videoPacketsLost;
        lastAudioPacketsSent = audioPacketsSent;
        lastAudioPacketsLost = audioPacketsLost;
        // 音量 range 0-96
        double average = Math.sqrt((totalAudioEnergy - prevTotalAudioEnergy) / (totalSamplesDuration - prevTotalSamplesDuration));
        // 20·log10 converts to decibels, shifted up by 96: 0.1 yields -20 + 96 = 76. A zero energy
        // delta makes log10 return negative infinity, which the cast turns into Integer.MIN_VALUE;
        // 0 over 0 is NaN, which casts to 0.
        int level = (int) (20 * Math.log10(average) + 96);
        // The baselines move forward only after the level is computed, so the next call measures
        // just its own interval.
        prevTotalAudioEnergy = totalAudioEnergy;
        prevTotalSamplesDuration = totalSamplesDuration;
        // The level is only logged under the tag energy and does not appear in the returned text.
        Log.i("energy",level+"");
        String localStr = "local 本地流\n" + "延时:" + rttMs + "ms\n";
        String remoteStr = "remote 远端流\n" + "丢包率:" + fractionLost*100 + "%\n";
        // Only the heading lines differ: the local one shows round-trip time, the remote one the
        // loss percentage.
        String resultStr = direction == 1 ? localStr : remoteStr;

        // Bytes since the previous call times 8, then divided by 1000 with integer division:
        // 250000 bytes gives 2000 and 999 gives 7. It reads as kbps only when calls are one second
        // apart, and a counter that drops between calls makes it negative.
        videoBitrateKbps = 8 * videoBytesDelta / 1000;

        // Audio bitrate uses the same formula inline; frame rate, resolution and remote IP are
        // whatever the fields last held, possibly from earlier calls.
        resultStr += "音频码率:" + 8 * audioBytesDelta / 1000 +
                "kbps\n视频码率:" + videoBitrateKbps +
                "kbps\n视频帧率:" + frameRate +
                "\n视频分辨率:" + frameWidth + "*" + frameHeight +
                "\n服务器IP地址:" + remoteIp + "\n" +
                "关键事件:" + "\n";
        return resultStr;
    }
}
