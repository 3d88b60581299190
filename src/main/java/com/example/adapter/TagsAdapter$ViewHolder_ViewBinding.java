/*
 * Fills the tag-name and member-summary views of a TagsAdapter row holder, and nulls them on
 * unbind.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class TagsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TagsAdapter.ViewHolder target;

    @UiThread
    public TagsAdapter$ViewHolder_ViewBinding(TagsAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not a TextView.
        target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
        target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagsAdapter.ViewHolder target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTag = null;
        target.tvMember = null;
    }
}
