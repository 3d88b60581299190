/*
 * Bottom sheet that shows a list of accounts on a wheel, each by its server name, and reports the
 * one picked. setUsers must supply the list before the sheet is shown. Clear passes the user at
 * the wheel's current index to the ClearConfirmListener, if there is one, and then dismisses;
 * Cancel only dismisses. It runs full screen, so the window behind is not dimmed.
 */
package com.example.sheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.base.SyimBaseActivity;
import com.example.bean.User;
import com.ljs.sxt.R;

import dateselecter.chs.com.dateselecter.wheelview.WheelView;
import dateselecter.chs.com.dateselecter.wheelview.g.c;
import dateselecter.chs.com.dateselecter.wheelview.g.d_2;

import java.util.List;

public class ClearBottomSheet extends BaseBottomSheet {

    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvClear)
    TextView tvClear;
    @BindView(R.id.wheelview)
    WheelView wheelview;

    /**
     * Called once per click on Clear; null after onDestroy.
     */
    private ClearConfirmListener onClearListener;

    private List<User> users;
    private c<User> wheelAdapter;

    /**
     * Copies in list order, so a wheel index is also an index into users, which onViewClicked
     * relies on.
     */
    private User[] toUserArray(List<User> users) {
        User[] data = new User[users.size()];
        for (int i = 0; i < users.size(); i++) {
            data[i] = users.get(i);
        }
        return data;
    }

    /**
     * Each user is shown on the wheel by the name of its server.
     */
    private d_2<User> nameFormatter = new d_2<User>() {
        @Override
        public String a(User data) {
            return data.getServerInfo().getServerName();
        }
    };

    public ClearBottomSheet(SyimBaseActivity activity) {
        super(activity);
    }

    public ClearBottomSheet() {
    }

    /**
     * Optional; without a listener, Clear just closes the sheet.
     */
    public ClearBottomSheet setOnClearListener(ClearConfirmListener onClearListener) {
        this.onClearListener = onClearListener;
        return this;
    }

    /**
     * Must be called before the sheet is shown; without a list, onViewCreated closes the sheet.
     */
    public ClearBottomSheet setUsers(List<User> users) {
        this.users = users;
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the sheet keeps no reference to the caller once destroyed.
        onClearListener = null;
    }

    @OnClick({R.id.tvCancel, R.id.tvClear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvClear:
                if (onClearListener != null) {
                    // Index 0, the first user, unless the wheel was turned.
                    int currentItem = wheelview.getCurrentItem();
                    User user = users.get(currentItem);
                    onClearListener.onClearConfirmed(this, user);
                }
                // Closes after the callback, with or without a listener.
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes cancelling (the back key or a tap outside) to this fragment's onCancel.
        getDialog().setOnCancelListener(this);
        // recreated by the system without its list (and listener): the sheet closes
        if (users == null) {
            dismiss();
            return;
        }

        User[] userArray = toUserArray(users);
        // 设置转轮适配器
        wheelAdapter = new c<>(activity, userArray);
        wheelAdapter.n(nameFormatter);
        wheelAdapter.l(ContextCompat.getColor(activity, R.color.text_content));
        wheelAdapter.m(ContextCompat.getColor(activity, R.color.text_hint));
        wheelAdapter.o(15);
        wheelview.setLineWidth(5F);
        wheelview.setCurrentItemLineEnable(false);
        wheelview.setViewAdapter(wheelAdapter);
        // Starts on the first account, matching users.get(0).
        wheelview.setCurrentItem(0);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sheet_clear;
    }

    public interface ClearConfirmListener {
        /**
         * 清除确认回调，用于通知调用方用户已确认清除操作
         *
         * @param bottomSheet 底部操作面板实例
         * @param data        选中的用户数据
         */
        void onClearConfirmed(ClearBottomSheet bottomSheet, User data);
    }
}
