/*
 * Reads client identifiers from the shared app configuration: the configured app key as the type
 * code, and the host part of the configured server URL.
 */
package app.identity;

import android.net.Uri;

import com.example.app.AppConfigHolder;

/**
 * 客户端标识：二维码与消息体加密所用的密钥来源
 */
public class ClientIdentity {

    /**
     * 客户端类型码（应用标签）
     */
    public static String getTypeCode() {
        return AppConfigHolder.getInstance().getConfig().getAppKey();
    }

    /**
     * 管理服务器的主机名
     */
    public static String getServerHost() {
        return Uri.parse(AppConfigHolder.getInstance().getConfig().getServerUrl()).getHost();
    }
}
