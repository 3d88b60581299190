/*
 * Serves one order's sales return in two modes chosen by the "type" extra. With 0 the user writes
 * a reason and commits a request; with any other value the refuse and agree buttons handle one.
 * Each submission shows a loading dialog, calls the chat service with a RequestCallback and posts
 * the outcome to the main thread. There the loading dialog is dismissed and a result dialog is
 * shown. A success dialog ends the screen with RESULT_OK, back ends it with RESULT_CANCELED, and a
 * failure leaves it open for another try.
 */
package com.example.mvp.view.activity.impl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;
import network.RequestCallback;

public class SalesReturnRequestAndHandleActivity extends MvpNothingActivity {

    @BindView(R.id.etReason)
    EditText etReason;

    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.llHandle)
    LinearLayout llHandle;
    @BindView(R.id.btnRefuse)
    Button btnRefuse;
    @BindView(R.id.btnAgree)
    Button btnAgree;

    private String orderId;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_return;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public String getTitleText() {
        // Any nonzero type, not just 1, gives the handle title, matching the layout choice in
        // onCreate.
        return type == 0 ? getString(R.string.request_sales_return) : getString(R.string.handle_sales_return);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even after a submission has been sent but before
        // its success dialog appears.
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras, orderId stays null and type stays 0, so the screen opens in request
        // mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("orderId");
            type = extras.getInt("type");
        }

        super.onCreate(savedInstanceState);

        // Example: type 1 hides the commit button and keeps llHandle with refuse and agree, while
        // type 0 hides llHandle instead.
        if (type == 0) {
            llHandle.setVisibility(View.GONE);
            etReason.setHint(R.string.request_sales_return_hint);
        } else {
            btnCommit.setVisibility(View.GONE);
            etReason.setHint(R.string.handle_sales_return_hint);
        }
    }

    /**
     * In the code shown, finish() is reached only through here, so the result code is always set
     * before the screen closes.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private void showRequestSuccess() {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        messageBuilder.setTitle(R.string.hint);
        messageBuilder.setMessage(R.string.request_sales_return_succeed);
        // Both the OK button and any dismissal finish with RESULT_OK, so the caller learns of the
        // success however the dialog is closed.
        messageBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onRequestSuccessOk(dialog, which));
        messageBuilder.setOnDismissListener(dialog -> onRequestSuccessDismiss(dialog));
        messageBuilder.create().show();
    }

    private void onRequestSuccessOk(DialogInterface dialog, int which) {
        finishWithResult(RESULT_OK);
    }

    private void onRequestSuccessDismiss(DialogInterface dialog) {
        finishWithResult(RESULT_OK);
    }

    private void showRequestFailure(String error) {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        messageBuilder.setTitle(R.string.hint);
        // The service's error text fills the format argument of the failure string. The dialog
        // only closes, leaving the typed reason in place for a retry.
        messageBuilder.setMessage(getString(R.string.request_sales_return_failed, error));
        messageBuilder.setPositiveButton(R.string.ok, null);
        messageBuilder.create().show();
    }

    private void submitRequest(String reason) {
        MessageDialog.LoadingBuilder loadingBuilder = new MessageDialog.LoadingBuilder(this);
        loadingBuilder.setMessage(R.string.request_sales_return);
        final MessageDialog dialog = loadingBuilder.create();
        dialog.show();

        // Both callback branches go through runOnUiThread before touching dialogs, so they work
        // whichever thread the service calls back on.
        getChatService().updateShopInfo(orderId, reason, new RequestCallback() {
            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showRequestFailure(error);
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showRequestSuccess();
                    }
                });
            }
        });
    }

    @OnClick({R.id.btnCommit, R.id.btnRefuse, R.id.btnAgree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnCommit: {
                String reason = etReason.getText().toString();
                // TextUtils.isEmpty rejects only null or zero length, so a reason made only of
                // spaces is still sent.
                if (TextUtils.isEmpty(reason)) {
                    MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
                    messageBuilder.setTitle(R.string.hint);
                    messageBuilder.setMessage(R.string.request_sales_return_hint);
                    messageBuilder.setPositiveButton(R.string.ok, null);
                    messageBuilder.create().show();
                    return;
                }
                submitRequest(reason);
                break;
            }
            case R.id.btnRefuse: {
                // Refuse sends at once with no confirm step, unlike agree below.
                submitHandle(false);
                break;
            }
            case R.id.btnAgree: {
                MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
                messageBuilder.setTitle(R.string.hint);
                messageBuilder.setMessage(R.string.agree_sales_return_hint);
                messageBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onAgreeConfirmed(dialog, which));
                messageBuilder.setNegativeButton(R.string.cancel, null);
                messageBuilder.create().show();
                break;
            }
        }
    }

    private void onAgreeConfirmed(DialogInterface dialog, int which) {
        submitHandle(true);
    }

    private void showHandleSuccess() {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        messageBuilder.setTitle(R.string.hint);
        messageBuilder.setMessage(R.string.handle_sales_return_succeed);
        messageBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onHandleSuccessOk(dialog, which));
        messageBuilder.setOnDismissListener(dialog -> onHandleSuccessDismiss(dialog));
        messageBuilder.create().show();
    }

    private void onHandleSuccessOk(DialogInterface dialog, int which) {
        finishWithResult(RESULT_OK);
    }

    private void onHandleSuccessDismiss(DialogInterface dialog) {
        finishWithResult(RESULT_OK);
    }

    private void showHandleFailure(String error) {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        messageBuilder.setTitle(R.string.hint);
        messageBuilder.setMessage(getString(R.string.handle_sales_return_failed, error));
        messageBuilder.setPositiveButton(R.string.ok, null);
        messageBuilder.create().show();
    }

    private void submitHandle(boolean isAgree) {
        String reason = etReason.getText().toString();
        // Only a refusal needs a reason. An agreement sends the field as it is, possibly empty.
        if (!isAgree && TextUtils.isEmpty(reason)) {
            showMessageDialogWithRes(R.string.hint, R.string.handle_sales_return_hint);
            return;
        }
        MessageDialog.LoadingBuilder loadingBuilder = new MessageDialog.LoadingBuilder(this);
        loadingBuilder.setMessage(R.string.handle_sales_return);
        final MessageDialog dialog = loadingBuilder.create();
        dialog.show();
        // setRoomAdmin carries the decision as isAgree plus the reason. The loading dialog shown
        // above is dismissed in whichever callback runs.
        getChatService().setRoomAdmin(orderId, isAgree, reason, new RequestCallback() {
            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showHandleFailure(error);
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showHandleSuccess();
                    }
                });
            }
        });
    }
}
