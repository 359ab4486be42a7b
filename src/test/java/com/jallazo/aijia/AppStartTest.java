/*
 * Launches MainActivity under Robolectric and checks the screen dump for its dashboard labels, a
 * zero timer, the connect caption, and the absence of a low-version prompt.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.jallazo.aijia.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	// The launcher opens the dashboard ready to connect, with no version-gate dialog.
	@Test
	public void launcherOpensDashboardReadyToConnect() throws Exception {
		AppHost.install();
		Activity main = AppHost.launch(".MainActivity");
		AppHost.run(2000);
		String screen = AppHost.screen(main);
		for (String label : new String[] {"剂量", "电量", "时间", "处方", "更多", "模式设置"}) {
			// Each label is searched for wrapped in brackets, so a longer text that merely
			// contains it doesn't count.
			assertTrue(label, screen.contains("[" + label + "]"));
		}
		assertEquals("00:00", ((TextView) main.findViewById(R.id.txtTime_content)).getText().toString());
		assertEquals("连接", ((TextView) main.findViewById(R.id.txtStart)).getText().toString());
		assertFalse(screen.contains("版本过低"));
	}
}
