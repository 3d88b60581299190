/*
 * Bridges an OkHttp response to a RequestHandler. It reads the body, logs it and records it
 * through the chat service, then offers it to the handler before parsing it as JSON. Parsed
 * replies go to onResult. A status of 303 re-syncs the service and is reported as a failure.
 * Unparseable or status-less replies become a server-error message. Unauthorized and expired
 * sessions both end in the handler's onFailure with a null Call.
 */
package network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import java.io.IOException;

import log.Logger2;
import okhttp3.Call;
import okhttp3.Response;

public class ShopRequestCallback implements ShopCallback {
    private static final String TAG = "g";
    private ChatServiceApi shopService;
    private RequestHandler handler;

    private ShopRequestCallback(final ChatServiceApi chatService, final RequestHandler handler) {
        this.handler = handler;
        this.shopService = chatService;
    }

    public static ShopCallback create(final ChatServiceApi chatService, final RequestHandler handler) {
        return new ShopRequestCallback(chatService, handler);
    }

    @Override
    public void onUnauthorized() {
        // Shuts the service down before reporting, so the handler sees the failure after the
        // session is gone. Handlers must accept a null Call here.
        this.shopService.shutdown();
        this.onFailure(null, new IOException("未登录商城"));
    }

    @Override
    public RequestHandler getHandler() {
        return handler;
    }

    public void onSessionExpired() {
        this.shopService.syncRoster();
        this.onFailure(null, new IOException("商城登录信息已过期"));
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        this.handler.onFailure(call, e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        // 服务端返回的原始数据
        String responseJson = response.body().string();
        Logger2.debug(TAG, "响应结果：" + responseJson);
        shopService.logRequest(this.handler.getUrl(), this.handler.getParams(), responseJson);
        if (this.handler.interceptResponse(call, responseJson)) {
            return;
        }
        JSONObject jsonObject = null;
        // Parse errors are printed and leave jsonObject null, which falls to the server-error
        // branch below.
        try {
            jsonObject = JSON.parseObject(responseJson);
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (jsonObject != null) {
            String responseTime = jsonObject.getString("time");
            // getInteger returns a boxed value; a missing "status" key is reported as a server error.
            Integer statusValue = jsonObject.getInteger("status");
            if (statusValue == null) {
                this.handler.onError(call, new Exception(shopService.getString(R.string.server_error)));
                return;
            }
            int status = statusValue;
            String statusMessage = jsonObject.getString("statusMessage");
            String result = jsonObject.getString("data");
            // 303 表示商城登录信息已过期
            if (status == 303) {
                this.onSessionExpired();
            } else {
                this.handler.onResult(responseTime, status, statusMessage, result);
            }
        } else {
            this.handler.onError(call, new Exception(shopService.getString(R.string.server_error)));
        }
    }
}
