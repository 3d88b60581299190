/*
 * Builds a message dialog with only a positive button on a bare activity, shows it and clicks that
 * button. The listener records which button it was told of and whether the dialog was still
 * showing at that moment.
 */
package com.example.view.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.ljs.sxt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The base screens' message dialog: with no negative text only the positive button shows, and a
 * click closes the dialog before the listener hears of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDialogTest {

    @Test
    public void positiveOnlyDialogClosesThenReportsTheClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous listener write results that the test reads
        // afterwards, since captured locals must be effectively final.
        final int[] clicked = {-1};
        final boolean[] showingAtClick = {true};
        // The listener needs the dialog, which exists only once create returns, so it reads the
        // dialog from this holder at click time.
        final MessageDialog[] holder = new MessageDialog[1];
        holder[0] = new MessageDialog.MessageBuilder(activity)
                .setTitle("Hint")
                .setMessage("Saved")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked[0] = which;
                        showingAtClick[0] = holder[0].isShowing();
                    }
                })
                .create();
        holder[0].show();

        assertEquals(View.GONE, holder[0].findViewById(R.id.negativeButton).getVisibility());
        ((Button) holder[0].findViewById(R.id.positiveButton)).performClick();

        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(showingAtClick[0]);
    }
}
