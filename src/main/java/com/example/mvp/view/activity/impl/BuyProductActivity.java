/*
 * Checkout screen for one commodity, paid either in points or in RMB. It shows the price, the
 * count, any selected discount cards and the buyer's delivery details, which are kept between
 * visits in AppPreferences. The pay button runs validation, then balance or card checks, then a
 * pay-way chooser and a confirm dialog. The confirm listener hands off to a points exchange, an
 * Alipay or WeChat order created on the server, or an AdaPay split payment. The SDK callbacks, the
 * redelivered intent and the handler all lead to handlePayFinished, which asks the server for the
 * order's state. The payStarted, payFinished and adaPayLaunched flags, together with payTradeNo
 * and payChannel, are shared across these paths so that a result is handled only once.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chinapnr.android.adapay.AdaPay;
import com.chinapnr.android.adapay.PayCallback;
import com.chinapnr.android.adapay.bean.PayResult;
import com.example.adapter.SalesPriceAdapter;
import com.example.app.SyimApp;
import com.example.bean.Commodity;
import com.example.bean.PayOrder;
import com.example.bean.PayWay;
import com.example.bean.PreferentialCard;
import com.example.bean.User;
import com.example.data.sp.AppPreferences;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.example.view.Dialog.PatternConfirmDialog;
import com.example.view.Dialog.PatternOfPaymentDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.ljs.sxt.R;

import app.chat.xmpp.XmppService;
import log.Logger2;
import network.MessageCallback;
import network.RequestCallback;
import network.ResultCallback;
import app.util.CommodityChecks;
import app.util.LinkUtils;
import app.util.MoneyFormatter;
import app.util.PayWays;
import app.core.util.alipay.AliPayResult;
import app.core.util.alipay.AuthResult;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 购买产品
 */

public class BuyProductActivity extends MvpNothingActivity {

    @BindView(R.id.ivPic)
    ImageView ivPic;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.llPayTypeRMB)
    LinearLayout llPayTypeRMB;
    @BindView(R.id.llTieredPricing)
    LinearLayout llTieredPricing;
    @BindView(R.id.etBuyer)
    EditText etBuyer;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etProductCount)
    EditText etProductCount;
    @BindView(R.id.tvDetails)
    TextView tvDetails;
    @BindView(R.id.etDiscountCoupon)
    EditText etDiscountCoupon;
    @BindView(R.id.tvActualPayment)
    TextView tvActualPayment;
    @BindView(R.id.tvActualPaymentHint)
    TextView tvActualPaymentHint;
    @BindView(R.id.btnPay)
    Button btnPay;
    @BindView(R.id.llExpressInformation)
    LinearLayout llExpressInformation;

    @BindView(R.id.etDeliveryAddress)
    EditText etDeliveryAddress;
    @BindView(R.id.svContent)
    ScrollView svContent;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.llDiscountCoupon)
    LinearLayout llDiscountCoupon;
    @BindView(R.id.etDiscountPrice)
    TextView etDiscountPrice;
    /**
     * Set as a side effect of hasValidServer, which runs each time the pay-way list is built. It
     * is the first selected card's server, or else the current user's own server. fillPayOrderInfo
     * and payWithAdaPay read it later, so it is filled in before any order is sent.
     */
    private String serverId;
    // 微信支付后台订单创建
    private MessageCallback weChatPayOrderCallback = new MessageCallback() {
        @Override
        public void onError(String errMsg) {
            // errMsg is non-null on this path, so startWeChatPay only dismisses loading dialog 1
            // and shows a toast.
            startWeChatPay(errMsg, null);
        }

        @Override
        public void onMessage(String message) {
            PayReq payReq = null;
            try {
                if (message != null && message.length() > 0) {
                    JSONObject jsonObject = JSON.parseObject(message);
                    if (jsonObject.containsKey("data")) {
                        jsonObject = JSON.parseObject(jsonObject.getString("data"));
                        payReq = new PayReq();
                        payReq.appId = (jsonObject.getString("appid"));
                        payReq.partnerId = jsonObject.getString("partnerid");
                        payReq.prepayId = jsonObject.getString("prepayid");
                        payReq.nonceStr = jsonObject.getString("noncestr");
                        payReq.timeStamp = jsonObject.getString("timestamp");
                        payReq.packageValue = jsonObject.getString("package");
                        payReq.sign = jsonObject.getString("sign");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (payReq == null) {
                onError("微信支付订单信息解析失败");
            } else {
                // Passing a null error sends message 0 to the handler, and handleMessage then
                // hands the request to the WeChat API on the UI thread.
                startWeChatPay(null, payReq);
            }
        }
    };
    /**
     * Read from the "payTypeKey" extra. 0 selects the points path, which uses virtual prices and
     * pay way 0; any other value selects the RMB path.
     */
    private int payType;
    private Commodity commodity;
    /**
     * Written by the keyboard listener.
     */
    private boolean keyboardShowing;
    /**
     * Handles the server's answer to createPayment for an Alipay order. It reads data.orderStr,
     * the signed string handed to PayTask, and data.out_trade_no, which is kept later as
     * payTradeNo for the state query.
     */
    private MessageCallback aliPayOrderCallback = new MessageCallback() {
        @Override
        public void onError(String errMsg) {
            startAliPay(errMsg, null, null);
        }

        @Override
        public void onMessage(String message) {
            String errorMsg = null;
            String orderStr = null, tradeNo = null;
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(message);
                jsonObject = jsonObject.getJSONObject("data");
                orderStr = jsonObject.getString("orderStr");
                // 支付生成的订单，可根据此订单号查询支付状态
                tradeNo = jsonObject.getString("out_trade_no");
            } catch (Exception e) {
                // Any parse failure, including a missing "data" object, becomes this message, and
                // startAliPay then only dismisses the loading dialog and shows a toast.
                errorMsg = "服务端返回参数异常";
            }
            startAliPay(errorMsg, orderStr, tradeNo);
        }
    };
    /**
     * Created on the first WeChat payment and reused after that. handleMessage calls sendReq on
     * it, so a WeChat order cannot be sent before payWithWeChat has run.
     */
    private IWXAPI wxApi;
    /**
     * Holds only the "waiting for result" dialog from showWaitingDialog. The base class's loading
     * dialogs are opened and closed by id instead.
     */
    private MessageDialog loadingDialog;
    /**
     * Order number passed to queryPayState. It is the Alipay out_trade_no, the WeChat prepayId or
     * the AdaPay order_no, and it is cleared on cancel.
     */
    private String payTradeNo;
    // 收货人相关信息
    private String buyerName;
    private String buyerPhone;
    private String deliveryAddress;
    // 使用的优惠卡
    private List<PreferentialCard> preferentialCards;
    // 当前支付渠道
    private int payChannel;
    // 是否已经起来支付界面
    private boolean payStarted = false;
    // 是否已经支付完成
    private boolean payFinished = false;
    // 是否已调起分账支付界面
    private boolean adaPayLaunched = false;

    /**
     * Posted 3000 ms after the waiting dialog appears. When the SDK gives no final result in that
     * time, it treats the payment as not canceled and lets handlePayFinished ask the server.
     */
    private Runnable payTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handlePayFinished(false);
        }
    };

    /**
     * Called when the user picks a way in the chooser. isDirect=false tells the confirm dialog
     * that a chooser came before it.
     */
    private PatternOfPaymentDialog.PaymentWayListener paymentWayListener = new PatternOfPaymentDialog.PaymentWayListener() {
        @Override
        public void onPayWaySelected(List<PayWay> payWays, int position) {
            showPayConfirmDialog(payWays.get(position), false);
        }
    };

    private PatternConfirmDialog.PayConfirmListener payConfirmListener = new PatternConfirmDialog.PayConfirmListener() {
        @Override
        public void onConfirm(PayWay payWay, String payPassword) {
            // The PayWay ids match the choices made in getAvailablePayWays: 0 is points, 1 is
            // Alipay, 2 is WeChat, 3 is the split payment.
            switch (payWay.getId()) {
                case 0:
                    // 积分支付: the pay password the buyer typed authorises it
                    createIntegralOrder(payPassword);
                    break;
                case 1:
                    payWithAliPay();
                    break;
                case 2:
                    payWithWeChat();
                    break;
                case 3:
                    // 分账支付
                    payWithAdaPay();
                    break;
                default:
                    Logger2.error("defTag", "未实现的支付方式:" + payWay.getName());
                    break;
            }
        }

        // Lets the user go back from the confirm dialog to the pay-way list, which is built again
        // and resets serverId.
        @Override
        public void onChangePayWay() {
            showPayWayDialog();
        }
    };

    /**
     * The AdaPay SDK may call back off the main thread, so all handling is posted to the UI thread
     * and skipped once the Activity is finishing.
     */
    private PayCallback adaPayCallback = new PayCallback() {
        @Override
        public void onPayment(PayResult payResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) { // 已经不允许调用Activity界面相关操作
                        return;
                    }
                    // Closes the loading_pay dialog opened just before AdaPay.doPay.
                    dismissLoadingDialog(R.string.loading_pay);
                    // Code "0013" is passed as canceled, which clears payTradeNo and skips the
                    // state query.
                    if (TextUtils.equals(payResult.getResultCode(), "0013")) {
                        // 用户取消支付
                        handlePayFinished(true);
                    } else if (TextUtils.equals(payResult.getResultCode(), "0000")) {
                        // 客户端收到支付成功回调，等待支付结果
                        showWaitingDialog();
                        Logger2.debug("defTag", "客户端收到分账支付结果：成功");
                    } else if (!payFinished) { // 支付结果被触发过，则忽略当前出错回调。
                        Logger2.debug("defTag", "分账支付失败," + "code=" + payResult.getResultCode() + ",msg=" + payResult.getResultMsg());
                        showMessageDialogNoCallback(getString(R.string.pay_failed) + "-" + payResult.getResultCode(), payResult.getResultMsg());
                    }
                }
            });
        }
    };

    /**
     * For every type other than 1, this checks in order: name not empty, phone not empty, phone
     * format, address not empty, address at least 10 characters. The first failure shows its hint
     * and returns false. For type 1 these checks are skipped, but the field values are still
     * copied into buyerName, buyerPhone and deliveryAddress for saveBuyerInfo. Example: address
     * "Room 12" has 7 characters and is rejected with the count 10 in the message.
     */
    private boolean validateBuyerInfo() {
        String buyer = etBuyer.getText().toString();
        String phone = etPhone.getText().toString();
        String deliveryAddress = etDeliveryAddress.getText().toString();
        if (commodity.getTypeId() != 1) { // 类型为1的商品不需要收货信息，不需要验证收货人信息
            if (TextUtils.isEmpty(buyer)) {
                showMessageDialogWithRes(R.string.hint, R.string.buyer_not_empty);
                return false;
            }
            if (TextUtils.isEmpty(phone)) {
                showMessageDialogWithRes(R.string.hint, R.string.phone_not_empty);
                return false;
            }
            if (!LinkUtils.isPhoneNumber(phone)) {
                showMessageDialogWithRes(R.string.hint, R.string.phone_type_err);
                return false;
            }
            if (TextUtils.isEmpty(deliveryAddress)) {
                showMessageDialogWithRes(R.string.hint, R.string.delivery_address_not_empty);
                return false;
            }
            if (deliveryAddress.length() < 10) {
                showMessageDialogNoCallback(getString(R.string.hint), getString(R.string.delivery_address_too_shoot, 10));
                return false;
            }
        }
        this.buyerName = buyer;
        this.buyerPhone = phone;
        this.deliveryAddress = deliveryAddress;
        return true;
    }

    /**
     * Only commodity id 13 (the year card, which lengthens the buyer's own server's use period)
     * triggers this notice, shown 200 ms later with the pay button disabled, and only while the mall
     * account has no server of its own (hasAdmin: the AdminQty of the center info).
     */
    private void showNoServerDialog() {
        if (commodity == null || !CommodityChecks.isSpecialCommodity(commodity) || getChatService().hasAdmin()) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With the button disabled, onViewClicked cannot reach checkPayConditions, so no
                // order can be placed from this screen.
                btnPay.setEnabled(false);
                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(BuyProductActivity.this);
                builder.setTitle(R.string.hint);
                builder.setMessage("你还没有自己的服务器，不能购买和使用年卡");
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        }, 200);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.buy_commodity);
    }

    /**
     * Reached through onNewIntent when the screen is brought back with the "weChatPayResultCode"
     * extra. A code of -2 is passed as canceled; any other code goes to the server query. Intents
     * without the extra are ignored.
     */
    private void handlePayResultIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("weChatPayResultCode")) {
            int resultCode = bundle.getInt("weChatPayResultCode");
            handlePayFinished(resultCode == -2);
        }
    }

    @Override
    protected void setupImmersionBar(ImmersionBar immersionBar) {
        immersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                // Stored so other code can tell whether the soft keyboard is open.
                keyboardShowing = isPopup;

                if (isPopup) { // 弹出键盘
                    // The delay gives the layout time to shrink for the keyboard before scrolling,
                    // so the fields at the bottom come into view.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            svContent.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);

                } else { // 隐藏键盘
                    svContent.setPadding(0, 0, 0, 0);
                    // Taking focus away from the count field triggers its focus listener, which
                    // commits the typed count, fills in 1 when the field is empty, and reprices.
                    etProductCount.clearFocus();
                }
            }
        });
        super.setupImmersionBar(immersionBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_product;
    }

    /**
     * The returned flag is passed to PayWays.getPayWays. It is true only when the chat service has
     * a session for the chosen server.
     */
    private boolean hasValidServer() {
        if (hasPreferentialCards()) {
            // When cards are selected, only the first card's server is used, even if later cards
            // name another one.
            serverId = preferentialCards.get(0).getServerId();
        } else {
            serverId = getChatService().getCurrentUser().getServerInfo().getServerId(); // 未使用优惠卡时使用当前服务器
        }
        return getChatService().getChatSession(serverId) != null;
    }

    /**
     * Callers include queryPayState callbacks that may run off the UI thread, so the work is
     * posted. Both outcomes lead to MyOrderActivity, either at once or through the View button,
     * and openMyOrders finishes this screen.
     */
    private void showPayResultDialog(final boolean payOk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payOk) {
                    showToast("支付成功");
                    openMyOrders();
                } else {
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(BuyProductActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.order_not_payed_hint);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.view, (di, which) -> {openMyOrders();
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    /**
     * Decides whether the RMB payment row and the tiered price grid are shown. On the RMB path, a
     * purchasable commodity hides the row and shows either the tier grid or the plain price.
     * Otherwise the row is hidden when the account has bound users and shown when it has none. It
     * reads data from the chat service, so it runs from onServiceBound and again after the center
     * info arrives.
     */
    private void updatePayTypeViews() {
        if (payType == 0) {
            llPayTypeRMB.setVisibility(View.GONE);
        } else {
            if (CommodityChecks.isPurchasable(getChatService(), commodity)) {
                llPayTypeRMB.setVisibility(View.GONE);
                if (commodity.isSalesPrices()) {
                    llTieredPricing.setVisibility(View.VISIBLE);
                    tvPrice.setVisibility(View.GONE);

                    SalesPriceAdapter adapter = new SalesPriceAdapter(commodity.getSalesPrices());
                    // The tier grid shows three tiers per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                    recyclerView.setAdapter(adapter);
                } else {
                    llTieredPricing.setVisibility(View.GONE);
                    tvPrice.setVisibility(View.VISIBLE);
                }
            } else if (hasBoundUsers()) {
                llPayTypeRMB.setVisibility(View.GONE);
            } else {
                llPayTypeRMB.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exchanges the commodity for points, sending a one-item list; the count travels inside the
     * commodity. payPassword comes from the confirm dialog.
     */
    private void createIntegralOrder(String payPassword) {
        getService().exchangeCommodities(payPassword, Arrays.asList(commodity), new MessageCallback() {

            @Override
            public void onError(final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialogNoCallback(getString(R.string.hint), errMsg);
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                // The mall balance is refreshed before leaving, so the next screen shows the
                // points that were spent.
                getChatService().refreshMallBalance(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                        // finish() is called here and again inside openMyOrders; the second call
                        // changes nothing, since the Activity is already finishing.
                        finish();
                        openMyOrders();
                    }
                });
            }
        });
    }

    /**
     * The member or non-member cost minus the total card discount, floored at zero. Example: a
     * cost of 100 with cards worth 30 and 80 gives -10, so 0 is returned; with only the 30 card it
     * returns 70.
     */
    private double calcPayableAmount() {
        double actualPayment = commodity.cost(getChatService().isMember()) - sumCardDiscount();
        if (actualPayment < 0) {
            actualPayment = 0;
        } else {
            actualPayment = commodity.cost(getChatService().isMember()) - sumCardDiscount();
        }
        return actualPayment;
    }

    private List<PayWay> getAvailablePayWays() {
        // Maps payType to 0 for points and 1 for RMB. Calling hasValidServer here also sets
        // serverId, so every build of the pay-way list refreshes it.
        return PayWays.getPayWays(payType == 0 ? 0 : 1, hasValidServer());
    }

    /**
     * Sums getPrice() of every selected card, or returns 0 when there are none. Example: cards of
     * 20 and 15 give 35.
     */
    private double sumCardDiscount() {
        double cardDiscount = 0;
        if (hasPreferentialCards()) {
            for (PreferentialCard card : preferentialCards) {
                cardDiscount += card.getPrice();
            }
        }
        return cardDiscount;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected boolean needsImmersionBar() {
        return true;
    }

    @Override
    public boolean isServiceRequired() {
        return true;
    }

    /**
     * Returns false both when the service returns null and when it returns an empty list.
     */
    private boolean hasBoundUsers() {
        List<User> users = getChatService().getBoundUsers();
        return users != null && !users.isEmpty();
    }

    /**
     * Reads back the JSON with keys buyer, phone and address written by saveBuyerInfo, and fills
     * the three fields. Nothing is filled until a purchase has saved it once.
     */
    private void loadSavedBuyerInfo() {
        String buyerJson = AppPreferences.getLastBuyerInfo();
        if (!TextUtils.isEmpty(buyerJson)) {
            JSONObject jsonObject = JSON.parseObject(buyerJson);
            String buyerName = jsonObject.getString("buyer");
            String phone = jsonObject.getString("phone");
            String address = jsonObject.getString("address");
            etBuyer.setText(buyerName);
            etPhone.setText(phone);
            etDeliveryAddress.setText(address);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openMyCards.
        if (requestCode == 1) { // 选择优惠卡支付，完成后返回选中的优惠卡
            if (resultCode == RESULT_OK && data != null) {
                // The returned list replaces any earlier selection and is not merged with it.
                preferentialCards = data.getParcelableArrayListExtra("usePreferentialCardCardsKey");
                updatePriceViews();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored state takes priority over the launch intent, since extras are only read when
        // no saved bundle exists (onSaveInstanceState keeps the same keys). A new screen starts at
        // a count of 1; a recreated one keeps the count it had.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        // getInt returns 0 when the key is missing, so a launch without it falls into the points
        // path.
        payType = bundle.getInt("payTypeKey");
        if (bundle.containsKey("usePreferentialCardCardsKey")) {
            preferentialCards = bundle.getParcelableArrayList("usePreferentialCardCardsKey");
        }
        if (bundle.containsKey("commodity")) {
            commodity = bundle.getParcelable("commodity");
            // The count lives on the commodity object, so price views, orders and the saved state
            // all read it from there.
            commodity.setCount(bundle.getInt("productCount", 1));
        }

        // 加载上次输入的收货人信息
        loadSavedBuyerInfo();

        // Commits the count when the field loses focus. An empty field becomes 1 and is written
        // back, so the field never stays blank after editing.
        etProductCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String countStr = etProductCount.getText().toString();
                    int count;
                    if (!TextUtils.isEmpty(countStr)) {
                        count = Integer.parseInt(countStr);
                    } else {
                        count = 1;
                    }

                    commodity.setCount(count);
                    etProductCount.setText(String.valueOf(commodity.getCount()));
                    updatePriceViews();
                }
            }
        });

        etProductCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every keystroke, including the setText calls made by the plus and minus
                // buttons. While the field is blank, the count is held at 1 but the text is left
                // empty, so typing can go on.
                String countStr = etProductCount.getText().toString();
                int count;
                if (!TextUtils.isEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                } else {
                    count = 1;
                }
                commodity.setCount(count);
                // This can run before the service is bound, for example when text is restored;
                // updatePriceViews returns early in that case.
                updatePriceViews();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePayResultIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdaPay leaves the app to take the payment. On return, if no result has been handled yet,
        // the waiting dialog starts its 3 s timeout, which then queries the server.
        if (payStarted && !payFinished && adaPayLaunched) { // 支付开始且尚未完成支付时提示等待支付结果
            showWaitingDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads, so a recreated screen restores the pay type,
        // commodity, count and cards.
        outState.putInt("payTypeKey", payType);
        if (commodity != null) {
            outState.putParcelable("commodity", commodity);
            outState.putInt("productCount", commodity.getCount());
        }
        if (preferentialCards != null) {
            // putParcelableArrayList takes an ArrayList, so the list is copied into one.
            outState.putParcelableArrayList("usePreferentialCardCardsKey", new ArrayList<>(preferentialCards));
        }
    }

    @OnClick({R.id.btnPay, R.id.etDiscountCoupon, R.id.ivPlus, R.id.ivSubtract})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnPay:
                // Nothing goes on when the buyer details are invalid. Otherwise the checks and
                // dialogs start first, and saveBuyerInfo then stores the values validated just
                // before.
                if (!validateBuyerInfo()) {
                    return;
                }
                checkPayConditions();
                saveBuyerInfo();
                break;
            case R.id.etDiscountCoupon:
                // The discount field works as a button that opens the card picker; the chosen
                // cards come back through onActivityResult.
                openMyCards();
                break;
            case R.id.ivPlus:
                commodity.setCount(commodity.getCount() + 1);
                // Setting the text also fires the count watcher, which sets the same count again;
                // the explicit repricing that follows repeats the same work.
                etProductCount.setText(String.valueOf(commodity.getCount()));
                updatePriceViews();
                etProductCount.clearFocus();
                hideKeyboard();
                break;
            case R.id.ivSubtract:
                // The count cannot go below 1; at 1, pressing minus only shows a toast.
                if (commodity.getCount() == 1) {
                    showToastWithRes(R.string.minimum_buy_count);
                    return;
                }
                commodity.setCount(commodity.getCount() - 1);
                etProductCount.setText(String.valueOf(commodity.getCount()));
                updatePriceViews();
                etProductCount.clearFocus();
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 0 is the "unused discount card" choice shown by checkPayConditions. Positive
     * opens the card picker, and any other answer goes on to pay without cards.
     */
    @Override
    public void onDialogResult(int requestCode, boolean positive) {
        if (requestCode == 0) {
            if (positive) {
                openMyCards();
            } else {
                showPayWayDialog();
            }
        }
    }

    /**
     * Split payment, reached through pay way 3. It sends the amount, cards, count, commodity,
     * server and buyer details to submitPreferentialOrder, then opens the AdaPay SDK with the
     * server's data. serverName is the user name of the session for serverId, or empty when there
     * is no session.
     */
    private void payWithAdaPay() {
        String tel = "";
        if (hasPreferentialCards()) {
            tel = preferentialCards.get(0).getTel();
        }
        String serverName = ""; // 配送优惠卡服务器名称
        if (!TextUtils.isEmpty(serverId)) {
            XmppService xmppService = getChatService().getChatSession(serverId);
            if (xmppService != null) {
                serverName = xmppService.getCurrentUser().getUserName();
            }
        }
        // The check runs before any order is created, so a device without Alipay gets only this
        // dialog and makes no server call.
        if (!PayWays.isAlipayInstalled(this)) {
            showMessageDialogNoCallback("提示", "仅支持支付宝支付方式,但该设备未安装支付宝,请安装支付宝后继续支付或者取消使用好友优惠卡使用其他方式支付");
            return;
        }

        double actualPayment = calcPayableAmount();
        showLoadingDialogWithRes(R.string.creating_order, R.string.creating_order);
        // The amount is sent as String.valueOf(double); an amount of 70 goes out as "70.0".
        getChatService().submitPreferentialOrder(String.valueOf(actualPayment), preferentialCards,
                commodity.getCount(),
                String.valueOf(commodity.getId()),
                commodity.getDescription(),
                serverId, serverName, etPhone.getText().toString(),
                etDeliveryAddress.getText().toString(), etBuyer.getText().toString(),
                "11111111", tel, new ResultCallback<String>() {

                    @Override
                    public void onError(String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog(R.string.creating_order);
                                showMessageDialogNoCallback(getString(R.string.hint), "创建订单失败，原因：" + s);
                            }
                        });
                    }

                    @Override
                    public void onResult(String errCode, int channel, String errMsg, String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dismissLoadingDialog(R.string.creating_order);
                                    // The creating_order dialog is swapped for loading_pay, which
                                    // adaPayCallback or handlePayFinished closes later.
                                    showLoadingDialogWithRes(R.string.loading_pay, R.string.loading_pay);
                                    if (data != null) {
                                        JSONObject jsonObject = JSON.parseObject(data);
                                        // order_no becomes the trade number queried in
                                        // handlePayFinished.
                                        payTradeNo = jsonObject.getString("order_no");
                                        payStarted = true;
                                        payFinished = false;
                                        // Setting the channel to ALIPAY_SPECIAL makes
                                        // handlePayFinished close the loading_pay dialog as well.
                                        payChannel = PayWays.ALIPAY_SPECIAL.getId();
                                        AdaPay.doPay(BuyProductActivity.this, data, adaPayCallback);
                                        // Set after doPay returns; onResume reads this flag before
                                        // showing the waiting dialog again.
                                        adaPayLaunched = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse failure or an SDK exception ends here, with
                                    // loading_pay still open from the line above.
                                    showMessageDialogWithRes(R.string.pay_failed, R.string.pay_cannot_load_pay);
                                }
                            }
                        });
                    }
                });
    }

    private void showWaitingDialog() {
        // Clearing first drops any earlier dialog and pending timeout, so repeated calls from
        // onResume and the AdaPay callback leave one dialog and one timer.
        dismissWaitingDialog();
        MessageDialog.LoadingBuilder lb = new MessageDialog.LoadingBuilder(this);
        lb.setMessage("等待支付结果...");
        loadingDialog = lb.create();
        loadingDialog.show();
        getHandler().postDelayed(payTimeoutTask, 3000);
    }

    private void dismissWaitingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        // Removing the timeout keeps payTimeoutTask from calling handlePayFinished again after a
        // result has been handled.
        getHandler().removeCallbacks(payTimeoutTask);
    }

    private void openMyOrders() {
        startActivity(new Intent(this, MyOrderActivity.class));
        finish();
    }

    private void openMyCards() {
        Intent intent = new Intent(this, MyCardsActivity.class);
        intent.putExtra("selection", true); // 启动好友优惠卡界面以便选择优惠卡支付
        // Request code 1 routes the selected cards back through onActivityResult.
        startActivityForResult(intent, 1);
    }

    private boolean hasPreferentialCards() {
        return preferentialCards != null && !preferentialCards.isEmpty();
    }

    /**
     * Builds a WeChat PayOrder from the payable amount and count, then submits it to the server;
     * the reply comes back through weChatPayOrderCallback. The token is the current time in
     * milliseconds.
     */
    private void payWithWeChat() {
        double actualPayment = calcPayableAmount();
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        String token = String.valueOf(System.currentTimeMillis());
        // The description is the app name, a dash, the commodity name, "x" and the count; for a
        // name of "Tea" and a count of 2 it ends in "-Teax2".
        final String description = getString(R.string.app_name) + "-" + commodity.getName() + "x" + commodity.getCount();
        PayOrder order = PayOrder.createWeChatPayOrder(token, actualPayment, commodity.getCount(), description);
        fillPayOrderInfo(order);
        submitPayOrder(order);
    }

    /**
     * Same flow as WeChat but with no client API setup; the server's reply comes back through
     * aliPayOrderCallback.
     */
    private void payWithAliPay() {
        PayOrder order = PayOrder.createAliPayOrder(calcPayableAmount(), commodity.getCount());
        fillPayOrderInfo(order);
        submitPayOrder(order);
    }

    private void updatePriceViews() {
        // A recreated screen restores the count field before the service is bound (its watcher
        // lands here); onServiceBound shows the prices then.
        if (commodity == null || !isServiceBound()) {
            return;
        }
        // In points mode, the top price is the per-unit virtual price and the payable value is the
        // total, both shown with 0 decimals. Example: a virtual price of 50 and a count of 3 show
        // 50 and 150.
        if (payType == 0) {
            llPayTypeRMB.setVisibility(View.GONE);
            double virtualPrice = commodity.getVirtualPrice() * commodity.getCount();
            tvPrice.setText(getString(R.string.virtual_price, MoneyFormatter.formatWithDecimals(commodity.getVirtualPrice(), 0)));
            tvActualPaymentHint.setText(R.string.actual_integral);
            tvActualPayment.setText(MoneyFormatter.formatWithDecimals(virtualPrice, 0));
            if (CommodityChecks.isSpecialCommodity(commodity)) {
                tvPrice.setText(tvPrice.getText().toString() + "/年");
            }
        } else {
            double price = commodity.getPrice();
            tvPrice.setText(getString(R.string.price, MoneyFormatter.format(price)));
            if (CommodityChecks.isSpecialCommodity(commodity)) {
                tvPrice.setText(tvPrice.getText().toString() + "/年");
            }
            double actualPayment = calcPayableAmount();
            tvActualPaymentHint.setText(R.string.actual_payment);
            tvActualPayment.setText(MoneyFormatter.format(actualPayment));
            // Selected card ids are listed one per line in the discount field; an empty selection
            // clears it.
            if (hasPreferentialCards()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < preferentialCards.size(); i++) {
                    if (i != 0) {
                        sb.append("\n");
                    }
                    sb.append(preferentialCards.get(i).getId());
                }
                etDiscountCoupon.setText(sb.toString());
            } else {
                etDiscountCoupon.setText(null);
            }
            double cardDiscount = sumCardDiscount();
            // A zero discount shows an empty field rather than a formatted zero.
            if (cardDiscount == 0) {
                etDiscountPrice.setText(null);
            } else {
                etDiscountPrice.setText(getString(R.string.price, MoneyFormatter.format(cardDiscount)));
            }
        }
        // The delivery section is only hidden here, never shown again, and it matches
        // validateBuyerInfo skipping the address checks for type 1.
        if (commodity.getTypeId() == 1) {
            llExpressInformation.setVisibility(View.GONE);
        }
        Commodity.setCommodityImageView(commodity, ivPic);
        tvDetails.setText(getString(R.string.commodity_details, commodity.getDescription()));
    }

    /**
     * Called from aliPayOrderCallback, usually off the UI thread. With an error, it dismisses
     * loading dialog 1, opened by submitPayOrder, and shows a toast. Otherwise payV2 blocks until
     * the Alipay screen returns, so it runs on a background executor. Its result map is sent to
     * the handler as message 1.
     */
    public void startAliPay(String errMsg, String orderStr, String tradeNo) {
        if (errMsg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(1);
                    showToast("获取支付宝订单失败" + errMsg);
                }
            });
            return;
        }
        // 支付宝支付需在后台线程中调起
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                payTradeNo = tradeNo;
                PayTask payTask = new PayTask(BuyProductActivity.this);
                // The flags are set on the background thread just before the SDK call, so a stale
                // payFinished from an earlier attempt does not block the new result.
                payStarted = true;
                payFinished = false;
                payChannel = PayWays.ALIPAY.getId();
                Map<String, String> result = payTask.payV2(orderStr, true);
                Logger2.info("msp", result.toString());
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                getHandler().sendMessage(message);
            }
        });
    }

    public void startWeChatPay(String errMsg, PayReq payReq) {
        if (errMsg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(1);
                    showToast("获取微信订单失败：" + errMsg);
                }
            });
            return;
        }
        // Sends message 0 so the request is sent from the handler's thread, where handleMessage
        // also dismisses loading dialog 1.
        Message message = getHandler().obtainMessage();
        message.what = 0;
        message.obj = payReq;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // 微信支付订单创建完成，调起微信支付
                PayReq payReq = (PayReq) msg.obj;
                boolean success = false;
                // Loading dialog 1 is closed whether or not the request is sent.
                dismissLoadingDialog(1);
                if (payReq != null) {
                    payStarted = true;
                    payFinished = false;
                    payTradeNo = payReq.prepayId;
                    payChannel = PayWays.WECHAT.getId();

                    // sendReq only reports whether WeChat accepted the request. The payment result
                    // comes back later through onNewIntent.
                    success = wxApi.sendReq(payReq);

                }
                if (success) {
                    showToast("调起支付成功");
                } else {
                    Logger2.error("defTag", "调起支付失败,PayReq= " + payReq);
                    showToast("调起支付失败");
                }
                return true;
            case 1: // 支付宝支付结果
                dismissLoadingDialog(1);
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                Logger2.debug("alipay", "result:" + payResult.getResult());
                // Status "6001" is passed as canceled; any other status, including failures, goes
                // on to the server query.
                handlePayFinished(TextUtils.equals(resultStatus, "6001"));
                return true;
            case 2: // 获取支付宝支付授权信息
            {
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String authStatus = authResult.getResultStatus();

                // resultStatus为“9000”且resultCode为“200”时授权成功
                if (TextUtils.equals(authStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    showToast("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                } else {
                    // 其他状态值则为授权失败
                    showToast("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                }
            }
            return true;
            default:
                return false;
        }
    }

    /**
     * Points mode compares the balance with the virtual price times the count; for example, a
     * balance of 120 against 50 × 3 = 150 stops with a hint. RMB mode asks about unused cards only
     * when the user is not a member, has no bound users, has selected no cards and owns at least
     * one card. Every other case goes straight to the pay-way dialog.
     */
    private void checkPayConditions() {
        if (payType == 0) {
            if (getChatService().getBalance() < commodity.getVirtualPrice() * commodity.getCount()) {
                showMessageDialogWithRes(R.string.hint, R.string.remaining_integral_few_hint);
                return;
            } else {
                showPayWayDialog();
            }
        } else { // RMB购买
            List<PreferentialCard> ownCards = getChatService().getPreferentialCards(); // null while the mall lists none
            if (getChatService().isMember() || hasBoundUsers() || hasPreferentialCards() || ownCards == null || ownCards.isEmpty()) {
                showPayWayDialog();
            } else { // 有优惠卡但未使用，提示是否要去使用优惠卡
                showChoiceDialogWithRes(0, R.string.hint, R.string.cancel, R.string.to_use_preferential_card, R.string.unused_preferential_card_hint, false);
            }
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        if (payType == 0) {
            // A null callback refreshes the balance without waiting, so the balance check in
            // checkPayConditions uses whatever value has arrived by then.
            getChatService().refreshMallBalance(null);
            showNoServerDialog();
        } else {
            // The year-card check waits for the center info, which says whether the account has a
            // server of its own.
            getChatService().queryCenterInfo(new RequestCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showNoServerDialog();
                                updatePayTypeViews();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // On error, the check still runs using the center info already
                                // held by the service, but the pay-type views are not refreshed.
                                showNoServerDialog();
                            }
                        }
                    });
                }
            });
        }
        // These run at once with the data already held; the success callback above runs
        // updatePayTypeViews again once the center info arrives.
        updatePriceViews();
        updatePayTypeViews();
    }

    /**
     * Every payment path ends here. The waiting dialog and timeout are cleared on each call, but
     * only the first call after a start goes on, so a timeout, an SDK callback and a redelivered
     * intent for the same payment lead to one result.
     */
    private void handlePayFinished(boolean canceled) {
        dismissWaitingDialog();
        if (payFinished) {
            return;
        }
        payFinished = true;
        payStarted = false;
        adaPayLaunched = false;
        if (payChannel == PayWays.ALIPAY_SPECIAL.getId()) {
            dismissLoadingDialog(R.string.loading_pay); // 关闭调起分账支付时显示的加载对话框
        }
        if (canceled) {
            payTradeNo = null;
            showToastWithRes(R.string.pay_cancel);
        } else {
            // With no trade number, nothing more is shown, and the screen stays open for another
            // try.
            if (payTradeNo != null) {
                getChatService().queryPayState(payTradeNo, payChannel, new RequestCallback() {
                    @Override
                    public void onError(String s) {
                        Logger2.debug("defTag", "查询支付结果失败,或者支付失败：" + s);
                        showPayResultDialog(false);
                    }

                    @Override
                    public void onSuccess() {
                        showPayResultDialog(true);
                    }
                });
            }
        }
    }

    /**
     * Points pay way 0 shows the remaining balance and the raw virtual total with no discount.
     * Other ways show the card discount and the floored payable amount. isDirect is true only when
     * showPayWayDialog found a single way and skipped the chooser.
     */
    private void showPayConfirmDialog(PayWay payWay, boolean isDirect) {
        double actualPayment;
        double cardDiscount;
        if (payWay.getId() == 0) {
            payWay.setRemainingSum(getChatService().getBalance());
            payWay.setShowRemainingSum(true);
            actualPayment = commodity.getVirtualPrice() * commodity.getCount();
            cardDiscount = 0;
        } else {
            actualPayment = calcPayableAmount();
            cardDiscount = sumCardDiscount();
        }
        PatternConfirmDialog dlg = PatternConfirmDialog.newInstance(payWay, isDirect,
                MoneyFormatter.format(cardDiscount), MoneyFormatter.format(actualPayment));
        dlg.setListener(payConfirmListener);
        dlg.showDialog(getSupportFragmentManager());
    }

    /**
     * Stores the values copied by validateBuyerInfo, so it must run after a successful validation;
     * loadSavedBuyerInfo reads the same keys.
     */
    private void saveBuyerInfo() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("buyer", buyerName);
        jsonObject.put("phone", buyerPhone);
        jsonObject.put("address", deliveryAddress);
        AppPreferences.setLastBuyerInfo(jsonObject.toJSONString());
    }

    /**
     * Fills the order with the commodity, cards, server and buyer details from the form. It relies
     * on serverId set by hasValidServer while the pay-way list was built, and sets the order
     * description to the commodity name.
     */
    private void fillPayOrderInfo(PayOrder order) {
        String description = commodity.getName();
        order.addCommodity(commodity);
        String tel = "";
        if (hasPreferentialCards()) {
            tel = preferentialCards.get(0).getTel();
        }
        String serverName = ""; // 配送优惠卡服务器名称
        // With no session for serverId, the server name is sent as an empty string.
        XmppService xmppService = getChatService().getChatSession(serverId);
        if (xmppService != null) {
            serverName = xmppService.getCurrentUser().getUserName();
        }
        order.setPreferentialCards(preferentialCards);
        order.setServerImei(serverId);
        order.setServerName(serverName);
        order.setTel(tel);
        order.setbTel(etPhone.getText().toString());
        order.setbName(etBuyer.getText().toString());
        order.setbAddress(etDeliveryAddress.getText().toString());
        order.setDescription(description);
    }

    private void showPayWayDialog() {
        List<PayWay> payWays = getAvailablePayWays();
        // With only one way, the chooser is skipped and the confirm dialog opens with
        // isDirect=true.
        if (payWays.size() == 1) {
            showPayConfirmDialog(payWays.get(0), true);
        } else {
            PatternOfPaymentDialog dlg = PatternOfPaymentDialog.newInstance(getAvailablePayWays());
            dlg.setListener(paymentWayListener);
            dlg.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Order type 0 uses the WeChat callback and type 1 the Alipay one. Loading dialog 1 opened
     * here is closed by startAliPay, startWeChatPay or handleMessage.
     */
    private void submitPayOrder(PayOrder order) {
        MessageCallback callback = null;
        if (order.getType() == 0) {
            callback = weChatPayOrderCallback;
        } else if (order.getType() == 1) {
            callback = aliPayOrderCallback;
        }
        showLoadingDialogWithRes(1, R.string.creating_order);
        getService().createPayment(order, callback);
    }

}
