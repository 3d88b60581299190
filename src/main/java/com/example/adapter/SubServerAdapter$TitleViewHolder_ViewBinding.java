/*
 * Copies the title row's divider, server name and status views into a TitleViewHolder on top of
 * what the parent binding fills, and nulls them again on unbind.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.example.viewhelper.ServerHeaderViewHelper$ServerHeaderViewHolder_ViewBinding;
import com.ljs.sxt.R;

public class SubServerAdapter$TitleViewHolder_ViewBinding
        extends ServerHeaderViewHelper$ServerHeaderViewHolder_ViewBinding {
    /**
     * Kept until unbind; null afterwards marks this binding as cleared.
     */
    private SubServerAdapter.TitleViewHolder target;

    @UiThread
    public SubServerAdapter$TitleViewHolder_ViewBinding(SubServerAdapter.TitleViewHolder target, View source) {
        // The parent binding runs first, so the inherited header fields are filled before the four
        // fields of this class.
        super(target, source);

        this.target = target;

        // A missing id or a view of the wrong type makes these lookups throw, so a row layout
        // lacking any of them fails at bind time.
        target.vDivideBar = Utils.findRequiredView(source, R.id.vDivideBar, "field 'vDivideBar'");
        target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
        target.ivServerStatus = Utils.findRequiredViewAsType(source, R.id.ivServerStatus, "field 'ivServerStatus'", ImageView.class);
        target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tvServerStatus, "field 'tvServerStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        SubServerAdapter.TitleViewHolder target = this.target;
        // Unbinding twice throws rather than clearing fields silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vDivideBar = null;
        target.tvServerName = null;
        target.ivServerStatus = null;
        target.tvServerStatus = null;

        // These fields are cleared first, then the parent clears its own.
        super.unbind();
    }
}
