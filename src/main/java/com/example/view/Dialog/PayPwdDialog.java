/*
 * Six-digit payment password dialog with its own numeric keypad. onCreateDialog builds a
 * full-screen window from the pay layout, binds views and runs initViews, which reads the amount
 * from the "ActualPaymentKey" argument and sets up a three-column keypad grid. Each key press goes
 * through onKeyPressed, which edits the password string, refreshes the six indicator images and
 * dismisses once six digits are entered. onDismiss then reports to the PasswordListener:
 * onComplete with the digits when there are six, otherwise onIncomplete, which is what closing
 * early produces.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.view.RecyclerView.GridDividerItemDecoration;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;
import com.galrivex.vavbase.utils.DisplayUtil;

public class PayPwdDialog extends DialogFragment {

    @BindView(R.id.acivClose)
    AppCompatImageView acivClose;
    @BindView(R.id.au_iv_pwd1)
    ImageView auIvPwd1;
    @BindView(R.id.au_iv_pwd2)
    ImageView auIvPwd2;
    @BindView(R.id.au_iv_pwd3)
    ImageView auIvPwd3;
    @BindView(R.id.au_iv_pwd4)
    ImageView auIvPwd4;
    @BindView(R.id.au_iv_pwd5)
    ImageView auIvPwd5;
    @BindView(R.id.au_iv_pwd6)
    ImageView auIvPwd6;
    @BindView(R.id.pageRoot)
    RelativeLayout pageRoot;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvPayType)
    TextView tvPayType;
    @BindView(R.id.au_refer_pwd)
    View auReferPwd;
    @BindView(R.id.rlPayWay)
    RelativeLayout rlPayWay;
    @BindView(R.id.rlDisplayPwd)
    RelativeLayout rlDisplayPwd;
    @BindView(R.id.rvPayPwdKey)
    RecyclerView rvPayPwdKey;
    @BindView(R.id.rlHideKey)
    RelativeLayout rlHideKey;
    @BindView(R.id.rlPwdInput)
    LinearLayout rlPwdInput;
    @BindView(R.id.tvInputHint)
    TextView tvInputHint;


    private KeyAdapter keyAdapter;
    /**
     * The six indicator images in input order; updatePwdDots indexes 0 to 5, so this must hold six
     * views and be set before the first key press.
     */
    private ImageView[] pwdImageViews;
    /**
     * Digits entered so far, starting empty; its length drives both the indicators and the
     * automatic dismiss at six.
     */
    private String password = "";
    private PasswordListener listener;
    /**
     * Amount text from the arguments; it stays null when there are no arguments or the key is
     * absent.
     */
    String actualPayment;

    private PayPwdDialog() {
    }

    private void onKeyPressed(int position) {
        // The key's view type decides the action: a digit appends its label, delete drops the last
        // character, and the blank slot falls to default and changes nothing.
        int itemViewType = keyAdapter.getItemViewType(position);
        switch (itemViewType) {
            case KeyAdapter.TYPE_NUMBER:
                password = password + keyAdapter.getKeyText(position);
                break;
            case KeyAdapter.TYPE_DELETE:
                // Delete on an empty password does nothing, so the substring end index never goes
                // below zero.
                if (!TextUtils.isEmpty(password)) {
                    password = password.substring(0, password.length() - 1);
                }
                break;
            default:
                break;

        }

        // Example: with "12345" entered, a tap at position 10 appends "0", giving "123450"; all
        // six indicators become disabled and the length check below dismisses.
        updatePwdDots();

        // 输满6位后自动关闭，结果在onDismiss中回调
        if (password.length() == 6) {
            dismiss();
        }
    }

    /**
     * ViewHolder that forwards a click at its layout position to onKeyPressed.
     */
    class KeyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public KeyHolder(@NonNull View itemView) {
            super(itemView);
            if (keyAdapter.isKeyClickable(getLayoutPosition())) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            onKeyPressed(getLayoutPosition());
        }
    }

    /**
     * Adapter for the 12-key pad; with three columns the keys fill four rows, and the bottom row
     * is blank, 0 and delete.
     */
    class KeyAdapter extends RecyclerView.Adapter<KeyHolder> {
        static final int TYPE_NUMBER = 0;
        static final int TYPE_NONE = 1;
        static final int TYPE_DELETE = 2;

        /**
         * The index equals the adapter position; the "none" and "del" labels are never shown,
         * because positions 9 and 11 get views that are not text keys.
         */
        final String[] keys = new String[]{
                "1", "2", "3",
                "4", "5", "6",
                "7", "8", "9",
                "none", "0", "del"
        };

        @Override
        public int getItemCount() {
            return keys.length;
        }

        /**
         * False only for the blank slot at position 9.
         */
        boolean isKeyClickable(int position) {
            return getItemViewType(position) != TYPE_NONE;
        }

        String getKeyText(int position) {
            return keys[position];
        }

        @Override
        public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Only digit keys are TextViews with labels; the blank and delete views need nothing
            // bound.
            if (viewType != TYPE_NONE && viewType != TYPE_DELETE) {
                TextView textView = (TextView) holder.itemView;
                textView.setText(keys[position]);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions are fixed by the keys array: 9 is the blank cell, 11 is delete and every
            // other position is a digit.
            if (position == 9) {
                return TYPE_NONE;
            } else if (position == 11) {
                return TYPE_DELETE;
            } else {
                return TYPE_NUMBER;
            }
        }

        @NonNull
        @Override
        public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // The blank cell is an empty TextView without the pressed-state background, so it
            // shows nothing to press.
            if (viewType == TYPE_NONE) {
                itemView = new TextView(parent.getContext());
            } else if (viewType == TYPE_DELETE) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.sym_keyboard_delete_holo);
                imageView.setBackgroundResource(R.drawable.selector_layout_item);
                itemView = imageView;
            } else {
                TextView textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_content));
                textView.setTextSize(25);
                int space = parent.getResources().getDimensionPixelSize(R.dimen.padding_5dp);
                textView.setPadding(space, space, space, space);
                textView.setBackgroundResource(R.drawable.selector_layout_item);
                itemView = textView;
            }
            // Every cell fills its grid column width and wraps its height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new KeyHolder(itemView);
        }
    }


    /**
     * Runs from onDismiss, so it is reached however the dialog was closed; anything short of six
     * digits goes to onIncomplete.
     */
    private void notifyResult() {
        if (this.listener != null) {
            if (this.password != null && this.password.length() == 6) {
                this.listener.onComplete(this.password);
            } else {
                this.listener.onIncomplete();
            }
        }
    }


    private void initViews() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            actualPayment = arguments.getString("ActualPaymentKey");
        }
        tvPrice.setText(actualPayment);
        // This order maps password position i to indicator i.
        pwdImageViews = new ImageView[]{
                auIvPwd1,
                auIvPwd2,
                auIvPwd3,
                auIvPwd4,
                auIvPwd5,
                auIvPwd6,
        };

        keyAdapter = new KeyAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rvPayPwdKey.setLayoutManager(layoutManager);
        Context context = getContext();
        int divideSize = context.getResources().getDimensionPixelOffset(R.dimen.divide_line);
        rvPayPwdKey.addItemDecoration(new GridDividerItemDecoration(getContext()));
        rvPayPwdKey.setAdapter(keyAdapter);
    }

    private void updatePwdDots() {
        int passwordLength = password.length();
        for (int i = 0; i < 6; i++) {
            // An indicator stays enabled while its position is still empty; with two digits
            // entered, indexes 0 and 1 are disabled and 2 to 5 are enabled.
            pwdImageViews[i].setEnabled(i >= passwordLength);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Sets the window animation style, then the status and navigation bar colours and keyboard
        // handling through ImmersionBar.
        attributes.windowAnimations = R.style.PayDialogStyle;
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.menu_bar_bg)
                .navigationBarColor(R.color.menu_bar_bg)
                .autoDarkModeEnable(true)
                 .keyboardEnable(true)
                .navigationBarEnable(false)
                .init();
        // When the navigation bar is visible, bottom padding equal to its height keeps the page
        // content above it.
        if (DisplayUtil.isNavBarShown(getActivity())) {
            pageRoot.setPadding(0, 0, 0, DisplayUtil.getNavigationHeight(getActivity()));
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog gets its content here, so views are bound against the dialog itself and
        // initViews runs before the dialog is returned.
        Dialog dialog = new Dialog(getActivity(), R.style.PayDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay_pwd);
        // Outside touches do not cancel; the transparent background and match-parent size let the
        // layout cover the whole screen.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        ButterKnife.bind(this, dialog);
        initViews();
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal ends here, including the automatic one after six digits and the close
        // button, so the listener is told each time.
        notifyResult();
    }

    public interface PasswordListener {

        void onIncomplete();

        void onComplete(String password);
    }

    /**
     * Close dismisses, which reports onIncomplete unless six digits were already entered; the
     * display and pay-way rows show the input panel and the hide row hides it.
     */
    @OnClick({R.id.acivClose, R.id.rlHideKey, R.id.rlPayWay, R.id.rlDisplayPwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.acivClose:
                dismiss();
                break;
            case R.id.rlDisplayPwd:
            case R.id.rlPayWay:
                rlPwdInput.setVisibility(View.VISIBLE);
                break;
            case R.id.rlHideKey:
                rlPwdInput.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields again, this time against the fragment's view.
        ButterKnife.bind(this, view);
    }
}
