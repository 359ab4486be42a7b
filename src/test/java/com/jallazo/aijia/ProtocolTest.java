package com.jallazo.aijia;

import static org.junit.Assert.*;

import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.bean.ParseBean;
import com.jallazo.aijia.parse.ParseManager;
import com.jallazo.aijia.parse.SendManager;
import com.jallazo.aijia.util.DataUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final List<String> heard = new ArrayList<>();

	private ParseManager listened() {
		ParseManager p = ParseManager.getInstance();
		p.setModeBeanListen((ModeBean.ModeBeanListen) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ModeBean.ModeBeanListen.class }, (o, m, a) -> {
					Object v = a[0];
					heard.add(m.getName() + " " + (v instanceof byte[] ? Arrays.toString((byte[]) v)
							: v instanceof ModeBean ? ((ModeBean) v).getMode_1() + "/" + ((ModeBean) v).getMode_2()
									+ "/" + ((ModeBean) v).getMode_3() : v));
					return null;
				}));
		return p;
	}

	private static byte[] frame(int... b) {
		byte[] f = new byte[20];
		for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
		return f;
	}

	@Test
	public void statusPacketFieldsAndFramesThatParseToNothing() {
		ParseManager p = listened();
		ParseBean b = p.parse(frame(1, 0x81, 2, 1, 19, 10, 200, 59, 0, 0, 36, 250));
		assertTrue(b.isStart());
		assertEquals("19 10 200 59 250", b.getPrescription() + " " + b.getDosage() + " " + b.getMinutes_remaining()
				+ " " + b.getSeconds_remaining() + " " + b.getBattery_power());
		assertFalse(p.parse(frame(1, 0x81, 2, 0, 19)).isStart());
		assertNull(p.parse(frame(1, 0x84)));
		assertNull(p.parse(Arrays.copyOf(frame(1, 0x8B, 0, 0, 5), 19)));
		assertTrue(heard.isEmpty());
	}

	@Test
	public void replyKindsReachListenerByExportType() {
		ParseManager p = listened();
		p.setType(ExportActivity.MSG_SEND_ALARM_DATA);
		p.parse(frame(1, 0x8E, 6, 1, 2));
		p.setType(ExportActivity.MSG_SEND_DEVICE_DATA);
		p.parse(frame(1, 0x8E, 6, 1, 2));
		p.setType(ExportActivity.MSG_SEND_USER_DATA);
		p.parse(frame(1, 0x8E, 6, 1, 2));
		p.parse(frame(1, 0x8E, 7, 24, 5, 6, 7, 8, 9));
		p.parse(frame(1, 0x8E, 8, 200, 19, 3));
		p.parse(frame(1, 0x8B, 0, 1, 2));
		assertEquals(List.of("setAlarmNumber 258", "setIndexDeviceBean 6", "setRTC [24, 5, 6, 7, 8, 9]",
				"setModeBean 200/19/3", "setUseNumber 258"), heard);
	}

	@Test
	public void sendFramesFollowDeviceTable() {
		int[][] table = { { 100, 0x41, 0x20 }, { 101, 0x41, 0x10 }, { 102, 0x41, 2 }, { 103, 0x41, 1 },
				{ 104, 0x41, 8 }, { 105, 0x41, 4 }, { 0x6F, 0x4E, 1 }, { 0x70, 0x4E, 2 }, { 0x71, 0x4E, 3 },
				{ 0x72, 0x4E, 4 }, { 0x73, 0x4E, 5 }, { 0x6D, 0x4E, 6 }, { 0x74, 0x4E, 7 }, { 106, 0x4E, 8 },
				{ 0x75, 0x4E, 9 }, { 0x6B, 0x4B, 1 }, { 0x78, 0x4D, 1 } };
		for (int[] t : table) assertArrayEquals("cmd " + t[0], frame(0x11, t[1], t[2]), SendManager.getSendMsg(t[0]));
		byte[] n = DataUtil.int2byteArray(258);
		assertArrayEquals(frame(0x11, 0x4C, 1, 1, 2), SendManager.getSendMsg(0x6C, n));
		assertArrayEquals(frame(0x11, 0x4F, 1, 2), SendManager.getSendMsg(0x6E, n));
		assertArrayEquals(frame(0x11, 0x44, 1, 5, 3), SendManager.getSendMsg(119, new byte[] { 1, 5, 3 }));
		assertArrayEquals(frame(0x11, 0x43, 24, 5, 6, 7, 8, 9), SendManager.getSendMsg(118, new byte[] { 24, 5, 6, 7, 8, 9 }));
	}
}
