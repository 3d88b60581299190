/*
 * Shows, at most once per instance, a dialog suggesting push-related setup, and records in
 * AppPreferences when the user picks the do-not-ask-again option. checkAndShow is the entry point;
 * it consults shouldPrompt, which needs both the stored ask flag and a RomChecker match. The
 * positive button opens PushSetupActivity with viewType as an extra, and dismiss lets the owner
 * close a dialog that is still open.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.example.data.sp.AppPreferences;
import com.example.mvp.view.activity.impl.PushSetupActivity;
import com.ljs.sxt.R;

/**
 * 用于提示用户是否需要开启推送功能
 * -----------------自启动权限，来确保离开app后仍能收到推送消息
 */
public class PushSetupPrompt {

	private AlertDialog dialog;
	private Context context;
	private int viewType;
	/**
	 * Cleared on the first checkAndShow, so later calls on the same instance never show the
	 * dialog, even if it was not shown the first time.
	 */
	private boolean pending = true;

	private PushSetupPrompt(Context context) {
		this.context = context;
	}

	public static PushSetupPrompt create(Context context) {
		return new PushSetupPrompt(context);
	}

	private void showIfNeeded() {
		if (!shouldPrompt()) {
			return;
		}
		// viewType stays 0 unless this check matches; its string resource ID is what the positive
		// button passes as the "viewType" extra.
		if (RomChecker.isHuawei()) {
			//show huawei
			viewType = R.string.phone_of_huawei;
		}
		showPushDialog();
	}

	/**
	 * The stored flag means "ask"; the prompt is dismissed once the user chose not to be asked again.
	 */
	private boolean isPromptDismissed() {
		return !AppPreferences.isPushSetupAsk();
	}

	public static void resetPrompt() {
		setPromptDismissed(false);
	}

	/**
	 * Writing dismissed=true stores false, which makes shouldPrompt return false on later runs
	 * until resetPrompt writes true back.
	 */
	private static void setPromptDismissed(boolean dismissed) {
		AppPreferences.setPushSetupAsk(!dismissed);
	}

	private void showPushDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.hint)
				.setMessage(R.string.unable_to_receive_messages_view)
				.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each button clears the dialog field, so a later dismiss call skips a
						// dialog that has already closed itself.
						PushSetupPrompt.this.dialog = null;
						Intent intent = new Intent(context, PushSetupActivity.class);
						intent.putExtra("viewType", viewType);
						context.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PushSetupPrompt.this.dialog = null;
					}
				}).setNeutralButton(R.string.current_version_not_ask, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PushSetupPrompt.this.dialog = null;
				setPromptDismissed(true);
			}
		});
		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();
	}

	public boolean shouldPrompt() {
		return !isPromptDismissed() && RomChecker.isHuawei();
	}

	/**
	 * 释放资源
	 */
	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public void checkAndShow() {
		if (pending) {
			pending = false;
			showIfNeeded();
		}
	}
}
