package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the GL
 * texture a capturer draws camera frames into. Plain: no GL here.
 */
public class SurfaceTextureHelper {
}
