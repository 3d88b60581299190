/*
 * Callback that hands a configured Channel to its implementer.
 */
package com.galrivex.vavbase.config;

import com.galrivex.vavbase.bean.Channel;

public interface ConfigChanel {
    void onConfig(Channel channel);
}
