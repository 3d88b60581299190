/*
 * Holds the widgets of a server title row in the recent session list. Its binding class fills each
 * field from the annotation's resource id.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ljs.sxt.R;

class RecentlySessionAdapter$TitleViewHolder {
  @BindView(R.id.vDivideBar)
  View vDivideBar;
  @BindView(R.id.tvServerName)
  TextView tvServerName;
  @BindView(R.id.ivServerStatus)
  ImageView ivServerStatus;
  @BindView(R.id.tvServerStatus)
  TextView tvServerStatus;
  @BindView(R.id.tvPrivateFile)
  TextView tvPrivateFile;
}
