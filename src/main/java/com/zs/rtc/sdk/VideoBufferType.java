package com.zs.rtc.sdk;

/**
 * 视频帧数据 buffer 类型
 */
public enum  VideoBufferType {
    /**
     * NV21 frames carry raw YUV bytes, while TEXTURE_ID frames refer to a GL texture.
     */
    TYPE_NV21,
    TYPE_TEXTURE_ID

}
