package internal.rtc.core.setup;

/**
 * Stand-in for the RTC SDK core's one-time set-up (it loads the native WebRTC library, which
 * can't be had). Plain: nothing to load.
 */
public class SdkSetup {

    public static void prepare() {
    }
}
