/*
 * Callback that hands a configured Server to its implementer.
 */
package com.galrivex.vavbase.config;

import com.galrivex.vavbase.bean.Server;

public interface ConfigServer {
    void onConfig(Server server);
}
