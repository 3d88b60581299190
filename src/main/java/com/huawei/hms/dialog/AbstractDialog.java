/*
 * Builds and shows a modal AlertDialog whose title, message and button labels come from a
 * subclass, and reports the user's answer to a DialogCallback. show stores the activity and
 * callback, then createDialog assembles the dialog with the theme from getTheme. Button clicks
 * reach notifyPositive or notifyNegative, and a cancel counts as negative. dismiss and cancel act
 * on the dialog from the latest successful show and do nothing before one exists.
 */
package com.huawei.hms.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

public abstract class AbstractDialog {
    private Activity activity;
    private AlertDialog dialog;
    private DialogCallback listener;

    public interface DialogCallback {
        void onNegativeClick(AbstractDialog abstractDialog);

        void onPositiveClick(AbstractDialog abstractDialog);
    }

    /**
     * The activity and callback are stored before the check, so getActivity and the notify methods
     * see them even when no dialog is shown.
     */
    public void show(Activity activity, DialogCallback dialogCallback) {
        this.activity = activity;
        this.listener = dialogCallback;
        if (activity == null || activity.isFinishing()) {
            android.util.Log.d("AbstractDialog", "In show, The activity is null or finishing.");
            return;
        }
        // createDialog gives the builder the stored activity through getActivity, so both fields
        // must already be set at this point.
        this.dialog = createDialog(this.activity);
        // Outside touches are ignored; only a button or the back key closes it, and back goes
        // through the cancel listener and reaches the callback as negative.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(new CancelListener(this));
        this.dialog.setOnKeyListener(new KeyListener(this));
        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void cancel() {
        if (this.dialog != null) {
            this.dialog.cancel();
        }
    }

    protected abstract String getMessage(Context context);

    protected abstract String getNegativeText(Context context);

    protected abstract String getPositiveText(Context context);

    protected abstract String getTitle(Context context);

    protected void notifyNegative() {
        if (this.listener != null) {
            this.listener.onNegativeClick(this);
        }
    }

    protected void notifyPositive() {
        if (this.listener != null) {
            this.listener.onPositiveClick(this);
        }
    }

    // Default theme when the EMUI theme is present, otherwise holo light (3)
    protected int getTheme() {
        // Both conditions are needed for 0; for example, API level 15 with the EMUI style present
        // still returns 3.
        if (getEmuiThemeId(this.activity) != 0 && Build.VERSION.SDK_INT >= 16) {
            return 0;
        }
        return 3;
    }

    protected Activity getActivity() {
        return this.activity;
    }

    private static int getEmuiThemeId(Context context) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when the style does not exist, which getTheme reads as no EMUI
        // theme; a null context is treated the same way.
        return context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
    }

    protected AlertDialog createDialog(Activity activity) {
        // The builder uses the stored activity, while the text getters receive the argument; show
        // passes the same object for both.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        CharSequence title = getTitle(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // Each part is optional: a null from getTitle, getMessage or a text getter leaves that
        // part out, so returning null from getNegativeText gives a one-button dialog.
        title = getMessage(activity);
        if (title != null) {
            builder.setMessage(title);
        }
        title = getPositiveText(activity);
        if (title != null) {
            builder.setPositiveButton(title, new PositiveButtonListener(this));
        }
        title = getNegativeText(activity);
        if (title != null) {
            builder.setNegativeButton(title, new NegativeButtonListener(this));
        }
        return builder.create();
    }

    /** Cancelling (back key) counts as the negative answer. */
    private static class CancelListener implements DialogInterface.OnCancelListener {
        private final AbstractDialog owner;

        CancelListener(AbstractDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            owner.notifyNegative();
        }
    }

    /** Keys keep their default handling: back cancels the dialog. */
    private static class KeyListener implements DialogInterface.OnKeyListener {
        private final AbstractDialog owner;

        KeyListener(AbstractDialog owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * AlertDialog closes itself after a button click; this listener only forwards the answer to
     * notifyPositive.
     */
    private static class PositiveButtonListener implements DialogInterface.OnClickListener {
        private final AbstractDialog owner;

        PositiveButtonListener(AbstractDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.notifyPositive();
        }
    }

    /**
     * Uses the same notifyNegative path as a cancel, so the callback cannot tell a negative click
     * from a back press.
     */
    private static class NegativeButtonListener implements DialogInterface.OnClickListener {
        private final AbstractDialog owner;

        NegativeButtonListener(AbstractDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.notifyNegative();
        }
    }
}
