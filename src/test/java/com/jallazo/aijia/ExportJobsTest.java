/*
 * Robolectric tests for ExportActivity, which reads treatment records, alarm records and device
 * facts from the linked controller and writes each set to a spreadsheet in external storage.
 * open() can link first through the main screen, since without a link every export only toasts.
 * Tests seed the controller, tap a row of the first list, run scheduled work, and then read the
 * single file whose name begins with the record type. They also check the read requests the app
 * logged, decoding record indices from the command bytes.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jallazo.aijia.stub.AppHost;
import com.jallazo.aijia.stub.TherapyController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

	/**
	 * With connect, taps start on a fresh main screen and runs 3000 ms so the link is up before
	 * ExportActivity launches.
	 */
	private static ExportActivity open(boolean connect) throws Exception {
		if (connect) {
			AppHost.launch(".MainActivity").findViewById(R.id.txtStart).performClick();
			AppHost.run(3000);
		}
		ExportActivity a = (ExportActivity) AppHost.launch(".ExportActivity");
		AppHost.run(300);
		return a;
	}

	private static void tap(ListView list, int row) {
		// Robolectric lays out no list rows on its own, so the items are populated first;
		// otherwise getChildAt returns null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * Takes frames whose second byte is op and reads bytes at-1 and at as a big-endian number, so
	 * bytes 00 01 give 1 and 01 00 give 256.
	 */
	private static List<Integer> asked(TherapyController c, int op, int at) {
		return c.getCommands().stream().filter(b -> b[1] == op).map(b -> (b[at - 1] & 0xff) << 8 | b[at] & 0xff)
				.collect(Collectors.toList());
	}

	private static List<String> rows(String prefix) throws Exception {
		// Exactly one file may start with prefix and an underscore; a second export of the same
		// kind would make this fail.
		File[] f = Environment.getExternalStorageDirectory().listFiles((d, name) -> name.startsWith(prefix + "_"));
		assertEquals(1, f.length);
		Sheet s = Workbook.getWorkbook(f[0]).getSheet(0);
		// Skips row 0, the title row, and joins each later row's cells with commas.
		return IntStream.range(1, s.getRows()).mapToObj(n -> Arrays.stream(s.getRow(n))
				.map(Cell::getContents).collect(Collectors.joining(","))).collect(Collectors.toList());
	}

	@Test
	public void exportTreatmentRecordsWritesOneRowPerRecord() throws Exception {
		TherapyController c = AppHost.install();
		c.addTreatmentRecord(24, 5, 6, 7, 8, 36, 3, 4, 300, 301, 302, 1000);
		c.addTreatmentRecord(24, 5, 7, 8, 9, 37, 4, 5, 1, 2, 3, 4);
		c.addTreatmentRecord(25, 12, 31, 23, 10, 38, 19, 10, 65535, 256, 0, 1);
		ExportActivity a = open(true);
		tap((ListView) a.findViewById(R.id.export_listView1), 0);
		AppHost.run(3000);
		assertTrue(AppHost.toasts.contains("数据导出成功！"));
		// Each row is 1, 140 (the 0x8C reply type), the record number and then the stored fields;
		// 65535 and 256 show that two-byte fields keep their full range.
		assertEquals(List.of("1,140,1,24,5,6,7,8,36,3,4,300,301,302,1000", "1,140,2,24,5,7,8,9,37,4,5,1,2,3,4",
				"1,140,3,25,12,31,23,10,38,19,10,65535,256,0,1"), rows("治疗记录"));
		AppHost.run(1000);
		// After the export, records 1, 2 and 3 were each asked for once and in order.
		assertEquals(List.of(1, 2, 3), asked(c, 0x4C, 4));
	}

	@Test
	public void treatmentExportDropsRepeatedRecordReply() throws Exception {
		TherapyController c = AppHost.install();
		// Records given with fewer fields export zeros in the last four columns.
		c.addTreatmentRecord(0, 0, 0, 0, 0, 0, 0, 0);
		c.addTreatmentRecord(24, 5, 6, 7, 8, 36, 3, 4);
		ExportActivity a = open(true);
		tap((ListView) a.findViewById(R.id.export_listView1), 0);
		AppHost.run(200);
		// Injects a second reply for record 1 (bytes 2 and 3 are 0, 1) after the export has begun;
		// the file still holds one row for each record.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.bluetooth.ACTION_DATA_AVAILABLE")
				.putExtra("com.bluetooth.EXTRA_DATA", new byte[] { 1, (byte) 0x8C, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
		AppHost.run(1000);
		assertEquals(List.of("1,140,1,0,0,0,0,0,0,0,0,0,0,0,0", "1,140,2,24,5,6,7,8,36,3,4,0,0,0,0"), rows("治疗记录"));
	}

	@Test
	public void exportAlarmRecordsReadsTotalsLowByteFirst() throws Exception {
		TherapyController c = AppHost.install();
		c.addAlarmRecord(30, 2, 5, 258, 513, 36, 200, 7);
		c.addAlarmRecord(0, 1, 19, 1, 65535, 40, 0, 1);
		ExportActivity a = open(true);
		// A full pause, stop, restart, start and resume cycle runs before the tap, and the export
		// must still work after it.
		Instrumentation host = new Instrumentation(); // the user leaves the screen and comes back
		host.callActivityOnPause(a);
		host.callActivityOnStop(a);
		host.callActivityOnRestart(a);
		host.callActivityOnStart(a);
		host.callActivityOnResume(a);
		tap((ListView) a.findViewById(R.id.export_listView1), 1);
		AppHost.run(3000);
		assertTrue(AppHost.toasts.contains("数据导出成功！"));
		assertEquals(List.of("1,143,1,30,2,5,258,513,36,200,7", "1,143,2,0,1,19,1,65535,40,0,1"), rows("告警记录"));
		// Alarm records are asked for with their index in bytes 2 and 3.
		assertEquals(List.of(1, 2), asked(c, 0x4F, 3));
	}

	@Test
	public void exportsOfNoRecordsWriteTheTitleRowAlone() throws Exception {
		AppHost.install();
		ExportActivity a = open(true);
		tap((ListView) a.findViewById(R.id.export_listView1), 0);
		AppHost.run(1000);
		// With no records, each file holds only its title row, and both exports still toast
		// success.
		assertEquals(List.of(), rows("治疗记录"));
		tap((ListView) a.findViewById(R.id.export_listView1), 1);
		AppHost.run(1000);
		assertEquals(List.of(), rows("告警记录"));
		assertEquals(2, Collections.frequency(AppHost.toasts, "数据导出成功！"));
	}

	@Test
	public void exportDeviceFactsWritesOneRow() throws Exception {
		TherapyController c = AppHost.install();
		c.setBarcode((byte) 1, (byte) 2, (byte) 3);
		c.setVersion(7);
		c.setMadeTime(24, 5, 6, 7, 8, 9);
		c.setFirstUse(24, 6, 1, 9, 30, 0);
		c.setBindPassword("123456");
		c.setBatteryCycles(300);
		c.addAlarmRecord(0, 0, 0, 0, 0, 0, 0, 0);
		c.addAlarmRecord(0, 0, 0, 0, 0, 0, 0, 0);
		ExportActivity a = open(true);
		int from = c.getCommands().size();
		tap((ListView) a.findViewById(R.id.export_listView1), 2);
		AppHost.run(4000);
		assertTrue(AppHost.toasts.contains("数据导出成功！"));
		// Reading device facts sends 4E requests with args 1 to 7 and then 9 (8 is filtered out),
		// in that order.
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 9), c.getCommands().subList(from, c.getCommands().size()).stream()
				.filter(b -> b[1] == 0x4E && b[2] != 8).map(b -> (int) b[2]).collect(Collectors.toList()));
		String rtc = "";
		for (byte b : c.getClock()) rtc += " " + b;
		// The barcode is padded with zeros to 17 values and the password with 0 digits to 17
		// characters; 2 is the alarm record count, followed by the controller's clock bytes.
		assertEquals(List.of(" 1 2 3" + " 0".repeat(14) + ",7, 24 5 6 7 8 9, 24 6 1 9 30 0,12345600000000000,2," + rtc + ",1,2,3,300"),
				rows("设备信息"));
	}

	@Test
	public void exportRowsWithoutLinkToastNotConnected() throws Exception {
		TherapyController c = AppHost.install();
		ExportActivity a = open(false);
		for (int i = 0; i < 4; i++) tap((ListView) a.findViewById(R.id.export_listView1), i);
		AppHost.run(500);
		// Each of the four rows toasts the not-connected message once, and no command reaches the
		// controller.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
		assertTrue(c.getCommands().isEmpty());
	}

	@Test
	public void setModePrescriptionKeepsOtherModes() throws Exception {
		TherapyController c = AppHost.install();
		ExportActivity a = open(true);
		AppHost.run(1500);
		tap((ListView) a.findViewById(R.id.export_listView1), 3);
		AppHost.run(300);
		// The mode list shows mode two at its starting prescription 2.
		assertTrue(AppHost.screen(a), AppHost.screen(a).contains("[模式二（处方2）]"));
		tap((ListView) a.findViewById(R.id.export_listView2), 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
		AppHost.run(1000);
		byte[] sent = c.getCommands().stream().filter(b -> b[1] == 0x44).reduce((x, y) -> y).get();
		// The frame written is 11 44 1 5 3: only mode two changes and modes one and three keep 1
		// and 3.
		assertArrayEquals(new byte[] { 0x11, 0x44, 1, 5, 3 }, Arrays.copyOf(sent, 5));
		assertArrayEquals(new int[] { 1, 5, 3 }, c.getModeTable());
		assertTrue(AppHost.screen(a), AppHost.screen(a).contains("[模式二（处方5）]"));
		// Back from the mode list returns to the first list without finishing the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.export_listView1).getVisibility());
	}
}
