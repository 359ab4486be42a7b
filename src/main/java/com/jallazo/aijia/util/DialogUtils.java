/*
 * Shows one-button message dialogs and manages a single progress dialog held in a static field,
 * which showDialog replaces and hideDialog dismisses and clears.
 */
package com.jallazo.aijia.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框与等待框
 */
public class DialogUtils {
	private static ProgressDialog waitDialog;

	/** 只有确定按钮的提示框 */
	public static void showMsg(Context context, String title, String msg,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener).setCancelable(cancelable)
				.show();
	}

	/** 显示等待框，同一时间只有一个 */
	public static void showDialog(Context context) {
		// Dismisses any earlier wait dialog first, so only one is held in the field.
		hideDialog();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("请稍候...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
	}

	public static void hideDialog() {
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
				// dismiss can throw if the dialog's window is gone; the field is cleared either
				// way.
				LogUtil.log("hideDialog() E" + e.toString());
			}
			waitDialog = null;
		}
	}
}
