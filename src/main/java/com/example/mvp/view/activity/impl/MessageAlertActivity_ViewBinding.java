/*
 * Finds the notification settings screen's views inside the given root view and stores four of
 * them in the activity's fields. It also attaches a click listener to each of the five views named
 * in CLICKED, and every listener forwards the clicked view to the activity's onViewClicked. The
 * clickable views are kept in clickedViews so that unbind can detach exactly those listeners.
 * unbind works once: it clears the fields and listeners, and a second call throws
 * IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Binds the notification settings' rows and the VoIP hint flag, and sends the five rows' clicks to
 * onViewClicked with the clicked row.
 */
public class MessageAlertActivity_ViewBinding implements Unbinder {
    /**
     * Each id's position here is also its index in clickedViews. Two of these rows are looked up
     * again as fields above. Adding an id here is enough to route that view's clicks to
     * onViewClicked.
     */
    private static final int[] CLICKED = {R.id.tvUnableToReceiveMessages, R.id.rlNewMessageNotify,
            R.id.rlSystemNewMessageNotify, R.id.rlVoipMessageNotify, R.id.rlMessageRemind};

    private MessageAlertActivity target;

    /**
     * Sized from CLICKED, so slot i always holds the view for CLICKED[i].
     */
    private View[] clickedViews = new View[CLICKED.length];

    @UiThread
    public MessageAlertActivity_ViewBinding(final MessageAlertActivity target, View source) {
        this.target = target;

        target.rlNewMessageNotify = Utils.findRequiredViewAsType(source, R.id.rlNewMessageNotify, "field 'rlNewMessageNotify'", RelativeLayout.class);
        target.tvVoipMessageFlag = Utils.findRequiredViewAsType(source, R.id.tvVoipMessageFlag, "field 'tvVoipMessageFlag'", TextView.class);
        target.rlVoipMessageNotify = Utils.findRequiredViewAsType(source, R.id.rlVoipMessageNotify, "field 'rlVoipMessageNotify'", RelativeLayout.class);
        target.rlSystemNewMessageNotify = Utils.findRequiredViewAsType(source, R.id.rlSystemNewMessageNotify, "field 'rlSystemNewMessageNotify'", RelativeLayout.class);
        for (int i = 0; i < CLICKED.length; i++) {
            // findRequiredView fails with this description when the id is not present under
            // source, so every listed row must exist in the layout.
            clickedViews[i] = Utils.findRequiredView(source, CLICKED[i], "method 'onViewClicked'");
            // ButterKnife's debouncing listener drops a click that arrives while an earlier click
            // on any debounced view is still being handled, so a fast double tap does not open a
            // screen twice.
            clickedViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageAlertActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so a repeated unbind reaches the throw above
        // instead of touching fields a second time.
        this.target = null;

        target.rlNewMessageNotify = null;
        target.tvVoipMessageFlag = null;
        target.rlVoipMessageNotify = null;
        target.rlSystemNewMessageNotify = null;
        for (int i = 0; i < clickedViews.length; i++) {
            // Removing the listener drops the view's reference to the anonymous listener, which
            // itself holds the activity.
            clickedViews[i].setOnClickListener(null);
            clickedViews[i] = null;
        }
    }
}
