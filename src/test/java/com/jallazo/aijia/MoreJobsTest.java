/*
 * Robolectric tests for the More menu and for region data requests, checked against the server's
 * data file api.json. Screens are reached by clicking a view and building the activity from the
 * intent it started, and phone actions are checked through the dial intent they start. The region
 * test calls MyRequestUtil directly, waits for all three success callbacks, and then compares the
 * SQLite tables with the ids in the file.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.jallazo.aijia.httputil.MyRequestUtil;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.stub.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/**
	 * Parses api.json under the directory named by the aijia.stubs property (default stubs), the
	 * same data the server answers from.
	 */
	static JSONObject store() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("aijia.stubs", "stubs"),
				"host/data/api.json").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Clicks id on from and builds an activity of type from the intent that click started; it
	 * fails if the click started nothing.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Checks that the next started intent dials exactly the given mobile number.
	 */
	static void assertDials(Activity a, String mobile) {
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + mobile, dial.getDataString());
	}

	@Test // 1c: contact facts synced at launch show under More > About; the phone row dials
	public void aboutShowsContactFactsSyncedAtLaunch() throws Exception {
		AppHost.install();
		Activity main = AppHost.launch(".MainActivity");
		AppHost.run(3000);
		// Goes from main to More to About; the 3000 ms run before this lets the launch sync store
		// the contact facts.
		Activity about = open(open(main, R.id.layoutMore, MoreActivity.class), R.id.txtAbout, ContactsActivity.class);
		JSONObject contact = store().getJSONObject("contact");
		for (String key : new String[] { "company", "address", "mobile", "email" }) {
			// AppHost.screen renders visible texts in brackets, so each contact field must show as
			// a whole text.
			assertTrue(key, AppHost.screen(about).contains("[" + contact.getString(key) + "]"));
		}
		about.findViewById(R.id.phone).performClick();
		assertDials(about, contact.getString("mobile"));
	}

	@Test // 2: More menu: call panel dials, settings panel offers login, share sheet starts a share
	public void moreMenuCallSettingsAndShare() throws Exception {
		AppHost.install();
		Activity main = AppHost.launch(".MainActivity");
		AppHost.run(3000);
		MoreActivity more = open(main, R.id.layoutMore, MoreActivity.class);
		// The call panel and the settings panel share the bottom area; opening settings hides the
		// call panel.
		more.findViewById(R.id.txtTel).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_tel).getVisibility());
		more.findViewById(R.id.txtToCall).performClick();
		assertDials(more, store().getJSONObject("contact").getString("mobile"));
		more.findViewById(R.id.txtSet).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_set).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.layout_tel).getVisibility());
		assertTrue(AppHost.screen(more).contains("[登录]"));
		more.findViewById(R.id.txtShare).performClick();
		AppHost.run(500);
		assertEquals(View.VISIBLE, more.findViewById(R.id.layoutShare).getVisibility());
		GridView grid = (GridView) ((ViewPager) more.findViewById(R.id.myviewpager)).getChildAt(0);
		// Picking the first share target must report a started share and no failure.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppHost.run(200);
		assertTrue(ShadowToast.showedToast("分享开始"));
		assertFalse(ShadowToast.showedToast("分享失败"));
	}

	@Test // 6: province, city and district lists from the server fill their SQLite tables
	public void regionListsFillTheirTables() throws Exception {
		AppHost.install();
		// The latch counts three successes; requests may complete on other threads, so the test
		// waits up to 10 seconds.
		final CountDownLatch done = new CountDownLatch(3);
		ResponseCallback callback = new ResponseCallback() {
			public void sendReq() {}
			public void onReqSuc(int type) { done.countDown(); }
			public void onTimeOut() {}
			public void onReqFail(int type) {}
		};
		MyRequestUtil.getIns().reqProvince(callback, false, "", "");
		MyRequestUtil.getIns().reqCity(callback, false, "", "");
		MyRequestUtil.getIns().reqCountry(callback, false, "", "");
		assertTrue(done.await(10, TimeUnit.SECONDS));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("aijia.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		JSONObject store = store();
		// Each row gives the table, the JSON array and the id key for one region level.
		for (String[] t : new String[][] { { "province", "provinces", "pvc_id" }, { "city", "cities", "cty_id" },
				{ "country", "districts", "dis_id" } }) {
			List<String> want = new ArrayList<>(), got = new ArrayList<>();
			JSONArray items = store.getJSONArray(t[1]);
			for (int i = 0; i < items.length(); i++) {
				want.add(items.getJSONObject(i).getString(t[2]));
			}
			// Ids are read sorted by id while want keeps the file's order, so the two match only
			// if the file lists ids in that same order.
			Cursor c = db.rawQuery("SELECT id FROM " + t[0] + " ORDER BY id", null);
			while (c.moveToNext()) {
				got.add(c.getString(0));
			}
			c.close();
			assertEquals(t[0], want, got);
		}
		db.close();
	}
}
