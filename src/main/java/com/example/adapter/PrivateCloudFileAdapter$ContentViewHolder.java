/*
 * Declares the views of a private-cloud file row: type and share icons, name, owner, time, size, a
 * progress bar, an action label, status and a divider. The matching ViewBinding class fills these
 * fields by id. btnAction is declared as a TextView, and vDivider as a plain View.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ljs.sxt.R;

class PrivateCloudFileAdapter$ContentViewHolder extends com.example.view.RecyclerView.SwipeMenuAdapter.SwipeViewHolder implements View.OnClickListener {
  @BindView(R.id.ivFileType)
  ImageView ivFileType;

  @BindView(R.id.ivFileShareFlag)
  ImageView ivFileShareFlag;

  @BindView(R.id.tvFileName)
  TextView tvFileName;

  @BindView(R.id.tvFileOwner)
  TextView tvFileOwner;

  @BindView(R.id.tvFileTime)
  TextView tvFileTime;

  @BindView(R.id.tvFileSize)
  TextView tvFileSize;

  @BindView(R.id.sbProgress)
  SeekBar sbProgress;

  @BindView(R.id.btnAction)
  TextView btnAction;

  @BindView(R.id.tvStatus)
  TextView tvStatus;

  @BindView(R.id.vDivider)
  View vDivider;

  protected PrivateCloudFileAdapter$ContentViewHolder() {
    super(null);
  }

  @Override
  public void onClick(View v) {
  }
}
