// Stand-in for CircleDialog's item click listener (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnRvItemClickListener {
    /** @return true to close the dialog after the click */
    boolean onItemClick(View view, int position);
}
