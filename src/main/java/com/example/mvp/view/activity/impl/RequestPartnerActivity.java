/*
 * Collects a partner application (name, ID card number, bank card number and a bank picked from a
 * dialog) and sends it through the chat service. Two text watchers keep the submit button enabled
 * only while the three typed fields are filled and a bank object has been chosen. Editing the card
 * number drops the chosen bank, so it must be picked again. Picking a bank fills the opening-bank
 * field, which re-runs the check through its watcher. On success, or when the bound service
 * already reports partner status, the form layout is hidden and the success layout shown.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.CheckedAdapter;
import com.example.bean.Bank;
import com.example.bean.ServerDetails;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;
import com.mylhyl.circledialog.params.DialogParams;

import network.RequestCallback;
import app.util.BankRegistry;
import app.chat.xmpp.XmppService;
import com.mylhyl.circledialog.CircleDialog;

import java.util.List;

/**
 * 申请成为合作商
 */
public class RequestPartnerActivity extends MvpNothingActivity {
    @BindView(R.id.acivSubmited)
    AppCompatImageView acivSubmited;
    @BindView(R.id.llSubmitSucceed)
    LinearLayout llSubmitSucceed;
    @BindView(R.id.tvName)
    EditText tvName;
    @BindView(R.id.tvCardId)
    EditText tvCardId;
    @BindView(R.id.tvBankId)
    EditText tvBankId;
    @BindView(R.id.tvOpeningBank)
    EditText tvOpeningBank;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.llRequestContent)
    LinearLayout llRequestContent;
    /**
     * 普通编辑框的监听者
     */
    private TextWatcher commonWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-checks the form after every edit of the name, ID number or opening-bank field,
            // including text set by code in onBankPicked and bankWatcher.
            updateSubmitState();
        }
    };
    /**
     * 银行卡号的监听者
     */
    private TextWatcher bankWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the opening-bank text fires commonWatcher while selectedBank is still set,
            // so it is the explicit updateSubmitState below, run after selectedBank is nulled,
            // that disables submit.
            tvOpeningBank.setText(null);
            selectedBank = null;
            updateSubmitState();
        }
    };
    //是否已提交申请
    private boolean submitted;
    /**
     * Set only by onBankPicked and cleared whenever the card number changes; submit is enabled
     * only while it is non-null, which is why submitRequest reads it without a check.
     */
    private Bank selectedBank;

    @Override
    public String getTitleText() {
        return this.getString(R.string.request_partner_title);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean needsImmersionBar() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_partner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tvName.addTextChangedListener(commonWatcher);
        this.tvCardId.addTextChangedListener(commonWatcher);
        // The card number field gets bankWatcher instead of commonWatcher so that changing it also
        // resets the picked bank.
        this.tvBankId.addTextChangedListener(bankWatcher);
        this.tvOpeningBank.addTextChangedListener(commonWatcher);
    }

    @OnClick({R.id.btnSubmit, R.id.tvOpeningBank})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                submitRequest();
                break;
            case R.id.tvOpeningBank:
                showBankPicker();
                break;
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Looks up the session for the current user's server; when its server details mark the
        // user as a partner, the form is skipped and the success layout shown at once. A null
        // session or null details leave the form visible.
        XmppService service = getChatService().getChatSession(getChatService().getCurrentUser().getServerInfo().getServerId());
        if (service != null) {
            ServerDetails details = service.getServerDetails();
            if (details != null && details.isPartner()) {
                showSubmitSucceed();
            }
        }
    }

    /**
     * 更新提交状态，只有必须的都填写了才能点击
     */
    private void updateSubmitState() {
        String name = this.tvName.getText().toString();
        String cardId = this.tvCardId.getText().toString();
        String bankId = this.tvBankId.getText().toString();
        // The opening-bank text is not checked itself; selectedBank stands for it. Example: name,
        // ID number and card number all filled but no bank picked leaves submit disabled.
        if (this.selectedBank != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(bankId)) {
            this.btnSubmit.setEnabled(true);
        } else {
            this.btnSubmit.setEnabled(false);
        }
    }

    /**
     * Passed to configDialog in showBankPicker to set the pressed colour of the picker's list
     * items.
     */
    private void styleBankDialog(DialogParams params) {
        //更改列表item的点击色
        params.backgroundColorPress = this.getColor(R.color.layout_item_pressed);
    }

    private void onBankPicked(CheckedAdapter adapter, View v) {
        // SparseArray keeps its keys in ascending order, so keyAt(0) is the lowest selected
        // position: with positions 2 and 5 both selected, the bank at 2 is used. With no selection
        // the previous selectedBank is kept.
        SparseArray<Object> selections = adapter.getSelections();
        if (selections != null && selections.size() > 0) {
            this.selectedBank = (Bank) selections.get(selections.keyAt(0));
        }
        if (this.selectedBank != null) {//更新开户行的名称
            // Setting this text fires commonWatcher, which can now enable submit because
            // selectedBank was assigned first; swapping the two steps would leave submit disabled.
            this.tvOpeningBank.setText(this.selectedBank.getName());
        }
        showToast("选择了：" + selectedBank);
    }

    /**
     * 提交申请
     */
    private void submitRequest() {
        String name = this.tvName.getText().toString();
        String cardId = this.tvCardId.getText().toString();
        String bankId = this.tvBankId.getText().toString();
        // selectedBank is non-null here because the submit button is only enabled while it is set.
        String bankName = this.selectedBank.getName();
        String bankCode = this.selectedBank.getCode();
        //将申请发送给第一个用户所在的服务器
        User serverUser = getChatService().getLoggedInUsers().get(0);
        XmppService service = getChatService().getChatSession(serverUser.getServerInfo().getServerId());
        User user = service.getCurrentUser();
        String deviceId = service.getDeviceId();
        String userName = user.getUserName();
        String phone = user.getPhone();
        //名字，卡号，银行账号，银行名称，银行代码，设备id，用户名，手机号
        getChatService().submitApplication(name, cardId, bankId, bankName, bankCode, deviceId, userName, phone, new RequestCallback() {

            @Override
            public void onSuccess() {
                //更改提交状态
                submitted = true;
                // runOnUiThread puts the view change on the main thread whatever thread the
                // callback arrives on; the error branch does the same for its dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitSucceed();
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text from the callback is appended to the failure message as
                        // it is.
                        showMessageDialogNoCallback(getString(R.string.hint), "申请失败，原因：" + error);
                    }
                });
            }
        });
    }

    private void showBankPicker() {
        List<Bank> banks = BankRegistry.getBanks();
        Object[] banksArray = banks.toArray();
        // The same array backs the adapter and the toggle lambda, so an adapter position is also
        // an index into banksArray.
        CheckedAdapter adapter = new CheckedAdapter(banksArray, true);
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.setWidth(0.5f);
        builder.configDialog(RequestPartnerActivity.this::styleBankDialog);
        builder.setTitle("选择银行卡所属");
        builder.setSubTitle("请务必正确选择，如选择错误导致转账失败，\n后果自负");
        builder.configSubTitle(params -> {
            params.textSize = 12;
        });
        // Each tap only toggles that bank in the adapter's selections; nothing is read until the
        // positive button calls onBankPicked.
        builder.setItems(adapter, (parent, itemView, position, id) -> {
            adapter.toggleSelection(position, banksArray[position]);
            return false;
        });
        builder.setPositive("确定", v -> onBankPicked(adapter, v));
        builder.show(getSupportFragmentManager());
    }

    /**
     * 显示申请提交成功之后的提示
     */
    private void showSubmitSucceed() {
        // Swaps the form for the success layout; nothing in this activity switches back.
        this.llRequestContent.setVisibility(View.GONE);
        this.llSubmitSucceed.setVisibility(View.VISIBLE);
    }
}
