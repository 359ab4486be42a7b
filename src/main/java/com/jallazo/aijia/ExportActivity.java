/*
 * Exports device records to spreadsheet files and lets the user change the prescription assigned
 * to each of three device modes. Tapping a row in the first list sends a count query, or starts
 * the device-info poll directly. The count callback seeds a 1-based index, and the handler
 * re-sends a per-record query every 250 ms until the record callbacks have filled the list up to
 * the count. WriteToExcel then writes the file and the counters fall back to -1. A status packet
 * in receiveData triggers a prescription query, and its ModeBean reply relabels the second list;
 * picking a mode there, then a prescription, sends the update. onStop drops every queued poll and
 * resets all counters.
 */
package com.jallazo.aijia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallazo.aijia.adapter.ExportAdapter;
import com.jallazo.aijia.adapter.ExportAdapter2;
import com.jallazo.aijia.bean.ExcelAlarmBean;
import com.jallazo.aijia.bean.ExcelDeviceBean;
import com.jallazo.aijia.bean.ExcelUserBean;
import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.bean.ParseBean;
import com.jallazo.aijia.parse.ParseManager;
import com.jallazo.aijia.parse.SendManager;
import com.jallazo.aijia.service.ServiceUtils;
import com.jallazo.aijia.util.DataUtil;
import com.jallazo.aijia.util.DialogBulder;
import com.jallazo.aijia.util.DialogUtils;
import com.jallazo.aijia.util.WriteToExcel;

import java.util.ArrayList;
import java.util.List;

public class ExportActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * What codes double as handler messages and as the type handed to ParseManager.setType, so the
	 * parser knows which export a reply belongs to.
	 */
	public static final int MSG_SEND_USER_DATA = 2101;
	public static final int MSG_SEND_ALARM_DATA = 2102;
	public static final int MSG_SEND_DEVICE_DATA = 2103;
	public static final int MSG_SEND_RTC_DATA = 2104;

	private ImageView backImg, moreImg;
	private ListView listView, listview2;
	private ExportAdapter adapter;
	private ExportAdapter2 adapter2;
	/**
	 * Row order matters: positions 0 to 3 are the cases in onItemClick for the first list.
	 */
	private String[] items = { "导出治疗记录数据", "导出告警记录", "导出设备信息", "设置模式" };
	/**
	 * The three mode labels stay null until MSG_FRUSH fills them; a row's position later becomes
	 * mode_index, the slot changed in the three-byte prescription array.
	 */
	private String[] items2 = new String[3];
	/**
	 * Records which list was hidden when the detail view opened, so doBack restores that same
	 * list.
	 */
	private boolean isFirstList = true;
	/**
	 * A value of -1 here and in the counters below means no export is running; a poll only sends
	 * while its index is between 1 and its count.
	 */
	private int mode_index = -1;
	private int pre_index = -1;
	private int userNumber = -1;
	private int user_index = -1;
	/** 治疗记录 */
	private List<ExcelUserBean> userBeans = new ArrayList<ExcelUserBean>();
	private int alarmNumber = -1;
	private int alarm_index = -1;
	/** 告警记录 */
	private List<ExcelAlarmBean> alarmBeans = new ArrayList<ExcelAlarmBean>();
	/** 设备信息 */
	private int device_index = -1;
	/**
	 * The last status packet; it and modeBean must both be set before the mode list can be opened
	 * or relabelled.
	 */
	private ParseBean bean;
	private ModeBean modeBean;

	private final static int MSG_FRUSH = 1000;

	/**
	 * Created with the default constructor during activity construction, so every message here
	 * runs on the UI thread, the same thread as the callbacks that move the indices.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FRUSH:
				Log.i("MSG_FRUSH", "MSG_FRUSH");
				if (bean != null && modeBean != null) {
					// Each label shows the prescription number the mode holds, e.g. getMode_1()
					// returning 5 gives "模式一（处方5）".
					items2[0] = "模式一（处方" + modeBean.getMode_1() + "）";
					items2[1] = "模式二（处方" + modeBean.getMode_2() + "）";
					items2[2] = "模式三（处方" + modeBean.getMode_3() + "）";
					adapter2.notifyDataSetChanged();
				}
				break;
			case MSG_SEND_USER_DATA:
				// Polls record user_index (1-based) every 250 ms until it passes userNumber;
				// setUseData advances the index only when a new record arrives, so the same index
				// is re-requested until its reply comes back.
				if (user_index > 0 && user_index <= userNumber) {
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_USER_DATA,
							DataUtil.int2byteArray(user_index)));
					if (mHandler != null)
						mHandler.sendEmptyMessageDelayed(MSG_SEND_USER_DATA,
								250);
				}
				break;
			case MSG_SEND_ALARM_DATA:
				if (alarm_index > 0 && alarm_index <= alarmNumber) {
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_ALARM_DATA,
							DataUtil.int2byteArray(alarm_index)));
					if (mHandler != null)
						mHandler.sendEmptyMessageDelayed(MSG_SEND_ALARM_DATA,
								250);
				}
				break;
			case MSG_SEND_DEVICE_DATA:
				// device_index picks one of nine queries in a fixed order, from bar code at 1 to
				// battery charge at 9; any other value sends nothing.
				switch (device_index) {
				case 1:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_BAR_CODE));
					break;
				case 2:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_VERSION));
					break;
				case 3:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_MADE_TIME));
					break;
				case 4:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_FIRST_TIME));
					break;
				case 5:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_BIND_PASSWORD));
					break;
				case 6:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_ALARM_NUMBER));
					break;
				case 7:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_RTC));
					break;
				case 8:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_PRESCRIPTION));
					break;
				case 9:
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_BATTERY_CHARGE));
					break;
				}
				// Keeps the device poll going at 250 ms while device_index stays in 1..9; only
				// setIndexDeviceBean advancing it past 9, or clearCache resetting it to -1, ends the
				// loop.
				if (device_index <= 9
						&& device_index != -1)
					if (mHandler != null)
						mHandler.sendEmptyMessageDelayed(MSG_SEND_DEVICE_DATA, 250);
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity);
		backImg = (ImageView) findViewById(R.id.export_top_back);
		moreImg = (ImageView) findViewById(R.id.export_top_more);

		backImg.setOnClickListener(this);
		moreImg.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.export_listView1);
		adapter = new ExportAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		userNumber = -1;

		listview2 = (ListView) findViewById(R.id.export_listView2);
		adapter2 = new ExportAdapter2(this, items2);
		listview2.setAdapter(adapter2);
		listview2.setOnItemClickListener(this);

		detailView = (LinearLayout) findViewById(R.id.detailView);
		detailView.setOnClickListener(this);
		detailTxt = (TextView) findViewById(R.id.txtDetail);
	}

	@Override
	protected void onResume() {
		// Listening is set before super.onResume and the mode-bean listener after; both are
		// rebound on each resume, as another screen may have taken them while this one was stopped.
		ServiceUtils.setListening(this);
		super.onResume();
		ParseManager.getInstance().setModeBeanListen(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.export_top_back:
			doBack();
			break;
		case R.id.export_top_more:
			showPrescription(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Steps back one level at a time: the detail view closes first, then the mode list gives way
	 * to the first list, and only from the first list does the activity finish, with a fade-out
	 * transition.
	 */
	private boolean doBack() {
		if (detailView.getVisibility() == View.VISIBLE) {
			detailView.setVisibility(View.GONE);
			moreImg.setVisibility(View.VISIBLE);
			if (isFirstList)
				listView.setVisibility(View.VISIBLE);
			else
				listview2.setVisibility(View.VISIBLE);
			return false;
		} else if (listview2.getVisibility() == View.VISIBLE) {
			listview2.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			return false;
		} else {
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps out one level at a time, as doBack does; returning false lets the key
		// still reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doBack();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first list starts exports or opens the mode list; any other list is the mode list,
		// whose rows pick a mode.
		if (parent.getId() == R.id.export_listView1) {
			switch (position) {
			case 0:
				// setType is called before the query goes out, so the count reply is parsed for
				// this export; the dialog stays up until the export is written.
				if (ServiceUtils.isConnect()) {
					ParseManager.getInstance().setType(MSG_SEND_USER_DATA);
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_USER_NUMBER));
					DialogUtils.showDialog(this);
				} else {
					Toast.makeText(this, getString(R.string.not_connect),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (ServiceUtils.isConnect()) {
					ParseManager.getInstance().setType(MSG_SEND_ALARM_DATA);
					ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_ALARM_NUMBER));
					DialogUtils.showDialog(this);
				} else {
					Toast.makeText(this, getString(R.string.not_connect),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (ServiceUtils.isConnect()) {
					ParseManager.getInstance().setType(MSG_SEND_DEVICE_DATA);
					// The device export needs no count query: it starts the fixed nine-step poll
					// at step 1 at once.
					device_index = 1;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_SEND_DEVICE_DATA);
					}
					DialogUtils.showDialog(this);
				} else {
					Toast.makeText(this, getString(R.string.not_connect),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (ServiceUtils.isConnect()) {
					Log.i("aaaaaa", "=bean=" + (bean != null ? "true" : "false"));
					Log.i("bbbbbb", "=modeBean="
							+ (modeBean != null ? "true" : "false"));
					// Without both the status packet and the mode table, the tap does nothing
					// visible.
					if (bean != null && modeBean != null) {
						listview2.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else
					showToast();

				break;

			}
		} else {
			// Position 0 to 2 is stored before the prescription dialog opens, because the dialog's
			// callback reads mode_index.
			mode_index = position;
			showPrescription(false);
		}
	}

	@Override
	public void receiveData(byte[] data) {
		super.receiveData(data);
		// A status packet is kept and answered with CMD_QUERY_PRESCRIPTION (mode table); replies
		// are not, so a reply neither clears the status nor asks again.
		ParseBean parsed = ParseManager.getInstance().parse(data);
		if (parsed != null) {
			bean = parsed;
			ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_PRESCRIPTION));
		}
	}

	@Override
	public void disConnect() {
		super.disConnect();
		finish();
	}

	@Override
	public void setUseNumber(int number) {
		super.setUseNumber(number);
		userNumber = number;
		userBeans.clear();
		user_index = 1;
		// For a count of 0, the first poll sees 1 greater than 0 and sends nothing, so the loop
		// never starts.
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_SEND_USER_DATA);
		// No record to ask for: the export is written at once, with its title row alone.
		if (number == 0) {
			DialogUtils.hideDialog();
			Toast.makeText(this, WriteToExcel.ExportUserInfoExcel(userBeans, DataUtil.getDateTime("治疗记录"))
					? "数据导出成功！" : "数据导出失败！", Toast.LENGTH_LONG).show();
		}
		System.out.println("=======userNumber======" + number);
	}

	@Override
	public void setUseData(ExcelUserBean bean) {

		super.setUseData(bean);
		boolean isEx = false;
		if (userBeans != null && userBeans.size() > 0) {
			for (ExcelUserBean be : userBeans) {
				// Records are deduplicated by their index, so a reply to a repeated request is
				// dropped and neither the list size nor user_index grows twice for one record.
				if (bean.getIndex() == be.getIndex()) {
					isEx = true;
					break;
				}
			}
		}

		if (!isEx) {
			userBeans.add(bean);
			user_index++;
		}
		System.out.println("====="+userBeans.size());
		// The export fires only when the list size equals userNumber exactly; resetting both
		// counters to -1 afterwards stops the polling loop, which polls only indices from 1.
		if (userBeans.size() == userNumber) {
			if (WriteToExcel.ExportUserInfoExcel(userBeans,
					DataUtil.getDateTime("治疗记录"))) {
				Toast.makeText(this, "数据导出成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "数据导出失败！", Toast.LENGTH_LONG).show();
			}
			DialogUtils.hideDialog();
			userNumber = -1;
			user_index = -1;
		}

	}

	@Override
	public void setAlarmNumber(int number) {
		super.setAlarmNumber(number);
		alarmNumber = number;
		alarmBeans.clear();
		alarm_index = 1;
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_SEND_ALARM_DATA);
		if (number == 0) {
			DialogUtils.hideDialog();
			Toast.makeText(this, WriteToExcel.ExportAlarmInfoExcel(alarmBeans, DataUtil.getDateTime("告警记录"))
					? "数据导出成功！" : "数据导出失败！", Toast.LENGTH_LONG).show();
		}
		System.out.println("=====alarmBeans========" + number);
	}

	@Override
	public void setAlarmData(ExcelAlarmBean alarmBean) {
		super.setAlarmData(alarmBean);
		boolean isEx = false;
		// Alarm replies are deduplicated by index, just as treatment records are, so a repeated
		// reply adds nothing and does not advance alarm_index.
		if (alarmBeans != null && alarmBeans.size() > 0) {
			for (ExcelAlarmBean bean : alarmBeans) {
				if (bean.getIndex() == alarmBean.getIndex()) {
					isEx = true;
					break;
				}
			}
		}
		if (!isEx) {
			alarmBeans.add(alarmBean);
			alarm_index++;
		}
		System.out.println("=="+"alarmBeans==="+alarmBeans.size());
		// For example, with a count of 3, the third distinct record writes the file, and the -1
		// reset makes the next queued poll send nothing.
		if (alarmBeans.size() == alarmNumber) {
			if (WriteToExcel.ExportAlarmInfoExcel(alarmBeans,
					DataUtil.getDateTime("告警记录"))) {
				Toast.makeText(this, "数据导出成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "数据导出失败！", Toast.LENGTH_LONG).show();
			}
			DialogUtils.hideDialog();
			alarmNumber = -1;
			alarm_index = -1;
		}

	}

	@Override
	public void setSelBitmap(Bitmap bitmap) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		clearCache();
	}

	private void clearCache() {
		if (mHandler != null) {
			// Dropping the queued messages halts every self-rescheduling poll; the handler stays
			// for the next resume.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (alarmBeans != null)
			alarmBeans.clear();
		if (userBeans != null)
			userBeans.clear();
		alarmNumber = -1;
		alarm_index = -1;
		userNumber = -1;
		user_index = -1;
		device_index = -1;
	}

	private LinearLayout detailView;
	private TextView detailTxt;

	@Override
	public void setDeviceBean(ExcelDeviceBean bean) {
		super.setDeviceBean(bean);
		if (WriteToExcel.ExportDeviceInfoExcel(bean,
				DataUtil.getDateTime("设备信息"))) {
			Toast.makeText(this, "数据导出成功！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "数据导出失败！", Toast.LENGTH_LONG).show();
		}
		DialogUtils.hideDialog();
	}

	@Override
	public void setIndexDeviceBean(int index) {
		super.setIndexDeviceBean(index);
		if (index == device_index) {
			device_index++;
		}
	}

	/**
	 * The label refresh goes through the handler, so adapter2 is updated on the UI thread even
	 * when this is called from elsewhere.
	 */
	@Override
	public void setModeBean(ModeBean bean) {

		modeBean = bean;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_FRUSH);
		}
	}

	/**
	 * Offers prescriptions 1 to 19; dialog position p stands for prescription p + 1.
	 */
	private void showPrescription(final boolean isShow) {
		String[] arr = new String[19];
		for (int i = 1; i < 20; i++) {
			arr[i - 1] = "处方" + i;
		}
		DialogBulder builder = new DialogBulder(this, true);
		builder.setTitle("请选择处方");
		builder.setItems(arr, new DialogBulder.OnDialogItemClickListener() {

			@Override
			public void onDialogItemClick(Context context, DialogBulder builder,
					Dialog dialog, int position) {
				// Opened from the more button: whichever list is showing is hidden and remembered,
				// and the detail view takes its place.
				if (isShow) {
					if (listview2.getVisibility() == View.VISIBLE) {
						isFirstList = false;
						listview2.setVisibility(View.GONE);
					} else {
						isFirstList = true;
						listView.setVisibility(View.GONE);
					}
					detailView.setVisibility(View.VISIBLE);
					detailTxt.setText("啊啊啊啊啊啊啊啊");
					moreImg.setVisibility(View.GONE);
					dialog.dismiss();
				} else {
					// The current three mode values are copied, and only the chosen mode's slot is
					// replaced before all three are sent; e.g. modes 5, 6, 7 with mode_index 1 and
					// position 2 send {5, 3, 7}.
					pre_index = position;
					byte[] prescriptions = { (byte) modeBean.getMode_1(),
							(byte) modeBean.getMode_2(),
							(byte) modeBean.getMode_3() };
					prescriptions[mode_index] = (byte) (pre_index + 1);
					ServiceUtils.sendData(SendManager.getSendMsg(
							SendManager.CMD_PRESCRIPTION_UPDATE, prescriptions));
				}
			}
		});
		// Only a cancel button is given, with no listener.
		builder.setButtons("取  消", "", null);
		builder.create();
		builder.show();
	}
}
