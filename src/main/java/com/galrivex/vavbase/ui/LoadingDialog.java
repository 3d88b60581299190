/*
 * Shows a non-cancelable message dialog whose text is set on each call, and can close itself after
 * a delay. Both public show methods go through one private show that sets the text, applies the
 * cancel flags, shows the dialog and may post a delayed dismiss on the instance's handler. Any
 * dismissal clears that handler's queue, so an old timer cannot close a later showing.
 */
package com.galrivex.vavbase.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galrivex.vavbase.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Handler mHandler;
    private TextView tvContent;


    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Vav_LoadDialog);
        setContentView(R.layout.vav_dialog_loading);
        tvContent = findViewById(R.id.tvContent);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Handler() binds to the looper of the constructing thread, so the delayed dismiss runs on
        // that thread; the constructor therefore needs a thread with a looper, normally the main
        // thread.
        mHandler = new Handler();
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops any pending auto-dismiss so it cannot fire after dismissal; the handler stays for
        // a later auto-dismiss show on the same instance.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void show(String content) {
        show(content, 0, false);
    }

    public void showAutoDismiss(String content) {
        // The fixed delay of 3000 ms makes the dialog close itself about three seconds after
        // showing, unless it is dismissed earlier.
        show(content, 3000, false);
    }

    /**
     * @param delayDismissMillions dialog自动取消的时间。为0时不自动取消 单位 毫秒
     */
    private void show(final String content, long delayDismissMillions, final boolean cancelable) {
        tvContent.setText(content);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        super.show();

        // A delay of 0 or less posts nothing, so the dialog stays until it is dismissed
        // explicitly.
        if (delayDismissMillions > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delayDismissMillions);
        }
    }
}
