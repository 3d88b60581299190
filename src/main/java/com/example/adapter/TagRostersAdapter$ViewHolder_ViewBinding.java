/*
 * Fills the avatar, name and delete-icon views of a TagRostersAdapter row holder, and nulls them
 * on unbind.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class TagRostersAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TagRostersAdapter.ViewHolder target;

    @UiThread
    public TagRostersAdapter$ViewHolder_ViewBinding(TagRostersAdapter.ViewHolder target, View source) {
        // The holder is kept only so that unbind can clear its fields later.
        this.target = target;

        // Each lookup throws if the layout lacks the id or the view has another type, so errors
        // show up when the row is created.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.ibDeleteRooster = Utils.findRequiredViewAsType(source, R.id.ibDeleteRooster, "field 'ibDeleteRooster'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagRostersAdapter.ViewHolder target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.tvName = null;
        target.ibDeleteRooster = null;
    }
}
