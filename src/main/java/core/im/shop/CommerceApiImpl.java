/*
 * Client for the shop and management endpoints. Every API method packs its arguments as name/value
 * pairs and hands them to post. post builds the URL from the configured server, adds the fields
 * and the stored authCode to a form, and enqueues the request on one shared OkHttpClient. Lists
 * and orders are sent as fastjson text, and numbers and booleans as their string forms. When the
 * callback is a ShopCallback, its handler also receives the URL and a field text in which password
 * values are masked. Results arrive only through the callbacks.
 */
package core.im.shop;

import com.alibaba.fastjson.JSON;
import com.example.app.AppConfigHolder;
import com.example.bean.Commodity;
import com.example.bean.PayOrder;
import com.example.bean.PreferentialCard;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import network.ShopCallback;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * CommerceApi over OkHttp: each call POSTs its fields as a form to the management server's
 * /manage-web/shop/&lt;action&gt;, with the mall login's authCode once there is one.
 */
public class CommerceApiImpl implements CommerceApi {
    private static final String SHOP_PATH = "/manage-web/shop/";
    /**
     * A single client serves all calls so connections can be reused; a call may wait 15 s to
     * connect and 30 s for each read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Declared volatile so a code set on one thread is seen by posts from any other.
     */
    private volatile String authCode;

    @Override
    public boolean isLoggedIn() {
        // Both null and an empty code count as logged out.
        return authCode != null && !authCode.isEmpty();
    }

    @Override
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public void reset() {
        // After reset, posts carry no authCode until setAuthCode runs again.
        authCode = null;
    }

    @Override
    public void requestAuthCode(String phone, Callback callback) {
        // Takes a plain Callback, so post sets no url or params on it.
        post("requestAuthCode", callback, "phone", phone);
    }

    @Override
    public void login(String phone, String code, int type, String os, String deviceToken, Callback callback) {
        post("login", callback, "phone", phone, "code", code, "type", type, "os", os, "deviceToken", deviceToken);
    }

    @Override
    public void queryCenterInfo(String phone, ShopCallback callback) {
        post("queryCenterInfo", callback, "phone", phone);
    }

    @Override
    public void fetchCommodities(ShopCallback callback) {
        post("fetchCommodities", callback);
    }

    @Override
    public void fetchOrders(int page, ShopCallback callback) {
        post("fetchOrders", callback, "page", page);
    }

    @Override
    public void fetchPercentageOrders(ShopCallback callback) {
        post("fetchPercentageOrders", callback);
    }

    @Override
    public void queryPayPasswordState(ShopCallback callback) {
        post("queryPayPasswordState", callback);
    }

    @Override
    public void modifyPayPassword(String oldPassword, String newPassword, ShopCallback callback) {
        post("modifyPayPassword", callback, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    @Override
    public void createPayment(PayOrder order, ShopCallback callback) {
        // The whole order goes as one JSON text field.
        post("createPayment", callback, "order", JSON.toJSONString(order));
    }

    @Override
    public void queryPayState(String orderId, int payType, ShopCallback callback) {
        post("queryPayState", callback, "orderId", orderId, "payType", payType);
    }

    @Override
    public void payOrder(String clientContextId, String orderId, String originalCoinPayId, double totalPrice, String password, String payMode, ShopCallback callback) {
        // The password is sent in the form, but masked in the params text, because its name
        // contains "password".
        post("payOrder", callback, "clientContextId", clientContextId, "orderId", orderId, "originalCoinPayId", originalCoinPayId,
                "totalPrice", totalPrice, "password", password, "payMode", payMode);
    }

    @Override
    public void exchangeCommodities(String payPassword, List<Commodity> commodities, ShopCallback callback) {
        // payPassword is masked in the params text too, since the name check ignores case.
        post("exchangeCommodities", callback, "payPassword", payPassword, "commodities", JSON.toJSONString(commodities));
    }

    @Override
    public void submitPreferentialOrder(String amount, List<PreferentialCard> cards, int count, String goodsId, String description, String serverId, String serverName, String buyerPhone, String address, String buyerName, String payerId, String cardTel, ShopCallback callback) {
        // count is boxed, so it is always sent, while any null string here is left out of the
        // form.
        post("submitPreferentialOrder", callback, "amount", amount, "cards", JSON.toJSONString(cards), "count", count,
                "goodsId", goodsId, "description", description, "serverId", serverId, "serverName", serverName,
                "buyerPhone", buyerPhone, "address", address, "buyerName", buyerName, "payerId", payerId, "cardTel", cardTel);
    }

    @Override
    public void fetchInvitationCode(String phone, ShopCallback callback) {
        post("fetchInvitationCode", callback, "phone", phone);
    }

    @Override
    public void fetchUserCard(String deviceId, String adminTel, String adminName, int cardType, String userName, String phone, ShopCallback callback) {
        post("fetchUserCard", callback, "deviceId", deviceId, "adminTel", adminTel, "adminName", adminName, "cardType", cardType,
                "userName", userName, "phone", phone);
    }

    @Override
    public void fetchServerInfo(String deviceId, ShopCallback callback) {
        post("fetchServerInfo", callback, "deviceId", deviceId);
    }

    @Override
    public void bindServer(String deviceId, String adminName, String adminTel, String code, ShopCallback callback) {
        post("bindServer", callback, "deviceId", deviceId, "adminName", adminName, "adminTel", adminTel, "code", code);
    }

    @Override
    public void queryServerExpiry(String deviceId, String code, ShopCallback callback) {
        post("queryServerExpiry", callback, "deviceId", deviceId, "code", code);
    }

    @Override
    public void requestPartner(String name, String idCard, String bankCard, String bankName, String bankCode, String deviceId, String userName, String phone, ShopCallback callback) {
        post("requestPartner", callback, "name", name, "idCard", idCard, "bankCard", bankCard, "bankName", bankName,
                "bankCode", bankCode, "deviceId", deviceId, "userName", userName, "phone", phone);
    }

    @Override
    public void submitReport(String userId, String targetId, int reportType, String content, ShopCallback callback) {
        post("submitReport", callback, "userId", userId, "targetId", targetId, "reportType", reportType, "content", content);
    }

    @Override
    public void handleReturn(String orderId, boolean agree, String reason, ShopCallback callback) {
        // The boolean is sent as 1 or 0.
        post("handleReturn", callback, "orderId", orderId, "agree", agree ? 1 : 0, "reason", reason);
    }

    @Override
    public void requestReturn(String orderId, String reason, ShopCallback callback) {
        post("requestReturn", callback, "orderId", orderId, "reason", reason);
    }

    @Override
    public void openTicket(String orderId, String title, String taxNumber, double money, String email, String address, ShopCallback callback) {
        // money goes through Double.toString, so 12.5 is sent as "12.5" and 100 as "100.0".
        post("openTicket", callback, "orderId", orderId, "title", title, "taxNumber", taxNumber, "money", money, "email", email, "address", address);
    }

    @Override
    public void requestQrLogin(String phone, String code, String deviceId, ShopCallback callback) {
        post("requestQrLogin", callback, "phone", phone, "code", code, "deviceId", deviceId);
    }

    @Override
    public void resetPassword(String phone, String password, String code, ShopCallback callback) {
        post("resetPassword", callback, "phone", phone, "password", password, "code", code);
    }

    /**
     * Fields come as name, value pairs; null values are left out. A ShopCallback's handler learns
     * the url and fields, which the service logs with the reply.
     */
    private void post(String action, Callback callback, Object... fields) {
        // The config is read on every call, so a changed server URL applies to the next request.
        // For example, action "login" gives <serverUrl>/manage-web/shop/login.
        String url = AppConfigHolder.getInstance().getConfig().getServerUrl() + SHOP_PATH + action;
        FormBody.Builder form = new FormBody.Builder();
        StringBuilder params = new StringBuilder();
        // Walks the fields in pairs. A trailing name without a value is skipped, because i + 1
        // must stay in range.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                add(form, params, fields[i].toString(), fields[i + 1].toString());
            }
        }
        // Read once, so the check and the add see the same value even if reset runs meanwhile.
        String code = authCode;
        if (code != null) {
            // Sent, but kept out of the logged fields.
            form.add("authCode", code);
        }
        // Only a ShopCallback carries a handler for the URL and params; other callbacks get
        // neither.
        if (callback instanceof ShopCallback) {
            ((ShopCallback) callback).getHandler().setUrl(url);
            ((ShopCallback) callback).getHandler().setParams(params.toString());
        }
        // enqueue returns at once, and OkHttp invokes the callback later on its own worker thread.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }

    /**
     * Adds the real value to the form, but appends a masked one to the params text when the name
     * mentions a password.
     */
    private static void add(FormBody.Builder form, StringBuilder params, String name, String value) {
        form.add(name, value);
        if (params.length() > 0) {
            params.append('&');
        }
        // Locale.ROOT keeps the lowercasing locale-independent. For example, orderId=A1 followed
        // by payPassword=9 is recorded as orderId=A1&payPassword=***.
        params.append(name).append('=').append(name.toLowerCase(Locale.ROOT).contains("password") ? "***" : value);
    }
}
