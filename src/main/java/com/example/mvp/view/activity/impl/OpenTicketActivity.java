/*
 * Collects the details for one order's ticket request (title, etShuiHao, email, address) and sends
 * them through the bound service's openTicket call, with the amount taken from the order. The
 * order arrives as the "order" parcelable in the launch extras and is written back under the same
 * key on save, so it survives recreation. The four text fields share one watcher that keeps the
 * submit button enabled only while they and the amount field are all non-empty. After a successful
 * request the entered details are stored as a JSON draft in AppPreferences, and the tvLastInfo
 * link later reads that draft back into the fields.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bean.Order;
import com.example.data.sp.AppPreferences;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;

import app.util.MoneyFormatter;
import network.RequestCallback;

public class OpenTicketActivity extends MvpNothingActivity {
    /**
     * The order the ticket is for. It stays null when neither the extras nor the saved state hold
     * one, and then the amount field keeps its layout text.
     */
    private Order order;


    @BindView(R.id.tvLastInfo)
    TextView tvLastInfo;
    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.etShuiHao)
    EditText etShuiHao;
    @BindView(R.id.etMoney)
    EditText etMoney;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etAddress)
    EditText etAddress;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @Override
    public String getTitleText() {
        return getString(R.string.open_ticket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data;
        // After recreation, the saved state is preferred because onSaveInstanceState writes the
        // current order there. On first launch the launch extras are read instead.
        if (savedInstanceState == null) {
            data = getIntent().getExtras();
        } else {
            data = savedInstanceState;
        }
        if (data != null) {
            order = data.getParcelable("order");
        }
        if (order != null) {
            // This shows the order total with the false argument, the same value submitTicket
            // sends. etMoney has no watcher, so it only affects the empty check in
            // updateSubmitEnabled.
            etMoney.setText(MoneyFormatter.format(order.getTotalPrice(false)));
        }
        // The watchers are attached after etMoney is filled. The submit button keeps its layout
        // state until one of the four watched fields changes.
        bindTextWatchers();
        // The restore link is shown only when a non-empty draft is already stored.
        updateLastInfoVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("order", order);
    }

    @OnClick({R.id.tvLastInfo, R.id.btnSubmit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvLastInfo: {
                restoreDraft();
                break;
            }
            case R.id.btnSubmit: {
                submitTicket();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_ticket;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    private void bindTextWatchers() {
        etTitle.addTextChangedListener(textWatcher);
        etShuiHao.addTextChangedListener(textWatcher);
        etEmail.addTextChangedListener(textWatcher);
        etAddress.addTextChangedListener(textWatcher);
    }

    /**
     * One watcher is shared by the four fields. Each finished edit rechecks all five fields rather
     * than only the one that changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    };

    /**
     * Fills the four fields from the stored JSON using the same keys saveDraft writes. Each
     * setText fires the watcher, so the button state is recomputed. The link is hidden afterwards
     * even when no draft was found, so it can be used once per screen.
     */
    private void restoreDraft() {
        String lastTicketInfo = AppPreferences.getLastTicketInfo();
        if (!TextUtils.isEmpty(lastTicketInfo)) {
            JSONObject json = JSON.parseObject(lastTicketInfo);
            String title = json.getString("title");
            String shuiHao = json.getString("shuihao");
            String email = json.getString("email");
            String address = json.getString("address");

            etTitle.setText(title);
            etShuiHao.setText(shuiHao);
            etEmail.setText(email);
            etAddress.setText(address);
        }

        tvLastInfo.setVisibility(View.GONE);
    }

    /**
     * Enables submit only when all five fields are non-empty. For example, with everything filled
     * but email the button stays disabled. Content is not checked beyond being empty or not.
     */
    private void updateSubmitEnabled() {
        String title = etTitle.getText().toString();
        String shuihao = etShuiHao.getText().toString();
        String email = etEmail.getText().toString();
        String address = etAddress.getText().toString();
        String money = etMoney.getText().toString();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(shuihao) || TextUtils.isEmpty(email)
                || TextUtils.isEmpty(address) || TextUtils.isEmpty(money)) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    private void updateLastInfoVisibility() {
        String lastTicketInfo = AppPreferences.getLastTicketInfo();
        if (!TextUtils.isEmpty(lastTicketInfo)) {
            tvLastInfo.setVisibility(View.VISIBLE);
        } else {
            tvLastInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the four current field values as one JSON string. Its keys must match those read in
     * restoreDraft. The amount is not stored because it comes from the order.
     */
    private void saveDraft() {
        String title = etTitle.getText().toString();
        String shuihao = etShuiHao.getText().toString();
        String email = etEmail.getText().toString();
        String address = etAddress.getText().toString();

        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("shuihao", shuihao);
        json.put("email", email);
        json.put("address", address);
        AppPreferences.setLastTicketInfo(json.toJSONString());
    }

    private void submitTicket() {
        String title = etTitle.getText().toString();
        String shuihao = etShuiHao.getText().toString();
        String email = etEmail.getText().toString();
        String address = etAddress.getText().toString();
        // The amount sent is the order total from getTotalPrice(false), not the text in etMoney.
        getService().openTicket(order.getId(), title, shuihao, order.getTotalPrice(false), email, address, new RequestCallback() {
            @Override
            public void onSuccess() {
                // The draft is written only after a successful request, so a failed submit leaves
                // any earlier draft unchanged.
                saveDraft();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(OpenTicketActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.open_ticket_request_succeed);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            // RESULT_OK tells the calling screen the request went through before
                            // this one closes.
                            setResult(RESULT_OK);
                            finish();
                        });
                        builder.create().show();
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(OpenTicketActivity.this);
                builder.setTitle(R.string.hint);
                builder.setMessage(getString(R.string.open_ticket_request_failed, errorMsg));
                builder.setNegativeButton(R.string.cancel, null);
                // Retry reads the fields again and sends a new request with a fresh callback.
                builder.setPositiveButton(R.string.retry, (dialog, which) -> {
                    submitTicket();
                });
                builder.create().show();
            }
        });
    }
}
