/*
 * Binds the tag input and the tag list of UpdateTagsActivity from its layout, failing if either
 * view is missing, and clears both on unbind.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

public class UpdateTagsActivity_ViewBinding implements Unbinder {
    private UpdateTagsActivity target;

    @UiThread
    public UpdateTagsActivity_ViewBinding(UpdateTagsActivity target, View source) {
        this.target = target;

        target.etNewTags = Utils.findRequiredViewAsType(source, R.id.etNewTags, "field 'etNewTags'", ClearEditText.class);
        target.rvAllTags = Utils.findRequiredViewAsType(source, R.id.rvAllTags, "field 'rvAllTags'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateTagsActivity target = this.target;
        // unbind may run once; a second call finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etNewTags = null;
        target.rvAllTags = null;
    }
}
