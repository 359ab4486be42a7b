package com.jallazo.aijia.bean;

/**
 * The device's prescription table: the prescription number behind each of the three modes.
 */
public class ModeBean {
	/**
	 * Each mode reads 0 until ParseManager sets it, so a 0 can also mean the table has not been
	 * read.
	 */
	private int mode_1;
	private int mode_2;
	private int mode_3;

	public int getMode_1() {
		return mode_1;
	}

	/**
	 * Setters take any int, with no check that it names a known prescription.
	 */
	public void setMode_1(int mode_1) {
		this.mode_1 = mode_1;
	}

	public int getMode_2() {
		return mode_2;
	}

	public void setMode_2(int mode_2) {
		this.mode_2 = mode_2;
	}

	public int getMode_3() {
		return mode_3;
	}

	public void setMode_3(int mode_3) {
		this.mode_3 = mode_3;
	}

	/**
	 * What ParseManager reports from the device's packets.
	 */
	public interface ModeBeanListen {
		/** The prescription table was read. */
		void setModeBean(ModeBean bean);

		/** The number of treatment records the device holds. */
		void setUseNumber(int length);

		/** One treatment record. */
		void setUseData(ExcelUserBean useBean);

		/** The number of alarm records the device holds. */
		void setAlarmNumber(int length);

		/** One alarm record. */
		void setAlarmData(ExcelAlarmBean alarmBean);

		/** The device information is complete. */
		void setDeviceBean(ExcelDeviceBean deviceBean);

		/** One step of the device information arrived; index is its step number. */
		void setIndexDeviceBean(int index);

		/** The device clock: six bytes as sent. */
		void setRTC(byte[] receiveMsg);
	}

}
