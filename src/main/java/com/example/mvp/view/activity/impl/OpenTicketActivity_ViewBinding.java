/*
 * Connects OpenTicketActivity's annotated fields to views inside the given source view and routes
 * clicks on tvLastInfo and btnSubmit to onViewClicked; unbind undoes all of it. Every lookup is
 * required, so the constructor throws if an id is missing from the layout or has the wrong view
 * type. unbind may be called once only; a second call throws because target has already been
 * cleared.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class OpenTicketActivity_ViewBinding implements Unbinder {
    private OpenTicketActivity target;

    /**
     * These two views are kept so that unbind can remove their click listeners after the target's
     * fields have been nulled.
     */
    private View tvLastInfoView;
    private View btnSubmitView;

    @UiThread
    public OpenTicketActivity_ViewBinding(OpenTicketActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tvLastInfo, "field 'tvLastInfo' and method 'onViewClicked'");
        target.tvLastInfo = Utils.castView(view, R.id.tvLastInfo, "field 'tvLastInfo'", TextView.class);
        tvLastInfoView = view;
        // DebouncingOnClickListener filters out repeated clicks that come in quick succession, so
        // a fast double tap does not act twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed on so that the switch on its id in onViewClicked
                // picks between restoring the draft and submitting.
                target.onViewClicked(clickedView);
            }
        });
        target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
        target.etShuiHao = Utils.findRequiredViewAsType(source, R.id.etShuiHao, "field 'etShuiHao'", EditText.class);
        target.etMoney = Utils.findRequiredViewAsType(source, R.id.etMoney, "field 'etMoney'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
        target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClicked'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        btnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OpenTicketActivity target = this.target;
        // target is cleared first, so a repeated unbind fails here before it touches views that
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLastInfo = null;
        target.etTitle = null;
        target.etShuiHao = null;
        target.etMoney = null;
        target.etEmail = null;
        target.etAddress = null;
        target.btnSubmit = null;

        // Removing the listeners drops their references to the target activity.
        tvLastInfoView.setOnClickListener(null);
        tvLastInfoView = null;
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
    }
}
