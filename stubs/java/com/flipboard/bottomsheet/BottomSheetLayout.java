// Stand-in for Flipboard's bottomsheet-core BottomSheetLayout (not served; built on the support library):
// the FrameLayout that hosts a bottom sheet: showWithSheetView puts one sheet at its bottom edge.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View sheetView;

    public void showWithSheetView(View view) {
        dismissSheet();
        sheetView = view;
        // The sheet appears at once here, while the library slides it up and dims the rest.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(view, params);
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }
}
