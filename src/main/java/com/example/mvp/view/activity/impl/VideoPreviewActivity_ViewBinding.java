/*
 * Binds VideoPreviewActivity's vVideoView field to the view with id vVideoView inside the given
 * source view, and unbind sets the field back to null. unbind works once only: a second call finds
 * target already null and throws IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  @UiThread
  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
    this.target = target;

    target.vVideoView = Utils.findRequiredViewAsType(source, R.id.vVideoView, "field 'vVideoView'", JCVideoPlayerStandard.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoView = null;
  }
}
