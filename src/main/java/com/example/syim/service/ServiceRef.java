/*
 * Gives the concrete service class behind ChatServiceApi, always SxtService.
 */
package com.example.syim.service;

import com.example.service.smack.ChatServiceApi;
import com.shsy.syimpro.service.SxtService;

public class ServiceRef {
    public static Class<? extends ChatServiceApi> getServiceClass() {
        return SxtService.class;
    }

}
