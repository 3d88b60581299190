/*
 * Turns StatsReport arrays into PublishStreamInfo and RemoteStreamInfo snapshots and into an audio
 * level score. Both parsers scan "remotecandidate" reports for the peer IP and "ssrc" reports for
 * counters, reading each value by name once the report's mediaType is known. The byte, energy and
 * duration counters are running totals, so the instance keeps the previous totals in fields and
 * reports differences from them; results therefore depend on the order and spacing of calls. The
 * publish and receive parsers share the same byte baselines and the remote IP field.
 */
package com.zs.rtc.sdk.stats;

import java.math.BigInteger;

import org.sfhrtc.StatsReport;

public class StatsParser {
    /**
     * Running bytesSent or bytesReceived total seen at the last parse, which is the baseline for
     * the next delta; it starts at 0, so the first parse reports the whole total as the delta.
     */
    private BigInteger lastVideoBytes =BigInteger.valueOf(0);
    private BigInteger lastAudioBytes = BigInteger.valueOf(0);
    /**
     * Baseline totals for computeAudioScore; they move forward only when a score is computed.
     */
    private float lastSamplesDuration;
    private float lastAudioEnergy;
    /**
     * Kept across calls: an array with no remotecandidate entry reuses the IP from an earlier
     * parse, and it stays null until one is seen.
     */
    private String remoteIp;

    public PublishStreamInfo parsePublishStats(StatsReport[] statsArray,String streamId){
        // A null array gives null; any other array, even an empty one, gives a new object, with
        // zero statistics when nothing matches.
        if(statsArray == null){
            return null;
        }
        float videoPktLostRate = 0;
        float audioPktLostRate = 0;
        long videoBytes = 0;
        long audioBytes = 0;
        long audioPktLost = 0;
        long audioPktSent = 0;
        long videoPktLost = 0;
        long videoPktSent = 0;
        int videoRtt = 0;
        int audioRtt = 0;
        long fps = 0;
        long width = 0;
        long height = 0;

        PublishStreamInfo statistic = new PublishStreamInfo();
        for (int i = 0; i < statsArray.length; i++) {
            // If several candidate reports carry an ipAddress, the last one in the array wins.
            if(statsArray[i].type.equals("remotecandidate")){
                for (StatsReport.Value value : statsArray[i].values) {
                    switch (value.name){
                        case "ipAddress":
                            remoteIp = value.value;
                            break;
                    }
                }
            }
            if (statsArray[i].type.equals("ssrc")) {
                String mediaType = "";
                // mediaType is found in a first pass because it may come after the counters in the
                // values array. A report without it keeps "" and its media-specific values are
                // skipped, though frame rate and size are still read.
                for (int i1=0;i1<statsArray[i].values.length;i1++){
                    if(statsArray[i].values[i1].name.equals("mediaType")){
                        mediaType = statsArray[i].values[i1].value;
                    }
                }
                for (StatsReport.Value value : statsArray[i].values) {

                    switch (value.name) {
                        case "packetsLost":
                            if(mediaType.equals("video")){
                                videoPktLost = Long.parseLong(value.value);
                            }else if(mediaType.equals("audio")){
                                audioPktLost = Long.parseLong(value.value);
                            }
                            break;
                        case "packetsSent":
                            if(mediaType.equals("audio")){
                                audioPktSent = Long.parseLong(value.value);
                            }else if(mediaType.equals("video")){
                                videoPktSent = Long.parseLong(value.value);
                            }
                            break;
                        // Turns the running total into a delta and moves the baseline; for
                        // example, a baseline of 100000 and bytesSent of 162500 give a delta of
                        // 62500. A value that is not a valid long makes parseLong throw
                        // NumberFormatException out of the method.
                        case "bytesSent":
                            long bytes = Long.parseLong(value.value);
                            if (mediaType.equals("audio")) {
                                audioBytes = bytes - lastAudioBytes.longValue();
                                lastAudioBytes = BigInteger.valueOf(bytes);
                            } else if (mediaType.equals("video")) {
                                videoBytes = bytes - lastVideoBytes .longValue();
                                lastVideoBytes = BigInteger.valueOf(bytes);
                            }
                            break;
                        // Both googFrameRateSent and googFrameRateOutput write fps, which is not
                        // split by media, so whichever appears last across all ssrc reports wins.
                        case "googFrameRateSent":
                            fps = Integer.parseInt(value.value);
                            break;
                        case "googFrameHeightSent":
                            height = Integer.parseInt(value.value);
                            break;
                        case "googFrameWidthSent":
                            width = Integer.parseInt(value.value);
                            break;
                        // Negative fractionLost values are clamped to 0.
                        case "fractionLost":
                            if(mediaType.equals("audio")){
                                audioPktLostRate = Float.valueOf(value.value);
                                if(audioPktLostRate < 0){
                                    audioPktLostRate = 0;
                                }
                            }else if(mediaType.equals("video")){
                                videoPktLostRate = Float.valueOf(value.value);
                                if(videoPktLostRate < 0){
                                    videoPktLostRate = 0;
                                }
                            }

                            break;
                        // googRtt goes to the video or audio RTT according to media; without a
                        // known mediaType it is dropped.
                        case "googRtt":
                            if(mediaType.equals("video")){
                                videoRtt = Integer.parseInt(value.value);
                            }else if(mediaType.equals("audio")){
                                audioRtt = Integer.parseInt(value.value);
                            }
                            break;
                        case "googFrameRateOutput":
                            fps = Integer.parseInt(value.value);
                            break;
                    }
                }
            }
        }

        // Integer arithmetic truncates: a 62500-byte delta gives 62500 * 8 / 500 = 1000, while a
        // 60-byte delta gives 480 / 500 = 0.
        statistic.audioBitrate = audioBytes * 8 / 500;//kbps
        statistic.audioPktLostRate = audioPktLostRate;
        statistic.videoFps= fps;
        statistic.videoBitrate = videoBytes * 8 / 500;
        statistic.videoPktLostRate = videoPktLostRate;
        statistic.videoRtt = videoRtt;
        statistic.audioRtt = audioRtt;
        statistic.width = width;
        statistic.height = height;
        // The caller's array is stored as is, not copied.
        statistic.stats = statsArray;
        statistic.streamId = streamId;
        statistic.remoteIp = remoteIp;
        return statistic;
    }

    /**
     * Same two-pass scan as parsePublishStats, but over received counters: bytesReceived,
     * googFrameRateOutput, the received frame height and width, and googCurrentDelayMs. Because it
     * updates the same byte baselines, each delta is measured against whichever of the two parsers
     * ran last on this instance.
     */
    public RemoteStreamInfo parseRemoteStats(StatsReport[] statsArray, String streamID){
        if(statsArray == null){
            return null;
        }
        RemoteStreamInfo remoteStreamInfo = new RemoteStreamInfo();
        float videoPktLostRate = 0;
        float audioPktLostRate = 0;
        long videoBytes = 0;
        long audioBytes = 0;
        long audioPktLost = 0;
        long audioPktRecv = 0;
        long videoPktLost = 0;
        long videoPktRecv = 0;
        int videoRtt = 0;
        int audioRtt = 0;
        long fps = 0;
        long width = 0;
        long height = 0;
        remoteStreamInfo.streamId = streamID;
        for (int i = 0; i <statsArray.length; i++) {
            if(statsArray[i].type.equals("remotecandidate")){
                for (StatsReport.Value value : statsArray[i].values) {
                    switch (value.name){
                        case "ipAddress":
                            remoteIp = value.value;
                            break;
                    }
                }
            }
            if (statsArray[i].type.equals("ssrc")) {
                String mediaType = "";
                for (int i1=0;i1<statsArray[i].values.length;i1++){
                    if(statsArray[i].values[i1].name.equals("mediaType")){
                        mediaType = statsArray[i].values[i1].value;
                    }
                }
                for (StatsReport.Value value : statsArray[i].values) {
                    switch (value.name) {
                        case "packetsLost":
                            if(mediaType.equals("video")){
                                videoPktLost = Long.parseLong(value.value);
                            }else if(mediaType.equals("audio")){
                                audioPktLost = Long.parseLong(value.value);
                            }
                            break;
                        case "packetsReceived":
                            if(mediaType.equals("audio")){
                                audioPktRecv = Long.parseLong(value.value);
                            }else if(mediaType.equals("video")){
                                videoPktRecv = Long.parseLong(value.value);
                            }
                            break;
                        // Delta against the shared baseline; for example, a baseline of 40000 and
                        // bytesReceived of 52500 give 12500 bytes, reported as 12500 * 8 / 500 =
                        // 200.
                        case "bytesReceived":
                            long bytes = Long.parseLong(value.value);
                            if (mediaType.equals("audio")) {
                                audioBytes = bytes - lastAudioBytes.longValue();
                                lastAudioBytes = BigInteger.valueOf(bytes);
                            } else if (mediaType.equals("video")) {
                                videoBytes = bytes - lastVideoBytes.longValue();
                                lastVideoBytes = BigInteger.valueOf(bytes);
                            }
                            break;
                        // Only googFrameRateOutput sets fps here; the last ssrc report carrying it
                        // wins.
                        case "googFrameRateOutput":
                            fps = Integer.parseInt(value.value);
                            break;
                        case "googFrameHeightReceived":
                            height = Integer.parseInt(value.value);
                            break;
                        case "googFrameWidthReceived":
                            width = Integer.parseInt(value.value);
                            break;
                        case "fractionLost":
                            if(mediaType.equals("audio")){
                                audioPktLostRate = Float.valueOf(value.value);
                                if(audioPktLostRate < 0){
                                    audioPktLostRate = 0;
                                }
                            }else if(mediaType.equals("video")){
                                videoPktLostRate = Float.valueOf(value.value);
                                if(videoPktLostRate < 0){
                                    videoPktLostRate = 0;
                                }
                            }
                            break;
                        // A delay, not a round trip, fills videoRtt and audioRtt.
                        case "googCurrentDelayMs":
                            if(mediaType.equals("video")){
                                videoRtt = Integer.parseInt(value.value);
                            }else if(mediaType.equals("audio")){
                                audioRtt = Integer.parseInt(value.value);
                            }
                            break;
                    }
                }
            }
        }
        remoteStreamInfo.audioBitrate = audioBytes * 8 / 500 ;
        remoteStreamInfo.audioPktLostRate = audioPktLostRate;
        remoteStreamInfo.videoFps = fps;
        remoteStreamInfo.videoBitrate = videoBytes*8/ 500;
        remoteStreamInfo.videoPktLostRate = videoPktLostRate;
        remoteStreamInfo.videoRtt= videoRtt;
        remoteStreamInfo.audioRtt = audioRtt;
        remoteStreamInfo.width = width;
        remoteStreamInfo.height = height;
        remoteStreamInfo.stats = statsArray;
        // May be the IP from an earlier parse of either kind.
        remoteStreamInfo.remoteIp = remoteIp;

        return remoteStreamInfo;
    }


    /**
     * 根据音频能量与采样时长的增量计算音量分值 (dB)
     * @param statsReports
     * @return
     */
    public int computeAudioScore(StatsReport[] statsReports){
        // Only the last ssrc report carrying totalAudioEnergy or totalSamplesDuration counts,
        // since later ones overwrite these totals.
        float audioEnergy = 0;
        float totalSamplesDuration = 0;
        int score = 0;
        for (int i = 0; i < statsReports.length; i++) {
            if (statsReports[i].type.equals("ssrc")) {
                for (StatsReport.Value value : statsReports[i].values) {
                    switch (value.name) {
                        case "totalAudioEnergy":
                            audioEnergy = Float.parseFloat(value.value);
                            break;
                        case "totalSamplesDuration":
                            totalSamplesDuration = Float.parseFloat(value.value);
                            break;
                    }
                }
            }
        }
        // A score is computed only when both totals grew since the stored baselines; otherwise 0
        // is returned and the baselines stay, so the next call measures across a longer span. The
        // baselines move only together with a computed score.
        if (audioEnergy - lastAudioEnergy >0 && (totalSamplesDuration - lastSamplesDuration) > 0){
            // Energy per unit of sample duration in dB plus an offset, cast to int, which
            // truncates toward zero. Example: energy rising by 0.001 over a duration of 1.0 gives
            // 96.32 + 10 * log10(0.001) = 96.32 - 30 = 66.32, so 66.
            score = (int)(96.32 + 10*Math.log10((audioEnergy - lastAudioEnergy) / (totalSamplesDuration - lastSamplesDuration)));
            lastSamplesDuration = totalSamplesDuration;
            lastAudioEnergy= audioEnergy;
        }
        return score;
    }

}
