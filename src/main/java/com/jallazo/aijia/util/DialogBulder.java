/*
 * Collects title, message, list items and up to two buttons through setters, then builds an
 * AlertDialog in create() and keeps it so show() reuses it. Buttons are wrapped in ButtonClick,
 * which passes a side id (0 left/negative, 1 right/positive) to the listener. List items bypass
 * the default handler, so a tap does not close the dialog and the item listener must dismiss it.
 * Texts set after create() don't reach a dialog that was already built.
 */
package com.jallazo.aijia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * 对话框构建：标题、内容、列表、最多两个按钮
 */
public class DialogBulder {
	private Context context;
	/**
	 * Passed to AlertDialog.Builder.setCancelable; the one-argument constructor makes it false, so
	 * the back key does not close the dialog.
	 */
	private boolean cancelable;
	private String title;
	private String message;
	private String[] items;
	private OnDialogItemClickListener itemListener;
	private String leftText;
	private String rightText;
	private OnDialogButtonClickListener leftListener;
	private OnDialogButtonClickListener rightListener;
	/**
	 * Built by create(), reused by show(), and passed by both click handlers to the listeners.
	 */
	private AlertDialog dialog;

	/** 按钮点击，Id: 0左 1右，which: DialogInterface.BUTTON_* */
	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(Context context, DialogBulder builder,
				Dialog dialog, int Id, int which, EditText editText);
	}

	/** 列表项点击，对话框由调用者关闭 */
	public interface OnDialogItemClickListener {
		void onDialogItemClick(Context context, DialogBulder builder,
				Dialog dialog, int position);
	}

	public DialogBulder(Context context) {
		this(context, false);
	}

	public DialogBulder(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setItems(String[] items, OnDialogItemClickListener listener) {
		this.items = items;
		this.itemListener = listener;
	}

	/** 右边(确定)按钮 */
	public void setButtons(String left, String right,
			OnDialogButtonClickListener rightListener) {
		setButtons(left, right, rightListener, null);
	}

	/** l1对应右边(确定)按钮，l2对应左边(取消)按钮；文字为空的按钮不显示 */
	public void setButtons(String left, String right,
			OnDialogButtonClickListener l1, OnDialogButtonClickListener l2) {
		this.leftText = left;
		this.rightText = right;
		// The listeners cross over: l1 goes to the right (positive) button and l2 to the left
		// (negative). The three-argument overload therefore leaves the left button with no
		// listener, so it only closes the dialog.
		this.rightListener = l1;
		this.leftListener = l2;
	}

	public Dialog create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtil.isStringEmpty(title))
			builder.setTitle(title);
		if (!StringUtil.isStringEmpty(message))
			builder.setMessage(message);
		// A null listener still creates the list view; its click handling is replaced after the
		// dialog is built.
		if (items != null)
			builder.setItems(items, null);
		// Text that is null or only whitespace, as judged by StringUtil.isStringEmpty, leaves that
		// button out.
		if (!StringUtil.isStringEmpty(leftText))
			builder.setNegativeButton(leftText, new ButtonClick(0,
					leftListener));
		if (!StringUtil.isStringEmpty(rightText))
			builder.setPositiveButton(rightText, new ButtonClick(1,
					rightListener));
		builder.setCancelable(cancelable);
		dialog = builder.create();
		// getListView() only returns the list once builder.create() has run, which is why this
		// step comes after it.
		if (items != null) {
			// 替换默认的点击处理，点击后不自动关闭
			dialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A null item listener makes taps do nothing, and the dialog stays
							// open because the builder's own dismissing handler was replaced.
							if (itemListener != null)
								itemListener.onDialogItemClick(context,
										DialogBulder.this, dialog, position);
						}
					});
		}
		return dialog;
	}

	public void show() {
		if (dialog == null)
			create();
		// Shows the cached dialog if create() already ran, so repeated show() calls use the same
		// instance.
		dialog.show();
	}

	/** 按钮点击后对话框自动关闭，监听为null时只关闭 */
	private class ButtonClick implements DialogInterface.OnClickListener {
		private int id;
		private OnDialogButtonClickListener listener;

		ButtonClick(int id, OnDialogButtonClickListener listener) {
			this.id = id;
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface d, int which) {
			// Passes the outer dialog field rather than d, and null for the EditText because this
			// builder adds none; AlertDialog dismisses itself after onClick returns.
			if (listener != null)
				listener.onDialogButtonClick(context, DialogBulder.this,
						dialog, id, which, null);
		}
	}
}
