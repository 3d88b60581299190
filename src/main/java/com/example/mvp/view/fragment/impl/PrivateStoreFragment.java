/*
 * Runs a store screen behind a phone-number login: a phone and verification-code form until the
 * service reports a mall login, and a list of purchasable commodities afterwards. Three flags
 * drive the screen. codeRequested is set while a code request is pending, countingDown while the
 * service's countdown ticks, and loggedIn chooses the form or the list in refreshLoginView.
 * updateLoginState recomputes both buttons from these flags and the typed text after every edit,
 * countdown end and code reply. Service callbacks post back to the UI thread before touching
 * views. onInitData registers the countdown listener, and onDestroyData removes it.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.ServerStoreAdapter;
import com.example.app.SyimApp;
import com.example.bean.Commodity;
import com.example.bean.ServerStore;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingFragment;
import com.example.mvp.view.activity.impl.BuyProductActivity;
import com.example.mvp.view.activity.impl.StoreMineActivity;
import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

import app.chat.xmpp.XmppService;
import app.util.LinkUtils;
import network.IndexCallback;
import network.RequestCallback;
import network.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class PrivateStoreFragment extends MvpNothingFragment {
    @BindView(R.id.acivEmpty)
    ImageView acivEmpty;
    @BindView(R.id.commodityRecyclerView)
    RecyclerView commodityRecyclerView;
    @BindView(R.id.cetPhoneNumber)
    ClearEditText cetPhoneNumber;
    @BindView(R.id.btnObtainAuthCode)
    TextView btnObtainAuthCode;
    @BindView(R.id.etAuthCode)
    EditText etAuthCode;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.llLogin)
    LinearLayout llLogin;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;

    /**
     * Created in onInitData with the service; loadStores fills it with a single store.
     */
    private ServerStoreAdapter storeAdapter;

    /**
     * Set when a code is requested and cleared by either reply, keeping the code button disabled
     * in between.
     */
    private boolean codeRequested;
    /** True while the countdown reports a non-zero value. updateLoginState keeps the code button disabled. */
    private boolean countingDown;
    /**
     * Read from the service in onInitData and set by a successful login; refreshLoginView uses it
     * to show the form or the store list.
     */
    private boolean loggedIn;

    /**
     * Row clicks ignore the store and open the purchase screen for the clicked commodity.
     */
    private ServerStoreAdapter.OnCommodityClickListener storeItemListener = new ServerStoreAdapter.OnCommodityClickListener() {
        @Override
        public void onItemClick(ServerStore store, Commodity commodity) {
            openBuyProduct(commodity);
        }
    };

    /**
     * Receives the remaining countdown value from the service and moves to the UI thread before
     * updating the button.
     */
    private IndexCallback countdownListener = new IndexCallback() {
        @Override
        public void onIndex(int index) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For index 30 the button stays disabled and shows the timed label with 30. At
                    // 0 it shows the plain label, and updateLoginState makes the final call, since
                    // a pending request or an invalid phone still keeps it disabled.
                    countingDown = index != 0;
                    setAuthButtonEnabled(index == 0);
                    if (index == 0) {
                        btnObtainAuthCode.setText(getString(R.string.obtain_auth_code));
                        updateLoginState();
                    } else {
                        btnObtainAuthCode.setText(getString(R.string.obtain_auth_code_at_time, index));
                    }
                }
            });
        }
    };

    /**
     * Forwards the code-request outcome to onAuthCodeFailed or onAuthCodeSent, which post to the
     * UI thread themselves.
     */
    private RequestCallback authCodeCallback = new RequestCallback() {
        @Override
        public void onError(String msg) {
            onAuthCodeFailed(msg);
        }

        @Override
        public void onSuccess() {
            onAuthCodeSent();
        }
    };

    /**
     * A transport error and a reply code other than 200 both count as a failed login; on 200 the
     * Boolean result is passed on as the first-login flag.
     */
    private ResultCallback<Boolean> loginCallback = new ResultCallback<Boolean>() {
        @Override
        public void onError(String error) {
            onLoginFailed(error);
        }

        @Override
        public void onResult(String tag, int code, String msg, Boolean result) {
            if (code != 200) {
                onLoginFailed(msg);
            } else {
                onLoginSuccess(result);
            }
        }
    };

    @Override
    public String getTitleText() {
        return getString(R.string.store);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.mine);
    }

    /** The title bar holds "mine" (onConfirm: StoreMineActivity). */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean isRightViewVisible() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_store;
    }

    public int getRefreshType() {
        return 0;
    }

    public int getViewType() {
        return 0;
    }

    @Override
    public void onConfirm() {
        startActivity(new Intent(getContext(), StoreMineActivity.class));
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        getArguments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again re-renders from loggedIn, so a logged-in user gets the store
        // list reloaded on each show.
        if (hidden) {
            getActivity2().hideKeyboard();
        } else {
            refreshLoginView();
        }
    }

    protected boolean isLazy() {
        return true;
    }

    public boolean isRefreshable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.btnObtainAuthCode, R.id.btnLogin})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btnObtainAuthCode:
                // A valid phone is required. codeRequested is set and the button disabled before
                // the request, so another tap cannot send a second one until a reply clears the
                // flag.
                if (LinkUtils.isPhoneNumber(cetPhoneNumber.getText().toString())) {
                    codeRequested = true;
                    setAuthButtonEnabled(false);
                    getActivity2().hideKeyboard();
                    getService().requestAuthCode(cetPhoneNumber.getText().toString(), authCodeCallback);
                } else {
                    getActivity2().showToast("手机号格式不正确");
                }
                break;
            case R.id.btnLogin:
                if (!LinkUtils.isPhoneNumber(cetPhoneNumber.getText().toString())) {
                    getActivity2().showToast("手机号格式不正确");
                    return;
                }

                // Login rechecks both fields here; the code must be exactly 6 characters long.
                if (etAuthCode.getText().toString().length() != 6) {
                    getActivity2().showToast("请输入完整验证码");
                    return;
                }

                getService().loginMall(cetPhoneNumber.getText().toString(),
                        etAuthCode.getText().toString(), loginCallback);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Watchers are attached once per created view, and any edit to either field reruns
        // updateLoginState.
        bindPhoneWatchers();
    }

    private void bindPhoneWatchers() {
        cetPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginState();
            }
        });

        etAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginState();
            }
        });
    }

    /**
     * Called from both text watchers, the countdown end, both code-request replies and onInitData,
     * so it reads every flag fresh instead of relying on the caller.
     */
    private void updateLoginState() {
        String phoneNumber = cetPhoneNumber.getText().toString();
        // The code button is enabled only with no request pending, no countdown running, an account
        // that allows phone login, and a valid phone.
        setAuthButtonEnabled(!codeRequested && !countingDown && getService() != null && getService().isReady()
                && LinkUtils.isPhoneNumber(phoneNumber));

        // An 11-character number that fails validation is reported and fully selected, so the next
        // keystroke replaces it; shorter input counts as still being typed and is not flagged.
        if (phoneNumber.length() == 11 && !LinkUtils.isPhoneNumber(phoneNumber)) {
            getActivity2().showToast("手机号格式不正确");
            cetPhoneNumber.setSelection(0, phoneNumber.length());
        }

        // Login is enabled only with a valid phone and a 6-character code; for example, a valid
        // phone with "12345" keeps it disabled. Reaching six characters also hides the keyboard.
        if (LinkUtils.isPhoneNumber(phoneNumber)
                && etAuthCode.getText().toString().length() == 6) {
            getActivity2().hideKeyboard();
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // The adapter and countdown listener are set up before the login state is read, because
        // refreshLoginView may start loadStores, which fills storeAdapter.
        storeAdapter = new ServerStoreAdapter(1, getService());
        storeAdapter.setOnItemClickListener(storeItemListener);
        commodityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        commodityRecyclerView.setAdapter(storeAdapter);

        // Paired with removeCountdownCallback in onDestroyData, so the service stops calling into
        // this fragment once its data is torn down.
        getService().addCountdownCallback(countdownListener);

        updateLoginState();

        // The start state comes from the service, so an earlier mall login skips the form.
        loggedIn = getService().isMallLoggedIn();
        refreshLoginView();
    }

    @Override
    protected void onDestroyData() {
        super.onDestroyData();

        getService().removeCountdownCallback(countdownListener);
    }

    /**
     * Null until getLoadingView first needs it.
     */
    private ProgressBar loadingView;

    /** The spinner over the store list, shown while the stores load. */
    private View getLoadingView() {
        // Created and added to rlContent once, centred, then reused; later calls only toggle its
        // visibility.
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlContent.addView(loadingView, params);
        }
        return loadingView;
    }

    private void refreshLoginView() {
        if (loggedIn) {
            llLogin.setVisibility(View.GONE);

            rlContent.setVisibility(View.VISIBLE);
            getLoadingView().setVisibility(View.VISIBLE);

            loadStores();
        } else {
            llLogin.setVisibility(View.VISIBLE);

            rlContent.setVisibility(View.GONE);
            getLoadingView().setVisibility(View.GONE);

            // When the service already has a phone number, it is filled in and locked against
            // editing.
            String phoneNumber = getService().getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                cetPhoneNumber.setText(phoneNumber);
                cetPhoneNumber.setEnabled(false);
            }
        }
    }

    private void loadStores() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread: uses the first local user, or failing that the first
                // friend, to find the server session for the store.
                List<User> users = getService().getLocalUsers();

                User user;
                if (users == null || users.isEmpty()) {
                    user = getService().getFriends().isEmpty() ? null : (User) getService().getFriends().get(0);
                } else {
                    user = users.get(0);
                }

                // A null user ends the load and hides the spinner.
                if (user == null) {
                    getActivity2().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoadingView().setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                // The session and the store name are taken before the fetch, so the callback below
                // only uses these captured values.
                XmppService s = getService().getChatSession(user.getServerInfo().getServerId());

                String storeName = getString(R.string.store);

                // The reply's code and message are not checked: any onResult builds one store from
                // the filtered list, while onError hides the spinner and shows the error text.
                getService().fetchCommodities(new ResultCallback<List<Commodity>>() {
                    @Override
                    public void onError(String error) {
                        getActivity2().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLoadingView().setVisibility(View.GONE);
                                getActivity2().showToast(error);
                            }
                        });
                    }

                    @Override
                    public void onResult(String tag, int code, String msg, List<Commodity> commodities) {
                        getActivity2().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServerStore store = new ServerStore();
                                store.setName(storeName);
                                store.setSmack(s);
                                store.setCommodities(filterCommodities(commodities));

                                List<ServerStore> stores = new ArrayList<>();
                                stores.add(store);
                                getLoadingView().setVisibility(View.GONE);
                                storeAdapter.setStores(stores);
                                storeAdapter.notifyDataSetChanged();
                                // The empty image follows the adapter's item count after the new
                                // store list is applied.
                                acivEmpty.setVisibility(storeAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Both code-request replies clear codeRequested and rerun updateLoginState, which re-enables
     * the button only if no countdown is running and the phone is valid.
     */
    public void onAuthCodeSent() {
        getActivity2().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeRequested = false;
                getActivity2().showToast("获取验证码成功");
                updateLoginState();
            }
        });
    }

    public void onAuthCodeFailed(String error) {
        getActivity2().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeRequested = false;
                getActivity2().showToast("获取验证码失败：" + error);
                updateLoginState();
            }
        });
    }

    /**
     * Setting loggedIn before refreshLoginView switches the screen to the store list and starts
     * loadStores; firstLogin only adds a toast.
     */
    public void onLoginSuccess(final boolean firstLogin) {
        getActivity2().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firstLogin) {
                    getActivity2().showToast("已为你注册为新用户");
                }
                loggedIn = true;
                refreshLoginView();
            }
        });
    }

    public void onLoginFailed(final String error) {
        getActivity2().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only this exact error text clears the code field, and its watcher then also
                // disables the login button.
                if ("验证码错误".equals(error)) {
                    etAuthCode.setText("");
                }

                getActivity2().showToast("登录失败：" + error);
            }
        });
    }

    /**
     * The text colour follows the enabled state: theme blue when enabled, hint colour when
     * disabled.
     */
    private void setAuthButtonEnabled(boolean enabled) {
        btnObtainAuthCode.setEnabled(enabled);
        if (enabled) {
            btnObtainAuthCode.setTextColor(getContext().getColor(R.color.blue_theme));
        } else {
            btnObtainAuthCode.setTextColor(getContext().getColor(R.color.input_text_hint));
        }
    }

    // Keeps only commodities with pay type 0 or 1.
    private List<Commodity> filterCommodities(List<Commodity> originCommodities) {
        List<Commodity> commodities = new ArrayList<>();
        // A null list gives an empty result; for example, pay types 0, 2 and 1 keep the first and
        // third entries.
        if (originCommodities != null) {
            for (Commodity commodity : originCommodities) {
                if (commodity.getPayType() != 0 && commodity.getPayType() != 1) {
                    continue;
                }

                commodities.add(commodity);
            }
        }

        return commodities;
    }

    public void openBuyProduct(Commodity data) {
        Intent intent = new Intent(getContext(), BuyProductActivity.class);
        intent.putExtra("commodity", data);
        // Sends payTypeKey 1 along with the commodity for BuyProductActivity to read.
        intent.putExtra("payTypeKey", 1);
        startActivity(intent);
    }
}
