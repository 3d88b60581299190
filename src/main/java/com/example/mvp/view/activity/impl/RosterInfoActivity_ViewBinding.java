/*
 * Connects RosterInfoActivity's annotated fields and click handler to the views of the inflated
 * layout. The constructor looks up each id in the source view and assigns it to the target's
 * field, casting it where the field type needs it. Seven views get a debouncing click listener
 * that forwards to target.onClick, and each of those views is also kept in a field of this class.
 * unbind clears the target's fields and removes those listeners, and it may be called only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class RosterInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. Its being null marks the bindings as already
   * cleared.
   */
  private RosterInfoActivity target;

  /**
   * Each of these seven fields holds one clicked view so that unbind can remove its listener. Only
   * five of those views are also fields of the target.
   */
  private View view2131296501;

  private View view2131297416;

  private View view2131296927;

  private View view2131297421;

  private View view2131297377;

  private View view2131297371;

  private View view2131296518;

  @UiThread
  public RosterInfoActivity_ViewBinding(final RosterInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception whose message includes the given description if the
    // layout has no such id. castView then checks that the view is of the field's type.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    view2131296501 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a double tap cannot start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are only read or changed by the activity, so they are bound without a click
    // listener.
    target.tvJid = Utils.findRequiredViewAsType(source, R.id.tvJid, "field 'tvJid'", TextView.class);
    target.tvShowName = Utils.findRequiredViewAsType(source, R.id.tvShowName, "field 'tvShowName'", TextView.class);
    target.tvAdminBadge = Utils.findRequiredViewAsType(source, R.id.tvAdminBadge, "field 'tvAdminBadge'", TextView.class);
    target.tvAlias = Utils.findRequiredViewAsType(source, R.id.tvAlias, "field 'tvAlias'", TextView.class);
    target.tvTags = Utils.findRequiredViewAsType(source, R.id.tvTags, "field 'tvTags'", TextView.class);
    target.switchRemind = Utils.findRequiredViewAsType(source, R.id.switchRemind, "field 'switchRemind'", Switch.class);
    target.switchBlacklist = Utils.findRequiredViewAsType(source, R.id.switchBlacklist, "field 'switchBlacklist'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btnDeleteRoster, "field 'btnDeleteRoster' and method 'onClick'");
    target.btnDeleteRoster = Utils.castView(view, R.id.btnDeleteRoster, "field 'btnDeleteRoster'", Button.class);
    view2131297416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", Button.class);
    view2131296927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClearHistoryChats, "field 'rlClearHistoryChats' and method 'onClick'");
    target.rlClearHistoryChats = Utils.castView(view, R.id.rlClearHistoryChats, "field 'rlClearHistoryChats'", RelativeLayout.class);
    view2131297421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlUpdateTags, "field 'rlUpdateTags' and method 'onClick'");
    target.rlUpdateTags = Utils.castView(view, R.id.rlUpdateTags, "field 'rlUpdateTags'", RelativeLayout.class);
    view2131297377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // vBlacklist, vUpdateTags and vClearHistoryChats are plain View fields, so no cast is needed.
    target.rlBlacklist = Utils.findRequiredViewAsType(source, R.id.rlBlacklist, "field 'rlBlacklist'", RelativeLayout.class);
    target.vBlacklist = Utils.findRequiredView(source, R.id.vBlacklist, "field 'vBlacklist'");
    target.vUpdateTags = Utils.findRequiredView(source, R.id.vUpdateTags, "field 'vUpdateTags'");
    target.vClearHistoryChats = Utils.findRequiredView(source, R.id.vClearHistoryChats, "field 'vClearHistoryChats'");
    // rlUpdateAlias and rlComplaint have no field in the target. They are bound only for clicks
    // and kept here so that unbind can detach them.
    view = Utils.findRequiredView(source, R.id.rlUpdateAlias, "method 'onClick'");
    view2131297371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlComplaint, "method 'onClick'");
    view2131296518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so that this.target can be set to null before the target's fields are
    // cleared.
    RosterInfoActivity target = this.target;
    // A second call fails here instead of reaching the listener fields, which the first call has
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the activity from using views of a layout that has been
    // unbound.
    target.ivAvatar = null;
    target.tvJid = null;
    target.tvShowName = null;
    target.tvAdminBadge = null;
    target.tvAlias = null;
    target.tvTags = null;
    target.switchRemind = null;
    target.switchBlacklist = null;
    target.btnDeleteRoster = null;
    target.btnSendMessage = null;
    target.rlClearHistoryChats = null;
    target.rlUpdateTags = null;
    target.rlBlacklist = null;
    target.vBlacklist = null;
    target.vUpdateTags = null;
    target.vClearHistoryChats = null;

    // Removing each listener drops its reference to the target, and then the stored view reference
    // is released.
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
    view2131297416.setOnClickListener(null);
    view2131297416 = null;
    view2131296927.setOnClickListener(null);
    view2131296927 = null;
    view2131297421.setOnClickListener(null);
    view2131297421 = null;
    view2131297377.setOnClickListener(null);
    view2131297377 = null;
    view2131297371.setOnClickListener(null);
    view2131297371 = null;
    view2131296518.setOnClickListener(null);
    view2131296518 = null;
  }
}
