/*
 * Connects ClearBottomSheet to its inflated layout: the constructor looks up the cancel, clear and
 * wheel views by id and stores them in the sheet's fields. It also gives both text views a
 * debounced click listener that calls onViewClicked. unbind reverses this, nulling the fields and
 * removing the listeners; it may run once, and a second call throws.
 */
package com.example.sheet;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

import dateselecter.chs.com.dateselecter.wheelview.WheelView;

public class ClearBottomSheet_ViewBinding implements Unbinder {
    private ClearBottomSheet target;

    /**
     * Kept so unbind can remove the tvCancel click listener; the next field does the same for
     * tvClear.
     */
    private View view2131297725;

    private View view2131297729;

    @UiThread
    public ClearBottomSheet_ViewBinding(final ClearBottomSheet target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id, naming the field and method in the message.
        view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        view2131297725 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvClear, "field 'tvClear' and method 'onViewClicked'");
        target.tvClear = Utils.castView(view, R.id.tvClear, "field 'tvClear'", TextView.class);
        view2131297729 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.wheelview = Utils.findRequiredViewAsType(source, R.id.wheelview, "field 'wheelview'", WheelView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClearBottomSheet target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes a repeated unbind fail instead of touching cleared
        // fields.
        this.target = null;

        target.tvCancel = null;
        target.tvClear = null;
        target.wheelview = null;

        view2131297725.setOnClickListener(null);
        view2131297725 = null;
        view2131297729.setOnClickListener(null);
        view2131297729 = null;
    }
}
