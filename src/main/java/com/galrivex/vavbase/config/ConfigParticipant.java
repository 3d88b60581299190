/*
 * Callback that hands a configured Participant to its implementer.
 */
package com.galrivex.vavbase.config;

import com.galrivex.vavbase.bean.Participant;

public interface ConfigParticipant {
    void onConfig(Participant participant);
}
