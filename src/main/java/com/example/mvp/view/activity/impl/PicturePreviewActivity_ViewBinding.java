/*
 * Binds the preview activity's four view fields from the layout by ID and sends clicks on the View
 * Original and save views to its onClick. A missing view or one of the wrong type fails in
 * findRequiredView or castView. The two clicked views are kept so unbind can remove their
 * listeners and clear every field.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.ViewPage.ScaleViewPager;
import com.ljs.sxt.R;

public class PicturePreviewActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind then throws.
     */
    private PicturePreviewActivity target;

    private View viewOriginalView;
    private View saveToLocalView;

    @UiThread
    public PicturePreviewActivity_ViewBinding(final PicturePreviewActivity target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ScaleViewPager.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
        View viewOriginal = Utils.findRequiredView(source, R.id.btnViewOriginal, "field 'btnViewOriginal' and method 'onClick'");
        target.btnViewOriginal = Utils.castView(viewOriginal, R.id.btnViewOriginal, "field 'btnViewOriginal'", Button.class);
        viewOriginalView = viewOriginal;
        // DebouncingOnClickListener drops a click that arrives too soon after the previous one.
        viewOriginal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View saveToLocal = Utils.findRequiredView(source, R.id.ibSaveToLocal, "field 'ibSaveToLocal' and method 'onClick'");
        target.ibSaveToLocal = Utils.castView(saveToLocal, R.id.ibSaveToLocal, "field 'ibSaveToLocal'", ImageView.class);
        saveToLocalView = saveToLocal;
        saveToLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PicturePreviewActivity target = this.target;
        // Binding state is cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.tvLocation = null;
        target.btnViewOriginal = null;
        target.ibSaveToLocal = null;

        // Removes the listeners so the views no longer call back into the activity.
        viewOriginalView.setOnClickListener(null);

        viewOriginalView = null;
        saveToLocalView.setOnClickListener(null);

        saveToLocalView = null;
    }
}
