/*
 * Holds the six widgets of a recent session row. Its matching binding class fills each field from
 * the resource id named in the annotation.
 */
package com.example.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ljs.sxt.R;

class RecentlySessionAdapter$ContentViewHolder {
  @BindView(R.id.rivAvatar)
  ImageView rivAvatar;
  @BindView(R.id.tvName)
  TextView tvName;
  @BindView(R.id.tvMessage)
  TextView tvMessage;
  @BindView(R.id.tvTime)
  TextView tvTime;
  @BindView(R.id.tvMessageCount)
  TextView tvMessageCount;
  @BindView(R.id.ivUnRemind)
  ImageView ivUnRemind;
}
