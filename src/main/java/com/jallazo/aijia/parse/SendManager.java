/*
 * Builds the 20-byte command frames sent to the device. Byte 0 is always 0x11, and bytes 1 and 2
 * come from the chosen CMD_ constant. The remaining bytes stay zero unless the two-argument form
 * copies a payload in. The CMD_ values only select a case and never appear in the frame. Queries
 * sent with 0x4E use sub-codes 0x01 to 0x09, the same codes ParseManager switches on inside its
 * 0x8E frames.
 */
package com.jallazo.aijia.parse;

import java.util.Arrays;

public class SendManager {
	// tx cmd
	public static final int CMD_START = 0x64;
	public static final int CMD_STOP = 0x65;
	public static final int CMD_ADD_DOSE = 0x66;
	public static final int CMD_SUB_DOSE = 0x67;
	public static final int CMD_ADD_PRESCRIPTION = 0x68;
	public static final int CMD_SUB_PRESCRIPTION = 0x69;
	public static final int CMD_QUERY_PRESCRIPTION = 0x6A;
	public static final int CMD_QUERY_USER_NUMBER = 0x6B;
	public static final int CMD_QUERY_USER_DATA = 0x6C;
	public static final int CMD_QUERY_ALARM_NUMBER = 0x6D;
	public static final int CMD_QUERY_ALARM_DATA = 0x6E;
	public static final int CMD_QUERY_BAR_CODE = 0x6F;
	public static final int CMD_QUERY_VERSION = 0x70;
	public static final int CMD_QUERY_MADE_TIME = 0x71;
	public static final int CMD_QUERY_FIRST_TIME = 0x72;
	public static final int CMD_QUERY_BIND_PASSWORD = 0x73;
	public static final int CMD_QUERY_RTC = 0x74;
	public static final int CMD_SET_RTC = 0x76;
	public static final int CMD_PRESCRIPTION_UPDATE = 0x77;
	public static final int CMD_QUERY_BATTERY_CHARGE = 0x75;
	public static final int FORMAT = 0x78;


	public static byte[] getSendMsg(int cmd){
		byte[] send = new byte[20];
		Arrays.fill(send, (byte)0);
		send[0] = 0x11;
		// A command with no case here, such as CMD_QUERY_USER_DATA, yields a frame with only byte
		// 0 set.
		switch (cmd) {
		case CMD_QUERY_BATTERY_CHARGE:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x09;
			break;
		case CMD_QUERY_RTC:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x07;
			break;
		case CMD_QUERY_BIND_PASSWORD:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x05;
			break;
		case CMD_QUERY_FIRST_TIME:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x04;
			break;
		case CMD_QUERY_MADE_TIME:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x03;
			break;
		case CMD_QUERY_VERSION:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x02;
			break;
		case CMD_QUERY_BAR_CODE:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x01;
			break;
		case CMD_QUERY_ALARM_NUMBER:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x06;
			break;
		case CMD_QUERY_PRESCRIPTION:
            send[1] = (byte) 0x4E;
            send[2] = (byte) 0x08;
			break;
		case CMD_QUERY_USER_NUMBER:
            send[1] = (byte) 0x4B;
            send[2] = (byte) 0x01;
			break;
		case CMD_START:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x20;
			break;
		case CMD_STOP:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x10;
			break;
		case CMD_ADD_DOSE:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x02;
			break;
		case CMD_SUB_DOSE:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x01;
			break;
		case CMD_ADD_PRESCRIPTION:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x08;
			break;
		case CMD_SUB_PRESCRIPTION:
            send[1] = (byte) 0x41;
            send[2] = (byte) 0x04;
			break;
		case FORMAT:
            send[1] = (byte) 0x4D;
            send[2] = (byte) 0x01;
			break;

		default:
			break;
		}
        return send;
	}

	/**
	 * For commands that carry data. dd must hold at least as many bytes as the case copies (2, 2,
	 * 3 or 6), or indexing it throws ArrayIndexOutOfBoundsException. An unknown cmd returns the
	 * header-only frame without reading dd.
	 */
	public static byte[] getSendMsg(int cmd, byte[] dd){
		byte[] send = new byte[20];
		Arrays.fill(send, (byte)0);
		send[0] = 0x11;
		switch (cmd) {
		case CMD_QUERY_USER_DATA:
            send[1] = (byte) 0x4C;
            send[2] = (byte) 0x01;
            send[3] = dd[0];
            send[4] = dd[1];
			break;
		case CMD_QUERY_ALARM_DATA:
            send[1] = (byte) 0x4F;
            // dd fills bytes 2 and 3 directly, with no fixed sub-code byte, unlike
            // CMD_QUERY_USER_DATA.
            send[2] = dd[0];
            send[3] = dd[1];
			break;
		case CMD_PRESCRIPTION_UPDATE:
            send[1] = (byte) 0x44;
            send[2] = dd[0];
            send[3] = dd[1];
            send[4] = dd[2];
			break;
		case CMD_SET_RTC:
            send[1] = (byte) 0x43;
            // Six bytes, the same count ParseManager copies out of a 0x07 frame for setRTC.
            send[2] = dd[0];
            send[3] = dd[1];
            send[4] = dd[2];
            send[5] = dd[3];
            send[6] = dd[4];
            send[7] = dd[5];
			break;

		default:
			break;
		}
        return send;
	}

}
