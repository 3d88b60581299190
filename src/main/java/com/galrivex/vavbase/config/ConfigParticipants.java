/*
 * Callback that hands a list of configured participants to its implementer.
 */
package com.galrivex.vavbase.config;

import com.galrivex.vavbase.bean.Participant;

import java.util.List;

public interface ConfigParticipants {
    void onConfig(List<Participant> partList);
}
