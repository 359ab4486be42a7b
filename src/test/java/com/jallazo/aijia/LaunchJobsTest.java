/*
 * Robolectric tests for the update check the main screen runs at launch and for the APK download
 * that follows. The server's current and minimum versions decide whether the dialog is optional or
 * forced, and accepting it downloads a file that must then be opened with an install intent. A
 * download that fails stays pending in MySharedPreferences until a connectivity broadcast reports
 * a live network.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.jallazo.aijia.stub.AppHost;
import com.jallazo.aijia.util.MySharedPreferences;
import com.jallazo.aijia.util.UpdateManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	/**
	 * Checks that the next started activity is a view intent for an APK and that the file it
	 * points to is byte-for-byte the aijia.apk under the directory named by the aijia.stubs
	 * property (default stubs).
	 */
	static void assertInstalls(Activity main) throws Exception {
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("aijia.stubs", "stubs"), "host/data/aijia.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test // 1a: newer version offered with "later"; under the minimum it is required; accepting installs the download
	public void versionCheckOffersUpdateThenInstallsIt() throws Exception {
		AppHost.install();
		AppHost.launch(".MainActivity");
		AppHost.run(3000);
		// At the default versions the offer can be dismissed: it has a visible later button and is
		// cancelable.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertTrue(shadowOf(offer).isCancelable());
		try {
			// Raising the minimum to 2.0 makes the running app too old, so the new dialog hides
			// its later button and cannot be cancelled.
			AppHost.api.setVersion("3.0", "2.0");
			Activity main = AppHost.launch(".MainActivity");
			AppHost.run(3000);
			AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(offer, forced);
			assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			assertFalse(shadowOf(forced).isCancelable());
			forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.run(2000);
			assertInstalls(main);
		} finally {
			// Restores the default versions even if an assertion fails, so later tests see the
			// optional offer.
			AppHost.api.setVersion("2.0", "1.0");
		}
	}

	@Test // 1b: a failed download resumes when the connectivity broadcast says the network is back
	public void failedDownloadResumesWhenNetworkComesBack() throws Exception {
		AppHost.install();
		Activity main = AppHost.launch(".MainActivity");
		AppHost.run(3000);
		// Downloading an APK that is not there leaves the update-pending flag set and installs
		// nothing.
		new UpdateManager(main).downloadApk(AppHost.api.baseUrl() + "missing.apk");
		AppHost.run(1000);
		assertTrue(MySharedPreferences.isUpdate());
		assertNull(shadowOf(main).getNextStartedActivity());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, the broadcast only toasts; with the network restored, the
		// pending download runs, installs and clears the flag.
		net.setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.run(500);
		assertTrue(ShadowToast.showedToast("网络已断开"));
		net.setActiveNetworkInfo(up);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.run(2000);
		assertInstalls(main);
		assertFalse(MySharedPreferences.isUpdate());
	}
}
