/*
 * Binds MyStoreActivity's image and two text views, and sends clicks on the share and buy buttons
 * to onViewClicked. It keeps the two buttons so unbind can detach their listeners as well as
 * clearing the fields.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class MyStoreActivity_ViewBinding implements Unbinder {
    private MyStoreActivity target;

    /**
     * Button references held only so unbind can remove their click listeners.
     */
    private View shareButton;
    private View buyButton;

    @UiThread
    public MyStoreActivity_ViewBinding(final MyStoreActivity target, View source) {
        this.target = target;

        target.ivPic = Utils.findRequiredViewAsType(source, R.id.ivPic, "field 'ivPic'", ImageView.class);
        target.tvDetails = Utils.findRequiredViewAsType(source, R.id.tvDetails, "field 'tvDetails'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'onViewClicked'");
        shareButton = view;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a
        // double tap does not start two shares or open two buy screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBuy, "method 'onViewClicked'");
        buyButton = view;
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
        MyStoreActivity target = this.target;
        // A second call throws; removing the listeners and dropping the button references leaves
        // the views with no path back to the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPic = null;
        target.tvDetails = null;
        target.tvPrice = null;

        shareButton.setOnClickListener(null);
        shareButton = null;
        buyButton.setOnClickListener(null);
        buyButton = null;
    }
}
