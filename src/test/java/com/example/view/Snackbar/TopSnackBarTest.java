/*
 * Builds a TopSnackBar in a bare Robolectric activity, gives it the warning style and a top
 * margin, then reads back its text view, background colour and layout margin.
 */
package com.example.view.Snackbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The warning bar the base screens put under the title (SyimBaseActivity.showTopSnackBar): it
 * carries the text, the warning colour, and sits at the given top margin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopSnackBarTest {

    @Test
    public void warningBarShowsTextInWarningColourBelowTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopSnackBar bar = TopSnackBar.make(activity.findViewById(android.R.id.content), "Server expires soon", 0);
        bar.setStyle(SnackbarStyle.WARNING);
        bar.setTopMargin(120);

        TextView text = bar.getView().findViewById(com.ljs.sxt.R.id.snackbar_text);
        assertEquals("Server expires soon", text.getText().toString());
        // SnackbarStyle.WARNING.getColor() gives a colour resource id, so it is resolved through
        // the activity's resources before being compared with the value in the background's
        // ColorDrawable.
        int warning = activity.getResources().getColor(SnackbarStyle.WARNING.getColor());
        assertEquals(warning, ((ColorDrawable) bar.getView().getBackground()).getColor());
        // The cast requires the bar's view to carry MarginLayoutParams, where the 120 px set above
        // must appear as the top margin.
        assertEquals(120, ((ViewGroup.MarginLayoutParams) bar.getView().getLayoutParams()).topMargin);
    }
}
