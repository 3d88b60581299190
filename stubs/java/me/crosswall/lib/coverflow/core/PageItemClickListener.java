// Stand-in for me.crosswall.lib:coverflow 1.0.4 (not served): PageItemClickListener, as the screens use it.
package me.crosswall.lib.coverflow.core;

import android.view.View;

public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
