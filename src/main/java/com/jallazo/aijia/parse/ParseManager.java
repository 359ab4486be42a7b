/*
 * Decodes 20-byte frames received from the device into beans and listener calls, and byte 1 picks
 * the frame kind. In 0x8E frames, byte 2 selects which field of one shared ExcelDeviceBean to
 * fill, and each step is reported through setIndexDeviceBean. Sub-code 0x09 finally hands the
 * whole bean over with setDeviceBean. Frames 0x8C and 0x8F each build a fresh ExcelUserBean or
 * ExcelAlarmBean and pass it to the listener. Any other frame kind becomes a ParseBean, the only
 * case in which parse returns non-null. setType and setModeBeanListen need to be called first,
 * since type routes several values and nothing is reported without a listener.
 */
package com.jallazo.aijia.parse;

import com.jallazo.aijia.ExportActivity;
import com.jallazo.aijia.MainActivity;
import com.jallazo.aijia.bean.ExcelAlarmBean;
import com.jallazo.aijia.bean.ExcelDeviceBean;
import com.jallazo.aijia.bean.ExcelUserBean;
import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.bean.ParseBean;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataUtil;
import com.jallazo.aijia.util.LogUtil;

import java.util.Arrays;

public class ParseManager {

	/**
	 * Accumulates device values across several parse calls. It is only reassigned when null, so
	 * setDeviceBean always receives the same object.
	 */
	private ExcelDeviceBean deviceBean = new ExcelDeviceBean();

	private static ParseManager parseManager = null;

	/**
	 * -1 until setType is called. Sub-codes 0x06, 0x07 and 0x08 compare it with
	 * ExportActivity.MSG_SEND_ALARM_DATA and MSG_SEND_DEVICE_DATA.
	 */
	private int type = -1;

	public void setType(int type) {
		this.type = type;
	}

	public static ParseManager getInstance() {
		if (parseManager == null) {
			parseManager = new ParseManager();
		}
		return parseManager;
	}

	private ModeBean.ModeBeanListen modeBeanListen = null;

	public void setModeBeanListen(ModeBean.ModeBeanListen modeBeanListen) {
		this.modeBeanListen = modeBeanListen;
	}

	/**
	 * Returns null for any frame whose length is not 20, and for every frame kind except the
	 * fallback.
	 */
	public ParseBean parse(byte[] data) {
		ParseBean bean = null;
		System.out.println("=data[]=" + Arrays.toString(data));
		if (data.length==20){
			if (data[1]==(byte)0x8E){
				String code;
				// Sub-codes outside 0x01 to 0x09 are ignored.
				switch (data[2]) {
				case 0x01:
					if (deviceBean==null){
						deviceBean = new ExcelDeviceBean();
					}
					code = "";
					// Joins bytes 3 to 19 (17 values) as signed decimals, each preceded by a
					// space; e.g. bytes 5, -1 give " 5 -1".
					for (int i = 3; i <= 19; i++) {
						code += " " + data[i];
					}

					deviceBean.setBar_code(code);
					if (modeBeanListen != null) {
						// & 0xff turns the signed byte into 0..255 before it is reported.
						modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
					}
					break;
				case 0x02:
					deviceBean.setVersion(data[3]);
					if (modeBeanListen != null) {
						modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
					}
					break;
				case 0x03:
					code = "";
					// Six bytes, 3 to 8, in the same space-separated form.
					for (int i = 3; i <9; i++) {
						code += " " + data[i];
					}

					deviceBean.setMade_Time(code);
					if (modeBeanListen != null) {
						modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
					}
					break;
				case 0x04:
					code = "";
					for (int i = 3; i <9; i++) {
						code += " " + data[i];
					}
					deviceBean.setFirst_time(code);
					if (modeBeanListen != null) {
						modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
					}
					break;
				case 0x05:
					code = "";
					// No separator here, so bytes 1, 2, 3 give "123".
					for (int i = 3; i <= 19; i++) {
						code +=  data[i];
					}
					deviceBean.setBind_password(code);
					if (modeBeanListen != null) {
						modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
					}
					break;
				case 0x06:
					// Bytes 3 and 4 are read high byte first, e.g. 0x01, 0x2C gives 300. With any
					// other type the value is dropped.
					byte[] alarms = { data[3], data[4]};
					if(type == ExportActivity.MSG_SEND_ALARM_DATA){
						if (modeBeanListen != null){
							modeBeanListen.setAlarmNumber(DataUtil.getIntBy2Bytes(alarms, 0));
						}
					}else if(type == ExportActivity.MSG_SEND_DEVICE_DATA){
						deviceBean.setWarning_times(DataUtil.getIntBy2Bytes(alarms, 0));
						if (modeBeanListen != null) {
							modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
						}
					}
					break;
				case 0x07:
					code = "";
					for (int i = 3; i <9; i++) {
						code += " " + data[i];
					}
					if(type == ExportActivity.MSG_SEND_DEVICE_DATA){
						deviceBean.setRtc(code);
						if (modeBeanListen != null) {
							modeBeanListen.setIndexDeviceBean(data[2] & 0xff);
						}
					}
					// The six raw bytes reach the listener whatever type is. The deviceBean copy
					// is kept only for MSG_SEND_DEVICE_DATA.
					if (modeBeanListen != null) {
						byte[] dd = new byte[6];
						for (int i = 3; i < 9; i++) {
							dd[i-3] = data[i];
						}
						modeBeanListen.setRTC(dd);
					}
					break;
				case 0x08:
					LogUtil.log("解析处方表");
					// A new ModeBean is built for each frame, with bytes 3 to 5 read unsigned.
					ModeBean modeBean = new ModeBean();
					modeBean.setMode_1(data[3] & 0xff);
					modeBean.setMode_2(data[4] & 0xff);
					modeBean.setMode_3(data[5] & 0xff);
					if(modeBeanListen != null){
						LogUtil.log("处方表赋值");
						modeBeanListen.setModeBean(modeBean);
					}
					if(type == ExportActivity.MSG_SEND_DEVICE_DATA){
						deviceBean.setPrescription_1(data[3] & 0xff);
						deviceBean.setPrescription_2(data[4] & 0xff);
						deviceBean.setPrescription_3(data[5] & 0xff);
						if (modeBeanListen != null) {
							modeBeanListen.setIndexDeviceBean(data[2]);
						}
					}
					break;
				case 0x09:
					byte[] battery_charge = { data[3], data[4]};
					// After the battery value is stored, the listener receives the whole
					// deviceBean. Fields from sub-codes not yet received keep whatever the bean
					// held before.
					deviceBean.setBattery_charge(DataUtil.getIntBy2Bytes(battery_charge, 0));
					if (modeBeanListen != null) {
						modeBeanListen.setIndexDeviceBean(data[2]);
						modeBeanListen.setDeviceBean(deviceBean);
					}
					break;
				default:
					break;
				}
			}else if (data[1]==(byte)0x84){
				LogUtil.log("升级成功");
				// Nothing else in the frame is read; it only posts RESTART to MainActivity.
				MainActivity.sendHandlerMessage(Constant.PAGE_CHANGED.RESTART, null);
			}else if (data[1]==(byte)0x8B){
				if (modeBeanListen != null) {
					// The count is read from bytes 3 and 4, high byte first.
					modeBeanListen.setUseNumber(DataUtil.getIntBy2Bytes(data, 3));
				}
			}else if (data[1]==(byte)0x8C){
				ExcelUserBean useBean = new ExcelUserBean();
				useBean.setVerId(data[0] & 0xff);
				useBean.setTypeId(data[1] & 0xff);
				byte[] index = { data[2], data[3]};
				useBean.setIndex(DataUtil.getIntBy2Bytes(index, 0));
				useBean.setYear(data[4] & 0xff);
				useBean.setMonth(data[5] & 0xff);
				useBean.setDay(data[6] & 0xff);
				useBean.setHour(data[7] & 0xff);
				useBean.setRest_Time(data[8] & 0xff);
				useBean.setTemperature(data[9] & 0xff);
				useBean.setPrescription(data[10] & 0xff);
				useBean.setDosage(data[11]);
				// Bytes 12 to 19 hold four 16-bit values, each high byte first.
				useBean.setImpedance_1(DataUtil.getIntBy2Bytes(data, 12));
				useBean.setImpedance_2(DataUtil.getIntBy2Bytes(data, 14));
				useBean.setImpedance_3(DataUtil.getIntBy2Bytes(data, 16));
				useBean.setImpedance_4(DataUtil.getIntBy2Bytes(data, 18));
				if (modeBeanListen != null) {
					modeBeanListen.setUseData(useBean);
				}
			}else if (data[1]==(byte)0x8F){
				ExcelAlarmBean alarmBean = new ExcelAlarmBean();
				alarmBean.setVerId(data[0] & 0xff);
				alarmBean.setTypeId(data[1] & 0xff);
				byte[] indexs = { data[2], data[3]};
				alarmBean.setIndex(DataUtil.getIntBy2Bytes(indexs, 0));
				alarmBean.setRemain_time(data[4]);
				alarmBean.setUserId(data[5] & 0xff);
				alarmBean.setPrescription(data[6] & 0xff);
				// Bytes 7 and 8 are swapped before decoding, so this value arrives low byte first:
				// data[7]=0x2C, data[8]=0x01 gives 300. Bytes 9 and 10 below are swapped the same
				// way.
				byte[] totals = new byte[2];
				totals[0] = data[8];
				totals[1] = data[7];
				alarmBean.setTotal_number(DataUtil.getIntBy2Bytes(totals, 0));
				byte[] charges = { data[10], data[9]};
				alarmBean.setCharge_discharge_Num(DataUtil.getIntBy2Bytes(charges, 0));
				alarmBean.setTemperature(data[11]);
				alarmBean.setAlarm_information_1(""+(data[12] & 0xff));
				alarmBean.setAlarm_information_2(""+(data[13] & 0xff));
				if (modeBeanListen != null) {
					modeBeanListen.setAlarmData(alarmBean);
				}

			}else {
				// Fallback for every frame kind not matched above.
				bean = new ParseBean();
				bean.setVer_ID(data[0] & 0xff);
				bean.setType_ID(data[1] & 0xff);
				bean.setCurrent_Mode(data[2] & 0xff);
				// Any nonzero byte counts as started.
				if (data[3] != 0) {
					bean.setStart(true);
				} else {
					bean.setStart(false);
				}
				bean.setPrescription(data[4] & 0xff);
				bean.setDosage(data[5] & 0xff);
				bean.setMinutes_remaining(data[6] & 0xff);
				bean.setSeconds_remaining(data[7] & 0xff);
				bean.setAlarm_status(getIntBy2Bytes(data, 8));
				bean.setTemperature(data[10] & 0xff);
				bean.setBattery_power(data[11] & 0xff);
				bean.setVoltage_values(getIntBy2Bytes(data, 12));
				bean.setCurrent_value(getIntBy2Bytes(data, 14));
				bean.setResistance_value(getIntBy2Bytes(data, 16));

			}
		}
		return bean;
	}

	/**
	 * Reads a big-endian 16-bit value. It returns 0 when the array is null or too short to hold
	 * two bytes from start, e.g. start 19 on a 20-byte array.
	 */
	public static int getIntBy2Bytes(byte[] lBytes, int start) {
		int retI = 0;
		int length = 2;
		if (lBytes != null && lBytes.length >= start + length) {
			retI |= (lBytes[start] & 0xFF) << 8;
			retI |= (lBytes[start + 1] & 0xFF);
		}
		return retI;
	}
}
