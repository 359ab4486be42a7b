/*
 * AppHost: the start. A short host run under Robolectric that does only what Android would for this
 * app: it grants the manifest's permissions as an install does, turns Bluetooth on, starts the
 * stand-ins (ApiServer on loopback, reached through the aijia.server setting, and a TherapyController
 * in reach), launches the manifest's launcher activity, runs the main looper for a few seconds and
 * prints what the screen shows: its visible texts, dialogs and toasts.
 * Run it with: mvn -q test -Dtest=AppHost  (the tests use its steps too).
 */
package com.jallazo.aijia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallazo.aijia.MainActivity;
import com.jallazo.aijia.service.BleService;
import com.jallazo.aijia.service.ServiceUtils;
import com.jallazo.aijia.util.DataHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** One server a JVM: the app reads its address once. */
	public static ApiServer api;
	/** The toasts shown during run(), in order. */
	public static final List<String> toasts = new ArrayList<String>();

	/** What an install and the system do before the app starts; returns the controller in reach. */
	public static TherapyController install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		if (api == null) {
			api = new ApiServer(new File(System.getProperty("aijia.stubs", "stubs"), "host/data"));
			api.start();
			System.setProperty("aijia.server", api.baseUrl());
		}
		// a fresh process: no link, no service receiver, no data of an earlier run in this JVM
		ServiceUtils.stopService(app);
		BleService.getInstance().close();
		MainActivity.bean = null;
		MainActivity.modeBean = null;
		DataHandle.getIns().getBaikeList().clear();
		DataHandle.getIns().setNetworkConnect(false);
		toasts.clear();
		ShadowToast.reset();
		return TherapyController.powerOn("YYL_MF-0001", "00:11:22:33:44:55");
	}

	/** Starts the manifest's launcher entry whose class name ends with the given name. */
	public static Activity launch(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.endsWith(name)) {
				Intent intent = new Intent(main).setClassName(app.getPackageName(), info.activityInfo.name);
				@SuppressWarnings("unchecked")
				Class<Activity> type = (Class<Activity>) Class.forName(info.activityInfo.name);
				return Robolectric.buildActivity(type, intent).setup().get();
			}
		}
		throw new IllegalStateException("no launcher entry " + name);
	}

	/** Runs the main looper for ms of its time, letting the app's worker threads (HTTP) answer. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
			if (ShadowToast.shownToastCount() > toasts.size()) {
				toasts.add(ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Visible texts of the activity, then of each showing dialog, then the toasts. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("screen:");
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				texts(dialog.getWindow().getDecorView(), out.append("\ndialog:"));
			}
		}
		for (String toast : toasts) {
			out.append("\ntoast: ").append(toast);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		install();
		Activity activity = launch(".MainActivity");
		run(4000);
		System.out.println(screen(activity));
	}
}
