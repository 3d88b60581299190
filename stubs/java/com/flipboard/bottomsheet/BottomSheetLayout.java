// Stand-in for Flipboard's bottomsheet-core BottomSheetLayout (not served; built on the support library):
// the FrameLayout that hosts a bottom sheet. WebActivity only binds it as its root container.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
