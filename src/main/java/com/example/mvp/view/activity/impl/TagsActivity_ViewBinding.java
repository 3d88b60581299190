/*
 * Binds TagsActivity's rvAllTags from the given view and clears it in unbind; a second unbind
 * throws IllegalStateException because target is nulled on the first call.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class TagsActivity_ViewBinding implements Unbinder {
    private TagsActivity target;

    @UiThread
    public TagsActivity_ViewBinding(TagsActivity target, View source) {
        this.target = target;

        target.rvAllTags = Utils.findRequiredViewAsType(source, R.id.rvAllTags, "field 'rvAllTags'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvAllTags = null;
    }
}
