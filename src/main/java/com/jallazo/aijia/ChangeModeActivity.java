/*
 * Screen for choosing among three modes, each with a dot indicator and a local HTML page mode1 to
 * mode3 from the app assets. The starting mode comes from the "index" extra, and the device state
 * comes from MainActivity's static bean and modeBean. Tapping another mode moves the dots and page
 * and, if the device is connected and idle, sends one step command so the device follows. A static
 * Handler takes new parse results through sendHandlerMessage with PARSE_FRUSH and moves the
 * display to the device's current mode.
 */
package com.jallazo.aijia;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.bean.ParseBean;
import com.jallazo.aijia.parse.SendManager;
import com.jallazo.aijia.service.ServiceUtils;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ChangeModeActivity extends BaseActivity implements
		View.OnClickListener {
	private List<View> dots = new ArrayList<View>();
	private int offset = 0;
	private int currIndex = 0;// 当前选中的模式编号
	private int bmpW;
	private int modeNum;
	/**
	 * Static so the static sendHandlerMessage can reach it; each onCreate replaces it.
	 */
	private static Handler handler;
	private static final int PARSE_FRUSH = 1003;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private LinearLayout mode1;
	private LinearLayout mode2;
	private LinearLayout mode3;
	private TextView btnSure;
	private ParseBean bean;
	private ModeBean modeBean;
	private WebView web;

	/**
	 * 发送handler消息
	 * 
	 * @param what
	 *            消息标识
	 * @param obj
	 *            携带的obj
	 * @return void
	 */
	public static void sendHandlerMessage(int what, Object obj) {
		// Messages sent before any instance has run onCreate are dropped.
		if (handler != null) {
			Message info = handler.obtainMessage(what, obj); // 创建Message
			handler.sendMessage(info);
		}
	}

	/**
	 * 初始化Handler
	 * 
	 * @return void
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				//当接收有解析数据传进来时,回调
				case PARSE_FRUSH:
					// Storing the new bean also changes which command a later tap sends.
					bean = (ParseBean)msg.obj;
					// The display follows the device only when both beans exist and the device is
					// not running. A prescription that matches none of the three modes leaves the
					// display unchanged.
					if(bean!=null&&modeBean!=null){
						if(!bean.isStart()){
							if (bean.getPrescription() == modeBean.getMode_1()) {
								initDots(0);
								showWebView(1);
							} else if (bean.getPrescription() == modeBean.getMode_2()) {
								initDots(1);
								showWebView(2);
							} else if (bean
									.getPrescription() == modeBean.getMode_3()) {
								initDots(2);
								showWebView(3);
							}
						}
					}
					break;
					default:
						break;
				}
				return false;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_view);
		initHandler();
		initUI();
		// A missing extra gives -1 here, which initDots maps to the first dot. showWebView reads
		// the same extra with default 0, so both land on mode 1.
		modeNum = getIntent().getIntExtra("index", -1);
		LogUtil.log("index=" + modeNum);
		initDots(modeNum);
		showWebView(getIntent().getIntExtra("index", 0) + 1);
		//接受传递过来的ParseBean bean
		bean = MainActivity.bean;
		//接受传递过来的ModeBean bean
		modeBean = MainActivity.modeBean;
	}

	/**
	 * Back键按下时关闭当前页面并播放退出动画
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held Back key finishes the screen with the fade-out
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
		}
		return false;
	}

	private void initUI() {
		// 初始化界面UI
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);
		mode1 = (LinearLayout) findViewById(R.id.mode1);
		mode2 = (LinearLayout) findViewById(R.id.mode2);
		mode3 = (LinearLayout) findViewById(R.id.mode3);
		mode1.setOnClickListener(this);
		mode2.setOnClickListener(this);
		mode3.setOnClickListener(this);
		btnSure = (TextView) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		web = (WebView) findViewById(R.id.web);
		web.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mode1:
			// Re-tapping the selected mode does nothing. currIndex follows the mode shown, as
			// initDots sets it.
			if (currIndex != 0) {
				currIndex = 0;
				showWebView(1);
				initDots(0);
				// A command goes out only when getVersion is true, a connection exists and the
				// device is idle. Its code depends on the distance between the current and target
				// mode in a 3-cycle: CMD_ADD_PRESCRIPTION for one step forward (1→2, 2→3, 3→1) and
				// CMD_SUB_PRESCRIPTION for one step back.
				if (MySharedPreferences.getVersion()) {
					if (ServiceUtils.isConnect()) {
						if (bean != null) {
							if (modeBean != null) {
								if (!bean.isStart()) {
									if (bean.getPrescription() == modeBean
											.getMode_1()) {
									} else if (bean
											.getPrescription() == modeBean
											.getMode_2()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_SUB_PRESCRIPTION));
									} else if (bean
											.getPrescription() == modeBean
											.getMode_3()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_ADD_PRESCRIPTION));
									}
								}
							}
						}
					}
				}
			}
			break;
		case R.id.mode2:
			// Target mode 2: from mode 1 it is one step forward, from mode 3 one step back.
			if (currIndex != 1) {
				currIndex = 1;
				showWebView(2);
				initDots(1);
				if (MySharedPreferences.getVersion()) {
					if (ServiceUtils.isConnect()) {
						if (bean != null) {
							if (modeBean != null) {
								if (!bean.isStart()) {
									if (bean.getPrescription() == modeBean
											.getMode_1()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_ADD_PRESCRIPTION));
									} else if (bean
											.getPrescription() == modeBean
											.getMode_2()) {
									} else if (bean
											.getPrescription() == modeBean
											.getMode_3()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_SUB_PRESCRIPTION));
									}
								}
							}
						}
					}
				}
			}
			break;
		case R.id.mode3:
			// Target mode 3: from mode 2 it is one step forward, from mode 1 one step back, since
			// 1 follows 3 in the cycle.
			if (currIndex != 2) {
				currIndex = 2;
				showWebView(3);
				initDots(2);
				if (MySharedPreferences.getVersion()) {
					if (ServiceUtils.isConnect()) {
						if (bean != null) {
							if (modeBean != null) {
								if (!bean.isStart()) {
									if (bean.getPrescription() == modeBean
											.getMode_1()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_SUB_PRESCRIPTION));
									} else if (bean
											.getPrescription() == modeBean
											.getMode_2()) {
										ServiceUtils.sendData(SendManager
												.getSendMsg(SendManager.CMD_ADD_PRESCRIPTION));
									} else if (bean
											.getPrescription() == modeBean
											.getMode_3()) {
									}
								}
							}
						}
					}
				}
			}
			break;
		case R.id.btnSure:
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化小圆点
	 */
	private void initDots(int num) {
		// num must be -1 or 0 to 2, the indexes of the three dots. -1 selects the first dot and
		// sets currIndex to 0.
		for (View view : dots) {
			view.setBackgroundResource(R.drawable.dot_nor);
		}
		currIndex = num == -1 ? 0 : num;
		if (num == -1) {
			dots.get(0).setBackgroundResource(R.drawable.dot);
		} else {
			dots.get(num).setBackgroundResource(R.drawable.dot);
		}
	}

	/**
	 * 加载网页
	 */
	public void showWebView(int i) {
		// i runs from 1 to 3; for example, 2 loads mode2.html from the app assets. Below API 19,
		// image loading starts off and onPageFinished turns it on.
		web.loadUrl("file:///android_asset/mode" + i + ".html");
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
            web.getSettings().setLoadsImagesAutomatically(true);
        } else {
            web.getSettings().setLoadsImagesAutomatically(false);
        }
		web.requestFocus();
		// Links open inside this WebView rather than another app, because the client loads them
		// itself and returns true.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!web.getSettings().getLoadsImagesAutomatically()) {
					web.getSettings().setLoadsImagesAutomatically(true);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void setSelBitmap(Bitmap bmp) {
	}
}
