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
    /**
     * True only while a non-empty auth code is set.
     */
    boolean isLoggedIn();

    /**
     * The code that later calls carry as authCode. Null or empty leaves isLoggedIn() false.
     */
    void setAuthCode(String authCode);

    /** Forgets the mall login. */
    void reset();

    /**
     * requestAuthCode and login take a plain OkHttp Callback, so no ShopCallback handler is given
     * their url or fields for logging.
     */
    void requestAuthCode(String phone, Callback callback);

    void login(String phone, String code, int type, String os, String deviceToken, Callback callback);

    void queryCenterInfo(String phone, ShopCallback callback);

    void fetchCommodities(ShopCallback callback);

    /**
     * The page number is passed through unchanged.
     */
    void fetchOrders(int page, ShopCallback callback);

    void fetchPercentageOrders(ShopCallback callback);

    void queryPayPasswordState(ShopCallback callback);

    void modifyPayPassword(String oldPassword, String newPassword, ShopCallback callback);

    /**
     * The order goes as one JSON-encoded field, not as separate fields.
     */
    void createPayment(PayOrder order, ShopCallback callback);

    void queryPayState(String orderId, int payType, ShopCallback callback);

    /**
     * totalPrice is sent as the double's text form; payMode and password are passed through
     * unchanged.
     */
    void payOrder(String clientContextId, String orderId, String originalCoinPayId, double totalPrice, String password, String payMode, ShopCallback callback);

    /** Buys the commodities with points; the pay password authorises it. */
    void exchangeCommodities(String payPassword, List<Commodity> commodities, ShopCallback callback);

    /**
     * A split payment (AdaPay) for count of one commodity, in the order BuyProductActivity passes them: the amount the
     * buyer saw, the cards used, count, goods id, description, the server (id and name) whose admin gets the share,
     * buyer's phone, delivery address, buyer's name, payer id, the cards' contact phone. The reply is AdaPay's payment.
     */
    void submitPreferentialOrder(String amount, List<PreferentialCard> cards, int count, String goodsId, String description, String serverId, String serverName, String buyerPhone, String address, String buyerName, String payerId, String cardTel, ShopCallback callback);

    void fetchInvitationCode(String phone, ShopCallback callback);

    void fetchUserCard(String deviceId, String adminTel, String adminName, int cardType, String userName, String phone, ShopCallback callback);

    void fetchServerInfo(String deviceId, ShopCallback callback);

    void bindServer(String deviceId, String adminName, String adminTel, String code, ShopCallback callback);

    void queryServerExpiry(String deviceId, String code, ShopCallback callback);

    /** Applies to become a partner of the server (deviceId) that the applicant's account is on. */
    void requestPartner(String name, String idCard, String bankCard, String bankName, String bankCode, String deviceId, String userName, String phone, ShopCallback callback);

    /**
     * reportType is sent as its decimal text.
     */
    void submitReport(String userId, String targetId, int reportType, String content, ShopCallback callback);

    /** The admin of the order's server agrees to or refuses a requested return. */
    void handleReturn(String orderId, boolean agree, String reason, ShopCallback callback);

    /** The buyer asks to return the order. */
    void requestReturn(String orderId, String reason, ShopCallback callback);

    /**
     * money is sent as the double's text form, so 10 becomes "10.0".
     */
    void openTicket(String orderId, String title, String taxNumber, double money, String email, String address, ShopCallback callback);

    void requestQrLogin(String phone, String code, String deviceId, ShopCallback callback);

    void resetPassword(String phone, String password, String code, ShopCallback callback);
}
