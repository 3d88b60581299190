/*
 * Shows the pay confirmation dialog for a single pay way, with the direct flag set, on a bare
 * fragment activity and drives its alert buttons. The listener keeps the way passed to onConfirm
 * so the test can check its id. onChangePayWay is left empty because no way back to the chooser
 * should be offered.
 */
package com.example.view.Dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.example.bean.PayWay;
import com.ljs.sxt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * BuyProductActivity's pay confirmation: when the pay way was the only one (isDirect) there is no
 * way back to the chooser, and confirming reports the chosen way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternConfirmDialogTest {

    @Test
    public void directWayOffersNoChangeAndConfirmReportsTheWay() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // An AppCompat theme is set before setup, since AppCompat alert dialogs need one.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        FragmentActivity activity = controller.setup().get();
        // The first constructor argument is the id the final check expects back.
        PayWay alipay = new PayWay(1, 0, "Alipay");
        final PayWay[] confirmed = new PayWay[1];
        // The true argument is the direct flag that the class comment describes.
        PatternConfirmDialog dialog = PatternConfirmDialog.newInstance(alipay, true, "0.00", "12.00");
        dialog.setListener(new PatternConfirmDialog.PayConfirmListener() {
            @Override
            public void onConfirm(PayWay payWay, String payPassword) {
                confirmed[0] = payWay;
            }

            @Override
            public void onChangePayWay() {
            }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
        // Runs the pending show transaction now so that getDialog returns the shown dialog.
        activity.getSupportFragmentManager().executePendingTransactions();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the confirm callback has run before its result is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, confirmed[0].getId());
    }
}
