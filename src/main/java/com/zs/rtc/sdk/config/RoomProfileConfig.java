/*
 * Carries an optional RTP degradation preference that is set only through the builder: builder()
 * creates it, setPreference chains, and build() copies the value into a new config; left unset, it
 * is null.
 */
package com.zs.rtc.sdk.config;

import org.sfhrtc.RtpParameters;

public class RoomProfileConfig {

    private RtpParameters.DegradationPreferenceType degradationPreference = null;

    public static SdkConfigBuilderInner builder() {
        return new SdkConfigBuilderInner();
    }


    public static class SdkConfigBuilderInner {
        private RtpParameters.DegradationPreferenceType preference = null;

        /**
         * Package-private, so code outside the package must use builder().
         */
        SdkConfigBuilderInner() {
        }


        /**
         * Each build creates a fresh config, so later setPreference calls don't alter configs
         * already built.
         */
        public RoomProfileConfig build() {
            RoomProfileConfig roomProfileConfig = new RoomProfileConfig();
            roomProfileConfig.degradationPreference = preference;
            return roomProfileConfig;
        }

        public SdkConfigBuilderInner setPreference(RtpParameters.DegradationPreferenceType preference) {
            this.preference = preference;
            return this;
        }

    }

    public RtpParameters.DegradationPreferenceType getDegradationPreference() {
        return degradationPreference;
    }
}
