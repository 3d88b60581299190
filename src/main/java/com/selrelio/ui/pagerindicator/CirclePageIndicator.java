package com.selrelio.ui.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator under the chat's option pager; the screen only binds it.
 */
public class CirclePageIndicator extends View {

    /**
     * Adds no drawing of its own and behaves as a plain View.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
