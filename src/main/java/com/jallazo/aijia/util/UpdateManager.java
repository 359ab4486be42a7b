/*
 * Compares the installed version name, parsed as a float, with a server version and offers an
 * update dialog. The dialog cannot be dismissed when the installed version is below the minimum.
 * Accepting starts a DownloadTask on a new thread, which streams the package to a file and posts
 * progress, finish or failure messages to a main-thread handler. The handler updates the progress
 * dialog and launches the installer. Each message carries its task, and messages whose task is no
 * longer mTask are dropped, so cancel() or a newer download silences an older thread.
 */
package com.jallazo.aijia.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：比较版本、下载安装包并安装
 */
public class UpdateManager {
	/**
	 * Message codes; arg1 of a DOWNLOAD message carries the percentage.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private static final String APK_NAME = "aijia.apk";

	private Context mContext;
	private ProgressDialog mProgressDialog;
	/** 当前的下载任务 */
	private DownloadTask mTask;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 已取消的任务的消息不再处理
			if (msg.obj != mTask)
				return;
			switch (msg.what) {
			case DOWNLOAD:
				if (mProgressDialog != null)
					mProgressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				// Cleared before installing so a later cancel() has nothing to stop.
				mTask = null;
				dismissDialog();
				// The pending-update flag is cleared only on success.
				MySharedPreferences.setUpdate(false);
				installApk(((DownloadTask) msg.obj).apkFile);
				break;
			case DOWNLOAD_FAIL:
				// 标志保留，网络恢复后继续下载
				mTask = null;
				dismissDialog();
				LayoutUtil.toast("下载失败，网络恢复后将继续下载");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * 
	 * @param version 服务器版本
	 * @param minVersion 最低可用版本，低于它必须更新
	 * @param url 安装包地址
	 * @param type 检查类型（1：启动时检查）
	 */
	public void checkUpdate(float version, float minVersion, final String url,
			int type) {
		float current = getVersion();
		// Skips when the installed version can't be read (-1) or the server version is not newer.
		// For example, installed 1.2 with server 1.2 returns without a dialog.
		if (current < 0 || version <= current)
			return;
		// Example: installed 1.0 with minVersion 1.5 and server 2.0 gives force true, so there is
		// no later button and the dialog can't be cancelled.
		boolean force = current < minVersion;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(force ? "当前版本过低，请更新到最新版本" + version + "后使用。"
				: "发现新版本" + version + "，是否更新？");
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk(url);
					}
				});
		if (!force)
			builder.setNegativeButton("以后再说", null);
		builder.setCancelable(!force);
		builder.show();
	}

	/** 下载安装包 */
	public void downloadApk(String url) {
		// Set before the download so the flag survives a failure; the handler clears it on
		// success.
		MySharedPreferences.setUpdate(true);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// Replacing mTask makes the handler ignore messages from any earlier task.
		mTask = new DownloadTask(url);
		new Thread(mTask).start();
	}

	/** 停止正在进行的下载 */
	public void cancel() {
		if (mTask != null) {
			// The flag is volatile, so the download thread sees it at its next check. Clearing
			// mTask also drops any messages already queued.
			mTask.canceled = true;
			mTask = null;
		}
		dismissDialog();
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				LogUtil.log("UpdateManager dismiss E" + e.toString());
			}
			mProgressDialog = null;
		}
	}

	/** 本应用的版本号，读取失败返回-1 */
	private float getVersion() {
		try {
			// versionName must parse as a float, such as "1.3"; a name like "1.3.1" throws and
			// yields -1.
			return Float.valueOf(mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			LogUtil.log("getVersion E" + e.toString());
			return -1;
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private class DownloadTask implements Runnable {
		private String url;
		private File apkFile;
		volatile boolean canceled = false;

		DownloadTask(String url) {
			this.url = url;
			// Prefers the app's external files directory and falls back to the external storage
			// root when it is unavailable.
			File dir = mContext.getExternalFilesDir(null);
			if (dir == null)
				dir = Environment.getExternalStorageDirectory();
			apkFile = new File(dir, APK_NAME);
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			boolean done = false;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				// -1 when the server sends no length, in which case progress stays 0.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				apkFile.getParentFile().mkdirs();
				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				long count = 0;
				int last = -1;
				// canceled is checked before and after each blocking read, so a cancel during a
				// read writes nothing more.
				while (!canceled) {
					int numread = is.read(buf);
					if (numread < 0) {
						done = true;
						break;
					}
					if (canceled)
						break;
					fos.write(buf, 0, numread);
					count += numread;
					// Example: 1,500,000 of 3,000,000 bytes gives 50. count is a long, so
					// count*100 stays far from overflow for any realistic size.
					int progress = length > 0 ? (int) (count * 100 / length) : 0;
					// Sends only when the whole percentage changes, so each step produces at most
					// one message.
					if (progress != last) {
						last = progress;
						mHandler.obtainMessage(DOWNLOAD, progress, 0, this)
								.sendToTarget();
					}
				}
			} catch (Exception e) {
				LogUtil.log("downloadApk E" + e.toString());
				// A canceled task reports no failure.
				if (!canceled)
					mHandler.obtainMessage(DOWNLOAD_FAIL, this).sendToTarget();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			// 文件关闭后再通知下载完成
			if (done && !canceled)
				mHandler.obtainMessage(DOWNLOAD_FINISH, this).sendToTarget();
		}
	}
}
