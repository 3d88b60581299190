package core.im.shop;

import com.example.bean.Commodity;
import com.example.bean.PayOrder;
import com.example.bean.PreferentialCard;

import java.util.List;

import network.ShopCallback;
import okhttp3.Callback;

/**
 * The mall's HTTP API: account by phone and SMS code, commodities, orders and payments, cards,
 * server binding and expiry. Replies are the envelope time/status/statusMessage/data.
 */
public interface CommerceApi {
    boolean isLoggedIn();

    void setAuthCode(String authCode);

    /** Forgets the mall login. */
    void reset();

    void requestAuthCode(String phone, Callback callback);

    void login(String phone, String code, int type, String os, String deviceToken, Callback callback);

    void queryCenterInfo(String phone, ShopCallback callback);

    void fetchCommodities(ShopCallback callback);

    void fetchOrders(int page, ShopCallback callback);

    void fetchPercentageOrders(ShopCallback callback);

    void queryPayPasswordState(ShopCallback callback);

    void modifyPayPassword(String oldPassword, String newPassword, ShopCallback callback);

    void createPayment(PayOrder order, ShopCallback callback);

    void queryPayState(String orderId, int payType, ShopCallback callback);

    void payOrder(String clientContextId, String orderId, String originalCoinPayId, double totalPrice, String password, String payMode, ShopCallback callback);

    void exchangeCommodities(String serverId, List<Commodity> commodities, ShopCallback callback);

    void submitPreferentialOrder(String serverId, List<PreferentialCard> cards, int paySource, String cpsId, String cpsPassword, String clientNo, String goodsId, String num, String jbName, String jbTel, String umId, String weixinNo, ShopCallback callback);

    void fetchInvitationCode(String phone, ShopCallback callback);

    void fetchUserCard(String deviceId, String adminTel, String adminName, int cardType, String userName, String phone, ShopCallback callback);

    void fetchServerInfo(String deviceId, ShopCallback callback);

    void bindServer(String deviceId, String adminName, String adminTel, String code, ShopCallback callback);

    void queryServerExpiry(String deviceId, String code, ShopCallback callback);

    void submitApplication(String name, String phone, String company, String address, String serverName, String remark, String contact, String code, ShopCallback callback);

    void submitReport(String userId, String targetId, int reportType, String content, ShopCallback callback);

    void setAdmin(String channelId, boolean isAdmin, String friendId, ShopCallback callback);

    void updateShopInfo(String key, String value, ShopCallback callback);

    void openTicket(String orderId, String title, String taxNumber, double money, String email, String address, ShopCallback callback);

    void requestQrLogin(String phone, String code, String deviceId, ShopCallback callback);
}
