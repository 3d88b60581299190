package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the texture that camera
 * frames go to. Plain: without the engine there is no GL texture, and no caller uses a member.
 */
public class SurfaceTextureHelper {
}
