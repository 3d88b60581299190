/*
 * Adds an update check to an MVP activity. onCreate runs a quiet check when shouldAutoCheckUpdate
 * allows it, and checkUpdateNow runs one that can also report being up to date. Each check asks
 * UpdateManager and then moves to the UI thread. There it ignores a finishing activity and either
 * offers a download dialog or shows the latest-version toast.
 */
package com.example.mvp.base;

import android.content.DialogInterface;
import android.os.Bundle;

import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;

import app.common.UpdateManager;

/**
 * 带版本更新检查的 MVP 界面
 */
public abstract class UpdateActivityWrapper<V, M extends Releasable, P extends BasePresenter<V, M>> extends BaseMvpActivity<V, M, P> {
    /**
     * Defaults to true, so manual checks report the up-to-date case unless a caller turns it off.
     */
    private boolean notifyIfLatest = true;

    // 创建时是否自动检查更新
    protected boolean shouldAutoCheckUpdate() {
        return true;
    }

    // 已是最新版本时是否提示
    public void setNotifyIfLatest(boolean notifyIfLatest) {
        this.notifyIfLatest = notifyIfLatest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAutoCheckUpdate()) {
            // With false, the automatic check shows only the update dialog and never the
            // up-to-date toast.
            checkUpdate(false);
        }
    }

    public void checkUpdateNow() {
        checkUpdate(notifyIfLatest);
    }

    private void checkUpdate(final boolean notifyLatest) {
        final UpdateManager manager = UpdateManager.getInstance(this);
        manager.checkUpdate(new UpdateManager.UpdateCheckCallback() {
            @Override
            public void onResult(final boolean hasUpdate) {
                // The result callback can arrive off the UI thread, and dialogs and toasts must be
                // shown on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Showing a dialog on a finishing activity can fail with a window error,
                        // so the result is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (hasUpdate) {
                            new MessageDialog.MessageBuilder(UpdateActivityWrapper.this)
                                    .setTitle(R.string.update_found)
                                    .setMessage(R.string.update_download_now)
                                    .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses the same manager instance the check ran on.
                                            manager.startDownload();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialog_cancel), null)
                                    .create().show();
                        } else if (notifyLatest) {
                            // Reached only for manual checks when notifyIfLatest is true and no
                            // update was found.
                            showToastWithRes(R.string.update_latest);
                        }
                    }
                });
            }
        });
    }
}
