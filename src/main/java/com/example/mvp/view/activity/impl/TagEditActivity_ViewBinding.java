/*
 * Binds TagEditActivity's four annotated view fields from the given view and wires the delete
 * button to onViewClicked through a debouncing listener. unbind clears those fields and the
 * listener; a second call throws IllegalStateException because target is nulled on the first.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

public class TagEditActivity_ViewBinding implements Unbinder {
    private TagEditActivity target;

    /**
     * Kept here so unbind can still detach the click listener after the activity's field has been
     * cleared.
     */
    private View deleteTagView;

    @UiThread
    public TagEditActivity_ViewBinding(TagEditActivity target, View source) {
        this.target = target;

        target.cetTagName = Utils.findRequiredViewAsType(source, R.id.cetTagName, "field 'cetTagName'", ClearEditText.class);
        target.rvTagRemember = Utils.findRequiredViewAsType(source, R.id.rvTagRemember, "field 'rvTagRemember'", RecyclerView.class);
        // One lookup serves both the btnDeleteTag field and the click handler.
        View view = Utils.findRequiredView(source, R.id.btnDeleteTag, "field 'btnDeleteTag' and method 'onViewClicked'");
        target.btnDeleteTag = Utils.castView(view, R.id.btnDeleteTag, "field 'btnDeleteTag'", Button.class);
        deleteTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cetTagName = null;
        target.rvTagRemember = null;
        target.btnDeleteTag = null;
        target.tvMember = null;

        // Removing the listener drops the last reference from the button back to the activity.
        deleteTagView.setOnClickListener(null);
        deleteTagView = null;
    }
}
