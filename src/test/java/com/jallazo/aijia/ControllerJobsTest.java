/*
 * Robolectric tests that drive MainActivity and ChangeModeActivity against a TherapyController
 * returned by AppHost.install(), which records every command the app writes and reports its own
 * connection, dose, mode, clock and mode-table state. Each test launches the main screen, advances
 * scheduled work with AppHost.run, and then checks two things: the views and toasts, and the
 * command frames the controller logged. Most tests must connect first, by tapping the start view
 * and running long enough for the scan and link to finish. The helpers share the fields c and
 * main, so they only work after the test has set both.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jallazo.aijia.service.BleService;
import com.jallazo.aijia.service.ServiceUtils;
import com.jallazo.aijia.stub.AppHost;
import com.jallazo.aijia.stub.TherapyController;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {
	/**
	 * Controller for the current test; sent() reads its command log, so it must be assigned before
	 * any command count.
	 */
	private TherapyController c;
	/**
	 * Launched main screen that text() reads and that most clicks go to.
	 */
	private Activity main;

	/**
	 * Installs a fresh controller, launches the main screen and taps the start view once; 5000 ms
	 * of run time leaves the link up, which the later assertions rely on.
	 */
	private void connect() throws Exception {
		c = AppHost.install();
		main = AppHost.launch(".MainActivity");
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(5000);
	}

	/**
	 * Reads the current text of a TextView on the main screen by id.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Counts logged frames that begin 0x11, op, arg; the count is over the whole log, so tests
	 * compare totals before and after an action rather than looking at the last frame.
	 */
	private int sent(int op, int arg) {
		int n = 0;
		for (byte[] b : c.getCommands()) {
			// Bytes are signed, so op and arg are cast to byte so that values above 0x7F still
			// compare equal.
			if (b[0] == 0x11 && b[1] == (byte) op && b[2] == (byte) arg) n++;
		}
		return n;
	}

	/**
	 * Resource id the view's background drawable was inflated from, so tests can check which
	 * drawable a view shows.
	 */
	private static int res(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// The connect wait gives up out of reach, a second tap connects, a drop brings 连接 back.
	@Test
	public void connectFailsOutOfReachThenConnectsAndShowsDisconnect() throws Exception {
		c = AppHost.install();
		main = AppHost.launch(".MainActivity");
		main.findViewById(R.id.txtStart).performClick();
		// The device drops out of reach 600 ms into the connect attempt.
		AppHost.run(600);
		c.setInReach(false);
		AppHost.run(8000);
		// At 8.6 s the failure toast has not shown yet; by 11.1 s it has, so the give-up timeout
		// falls between those two points.
		assertFalse(ShadowToast.showedToast("链接失败，请重连！"));
		AppHost.run(2500);
		assertTrue(ShadowToast.showedToast("链接失败，请重连！"));
		assertEquals("连接", text(R.id.txtStart));
		c.setInReach(true);
		// Clears earlier toasts so the second attempt is judged only by what it shows itself.
		ShadowToast.reset();
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(12000);
		assertTrue(c.isConnected());
		assertTrue(ShadowToast.showedToast("连接成功"));
		assertFalse(ShadowToast.showedToast("链接失败，请重连！"));
		assertEquals("开始", text(R.id.txtStart));
		// Switching the device off while linked must bring back the reconnect toast and the
		// connect label within 500 ms.
		c.switchOff();
		AppHost.run(500);
		assertTrue(ShadowToast.showedToast("设备连接已断开，等待重连"));
		assertEquals("连接", text(R.id.txtStart));
	}

	// Status packets fill the dashboard (countdown, label, prescription, battery bands, dose).
	@Test
	public void dashboardShowsStatus() throws Exception {
		connect();
		assertEquals("00:00", text(R.id.txtTime_content));
		assertEquals("开始", text(R.id.txtStart));
		assertEquals("处方1", text(R.id.txtChufang));
		assertEquals("腰、颈椎治疗处方", text(R.id.txtChufang_content));
		assertEquals("1", text(R.id.txtLidu_content));
		// Pairs of battery percent and expected drawable: 76 is green, 75 and 25 are yellow, 24 is
		// red, so the band edges are 75/76 and 24/25.
		int[][] battery = {{76, R.drawable.battery_green}, {75, R.drawable.battery_yellow},
				{25, R.drawable.battery_yellow}, {24, R.drawable.battery_red}};
		for (int[] b : battery) {
			c.setBattery(b[0]);
			// 1100 ms lets at least one status packet carry the new battery value to the screen.
			AppHost.run(1100);
			assertEquals(b[0] + "%", text(R.id.txtBattery_content));
			assertEquals(b[1], res(main.findViewById(R.id.imgBattery)));
		}
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(2100);
		// About two seconds after start the countdown reads 19:5x, so it counts down from 20:00;
		// the view text is the failure message.
		assertTrue(text(R.id.txtTime_content), text(R.id.txtTime_content).matches("19:5\\d"));
		assertEquals("结束", text(R.id.txtStart));
	}

	// Start, dose up/down, stop reach the device; refusals while stopped or unlinked.
	@Test
	public void treatmentStartDoseStop() throws Exception {
		c = AppHost.install();
		main = AppHost.launch(".MainActivity");
		// Before any link, the dose-up tap only toasts and sends nothing.
		main.findViewById(R.id.txtAdd).performClick();
		assertTrue(ShadowToast.showedToast("设备未连接"));
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(5000);
		main.findViewById(R.id.txtAdd).performClick();
		assertTrue(ShadowToast.showedToast("请先开始治疗，再调节剂量"));
		// Dose-up while linked but stopped sends no 41 02 frame.
		assertEquals(0, sent(0x41, 0x02));
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(1100);
		assertEquals(1, sent(0x41, 0x20));
		assertTrue(c.isRunning());
		main.findViewById(R.id.txtAdd).performClick();
		main.findViewById(R.id.txtAdd).performClick();
		main.findViewById(R.id.txtReduce).performClick();
		AppHost.run(1100);
		// Two ups and one down send 41 02 twice and 41 01 once; the dose goes from 1 to 1+2-1 = 2,
		// and the screen mirrors it.
		assertEquals(2, sent(0x41, 0x02));
		assertEquals(1, sent(0x41, 0x01));
		assertEquals(2, c.getDose());
		assertEquals("2", text(R.id.txtLidu_content));
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(1100);
		assertEquals(1, sent(0x41, 0x10));
		assertFalse(c.isRunning());
		assertEquals("开始", text(R.id.txtStart));
	}

	/**
	 * Clicks row position of the most recently shown alert dialog's list.
	 */
	private static void pick(int position) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
	}

	/**
	 * Clicks one button of dialog d, then runs 100 ms so its handler's posted work completes.
	 */
	private static void press(AlertDialog d, int button) throws Exception {
		d.getButton(button).performClick();
		AppHost.run(100);
	}

	// The mode dialogs write 44 a b c, refuse unset modes, the restart notice shows.
	@Test
	public void modeTableWrittenFromDashboard() throws Exception {
		c = AppHost.install();
		main = AppHost.launch(".MainActivity");
		main.findViewById(R.id.modeLayout).performClick();
		AppHost.run(100);
		assertTrue(ShadowToast.showedToast("设备未连接"));
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(5000);
		// Clearing the stored table simulates a status packet that arrived before the mode-table
		// reply; the first tap then waits 2100 ms while the table is fetched.
		MainActivity.modeBean = null; // a status packet came, the table's reply not yet
		main.findViewById(R.id.modeLayout).performClick();
		AppHost.run(2100);
		main.findViewById(R.id.modeLayout).performClick();
		// A second tap opens a dialog on top; cancelling it must leave the first one, kept as
		// under, still working.
		AlertDialog under = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.modeLayout).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		under.getListView().performItemClick(null, 0, 0);
		// Only rows 0 and 3 are picked, which leaves mode two unset, so confirming toasts and
		// writes no 44 frame.
		pick(3);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("模式二未设置或设置有误"));
		assertEquals(0, sent(0x44, 4));
		main.findViewById(R.id.modeLayout).performClick();
		// Picks rows 0,3,1,4,2,5: each mode row is followed by row 3+mode, which gives
		// prescriptions 4, 5 and 6 for modes one to three.
		for (int mode = 0; mode < 3; mode++) {
			pick(mode);
			pick(3 + mode);
		}
		// After all six picks the dialog still shows its prompt title and waits for the confirm
		// button.
		assertEquals("请依次选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AppHost.run(2500);
		assertArrayEquals(new int[] {4, 5, 6}, c.getModeTable());
		assertEquals(1, sent(0x44, 4));
		// The restart notice shows, and the dashboard now shows prescription 4, the one set for
		// mode one.
		assertTrue(AppHost.screen(main).contains("处方升级成功，请关闭设备电源进行重启。"));
		assertEquals("处方4", text(R.id.txtChufang));
		assertEquals("肩周炎、狭窄性腱鞘炎处方", text(R.id.txtChufang_content));
		// Once treatment runs, the mode layout refuses with a toast.
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(1100);
		main.findViewById(R.id.modeLayout).performClick();
		AppHost.run(100);
		assertTrue(ShadowToast.showedToast("设备运行中，无法修改！"));
	}

	/**
	 * Taps the prescription panel, checks that the intent carries the expected index extra, and
	 * builds ChangeModeActivity from that intent.
	 */
	private ChangeModeActivity openModes(int index) {
		main.findViewById(R.id.layoutChufang).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(index, intent.getIntExtra("index", -1));
		return Robolectric.buildActivity(ChangeModeActivity.class, intent).setup().get();
	}

	/**
	 * Passes only when exactly the dot for mode (1 to 3) uses the selected drawable and the web
	 * view last loaded modeN.html for that mode.
	 */
	private static void assertShown(Activity modes, int mode) {
		int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1 == mode ? R.drawable.dot : R.drawable.dot_nor, res(modes.findViewById(dots[i])));
		}
		assertTrue(shadowOf((android.webkit.WebView) modes.findViewById(R.id.web)).getLastLoadedUrl()
				.endsWith("mode" + mode + ".html"));
	}

	// Mode taps step the ring (41 08 / 41 04) while stopped; the page follows the device.
	@Test
	public void modeScreenStepsTheRingAndFollowsDevice() throws Exception {
		connect();
		ChangeModeActivity modes = openModes(0);
		assertShown(modes, 1);
		// From mode 1, tapping 2 and then 3 steps forward twice: two 41 08 frames, and the device
		// ends at mode 3.
		modes.findViewById(R.id.mode2).performClick();
		AppHost.run(1100);
		modes.findViewById(R.id.mode3).performClick();
		AppHost.run(1100);
		assertEquals(2, sent(0x41, 0x08));
		assertEquals(3, c.getMode());
		// Tapping 2 from 3 sends one 41 04; reopening the screen then shows mode 2 with index 1.
		modes.findViewById(R.id.mode2).performClick();
		AppHost.run(1100);
		modes.findViewById(R.id.btnSure).performClick();
		assertTrue(modes.isFinishing());
		modes = openModes(1);
		assertShown(modes, 2);
		// Tapping 1 from 2 sends a second 41 04, for a total of 2.
		modes.findViewById(R.id.mode1).performClick();
		AppHost.run(1100);
		assertEquals(2, sent(0x41, 0x04));
		assertEquals(1, c.getMode());
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(1100);
		// While treatment runs, a tap moves only the page to mode 3 and sends nothing; the frame
		// totals stay unchanged after stopping.
		modes.findViewById(R.id.mode3).performClick();
		assertShown(modes, 3);
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(1100);
		assertEquals(2, sent(0x41, 0x04));
		assertEquals(2, sent(0x41, 0x08));
		// After stopping, the page follows the device back to mode 1.
		assertShown(modes, 1);
		modes.findViewById(R.id.mode3).performClick();
		AppHost.run(1100);
		assertEquals(3, c.getMode());
	}

	// Each panel opens DetailActivity with its detail alone (dose after its 500 ms timer).
	@Test
	public void panelsOpenTheirDetail() throws Exception {
		// Rows hold the panel, the detail extra it must send and the only view DetailActivity
		// should show for that extra.
		AppHost.install();
		main = AppHost.launch(".MainActivity");
		int[][] panels = {{R.id.layoutBattery, 2, R.id.view_battery}, {R.id.layoutTime, 3, R.id.view_time},
				{R.id.layoutLidu, 1, R.id.view_jl}};
		for (int[] p : panels) {
			main.findViewById(p[0]).performClick();
			if (p[1] == 1) {
				// The dose panel starts nothing at once; after an 800 ms real sleep its intent is
				// there.
				assertNull(shadowOf(main).getNextStartedActivity());
				Thread.sleep(800);
			}
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(p[1], intent.getIntExtra("detail", -1));
			Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
			for (int v : new int[] {R.id.view_jl, R.id.view_battery, R.id.view_time}) {
				assertEquals(v == p[2], detail.findViewById(v).getVisibility() == View.VISIBLE);
			}
		}
	}

	// A resume while linked sets the clock until echoed and asks the mode table.
	@Test
	public void resumeSetsClockUntilEchoedAndAsksTable() throws Exception {
		connect();
		// yy is the two-digit year that the clock frame carries as its arg; table is the baseline
		// count of 4E 08 frames.
		int yy = Calendar.getInstance().get(Calendar.YEAR) - 2000, table = sent(0x4E, 0x08);
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppHost.run(2000);
		// Pausing and resuming while linked writes at least one clock frame and exactly one more
		// table request.
		int clock = sent(0x43, yy);
		assertTrue(clock >= 1);
		assertEquals(table + 1, sent(0x4E, 0x08));
		assertEquals(yy, c.getClock()[0]);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, c.getClock()[1]);
		AppHost.run(3000);
		// After the controller echoes the clock, three more seconds add no clock frames, so
		// resending stops once the echo arrives.
		assertEquals(clock, sent(0x43, yy));
	}

	// The first back hints; the exit path stops BleService.
	@Test
	public void backHintsAndExitPathStopsBleService() throws Exception {
		AppHost.install();
		main = AppHost.launch(".MainActivity");
		Application app = RuntimeEnvironment.getApplication();
		// Drains services stopped during launch, so the later check sees only the stop caused by
		// stopService.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.showedToast("再按一次退出"));
		ServiceUtils.stopService(main);
		assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	// Rule: the scan connects only to YYL_MF names.
	@Test
	public void scanSkipsOtherDevices() throws Exception {
		c = AppHost.install();
		c.switchOff();
		// A device whose name is not YYL_MF is in range the whole time, but the scan never links
		// to it; once c is switched on, the scan links to c.
		TherapyController other = TherapyController.powerOn("OTHER-1", "00:11:22:33:44:66");
		main = AppHost.launch(".MainActivity");
		main.findViewById(R.id.txtStart).performClick();
		AppHost.run(4000);
		assertFalse(other.isConnected());
		c.switchOn();
		AppHost.run(4000);
		assertTrue(c.isConnected());
	}
}
