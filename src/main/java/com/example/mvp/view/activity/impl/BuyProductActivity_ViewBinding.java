/*
 * Connects BuyProductActivity's fields to views in the source hierarchy and routes four clickable
 * views to the activity's onViewClicked; unbind undoes both. The constructor looks up every id
 * with the required-view helpers. These throw, with a message built from the description string,
 * when a view is missing or has the wrong type, so the layout must contain every id. The
 * click-bearing views are kept so unbind can clear their listeners. unbind may run only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Binds BuyProductActivity's views; the pay button, the card field and the plus/minus buttons go to
 * onViewClicked.
 */
public class BuyProductActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and it also serves as the already-unbound flag.
     */
    private BuyProductActivity target;

    /**
     * Kept only so that unbind can clear their listeners.
     */
    private View etDiscountCouponView;
    private View btnPayView;
    private View ivPlusView;
    private View ivSubtractView;

    @UiThread
    public BuyProductActivity_ViewBinding(BuyProductActivity target, View source) {
        this.target = target;

        target.ivPic = Utils.findRequiredViewAsType(source, R.id.ivPic, "field 'ivPic'", ImageView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.llPayTypeRMB = Utils.findRequiredViewAsType(source, R.id.llPayTypeRMB, "field 'llPayTypeRMB'", LinearLayout.class);
        target.llTieredPricing = Utils.findRequiredViewAsType(source, R.id.llTieredPricing, "field 'llTieredPricing'", LinearLayout.class);
        target.etBuyer = Utils.findRequiredViewAsType(source, R.id.etBuyer, "field 'etBuyer'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
        target.etProductCount = Utils.findRequiredViewAsType(source, R.id.etProductCount, "field 'etProductCount'", EditText.class);
        target.tvDetails = Utils.findRequiredViewAsType(source, R.id.tvDetails, "field 'tvDetails'", TextView.class);
        // Reused holder for the views that also get a click listener.
        View view;
        // The description names both the field and the method, so a missing view's error says what
        // needed it.
        view = Utils.findRequiredView(source, R.id.etDiscountCoupon, "field 'etDiscountCoupon' and method 'onViewClicked'");
        // castView checks the type of the view already found instead of searching again.
        target.etDiscountCoupon = Utils.castView(view, R.id.etDiscountCoupon, "field 'etDiscountCoupon'", EditText.class);
        etDiscountCouponView = view;
        // All four listeners share onViewClicked, so it receives the tapped view to tell them
        // apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.tvActualPayment = Utils.findRequiredViewAsType(source, R.id.tvActualPayment, "field 'tvActualPayment'", TextView.class);
        target.tvActualPaymentHint = Utils.findRequiredViewAsType(source, R.id.tvActualPaymentHint, "field 'tvActualPaymentHint'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnPay, "field 'btnPay' and method 'onViewClicked'");
        target.btnPay = Utils.castView(view, R.id.btnPay, "field 'btnPay'", Button.class);
        btnPayView = view;
        // Debouncing drops a quick second tap, so one burst of taps starts one payment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.llExpressInformation = Utils.findRequiredViewAsType(source, R.id.llExpressInformation, "field 'llExpressInformation'", LinearLayout.class);
        target.etDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.etDeliveryAddress, "field 'etDeliveryAddress'", EditText.class);
        target.svContent = Utils.findRequiredViewAsType(source, R.id.svContent, "field 'svContent'", ScrollView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
        target.llDiscountCoupon = Utils.findRequiredViewAsType(source, R.id.llDiscountCoupon, "field 'llDiscountCoupon'", LinearLayout.class);
        // Bound as a TextView; an EditText would also pass, since it extends TextView.
        target.etDiscountPrice = Utils.findRequiredViewAsType(source, R.id.etDiscountPrice, "field 'etDiscountPrice'", TextView.class);
        // Method-only binding: no field is set, and the view is kept just for its listener.
        view = Utils.findRequiredView(source, R.id.ivPlus, "method 'onViewClicked'");
        ivPlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSubtract, "method 'onViewClicked'");
        ivSubtractView = view;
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
        BuyProductActivity target = this.target;
        // A second call fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the check above catches any repeat call.
        this.target = null;

        // Nulling these means the activity holds no views after unbind.
        target.ivPic = null;
        target.tvPrice = null;
        target.recyclerView = null;
        target.llPayTypeRMB = null;
        target.llTieredPricing = null;
        target.etBuyer = null;
        target.etPhone = null;
        target.etProductCount = null;
        target.tvDetails = null;
        target.etDiscountCoupon = null;
        target.tvActualPayment = null;
        target.tvActualPaymentHint = null;
        target.btnPay = null;
        target.llExpressInformation = null;
        target.etDeliveryAddress = null;
        target.svContent = null;
        target.llContent = null;
        target.llDiscountCoupon = null;
        target.etDiscountPrice = null;

        // Removing the listeners stops the views from calling into the old target.
        etDiscountCouponView.setOnClickListener(null);
        etDiscountCouponView = null;
        btnPayView.setOnClickListener(null);
        btnPayView = null;
        ivPlusView.setOnClickListener(null);
        ivPlusView = null;
        ivSubtractView.setOnClickListener(null);
        ivSubtractView = null;
    }
}
