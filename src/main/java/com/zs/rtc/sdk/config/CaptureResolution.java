/*
 * Maps a quality level to one of four fixed capture presets of width, height, frame rate and
 * bitrate, which the getters expose.
 */
package com.zs.rtc.sdk.config;

public final class CaptureResolution {
    int width = 0;
    int height = 0;
    int bitRate = 0;
    int fps = 0;

    /**
     * Any level outside 0 to 3 becomes 2; for example 7 yields 540 x 960 at 15 fps and bitrate
     * 1000.
     */
    public CaptureResolution(int quality) {
        if (quality > 3 || quality < 0)//超出 0~3 时使用档位 2
            quality = 2;

        switch (quality) {
            case 0:
                // Width is the shorter side in every preset and fps is 15 throughout; only size
                // and bitrate differ.
                width = 360;
                height = 480;
                fps = 15;
                bitRate = 750;
                break;
            case 1:
                width = 480;
                height = 640;
                fps = 15;
                bitRate = 1000;
                break;
            case 2:
                width = 540;
                height = 960;
                fps = 15;
                bitRate = 1000;
                break;
            case 3:
                width = 720;
                height = 1280;
                fps = 15;
                bitRate = 1200;
                break;
        }
    }


    public int getBitRate() {
        return bitRate;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "PAPushVideoQuality{" +
                "width=" + width +
                ", height=" + height +
                ", bitRate=" + bitRate +
                ", fps=" + fps +
                '}';
    }

}
