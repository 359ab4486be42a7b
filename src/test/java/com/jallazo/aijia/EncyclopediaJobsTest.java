/*
 * Robolectric tests for the encyclopedia and plan pages reached from the main screen through
 * MoreActivity. open() builds each activity in turn from the intent the previous one started, and
 * then runs scheduled work so the first server page loads. The list tests page with synthetic drag
 * gestures on the pull-to-refresh view, then open an article in the web view and share it,
 * checking that the server-side share count rises.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallazo.aijia.pull.PullToRefreshListView;
import com.jallazo.aijia.stub.AppHost;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncyclopediaJobsTest {

	/**
	 * Goes from main to More to the entry tapped, and builds BaikeActivity from whatever intent
	 * that tap started; the final 1500 ms lets the first page load.
	 */
	private Activity open(int entry) throws Exception {
		AppHost.install();
		Activity main = AppHost.launch(".MainActivity");
		AppHost.run(1000);
		main.findViewById(R.id.layoutMore).performClick();
		Activity more = Robolectric.buildActivity(MoreActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		more.findViewById(entry).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		Activity baike = Robolectric.buildActivity(BaikeActivity.class, next).setup().get();
		AppHost.run(1500);
		return baike;
	}

	/**
	 * Sends one drag gesture of down, ten moves 20 ms apart and up; a negative dy starts low (y
	 * 400) and pulls up to load more, a positive dy starts high (y 50) and pulls down to refresh.
	 */
	private void drag(View pull, int dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy < 0 ? 400 : 50;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/**
	 * Builds every adapter row and collects its title; a Set is used so that duplicate rows would
	 * lower the count.
	 */
	private Set<String> titles(ListView list) {
		Set<String> out = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	@Test
	public void encyclopediaPagesReadAndShare() throws Exception {
		Activity baike = open(R.id.txtBaike);
		PullToRefreshListView pull = baike.findViewById(R.id.pull);
		ListView list = pull.getRefreshableView();
		assertEquals(10, titles(list).size());
		// The server holds 23 items in pages of 10: page 2 gives 20, page 3 gives min(30,23)=23,
		// and page 4 stays at 23 and shows the no-more toast.
		for (int page = 2; page <= 4; page++) {
			list.setSelection(list.getCount() - 1);
			AppHost.run(300);
			drag(pull, -200);
			AppHost.run(1500);
			assertEquals(Math.min(page * 10, 23), list.getCount());
		}
		assertEquals(23, titles(list).size());
		assertTrue(ShadowToast.showedToast("没有更多了"));
		list.setSelection(0);
		AppHost.run(300);
		// Pulling down from the top reloads just the first page, 10 rows.
		drag(pull, 200);
		AppHost.run(1500);
		assertEquals(10, list.getCount());
		assertEquals(10, titles(list).size());

		View row = list.getChildAt(2);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		// Opening the third row shows its article in the web view, headed with the same title.
		list.performItemClick(row, 2, 0);
		AppHost.run(1500);
		WebView web = baike.findViewById(R.id.layout_plan);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
		View share = baike.findViewById(R.id.txtSave);
		assertEquals(View.VISIBLE, share.getVisibility());

		// Share count for item "103" before sharing; choosing the first share target must raise it
		// by one.
		int shared = AppHost.api.shareCount("103");
		share.performClick();
		AppHost.run(500);
		GridView grid = (GridView) ((ViewGroup) baike.findViewById(R.id.myviewpager)).getChildAt(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppHost.run(1500);
		assertEquals(shared + 1, AppHost.api.shareCount("103"));

		// Cancel closes the share sheet, and back returns from the article to the list with the
		// share button hidden.
		baike.findViewById(R.id.btnCancel).performClick();
		baike.findViewById(R.id.txtBack).performClick();
		AppHost.run(500);
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(View.VISIBLE, baike.findViewById(R.id.layout_baike).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void planShowsHtmlAndJoinOpensAccount() throws Exception {
		Activity plan = open(R.id.txtPlan);
		WebView web = plan.findViewById(R.id.layout_plan);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("推荐方案"));
		TextView join = plan.findViewById(R.id.txtJoin);
		assertEquals("加入天使计划", join.getText().toString());
		join.performClick();
		assertEquals(ZiliaoActivity.class.getName(),
				shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
	}
}
