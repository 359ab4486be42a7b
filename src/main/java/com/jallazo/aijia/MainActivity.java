/*
 * Main screen of a Bluetooth-controlled treatment device. It shows remaining time, battery, dosage
 * and the active prescription from parsed status packets, and sends start/stop, dose and
 * prescription-table commands through ServiceUtils. Device callbacks inherited from BaseActivity
 * (addScanDevice, connectSuccess, receiveData, setRTC) and ParseManager's setModeBean fill the
 * static bean and modeBean fields. They then post codes to the static handler, which redraws the
 * views on the thread that created it. onCreate must run first: it builds the handler, binds the
 * views and stores the Android-version flag that gates every device action. onResume then asks for
 * the prescription table and starts the clock-sync loop. HTTP results reach the same handler
 * through the ResponseCallback methods. The inner view class draws bouncing balls where it is
 * touched.
 */
package com.jallazo.aijia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jallazo.aijia.bean.DeviceBean;
import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.bean.ParseBean;
import com.jallazo.aijia.bean.ShapeHolder;
import com.jallazo.aijia.bean.UserInfo;
import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.httputil.MyRequestUtil;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.parse.ParseManager;
import com.jallazo.aijia.parse.SendManager;
import com.jallazo.aijia.receive.NetworkReceiver;
import com.jallazo.aijia.service.ServiceUtils;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.DataUtil;
import com.jallazo.aijia.util.DeviceUtil;
import com.jallazo.aijia.util.DialogBulder;
import com.jallazo.aijia.util.DialogBulder.OnDialogButtonClickListener;
import com.jallazo.aijia.util.DialogBulder.OnDialogItemClickListener;
import com.jallazo.aijia.util.DialogUtils;
import com.jallazo.aijia.util.LayoutUtil;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.MySharedPreferences;
import com.jallazo.aijia.util.StringUtil;
import com.jallazo.aijia.util.UpdateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every tile and button bound in initUI, and as the
 * ResponseCallback for the update and sync requests sent in onCreate.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		ResponseCallback {
	/**
	 * Tag used only with android.util.Log; other logging goes through LogUtil.
	 */
	private final static String TAG = "AiJia";
	private RelativeLayout main;
	private TextView txtTime, txtBattery, txtChufang, txtChufang_conten,
			txtAdd, txtReduce, txtStart, txtMore, txtLidu;
	private ImageView imgBattery, img;
	/** 剂量、电池、时间、处方布局 */
	private LinearLayout layoutLidu, layoutBattery, layoutTime, layoutChufang,
			layoutMore;
	/** 评估处方切换按钮 */
	private LinearLayout modeLayout;
	/**
	 * Reused for each screen change from onClick and showDetail, so it only ever holds the most
	 * recent navigation intent.
	 */
	private Intent intent;

	/** 详情 */
	public static ParseBean bean = null;
	/** 处方服用数据实体 */
	public static ModeBean modeBean = null;

	/**
	 * Posted by receiveData after each parsed packet; the handler redraws time, battery,
	 * prescription and dosage from bean.
	 */
	private static final int MSG_FRUSH = 1000;
	/**
	 * Drives the clock-sync loop that onResume starts when a device is already connected.
	 */
	private static final int MSG_RTC = 1001;
	/**
	 * Timeout tick for a connection attempt, re-posted every 500 ms by the handler.
	 */
	private static final int CONNECTING = 1002;
	/**
	 * Sent with each parsed bean to ChangeModeActivity's handler rather than handled here.
	 */
	private static final int PARSE_FRUSH = 1003;
	private static final int WHITE = 0XFFFFFF;
	public static final int COLOR_TXT_DEF = 0XFF387CC3;
	/**
	 * Read from resources while the class loads, so AppApplication.getIns() must already return
	 * the application instance by then.
	 */
	public static final int COLOR_TXT_PRESS = AppApplication.getIns()
			.getResources().getInteger(R.color.white);
	private static final int PINK = 0XFCC5D8;
	/**
	 * BLUE and RED are the two ends of MyAnimationView's background colour cycle.
	 */
	private static final int BLUE = 0XFF8080FF;
	private static final int RED = 0XFFFF8080;

	/**
	 * Shared scratch holders; startAnimation overwrites them for each tile before building that
	 * tile's animator.
	 */
	private PropertyValuesHolder pvhX, pvhY, pvhAlpha;
	private TranslateAnimation trans;
	/**
	 * Holds only the latest scale animation, since startAnimation_scale and
	 * startAnimation_AddOrReduce both overwrite it.
	 */
	private ScaleAnimation scaleAnim;

	private NetworkReceiver networkReceiver;
	private UserInfo userInfo;
	private SQLiteDataBaseManager manager;

	/**
	 * Static so that sendHandlerMessage and other classes can post to it without a MainActivity
	 * reference. It stays null until initHandler runs, and each new MainActivity replaces it.
	 */
	private static Handler handler;
	private BluetoothDevice device;

	/**
	 * Counts CONNECTING ticks; 20 ticks of 500 ms give a connection attempt about 10 seconds.
	 */
	int indexTime = 0;
	/**
	 * Two-digit minute and second strings built in MSG_FRUSH, e.g. 5 minutes and 7 seconds become
	 * "05" and "07".
	 */
	private String min = "", sec = "";
	/**
	 * Clock bytes captured in onResume, sent by the MSG_RTC loop and compared against the device's
	 * echo in setRTC.
	 */
	private byte[] rtcData = null;
	/**
	 * Only ever set to true in this class. Once the device has confirmed the clock, later MSG_RTC
	 * messages do nothing.
	 */
	private boolean isSetRTC = false;
	/** 药剂量 */
	private int dosage = 0;

	/**
	 * Built at field initialisation with this activity; used by the UPDATE and NETWORK_START
	 * handler cases.
	 */
	private UpdateManager updateManager = new UpdateManager(this);

	/**
	 * Sets up the screen, records whether the OS supports the device features, starts the
	 * Bluetooth service when it does, loads the stored user into DataHandle and fires the update
	 * and sync requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		regReceive();// 注册广播
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android refuses the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The handler is built before the requests at the end of this method, because their
		// callbacks post to it.
		initHandler();
		initUI();
		DeviceUtil.getDisplayMetrics(this);
		boolean supported = false;
		// The release string is split at its dots into the major and minor version. For example,
		// "4.4.2" gives 4 and 4, so supported is true. "4.2.2" gives 4 and 2, so supported is
		// false. "5.0" and "15" give a major above 4, so supported is true.
		String[] version = (Build.VERSION.RELEASE + ".0").split("\\.");
		if (Integer.parseInt(version[0]) <= 4) {
			if (Integer.parseInt(version[0]) == 4 && Integer.parseInt(version[1]) >= 3) {
				supported = true;
			}
		} else {
			supported = true;
		}
		LogUtil.log("supported=" + supported);
		// This stored flag is what onResume, onClick and the mode-table button check before
		// touching the device, so an unsupported phone never reaches ServiceUtils there.
		MySharedPreferences.setVersion(supported);
		if (supported) {
			ServiceUtils.startService(this);
		} else {
			DialogUtils.showMsg(MainActivity.this, "提示", "您的手机系统版本过低，无法使用控制器功能！",
					null, false);
		}
		manager = new SQLiteDataBaseManager(this);
		// User info comes from the local SQLite store and is shared through the DataHandle
		// singleton.
		userInfo = manager.getUserInfo();
		DataHandle.getIns().setUserInfo(userInfo);

		DataHandle.getIns().setImei(getInfoIMEI());
		// Both requests report back through onReqSuc, onReqFail, onTimeOut and sendReq, which turn
		// each outcome into a handler message.
		MyRequestUtil.getIns().reqUpdate(this);
		MyRequestUtil.getIns().reqSync(this);
	}

	/**
	 * Flies eight tiles toward the screen edges while fading them out, then the REVERSE repeat
	 * brings them back. Each animator runs 1000 ms out and 1000 ms back, from the positions the
	 * views hold at call time. It is started by a tap on the dosage tile just before the detail
	 * screen opens.
	 */
	private void startAnimation() {
		pvhY = PropertyValuesHolder.ofFloat("y", layoutLidu.getY(),
				-layoutLidu.getWidth());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator jiliang = ObjectAnimator.ofPropertyValuesHolder(
				layoutLidu, pvhY, pvhAlpha);
		jiliang.setDuration(1000);
		jiliang.setInterpolator(new AccelerateInterpolator());
		jiliang.setRepeatCount(1);
		jiliang.setRepeatMode(ValueAnimator.REVERSE);

		// The battery tile slides left until its right edge reaches x = 0.
		pvhX = PropertyValuesHolder.ofFloat("x", layoutBattery.getX(),
				-layoutBattery.getWidth());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator battery = ObjectAnimator.ofPropertyValuesHolder(
				layoutBattery, pvhX, pvhAlpha);
		battery.setDuration(1000);
		battery.setInterpolator(new AccelerateInterpolator());
		battery.setRepeatCount(1);
		battery.setRepeatMode(ValueAnimator.REVERSE);

		// The time tile slides right to the screen width stored in MySharedPreferences, so it
		// leaves the screen fully.
		pvhX = PropertyValuesHolder.ofFloat("x", layoutTime.getX(),
				MySharedPreferences.getScreen_W());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator time = ObjectAnimator.ofPropertyValuesHolder(layoutTime,
				pvhX, pvhAlpha);
		time.setDuration(1000);
		time.setInterpolator(new AccelerateInterpolator());
		time.setRepeatCount(1);
		time.setRepeatMode(ValueAnimator.REVERSE);

		// The more tile moves to the top-right corner, its right edge at the screen width and its
		// top at y = 0.
		pvhX = PropertyValuesHolder.ofFloat("x", layoutMore.getX(),
				MySharedPreferences.getScreen_W() - layoutMore.getWidth());
		pvhY = PropertyValuesHolder.ofFloat("y", layoutMore.getY(), 0f);
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator more = ObjectAnimator.ofPropertyValuesHolder(layoutMore,
				pvhX, pvhY, pvhAlpha);
		more.setDuration(1000);
		more.setInterpolator(new AccelerateInterpolator());
		more.setRepeatCount(1);
		more.setRepeatMode(ValueAnimator.REVERSE);

		// The prescription tile drops until its bottom edge meets the stored screen height.
		pvhY = PropertyValuesHolder.ofFloat("y", layoutChufang.getY(),
				MySharedPreferences.getScreen_H()
						- layoutChufang.getHeight());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator chufang = ObjectAnimator.ofPropertyValuesHolder(
				layoutChufang, pvhY, pvhAlpha);
		chufang.setDuration(1000);
		chufang.setInterpolator(new AccelerateInterpolator());
		chufang.setRepeatCount(1);
		chufang.setRepeatMode(ValueAnimator.REVERSE);

		// The three buttons drop to the screen height, i.e. just below the visible area.
		pvhY = PropertyValuesHolder.ofFloat("y", txtStart.getY(),
				MySharedPreferences.getScreen_H());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator start = ObjectAnimator.ofPropertyValuesHolder(txtStart,
				pvhY, pvhAlpha);
		start.setDuration(1000);
		start.setInterpolator(new AccelerateInterpolator());
		start.setRepeatCount(1);
		start.setRepeatMode(ValueAnimator.REVERSE);

		pvhY = PropertyValuesHolder.ofFloat("y", txtReduce.getY(),
				MySharedPreferences.getScreen_H());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator reduce = ObjectAnimator.ofPropertyValuesHolder(txtReduce,
				pvhY, pvhAlpha);
		reduce.setDuration(1000);
		reduce.setInterpolator(new AccelerateInterpolator());
		reduce.setRepeatCount(1);
		reduce.setRepeatMode(ValueAnimator.REVERSE);

		pvhY = PropertyValuesHolder.ofFloat("y", txtAdd.getY(),
				MySharedPreferences.getScreen_H());
		pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
		ObjectAnimator add = ObjectAnimator
				.ofPropertyValuesHolder(txtAdd, pvhY, pvhAlpha);
		add.setDuration(1000);
		add.setInterpolator(new AccelerateInterpolator());
		add.setRepeatCount(1);
		add.setRepeatMode(ValueAnimator.REVERSE);

		// playTogether starts all eight animators at once, so the whole layout scatters and
		// returns as one 2-second motion.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(jiliang, battery, time, more, chufang, start, reduce,
				add);
		set.start();

	}

	private void startAnimation_alpha() {
		AlphaAnimation anim = new AlphaAnimation(0.2f, 0.0f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setDuration(1000);
		img.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	private void startAnimation_trans() {
		trans = new TranslateAnimation(new Random().nextInt(MySharedPreferences
				.getScreen_W()),
				new Random().nextInt(MySharedPreferences.getScreen_W()),
				new Random().nextInt(MySharedPreferences.getScreen_H()),
				new Random().nextInt(MySharedPreferences.getScreen_H())
		);
		trans.setRepeatCount(0);
		trans.setDuration(1000);
		img.startAnimation(trans);
		trans.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				img.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation_trans();
			}
		});
	}

	private void startAnimation_Bubble() {

	}

	/**
	 * Gives a view an endless breathing pulse. With scale 1.05f the view grows 5% over 1000 ms,
	 * then shrinks back over the next 1000 ms.
	 */
	private void startAnimation_scale(View view, float scale) {
		// A pivot of 0.5 of the view's own size keeps it scaling about its centre. The animation
		// repeats without end until onStop clears it.
		scaleAnim = new ScaleAnimation(1.0F, scale, 1.0F, scale, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		scaleAnim.setRepeatCount(Animation.INFINITE);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		scaleAnim.setDuration(1000);
		view.startAnimation(scaleAnim);
	}

	/**
	 * Plays one 500 ms swell-and-return, or shrink-and-return, on the dosage tile to show a dose
	 * change. This replaces the tile's resting pulse for that second.
	 */
	private void startAnimation_AddOrReduce(float scale) {
		// Each pivot is a fraction of the view's own size. With scale 1.2f, 50 % 1.2f is about
		// 0.8, so the pivot sits at 80% across and down. With 0.8f, 50 % 0.8f is about 0.4.
		scaleAnim = new ScaleAnimation(1.0F, scale, 1.0F, scale, Animation.RELATIVE_TO_SELF,
				50 % scale, Animation.RELATIVE_TO_SELF, 50 % scale);
		scaleAnim.setRepeatCount(1);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		scaleAnim.setDuration(500);
		layoutLidu.startAnimation(scaleAnim);
		scaleAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the one-off pulse ends, the tile goes back to the same 1.05f resting pulse
				// that onResume gives it.
				startAnimation_scale(layoutLidu, 1.05f);
			}
		});

	}

	/**
	 * Reattaches this activity to the service and parser, starts the clock sync when already
	 * connected, and restarts every tile pulse that onStop cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MySharedPreferences.getVersion()) {
			// Hands this activity to ServiceUtils so the device callbacks below reach this screen
			// again after another screen was in front.
			ServiceUtils.setListening(this);
			ParseManager.getInstance().setModeBeanListen(this);
			if (ServiceUtils.isConnect()) {
				// 设置时间
				rtcData = DataUtil.getRTCData();
				// Asking for the prescription table here refreshes modeBean, which MSG_FRUSH and
				// the mode-table button need.
				ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_PRESCRIPTION));
				if (handler != null)
					handler.sendEmptyMessage(MSG_RTC);
			}
		}

		// Each tile gets its own pulse size, from 1% on the prescription tile and buttons to 5% on
		// the dosage tile.
		startAnimation_scale(layoutLidu, 1.05f);
		startAnimation_scale(layoutBattery, 1.03f);
		startAnimation_scale(layoutChufang, 1.01f);
		startAnimation_scale(layoutTime, 1.03f);
		startAnimation_scale(layoutMore, 1.03f);
		startAnimation_scale(txtStart, 1.01f);
		startAnimation_scale(txtAdd, 1.01f);
		startAnimation_scale(txtReduce, 1.01f);
		startAnimation_bg(main);
		// Starts the analytics session for this screen in the Umeng SDK.
		MobclickAgent.onResume(this);
	}

	/**
	 * Listens for connectivity change broadcasts. Called from onCreate and paired with the
	 * unregister in onDestroy; calling it twice would register the same receiver again.
	 */
	private void regReceive() {
		if (networkReceiver == null) {
			networkReceiver = new NetworkReceiver();
		}
		IntentFilter mFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, mFilter);
	};

	/** 测量视图的宽度 */
	public static int getWidth(View v) {
		// Measuring with UNSPECIFIED specs gives the width the view wants with no parent limit, so
		// it works before layout has run. It does overwrite the view's current measured size.
		int iWidthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int iHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(iWidthSpec, iHeightSpec);
		return v.getMeasuredWidth();
	}

	/**
	 * Stops every animation started in onResume, including the one on the root layout, so nothing
	 * keeps animating while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.log("onStop");
		layoutLidu.clearAnimation();
		layoutBattery.clearAnimation();
		layoutTime.clearAnimation();
		layoutChufang.clearAnimation();
		layoutMore.clearAnimation();
		txtReduce.clearAnimation();
		txtAdd.clearAnimation();
		txtStart.clearAnimation();
		main.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		// The receiver is dropped before super.onDestroy, matching the registration made before
		// super.onCreate.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	/**
	 * Back presses closer together than waitTime milliseconds exit the app; touchTime holds the
	 * last press that showed the hint.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	/**
	 * Handles the back key as a double-press exit. With a hint at 10,000 ms, a press at 11,500 ms
	 * (1,500 ms later) exits. A press at 12,500 ms (2,500 ms later) shows the hint again and
	 * restarts the window. Since touchTime starts at 0, the first press always shows the hint.
	 * Returning true keeps the default back handling from finishing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回键
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				exit();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Stops the Bluetooth service, then ends the whole process with System.exit rather than
	 * finishing the activity.
	 */
	private void exit() {
		ServiceUtils.stopService(this);
		System.exit(0);
	}

	/**
	 * Binds every view, applies the digital font to the timer, routes the tiles and buttons to
	 * onClick and gives the mode-table button its own listener.
	 */
	private void initUI() {
		main = (RelativeLayout) findViewById(R.id.main);
		txtMore = (TextView) findViewById(R.id.txtMore);
		txtLidu = (TextView) findViewById(R.id.txtLidu_content);

		imgBattery = (ImageView) findViewById(R.id.imgBattery);
		txtBattery = (TextView) findViewById(R.id.txtBattery_content);

		txtTime = (TextView) findViewById(R.id.txtTime_content);
		// The digital-clock typeface is loaded from the app's assets folder by file name.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"DS-DIGIT.TTF");
		txtTime.getPaint().setTypeface(face);

		txtChufang = (TextView) findViewById(R.id.txtChufang);
		txtChufang_conten = (TextView) findViewById(R.id.txtChufang_content);

		txtStart = (TextView) findViewById(R.id.txtStart);
		txtReduce = (TextView) findViewById(R.id.txtReduce);
		txtAdd = (TextView) findViewById(R.id.txtAdd);

		layoutMore = (LinearLayout) findViewById(R.id.layoutMore);
		layoutLidu = (LinearLayout) findViewById(R.id.layoutLidu);
		layoutBattery = (LinearLayout) findViewById(R.id.layoutBattery);
		layoutTime = (LinearLayout) findViewById(R.id.layoutTime);
		layoutChufang = (LinearLayout) findViewById(R.id.layoutChufang);
		layoutMore.setOnClickListener(this);
		layoutLidu.setOnClickListener(this);
		layoutBattery.setOnClickListener(this);
		layoutTime.setOnClickListener(this);
		layoutChufang.setOnClickListener(this);
		txtStart.setOnClickListener(this);
		txtReduce.setOnClickListener(this);
		txtAdd.setOnClickListener(this);

		modeLayout = (LinearLayout) findViewById(R.id.modeLayout);
		// Opens the prescription-table editor only when the OS is supported, a device is
		// connected, a status packet has arrived and the device is idle. A missing status packet
		// (bean null) also reaches the "running" message.
		modeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MySharedPreferences.getVersion()) {
					if (ServiceUtils.isConnect()) {
						if (bean != null && !bean.isStart()) {
							// The mode table comes a moment after the first status packet; until
							// then there is no table to change.
							if (modeBean == null)
								return;
							// Mode numbers from modeBean are 1-based indices into chufang.
							// prescriptions is seeded with the current table, so unchanged modes
							// are sent back as they are.
							moshi = new String[] {
									"模式一-"
											+ chufang[modeBean.getMode_1() - 1],
									"模式二-"
											+ chufang[modeBean.getMode_2() - 1],
									"模式三-"
											+ chufang[modeBean.getMode_3() - 1] };
							// For example, modes 3, 7 and 12 give labels "模式一-处方3", "模式二-处方7" and
							// "模式三-处方12", and prescriptions {3, 7, 12}. Mode numbers must be 1 to
							// 20, or the chufang lookup above throws.
							prescriptions[0] = (byte) modeBean.getMode_1();
							prescriptions[1] = (byte) modeBean.getMode_2();
							prescriptions[2] = (byte) modeBean.getMode_3();
							toReset();
						} else {
							LayoutUtil.toast("设备运行中，无法修改！");
						}
					} else {
						LayoutUtil.toast(R.string.not_connect);
					}
				}

			}
		});
	}

	/**
	 * moshi holds the labels shown in the editor; moshi2 keeps the bare defaults. A label still
	 * equal to its default means that mode has no pick yet, which the confirm check relies on.
	 */
	private String[] moshi = { "模式一", "模式二", "模式三" }, moshi2 = { "模式一", "模式二",
			"模式三" };
	/**
	 * Twenty prescription names; prescription number n maps to index n - 1.
	 */
	private String[] chufang = { "处方1", "处方2", "处方3", "处方4", "处方5", "处方6",
			"处方7", "处方8", "处方9", "处方10", "处方11", "处方12", "处方13", "处方14",
			"处方15", "处方16", "处方17", "处方18", "处方19", "处方20" };

	/**
	 * Descriptions in the same order as chufang, so one index serves both arrays.
	 */
	private String[] chufang_info = { "腰、颈椎治疗处方",// 1
			"风湿、类风湿性关节炎处方",// 2
			"坐骨神经痛、肌纤维织炎处方",// 3
			"肩周炎、狭窄性腱鞘炎处方",// 4
			"附件炎、盆腔炎、注射后硬结处方",// 5
			"慢性咽喉炎、声带麻痹处方",// 6
			"便秘、胃下垂处方",// 7
			"周围神经伤病处方",// 8
			"肌肉劳损处方",// 9
			"神经或肌肉伤病后肌肉功能障碍处方",// 10
			"肱骨外上髁炎处方",// 11
			"软组织挫伤处",// 12
			"血肿机化、乳腺增生处方",// 13
			"瘢痕、瘢痕挛缩、术后粘连处方",// 14
			"废用性肌萎缩处方",// 15
			"肌炎处方",// 16
			"炎症后硬化处方",// 17
			"肠粘连、术后肠麻痹处方",// 18
			"慢性前列腺炎处方",// 19
			"关节挛缩处方"// 20
	};
	/**
	 * Picker entries of the form name-description; a picked position which stands for prescription
	 * which + 1.
	 */
	private String[] chufang_ = { chufang[0] + "-" + chufang_info[0],
			chufang[1] + "-" + chufang_info[1], chufang[2] + "-"
					+ chufang_info[2], chufang[3] + "-" + chufang_info[3],
			chufang[4] + "-" + chufang_info[4], chufang[5] + "-"
					+ chufang_info[5], chufang[6] + "-" + chufang_info[6],
			chufang[7] + "-" + chufang_info[7], chufang[8] + "-"
					+ chufang_info[8], chufang[9] + "-" + chufang_info[9],
			chufang[10] + "-" + chufang_info[10], chufang[11] + "-"
					+ chufang_info[11], chufang[12] + "-" + chufang_info[12],
			chufang[13] + "-" + chufang_info[13], chufang[14] + "-"
					+ chufang_info[14], chufang[15] + "-" + chufang_info[15],
			chufang[16] + "-" + chufang_info[16], chufang[17] + "-"
					+ chufang_info[17], chufang[18] + "-" + chufang_info[18],
			chufang[19] + "-" + chufang_info[19] };

	/**
	 * One byte per mode, each 1 to 20, sent in mode order with CMD_PRESCRIPTION_UPDATE.
	 */
	private byte[] prescriptions = new byte[3];

	/**
	 * Runs the two-level editor. The first dialog lists the three modes; tapping one opens the
	 * prescription list. A pick updates that mode's label and byte, then calls toReset again, so
	 * the mode list reappears with the new label. For example, picking mode two and then the fifth
	 * entry (which = 4) sets moshi[1] to "模式二-处方5" and prescriptions[1] to 5.
	 */
	private void toReset() {
		DialogBulder bulder = new DialogBulder(this, true);
		bulder.setTitle("请依次选择");
		bulder.setItems(moshi, new OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Context context,
					final DialogBulder builder, final Dialog dialog,
					final int position) {
				final DialogBulder bulder2 = new DialogBulder(
						MainActivity.this, true);
				bulder2.setTitle("选择处方");
				// The mode list is dismissed before the prescription list opens, so only one
				// dialog shows at a time.
				dialog.dismiss();
				bulder2.setItems(chufang_,
						new OnDialogItemClickListener() {
							@Override
							public void onDialogItemClick(Context context,
									DialogBulder builder, Dialog dialog,
									int which) {
								dialog.dismiss();
								moshi[position] = moshi2[position] + "-"
										+ chufang[which];
								prescriptions[position] = (byte) (which + 1);
								toReset();
							}
						});
				// The prescription list has a single labelled button and no listener; leaving it
				// returns nowhere, since toReset is only reopened by a pick.
				bulder2.setButtons("取  消", "",
						null);
				bulder2.create();
				bulder2.show();
			}
		});
		bulder.setButtons("取  消", "确  定",
				new OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(Context context,
							DialogBulder builder, Dialog dialog, int Id,
							int which, EditText editText) {
						// Sending is refused until all three modes carry a chosen prescription.
						// CMD_PRESCRIPTION_UPDATE carries prescriptions in mode order.
						if (moshi[0].equals(moshi2[0])) {
							LayoutUtil.toast("模式一未设置或设置有误");
						} else if (moshi[1].equals(moshi2[1])) {
							LayoutUtil.toast("模式二未设置或设置有误");
						} else if (moshi[2].equals(moshi2[2])) {
							LayoutUtil.toast("模式三未设置或设置有误");
						} else {
							// The progress dialog shows while the table goes out. It closes when
							// the RESTART message arrives two seconds later, whatever the device
							// replies.
							showProgressDialog(R.string.sendpost);
							ServiceUtils.sendData(SendManager.getSendMsg(
									SendManager.CMD_PRESCRIPTION_UPDATE, prescriptions));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// RESTART makes the handler show the power-cycle prompt.
									sendHandlerMessage(Constant.PAGE_CHANGED.RESTART, null);
								}

							}, 2000);
						}
					}

				}, new OnDialogButtonClickListener() {

					@Override
					public void onDialogButtonClick(Context context,
							DialogBulder builder, Dialog dialog, int Id,
							int which, EditText editText) {
						// Cancel resets the labels, but prescriptions keeps any picks made so far.
						moshi = new String[] { "模式一", "模式二", "模式三" };
					}
				});
		bulder.create();
		bulder.show();
	}

	/**
	 * Routes taps. Detail codes passed to DetailActivity are 1 for dosage, 2 for battery and 3 for
	 * time. Device commands are sent only when the OS is supported and a device is connected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutMore:
			intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.layoutTime:
			showDetail(3);
			break;
		case R.id.layoutBattery:
			showDetail(2);
			break;
		case R.id.layoutLidu:
			// The scatter animation starts first. The Timer opens the detail screen 500 ms later,
			// halfway through the outward motion, and cancel() keeps the task from running again.
			startAnimation();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					showDetail(1);
					cancel();
				}
			}, 500);
			break;
		// Dose changes are allowed only while a session runs; when idle a hint is shown. With no
		// status packet yet (bean null) the tap does nothing.
		case R.id.txtReduce:
			if (MySharedPreferences.getVersion()) {
				if (ServiceUtils.isConnect()) {
					if (bean != null)
						if (!bean.isStart()) {
							Toast.makeText(this, R.string.change_dose,
									Toast.LENGTH_SHORT).show();
						} else {
							ServiceUtils.sendData(SendManager
									.getSendMsg(SendManager.CMD_SUB_DOSE));
						}
				} else {
					showToast();
				}
			}

			break;
		// Toggles start and stop from the last status packet. When disconnected, the button label
		// doubles as state: only the connect label starts a BLE scan. connectFailure and
		// disConnect set that label, and connectSuccess replaces it.
		case R.id.txtStart:
			if (MySharedPreferences.getVersion()) {
				if (ServiceUtils.isConnect()) {
					if (bean != null)
						if (!bean.isStart()) {
							ServiceUtils.sendData(SendManager
									.getSendMsg(SendManager.CMD_START));
						} else {
							ServiceUtils.sendData(SendManager
									.getSendMsg(SendManager.CMD_STOP));
						}
				} else {
					if (txtStart.getText().toString()
							.equals(getResources().getString(R.string.connect))) {
						LogUtil.log("搜索蓝牙");
						// The searching dialog stays up until startReceiveData, connectFailure or
						// the CONNECTING timeout closes it.
						showMyDialog("");
						ServiceUtils.scanLeDevice(true);
					} else {
						showToast();
					}
				}
			} else {
				DialogUtils.showMsg(this, "提示",
						"您的手机系统版本过低，无法使用控制器功能！\n请使用安卓版本在4.3及以上的手机进行尝试～",
						null, false);
			}
			break;
		case R.id.txtAdd:
			if (MySharedPreferences.getVersion()) {
				if (ServiceUtils.isConnect()) {
					if (bean != null)
						if (!bean.isStart()) {
							Toast.makeText(this, R.string.change_dose,
									Toast.LENGTH_SHORT).show();
						} else {
							ServiceUtils.sendData(SendManager
									.getSendMsg(SendManager.CMD_ADD_DOSE));
						}
				} else {
					showToast();
				}
			}
			break;
		// Passes ChangeModeActivity the index of the mode whose prescription is active now. If no
		// mode matches, or either bean is missing, no index extra is sent.
		case R.id.layoutChufang:
			intent = new Intent(this, ChangeModeActivity.class);
			if (bean != null && modeBean != null)
				if (bean.getPrescription() == modeBean.getMode_1()) {
					intent.putExtra("index", 0);
				} else if (bean.getPrescription() == modeBean.getMode_2()) {
					intent.putExtra("index", 1);
				} else if (bean.getPrescription() == modeBean.getMode_3()) {
					intent.putExtra("index", 2);
				}
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens DetailActivity with the chosen detail code and the same fade transition as the other
	 * screens.
	 */
	private void showDetail(int detail) {
		intent = new Intent(this, DetailActivity.class);
		intent.putExtra("detail", detail);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Accepts only devices whose name contains "YYL_MF". The first match stops the scan, starts
	 * the 10-second CONNECTING timeout and connects after a 2-second delay.
	 */
	@Override
	public void addScanDevice(final BluetoothDevice device) {
		Log.i(TAG, "addScanDevice");
		super.addScanDevice(device);
		if (device.getName() != null && device.getName().indexOf("YYL_MF") != -1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ServiceUtils.connectDevice(new DeviceBean(
							device.getName(), device.getAddress()));
				}

			}, 2000);
			// Resetting the counter gives every connection attempt the full 20 ticks.
			indexTime = 0;
			if (handler != null)
				handler.sendEmptyMessage(CONNECTING);
			this.device = device;
			ServiceUtils.scanLeDevice(false);
		}
	}

	@Override
	public void connectSuccess() {
		Log.i(TAG, "connectSuccess");
		super.connectSuccess();
		LogUtil.log("已连接上蓝牙设备");
		Toast.makeText(this, "已连接上蓝牙设备", Toast.LENGTH_SHORT).show();
		// The searching dialog is not closed here; that waits for startReceiveData, when data
		// actually flows.
		txtStart.setText(R.string.start);
	}

	@Override
	public void connectFailure(String msg) {
		super.connectFailure(msg);
		LogUtil.log("connectFailure--" + msg);
		Toast.makeText(this, getString(R.string.connect_failure),
				Toast.LENGTH_SHORT).show();
		// A failed connection closes the searching dialog and restores the connect label, so the
		// next tap on the button scans again.
		cancelMyDialog();
		txtStart.setText(R.string.connect);
	}

	@Override
	public void disConnect() {
		super.disConnect();
		LogUtil.log("设备连接已断开，等待重连");
		Toast.makeText(this, "设备连接已断开，等待重连", Toast.LENGTH_SHORT).show();
		// Restoring the connect label makes the start button rescan instead of sending commands.
		txtStart.setText(R.string.connect);
	}

	/**
	 * Parses each packet into the static bean, redraws through MSG_FRUSH and forwards the bean to
	 * ChangeModeActivity. Until a prescription table arrives, every status packet repeats the
	 * table query.
	 */
	@Override
	public void receiveData(byte[] data) {
		LogUtil.log("receiveData");
		super.receiveData(data);
		LogUtil.info("==DATA==", Arrays.toString(data));
		bean = ParseManager.getInstance().parse(data);
		if (handler != null)
			handler.sendEmptyMessage(MSG_FRUSH);
		ChangeModeActivity.sendHandlerMessage(PARSE_FRUSH, bean);
		if (ServiceUtils.isConnect() && modeBean == null) {
			LogUtil.log("查询处方表");
			ServiceUtils.sendData(SendManager.getSendMsg(SendManager.CMD_QUERY_PRESCRIPTION));
		}
	}

	@Override
	public void setModeBean(ModeBean bean) {
		// The parameter bean here is the mode table, not the static status bean it shadows.
		LogUtil.log("==setModeBean==" + bean.getMode_1() + "/"
				+ bean.getMode_2() + "/" + bean.getMode_3());
		modeBean = bean;
	}

	@Override
	public void startReceiveData() {
		// The first data from the device ends the connecting phase, so the searching dialog is
		// closed here.
		LogUtil.log("startReceiveData=" + ServiceUtils.isConnect());
		super.startReceiveData();
		cancelMyDialog();
	}

	@Override
	public void setRTC(byte[] data) {
		LogUtil.log("setRTC=" + Arrays.toString(data));
		super.setRTC(data);
		// The echo matches only when its first six bytes equal rtcData; then the MSG_RTC loop
		// stops. Both arrays need at least six bytes.
		if (data[0] == rtcData[0] && data[1] == rtcData[1]
				&& data[2] == rtcData[2] && data[3] == rtcData[3]
				&& data[4] == rtcData[4] && data[5] == rtcData[5])
			isSetRTC = true;
	}

	/**
	 * A single search dialog is reused; showMyDialog swaps in new content on each call.
	 */
	private Dialog dialog = null;

	/**
	 * Inflates fresh content with a spinning icon and the given text, and shows the dialog only if
	 * it is not already on screen.
	 */
	private void showMyDialog(String msg) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.customDialog);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.search_dialog,
				null);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.search_dailog_img);
		imageView.startAnimation(operatingAnim);
		TextView textView = (TextView) view
				.findViewById(R.id.search_dailog_textView1);
		textView.setText(msg);
		dialog.setContentView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Cancels the search dialog only when one exists and is showing, so it may be called at any
	 * time.
	 */
	private void cancelMyDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	@Override
	public void setSelBitmap(Bitmap bitmap) {

	}

	/**
	 * Static entry point for other classes and callbacks. The message is dropped when no handler
	 * exists yet, and obj travels as msg.obj.
	 */
	public static void sendHandlerMessage(int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Touch-driven view: each touch drops a coloured ball that squashes on the floor, bounces back
	 * and fades away, over a background that cycles between RED and BLUE.
	 */
	public class MyAnimationView extends View {

		private final static int GREEN = 0xFF80FF80;
		private final static int CYAN = 0xFF80FFFF;

		// 小球集合
		public final ArrayList<ShapeHolder> balls = new ArrayList<ShapeHolder>();

		AnimatorSet animation = null;

		/**
		 * ArgbEvaluator blends the colour channels for the cycle; a plain int evaluator would
		 * interpolate the packed value and flash unrelated colours.
		 */
		public MyAnimationView(Context context) {
			super(context);

			// 动画修改背景颜色
			ValueAnimator colorAnim = ObjectAnimator.ofInt(this,
					"backgroundColor", RED, BLUE);
			colorAnim.setDuration(3000);
			colorAnim.setEvaluator(new ArgbEvaluator());
			colorAnim.setRepeatCount(ValueAnimator.INFINITE);
			colorAnim.setRepeatMode(ValueAnimator.REVERSE);
			colorAnim.start();

		}

		/**
		 * Handles down and move events only, so a drag drops a stream of balls. Returning true
		 * claims those events.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = false;

			// 如果触摸动作为点，或者移动
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// 在触摸位置添加新的随机颜色小球
				ShapeHolder newBall = addBall(event.getX(), event.getY());

				float startY = newBall.getY();
				float endY = getHeight() - 50f;
				float h = getHeight();
				float eventY = event.getY();
				// Fall time scales with the distance to the bottom. In a 1000-pixel view, a touch
				// at y = 200 gives 500 * 800 / 1000 = 400 ms, and each squash or stretch step then
				// takes 100 ms.
				int duration = (int) (500 * ((h - eventY) / h));

				// 跳动动画
				ValueAnimator bounceAnim = ObjectAnimator.ofFloat(newBall, "y",
						startY, endY);
				bounceAnim.setDuration(duration);
				bounceAnim.setInterpolator(new AccelerateInterpolator());

				// 挤压动画 （左）
				ValueAnimator squashAnim1 = ObjectAnimator.ofFloat(newBall,
						"x", newBall.getX(), newBall.getX() - 25f);
				squashAnim1.setDuration(duration / 4);
				squashAnim1.setRepeatCount(1);
				squashAnim1.setRepeatMode(ValueAnimator.REVERSE);
				squashAnim1.setInterpolator(new DecelerateInterpolator());

				ValueAnimator squashAnim2 = ObjectAnimator.ofFloat(newBall,
						"width", newBall.getWidth(), newBall.getWidth() + 50f);
				squashAnim2.setDuration(duration / 4);
				squashAnim2.setRepeatCount(1);
				squashAnim2.setRepeatMode(ValueAnimator.REVERSE);
				squashAnim2.setInterpolator(new DecelerateInterpolator());

				// 拉伸动画
				ValueAnimator stretchAnim1 = ObjectAnimator.ofFloat(newBall,
						"y", endY, endY + 25f);
				stretchAnim1.setDuration(duration / 4);
				stretchAnim1.setRepeatCount(1);
				stretchAnim1.setInterpolator(new DecelerateInterpolator());
				stretchAnim1.setRepeatMode(ValueAnimator.REVERSE);

				ValueAnimator stretchAnim2 = ObjectAnimator.ofFloat(newBall,
						"height", newBall.getHeight(), newBall.getHeight()
								- 25f);
				stretchAnim2.setDuration(duration / 4);
				stretchAnim2.setRepeatCount(1);
				stretchAnim2.setInterpolator(new DecelerateInterpolator());
				stretchAnim2.setRepeatMode(ValueAnimator.REVERSE);

				// 球弹起动画
				ValueAnimator bounceBackAnim = ObjectAnimator.ofFloat(newBall,
						"y", endY, startY);
				bounceBackAnim.setDuration(duration);
				bounceBackAnim.setInterpolator(new DecelerateInterpolator());

				// 设置动画
				AnimatorSet bouncer = new AnimatorSet();
				// The bounce runs first. Then the side squash, the widening and both stretches run
				// together, and the rise back starts after them.
				bouncer.play(bounceAnim).before(squashAnim1);
				bouncer.play(squashAnim1).with(squashAnim2);
				bouncer.play(squashAnim1).with(stretchAnim1);
				bouncer.play(squashAnim1).with(stretchAnim2);
				bouncer.play(bounceBackAnim).after(stretchAnim2);

				// 透明动画，结束后移除小球
				ValueAnimator fadeAnim = ObjectAnimator.ofFloat(newBall,
						"alpha", 1f, 0f);
				fadeAnim.setDuration(250);
				fadeAnim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The fade's target is the ball itself, so removing it from balls stops
						// onDraw from painting it.
						balls.remove(((ObjectAnimator) animation).getTarget());
					}
				});

				// 计划动画.
				AnimatorSet animatorSet = new AnimatorSet();
				// The fade starts only after the whole bounce sequence has finished.
				animatorSet.play(bouncer).before(fadeAnim);
				animatorSet.start();
				handled = true;
			}
			return handled;
		}

		/**
		 * This method creates a new Ball and adds it to the list of balls to be
		 * animated and drawn in onDraw().
		 * 
		 * @param x
		 *            x coordinate of new ball's center
		 * @param y
		 *            y coordinate of new ball's center
		 * @return the new ball that was added to the list.
		 */
		private ShapeHolder addBall(float x, float y) {
			OvalShape circle = new OvalShape();
			// Each ball is a 50 by 50 oval; subtracting 25 from x and y centres it on the touch
			// point.
			circle.resize(50f, 50f);
			ShapeDrawable drawable = new ShapeDrawable(circle);
			ShapeHolder shapeHolder = new ShapeHolder(drawable);
			shapeHolder.setX(x - 25f);
			shapeHolder.setY(y - 25f);
			// Math.random() * 255 truncates to 0 through 254 for each channel.
			int red = (int) (Math.random() * 255);
			int green = (int) (Math.random() * 255);
			int blue = (int) (Math.random() * 255);
			int color = 0xff000000 | red << 16 | green << 8 | blue;
			Paint paint = drawable.getPaint();
			// The shadow colour is a quarter of each channel, e.g. red 200 becomes 50, and full
			// alpha is kept.
			int darkColor = 0xff000000 | red / 4 << 16 | green / 4 << 8
					| blue / 4;
			// The gradient centre (37.5, 12.5) sits in the ball's upper right, giving a highlight
			// there that darkens outward over a 50-pixel radius.
			RadialGradient gradient = new RadialGradient(37.5f, 12.5f, 50f,
					color, darkColor, Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			shapeHolder.setPaint(paint);
			balls.add(shapeHolder);
			return shapeHolder;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < balls.size(); ++i) {
				ShapeHolder shapeHolder = balls.get(i);
				// save and restore keep each ball's translation from adding onto the next one's.
				canvas.save();
				canvas.translate(shapeHolder.getX(), shapeHolder.getY());
				shapeHolder.getShape().draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public void onReqSuc(int type) {// 请求成功
		// The request type itself becomes the message code, so HTTP type codes such as
		// Constant.HTTP_TYPE.UPDATE are handled as handler cases.
		MainActivity.sendHandlerMessage(type, null);
	}

	@Override
	public void onReqFail(int type) {// 请求失败
		// The failed request's type travels as the message object under one shared failure code.
		MainActivity.sendHandlerMessage(Constant.VIEW_REFRESH.MSG_REQ_FAIL, type);
	}

	@Override
	public void onTimeOut() {// 网络请求超时
		MainActivity.sendHandlerMessage(Constant.VIEW_REFRESH.MSG_REQ_TIMEOUT, null);
	}

	@Override
	public void sendReq() {// 发起请求
		MainActivity.sendHandlerMessage(Constant.VIEW_REFRESH.MSG_SEND_REQUEST, null);
	}

	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that calls initHandler, which
		// is onCreate's main thread. Messages from service and HTTP callbacks are therefore
		// handled there, whatever thread posted them.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message closes the progress dialog first. MSG_SEND_REQUEST then reopens it,
				// so only a request in flight keeps it on screen.
				dismissProgressDialog();
				switch (msg.what) {
				case Constant.VIEW_REFRESH.MSG_SEND_REQUEST:// 发送请求
					showProgressDialog(R.string.sendpost);
					LogUtil.log("=MSG_SEND_REQUEST=");
					break;
				case Constant.HTTP_TYPE.UPDATE:// 更新
					dismissProgressDialog();
					// Version strings go through Float.valueOf, so a non-numeric version or
					// version_min throws instead of skipping the check.
					if (DataHandle.getIns().getUpdate() != null
							&& !StringUtil.isStringEmpty(DataHandle.getIns()
									.getUpdate().getVersion()))
						updateManager.checkUpdate(Float.valueOf(DataHandle
								.getIns().getUpdate().getVersion()), Float
								.valueOf(DataHandle.getIns().getUpdate()
										.getVersion_min()), DataHandle.getIns()
								.getUpdate().getUrl(), 1);
					break;
				case Constant.VIEW_REFRESH.MSG_REQ_FAIL:// 请求失败
					dismissProgressDialog();
					LayoutUtil.toast(DataHandle.getIns().getMsg());
					LogUtil.log("=MSG_REQ_FAIL=");
					break;
				case Constant.VIEW_REFRESH.MSG_REQ_TIMEOUT:// 请求超时
					dismissProgressDialog();
					LayoutUtil.toast(R.string.timeout);
					LogUtil.log("=MSG_REQ_TIMEOUT=");
					break;
				case Constant.VIEW_REFRESH.NETWORK_STOP:
					// NETWORK_STOP sets the network flag to true and reports the loss.
					// NETWORK_START clears the flag and resumes a pending APK download. Each acts
					// only when the flag is in the opposite state, so repeated broadcasts do not
					// toast twice.
					if (!DataHandle.getIns().getNetworkConnect()) {
						DataHandle.getIns().setNetworkConnect(true);
						LayoutUtil.toast("网络已断开");
					}
					break;
				case Constant.VIEW_REFRESH.NETWORK_START:
					if (DataHandle.getIns().getNetworkConnect()) {
						disAlertDialog();
						DataHandle.getIns().setNetworkConnect(false);
						if (MySharedPreferences.isUpdate()) {
							LogUtil.log("继续下载");
							updateManager.cancel();
							updateManager.downloadApk(DataHandle.getIns()
									.getUpdate().getUrl());
						}
					}
					break;
				case MSG_FRUSH:
					if (bean != null) {
						// Values under 10 get a leading zero; 5 minutes and 7 seconds display as
						// "05:07" while running, and an idle device always shows "00:00".
						if (bean.getMinutes_remaining() < 10) {
							min = "0" + bean.getMinutes_remaining();
						} else {
							min = bean.getMinutes_remaining() + "";
						}
						if (bean.getSeconds_remaining() < 10) {
							sec = "0" + bean.getSeconds_remaining();
						} else {
							sec = bean.getSeconds_remaining() + "";
						}
						if (bean.isStart()) {
							txtTime.setText(min + ":" + sec);
							txtStart.setText(R.string.end);
						} else {
							txtTime.setText("00:00");
							txtStart.setText(R.string.start);
						}
						if (modeBean != null) {
							Log.i(TAG, "=mode=" + bean.getPrescription() + "/"
									+ modeBean.getMode_1()
									+ modeBean.getMode_2() + modeBean.getMode_3());
							// The prescription number is a 1-based index into both name arrays;
							// the tile updates only once a mode table has arrived.
							txtChufang.setText(chufang[bean.getPrescription() - 1]);
							txtChufang_conten
									.setText(chufang_info[bean.getPrescription() - 1]);
						}
						// Battery uses the absolute value: above 75 is green, below 25 is red,
						// otherwise yellow. For example, 76 shows green, 75 shows yellow and -30
						// shows 30% in yellow.
						if (Math.abs(bean.getBattery_power()) > 75) {
							imgBattery.setBackgroundResource(R.drawable.battery_green);
						} else if (Math.abs(bean.getBattery_power()) < 25) {
							imgBattery
									.setBackgroundResource(R.drawable.battery_red);
						} else
							imgBattery
									.setBackgroundResource(R.drawable.battery_yellow);
						txtBattery
								.setText(Math.abs(bean.getBattery_power()) + "%");

						// A rise in dosage plays the 1.2f swell and a fall the 0.8f shrink. Since
						// dosage starts at 0, the first packet with a nonzero dose counts as a
						// rise.
						if (dosage < bean.getDosage())
							startAnimation_AddOrReduce(1.2f);
						else if (dosage > bean.getDosage())
							startAnimation_AddOrReduce(0.8f);
						dosage = bean.getDosage();
						txtLidu.setText(bean.getDosage() + "");
					}
					break;
				case MSG_RTC:
					// The clock data and a follow-up CMD_QUERY_RTC request are resent every 500 ms
					// until setRTC sees the device echo the same first six bytes. Only then does
					// isSetRTC stop the loop.
					if (!isSetRTC) {
						// Commands go out only while connected, but the loop keeps re-posting
						// itself even after a disconnect until isSetRTC turns true.
						if (ServiceUtils.isConnect()) {
							ServiceUtils.sendData(SendManager.getSendMsg(
									SendManager.CMD_SET_RTC, rtcData));
							ServiceUtils.sendData(SendManager
									.getSendMsg(SendManager.CMD_QUERY_RTC));
						}
						if (handler != null)
							handler.sendEmptyMessageDelayed(MSG_RTC, 500);
					}
					break;
				case CONNECTING:
					indexTime++;
					// Ticks 1 to 19 re-post after 500 ms each. On tick 20 the dialog closes and,
					// if still unconnected, the link is dropped and the user is told to reconnect.
					if (indexTime < 20) {
						if (handler != null)
							handler.sendEmptyMessageDelayed(CONNECTING, 500);
					} else {
						indexTime = 0;
						cancelMyDialog();
						if (!ServiceUtils.isConnect()) {
							ServiceUtils.disconnect();
							Toast.makeText(MainActivity.this, "链接失败，请重连！",
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				// Shown two seconds after the prescription table is sent. It tells the user to
				// power-cycle the device, and one of its buttons calls exit to close the app.
				case Constant.PAGE_CHANGED.RESTART:// 处方提示
					dismissProgressDialog();
					DialogBulder bulder = new DialogBulder(MainActivity.this);
					bulder.setTitle("提示");
					bulder.setMessage("处方升级成功，请关闭设备电源进行重启。");
					bulder.setButtons("知道了", "",
							new OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(
										Context context, DialogBulder builder,
										Dialog dialog, int Id, int which,
										EditText editText) {
								}
							}, new OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(
										Context context, DialogBulder builder,
										Dialog dialog, int Id, int which,
										EditText editText) {
									exit();
								}
							});
					bulder.create();
					bulder.show();
					break;
				default:
					break;
				}
				// Passes the message to the base Handler after the switch, for every code
				// including unhandled ones.
				super.handleMessage(msg);
			}
		};
	}

}
