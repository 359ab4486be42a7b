/*
 * Runs one account screen that swaps between panels: a login form that can turn into a
 * registration form, a two-step forgot-password form, a change-password form for a logged-in user,
 * and a bottom sheet for picking an avatar source. Clicks go through onClick, which checks the
 * fields in order and only then sends a request through the MyRequestUtil singleton, with this
 * activity as the callback. The four request callbacks only post messages to the handler built in
 * initHandler. That handler updates the views with results, progress dialogs and the two
 * 120-second code countdowns. doBack unwinds the panels one level per call and finishes the
 * activity only when nothing is left to unwind.
 */
package com.jallazo.aijia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.httputil.MyHttpUtil;
import com.jallazo.aijia.httputil.MyRequestUtil;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.LayoutUtil;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.MyAnimationUtil;
import com.jallazo.aijia.util.MySharedPreferences;
import com.jallazo.aijia.util.RoundedCornerBitmap;
import com.jallazo.aijia.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button on the screen and as the callback passed to each
 * request, so both user input and server replies arrive on this one object.
 */
public class ZiliaoActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

	/**
	 * Root layout; tapping empty space on it closes the bottom sheet and the soft keyboard.
	 */
	private RelativeLayout main;
	/**
	 * Created on the main thread in initHandler, so messages posted from timer threads or request
	 * callbacks are handled on the UI thread, where views may be touched.
	 */
	private Handler handler;
	private EditText etUsername_l;// 登录，注册的账号
	private EditText etNickname_r;
	private EditText etUsername_r;
	private EditText etPwd_l;
	private EditText etRepwd_l;
	private EditText etCode;
	private EditText etPwd_r;
	private EditText etAge_r;
	private TextView txtBack;
	private TextView txtSave;
	private TextView txtCode;
	private TextView txtForget;
	private TextView txtLogin;
	private TextView txtRegister;
	private TextView txtMale;
	private TextView txtFemale;
	/**
	 * Divider lines shown only while the login panel is in registration mode.
	 */
	private View line1;
	private View line2;
	private ScrollView layoutLogin;
	private ScrollView layoutEdit;
	private int count_down = 120;// 每次点获取验证码120秒倒计数
	/**
	 * Runs the login-panel code countdown; a new Timer is made for each countdown, since a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer;
	private RoundedCornerBitmap head;
	/**
	 * False at start, so male is the default choice; the two sex buttons act only when they would
	 * change this flag.
	 */
	private boolean isFemale;
	/**
	 * Full-screen overlay behind the bottom sheet; layout below is the sheet itself, which slides
	 * in and out.
	 */
	private RelativeLayout layoutBottom;
	private LinearLayout layout;
	private TextView txtLocal;
	private TextView txtCamera;
	private TextView txtCancel;
	/**
	 * These two rows, with the divider lines, turn the login panel into the registration form;
	 * doBack reads repwdLayout's visibility to tell that mode apart.
	 */
	private LinearLayout repwdLayout;
	private LinearLayout smscodeLayout;
	private ScrollView layoutForget;
	/** 修改密码，找回密码 */
	private EditText etAccount_f;
	private EditText etCode_f;
	private TextView txtCode_f;
	private EditText etPwd_f;
	private EditText etRepwd_f;
	private TextView txtNext;
	/**
	 * The forgot-password panel has two steps, the account and code rows first and then the two
	 * password rows; doBack and the next button read which rows are visible to know the step.
	 */
	private LinearLayout accountLayout_f;
	private LinearLayout smscodeLayout_f;
	private LinearLayout pwdLayout_f;
	private LinearLayout repwdLayout_f;
	private int count_down2 = 120;// 每次点获取验证码120秒倒计数
	/**
	 * Its own timer and counter, so the forgot-password countdown runs apart from the login one.
	 */
	private Timer timer2;
	// 修改密码
	private ScrollView layoutChange;
	private EditText etOldpwd;
	private EditText etNewpwd;
	private EditText etRepwd_change;
	private TextView txtTochange;
	/**
	 * Last avatar chosen, kept after it is shown and sent for upload.
	 */
	private Bitmap bitmap;
	/**
	 * Local store where a successful login writes the account and password.
	 */
	SQLiteDataBaseManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ziliao);
		// The handler must exist before any view can be clicked, because the timers and the
		// callbacks post to it.
		initHandler();
		initUI();
		manager = new SQLiteDataBaseManager(this);

		// A logged-in user gets only the change-password panel, anyone else the login panel; both
		// branches hide the profile panel and its save button.
		if (MySharedPreferences.getIsLogin()) {
			layoutEdit.setVisibility(View.GONE);
			txtSave.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.GONE);
			layoutChange.setVisibility(View.VISIBLE);
		} else {
			layoutLogin.setVisibility(View.VISIBLE);
			layoutEdit.setVisibility(View.GONE);
			txtSave.setVisibility(View.GONE);
			layoutChange.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every panel's views and wires their clicks to this activity; it must run before the
	 * visibility choice in onCreate, which uses the panels found here.
	 */
	private void initUI() {
		main = (RelativeLayout) findViewById(R.id.layout_ziliao);
		main.setOnClickListener(this);
		txtBack = (TextView) findViewById(R.id.txtBack);
		txtSave = (TextView) findViewById(R.id.txtSave);
		txtBack.setOnClickListener(this);
		txtSave.setOnClickListener(this);

		// 登录注册界面
		layoutLogin = (ScrollView) findViewById(R.id.layoutLogin);
		// Every touch on the panel hides the keyboard; returning true consumes the touch, so the
		// scroll view's own touch handling is not reached.
		layoutLogin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LayoutUtil.hideSoftInputBoard(ZiliaoActivity.this, layoutLogin);
				return true;
			}
		});
		repwdLayout = (LinearLayout) findViewById(R.id.repwdLayout);
		smscodeLayout = (LinearLayout) findViewById(R.id.smscodeLayout);
		etUsername_l = (EditText) findViewById(R.id.etUsername_l);
		etPwd_l = (EditText) findViewById(R.id.etPwd_l);
		etRepwd_l = (EditText) findViewById(R.id.etRePwd_l);
		etCode = (EditText) findViewById(R.id.etSmscode);
		txtCode = (TextView) findViewById(R.id.txtCode);
		txtForget = (TextView) findViewById(R.id.txtForget);
		txtLogin = (TextView) findViewById(R.id.txtLogin_l);
		txtRegister = (TextView) findViewById(R.id.txtRegister_l);
		txtCode.setOnClickListener(this);
		txtForget.setOnClickListener(this);
		txtLogin.setOnClickListener(this);
		txtRegister.setOnClickListener(this);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);

		// 注册界面
		layoutEdit = (ScrollView) findViewById(R.id.layoutEdit);
		head = (RoundedCornerBitmap) findViewById(R.id.head);
		etNickname_r = (EditText) findViewById(R.id.etNickname);
		etUsername_r = (EditText) findViewById(R.id.etAccount);
		etPwd_r = (EditText) findViewById(R.id.etPwd);
		etAge_r = (EditText) findViewById(R.id.etAge);
		txtMale = (TextView) findViewById(R.id.txtmale);
		txtFemale =  (TextView) findViewById(R.id.txtFemale);
		head.setOnClickListener(this);
		txtMale.setOnClickListener(this);
		txtFemale.setOnClickListener(this);

		// 忘记密码界面
		layoutForget = (ScrollView) findViewById(R.id.layoutForget);
		// Same keyboard hiding for the forgot-password panel, also consuming the touch.
		layoutForget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LayoutUtil.hideSoftInputBoard(ZiliaoActivity.this, layoutForget);
				return true;
			}
		});
		accountLayout_f = (LinearLayout) findViewById(R.id.accountLayout_forget);
		smscodeLayout_f = (LinearLayout) findViewById(R.id.smscodeLayout_forget);
		pwdLayout_f = (LinearLayout) findViewById(R.id.pwdLayout_forget);
		repwdLayout_f = (LinearLayout) findViewById(R.id.repwdLayout_forget);
		etAccount_f = (EditText) findViewById(R.id.etUsername_f);
		etCode_f = (EditText) findViewById(R.id.etSmscode_f);
		txtCode_f = (TextView) findViewById(R.id.txtCode_f);
		etPwd_f = (EditText) findViewById(R.id.etPwd_f);
		etRepwd_f = (EditText) findViewById(R.id.etRePwd_f);
		txtNext = (TextView) findViewById(R.id.txtNext);
		txtCode_f.setOnClickListener(this);
		txtNext.setOnClickListener(this);
		
		// 底部弹出的选择框
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layout = (LinearLayout) findViewById(R.id.layoutBottom);
		txtLocal = (TextView) findViewById(R.id.txtLocal);
		txtCamera = (TextView) findViewById(R.id.txtCamera);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		layoutBottom.setOnClickListener(this);
		txtLocal.setOnClickListener(this);
		txtCamera.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
		
		// 修改密码界面
		layoutChange = (ScrollView) findViewById(R.id.layoutChangepwd);
		// Same keyboard hiding for the change-password panel.
		layoutChange.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LayoutUtil.hideSoftInputBoard(ZiliaoActivity.this, layoutChange);
				return true;
			}
		});
		etOldpwd = (EditText) findViewById(R.id.etOldpwd);
		etNewpwd = (EditText) findViewById(R.id.etNewpwd);
		etRepwd_change = (EditText) findViewById(R.id.etRePwd_changepwd);
		txtTochange = (TextView) findViewById(R.id.txtToChange);
		txtTochange.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The code countdowns post to this screen's handler every second: they end with it.
		if (timer != null)
			timer.cancel();
		if (timer2 != null)
			timer2.cancel();
		super.onDestroy();
	}

	/**
	 * One switch over view ids serves all panels; each form branch validates its fields and sends
	 * only when all pass.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ziliao:
			layoutBottom.setVisibility(View.GONE);
			MyAnimationUtil.animationBottomOut(layout, 350);
			LayoutUtil.hideSoftInputBoard(ZiliaoActivity.this, main);
			break;
		case R.id.txtBack:
			doBack();
			break;
		case R.id.txtCode:
			// The account must be filled in before a code is asked for.
			if (StringUtil.isStringEmpty(etUsername_l.getText().toString())) {
				LayoutUtil.toast(R.string.account_);
				etUsername_l.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etUsername_l);
			} else {
				// The counter equals 120 only when no countdown is running, so a tap during a
				// countdown does nothing. The first tick fires at once: the label shows 119
				// seconds straight away, then drops by one each second.
				if (count_down == 120) {
					timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					};
					// The code request is sent right after the countdown starts; the tag "1" marks
					// the login panel, against "2" from the forgot-password panel.
					timer.schedule(task, 0, 1000);
					// 请求短信验证码
					reqSmsCode(etUsername_l.getText().toString(), "1");
				} 
			}
			break;
		case R.id.txtForget:
			layoutForget.setVisibility(View.VISIBLE);
			layoutLogin.setVisibility(View.GONE);
			break;
		case R.id.txtLogin_l:
			if (StringUtil.isStringEmpty(etUsername_l.getText().toString())) {
				LayoutUtil.toast(R.string.account_);
				etUsername_l.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etUsername_l);
			} else if (StringUtil.isStringEmpty(etPwd_l.getText().toString())) {
				LayoutUtil.toast(R.string.pwd_);
				etPwd_l.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etPwd_l);
			} else {
				reqLogin();
			}
			break;
		case R.id.txtRegister_l:
			// The same button has two steps: while the login button is shown, a tap only reveals
			// the registration rows and hides login and forgot; a later tap checks the fields and
			// registers.
			if (txtLogin.getVisibility() == View.VISIBLE) {//注册点前
				txtLogin.setVisibility(View.GONE);
				repwdLayout.setVisibility(View.VISIBLE);
				smscodeLayout.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				txtForget.setVisibility(View.GONE);
			} else {//注册按钮
				// Fields are checked top to bottom and only the first problem is reported, with
				// focus and the keyboard moved to that field.
				if (StringUtil.isStringEmpty(etUsername_l.getText().toString())) {
					LayoutUtil.toast(R.string.account_);
					etUsername_l.requestFocus();
					LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etUsername_l);
				} else if (StringUtil.isStringEmpty(etPwd_l.getText().toString())) {
					LayoutUtil.toast(R.string.pwd_);
					etPwd_l.requestFocus();
					LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etPwd_l);
				} else if (StringUtil.isStringEmpty(etRepwd_l.getText().toString())) {
					LayoutUtil.toast(R.string.pwd_);
					etRepwd_l.requestFocus();
					LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etRepwd_l);
				} else if (!etPwd_l.getText().toString().equals(etRepwd_l.getText().toString())) {
					LayoutUtil.toast(R.string.diff);
					etPwd_l.setText("");
					etRepwd_l.setText("");
					etPwd_l.requestFocus();
					LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etPwd_l);
				} else if (StringUtil.isStringEmpty(etCode.getText().toString())) {
					LayoutUtil.toast(R.string.smscode_);
					etCode.requestFocus();
					LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etCode);
				} else {
					reqRegister();
				}
			}			
			break;
		case R.id.head:
			// 打开图片选取途径
			layoutBottom.setVisibility(View.VISIBLE);
			MyAnimationUtil.animationBottomIn(layout, 350);
			layout.setVisibility(View.VISIBLE);
			break;
		case R.id.txtmale:         //在点击顺序确定的情况下，此方法可用。不然不好判断性别
			// Acts only when the choice changes; the backgrounds and text colours of the two
			// buttons are swapped as a pair.
			if (isFemale == true) {
				isFemale = false;
				txtMale.setBackgroundResource(R.drawable.check_11);
				txtFemale.setBackgroundResource(R.drawable.check_22);
				txtMale.setTextColor(getResources().getColor(R.color.white));
				txtFemale.setTextColor(getResources().getColor(R.color.blue));
			}
			break;
		case R.id. txtFemale:
			if (isFemale == false) {
				isFemale = true;
				txtMale.setBackgroundResource(R.drawable.check_12);
				txtFemale.setBackgroundResource(R.drawable.check_21);
				txtFemale.setTextColor(getResources().getColor(R.color.white));
				txtMale.setTextColor(getResources().getColor(R.color.blue));
			}
			break;
		// The overlay itself is clickable, so a tap outside the sheet closes it.
		case R.id.layout_bottom:
			if (layoutBottom.getVisibility() == View.VISIBLE) {
				layoutBottom.setVisibility(View.GONE);
				MyAnimationUtil.animationBottomOut(layout, 350);
			}
			break;
		case R.id.txtCamera:
			fromCamera();
			break;
		case R.id.txtLocal:
			fromLocal();
			break;
		case R.id.txtCancel:
			layoutBottom.setVisibility(View.GONE);
			MyAnimationUtil.animationBottomOut(layout, 350);
			break;

		// 找回密码
		case R.id.txtCode_f:
			if (StringUtil.isStringEmpty(etAccount_f.getText().toString())) {
				LayoutUtil.toast(R.string.account_);
				etAccount_f.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etAccount_f);
			} else {
				// Same guard as on the login panel, on the second counter, and the request carries
				// the forgot-password tag.
				if (count_down2 == 120) {
					timer2 = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(2);
						}
					};
					timer2.schedule(task, 0, 1000);
					// 请求短信验证码
					reqSmsCode(etAccount_f.getText().toString(), "2");
				}
			}
			break;
		case R.id.txtNext:
			if (StringUtil.isStringEmpty(etAccount_f.getText().toString())) {
				LayoutUtil.toast(R.string.account_);
				etAccount_f.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etAccount_f);
			} else if (StringUtil.isStringEmpty(etCode_f.getText().toString())) {
				LayoutUtil.toast(R.string.smscode_);
				etCode_f.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etCode_f);
			} else {
				// The first tap of next, with account and code filled, only moves to the password
				// step and sends nothing; the code is sent later with the new password in the
				// reset request.
				if (accountLayout_f.getVisibility() == View.VISIBLE) {
					accountLayout_f.setVisibility(View.GONE);
					smscodeLayout_f.setVisibility(View.GONE);
					pwdLayout_f.setVisibility(View.VISIBLE);
					repwdLayout_f.setVisibility(View.VISIBLE);
				} else {
					if (StringUtil.isStringEmpty(etPwd_f.getText().toString())) {
						LayoutUtil.toast(R.string.pwd_);
						etPwd_f.requestFocus();
						LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etPwd_f);
					} else if (StringUtil.isStringEmpty(etRepwd_f.getText().toString())) {
						LayoutUtil.toast(R.string.pwd_);
						etRepwd_f.requestFocus();
						LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etRepwd_f);
					} else if (!etPwd_f.getText().toString().equals(etRepwd_f.getText().toString())) {
						LayoutUtil.toast(R.string.diff);
						etPwd_f.requestFocus();
						LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etPwd_f);
					} else {
						//请求重置密码
						reqResetPwd();
					}
				}
			}
			break;


			//修改密码
		case R.id.txtToChange:
			// Old password, new password and its repeat are checked in that order before the two
			// new ones are compared.
			if (StringUtil.isStringEmpty(etOldpwd.getText().toString())) {
				LayoutUtil.toast(R.string.oldpwd_);
				etOldpwd.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etOldpwd);
			} else if (StringUtil.isStringEmpty(etNewpwd.getText().toString())) {
				LayoutUtil.toast(R.string.newpwd_);
				etNewpwd.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etNewpwd);
			}else if (StringUtil.isStringEmpty(etRepwd_change.getText().toString())) {
				LayoutUtil.toast(R.string.newpwd_);
				etRepwd_change.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etRepwd_change);
			} else if (!etNewpwd.getText().toString().equals(etRepwd_change.getText().toString())) {
				LayoutUtil.toast(R.string.diff);
				etNewpwd.requestFocus();
				LayoutUtil.showSoftInputBoard(ZiliaoActivity.this, etNewpwd);
			}else {
				//请求修改密码
				reqToChangePwd();
			}
			break;
		default:
			break;
		}
	}

	// 从相机获取图片
	private void fromCamera() {
		try {
			// The camera writes the full picture to a fixed file at the external storage root
			// instead of returning it in the result; the result comes back under CAMERA_WITH_DATA.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "aijia_temp.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// A failure to launch is only printed, and the sheet stays open.
			e.printStackTrace();
		}
	}

	// 本地获取图片
	private void fromLocal() {
		// Lets the user pick any image from a content provider; the pick comes back under
		// PHOTO_PICKED_WITH_DATA.
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so holding the key does not unwind several panels.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doBack();
		}
		return false;
	}

	/**
	 * Checks the deepest state first and undoes one level: the forgot password step goes back to
	 * the account step, the forgot panel to login, registration mode to plain login; otherwise the
	 * screen closes.
	 */
	private void doBack() {
		if (pwdLayout_f.getVisibility() == View.VISIBLE) {
			pwdLayout_f.setVisibility(View.GONE);
			repwdLayout_f.setVisibility(View.GONE);
			accountLayout_f.setVisibility(View.VISIBLE);
			smscodeLayout_f.setVisibility(View.VISIBLE);
		}else if (layoutForget.getVisibility() == View.VISIBLE) {
			layoutForget.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.VISIBLE);
		}else if (repwdLayout.getVisibility() == View.VISIBLE) {
			repwdLayout.setVisibility(View.GONE);
			txtLogin.setVisibility(View.VISIBLE);
			smscodeLayout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			// Typed passwords and the code are cleared on leaving registration mode, while the
			// account stays.
			etPwd_l.setText("");
			etRepwd_l.setText("");
			etCode.setText("");
			txtForget.setVisibility(View.VISIBLE);
		}else {
			finish();
			// No enter animation, and a fade on the way out.
			this.overridePendingTransition(0, R.anim.my_alpha_action);
		}
		
	}
	
	// ======================================请求服务器===============================================

	/** 请求短信验证码 */
	private void reqSmsCode(String username, String from) {
		// The from tag is passed on unchanged, and this activity receives the reply.
		MyRequestUtil.getIns().reqSmsCode(username, from ,this);
	}
	
	private void reqLogin(){
		// Sends the device IMEI from the DataHandle singleton along with the account and password.
		MyRequestUtil.getIns().reqLogin(etUsername_l.getText().toString(), etPwd_l.getText().toString(), DataHandle.getIns().getImei(), this);
	}
	
	private void reqRegister(){
		MyRequestUtil.getIns().reqRegister(etUsername_l.getText().toString(), etPwd_l.getText().toString(), etRepwd_l.getText().toString(), etCode.getText().toString(), DataHandle.getIns().getImei(), this);
	}
	
	//找回密码
	private void reqResetPwd(){
		// Reset needs no login: the account, both new passwords and the code from the forgot panel
		// are sent.
		MyRequestUtil.getIns().reqChangePwdNoLogin(etAccount_f.getText().toString(), etPwd_f.getText().toString(), etRepwd_f.getText().toString(), etCode_f.getText().toString(), this);
	}
	
	//修改密码
	private void reqToChangePwd(){
		// No account is sent here, only the old password and the new one twice.
		MyRequestUtil.getIns().reqChangePwdByLogin(etOldpwd.getText().toString(), etNewpwd.getText().toString(), etRepwd_change.getText().toString(), this);
	}
	
	
	private void reqEdit(){
		
	}
	// ====================================结果处理=====================================================

	/** 选取到图片后显示到头像，关闭layout_bottom */
	@Override
	public void setSelBitmap(Bitmap bitmap) {
		// The picture shows in the avatar at once and the sheet closes before the upload is sent,
		// so neither waits for a reply.
		this.bitmap = bitmap;
		head.setImageBitmap(bitmap);
		layoutBottom.setVisibility(View.GONE);
		MyAnimationUtil.animationBottomOut(layout, 350);
		// 发送上传照片请求
		MyHttpUtil.uploadPhoto("", 0, null, this, bitmap, true, "", "", "", 0, "");
	}
	
	private void sendHandlerMessage(int what, Object obj) {
		// Guarded because the handler is made in onCreate; obtainMessage takes a pooled Message
		// carrying what and obj.
		if (handler != null) {
			Message info = handler.obtainMessage(what, obj);
			handler.sendMessage(info);
		}
	}

	/**
	 * The switch in handleMessage also uses 1 and 2 for the countdowns and the request type
	 * constants, and Java rejects duplicate case labels, so all these codes must stay distinct.
	 */
	private static final int MSG_REQ_FAIL = 11;
	private static final int MSG_REQ_TIMEOUT = 12;
	private static final int MSG_SEND_REQUEST = 10;
	

	/**
	 * All view updates from the timers and from request callbacks pass through this one handler.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 查找按钮120秒倒计时
					count_down--;
					txtCode.setText(count_down + " 秒");
					if (0 == count_down) {
						timer.cancel();
						txtCode.setText(R.string.smscode);
						count_down = 120;
					}
					break;
					
					
				case 2:
					// 查找按钮120秒倒计时
					count_down2--;
					txtCode_f.setText(count_down2 + " 秒");
					if (0 == count_down2) {
						timer2.cancel();
						txtCode_f.setText(R.string.smscode);
						count_down2 = 120;
					}
					break;

				case Constant.HTTP_TYPE.LOGIN:
					//登录
					dismissProgressDialog();
					LayoutUtil.toast(DataHandle.getIns().getMsg());
					manager.insertLoginInfo(etUsername_l.getText().toString(), etPwd_l.getText().toString(), "0");
					MySharedPreferences.setIsLogin(true);
					doBack();
					break;
					
				case Constant.HTTP_TYPE.CHANGE_PWD_BY_LOGIN:
					//注销
					dismissProgressDialog();
					LayoutUtil.toast(DataHandle.getIns().getMsg());
					// The login flag is cleared only when the reply code is 1000; doBack runs
					// either way.
					if (DataHandle.getIns().getCode().equals("1000")) {
						MySharedPreferences.setIsLogin(false);
					}
					doBack();
					break;
					
				case Constant.HTTP_TYPE.SMS_CODE:
					//请求短信验证码
					dismissProgressDialog();
					// On reply code 0 the message is shown, and the running countdown of the
					// visible panel is stopped and reset, so the user can ask again right away.
					if (DataHandle.getIns().getCode().equals("0")) {
						LayoutUtil.toast(DataHandle.getIns().getMsg());
						// The code asked for is that of the panel shown: the forgot-password one or
						// the login one.
						if (timer != null && layoutForget.getVisibility() != View.VISIBLE) {
							timer.cancel();
							txtCode.setText(R.string.smscode);
							count_down = 120;
						} else if (timer2 != null) {
							timer2.cancel();
							txtCode_f.setText(R.string.smscode);
							count_down2 = 120;
						}
						
					} else if (DataHandle.getIns().getCode().equals("1000")) {
						
					}
					break;
					
				case Constant.HTTP_TYPE.REGISTER:
					//注册
					dismissProgressDialog();
					// The success text is fixed; doBack leaves registration mode and clears the
					// password and code fields, so the user can log in with the same account.
					LayoutUtil.toast("注册成功，请登录！");
					doBack();
					break;
					
				case Constant.HTTP_TYPE.CHANGE_PWD_NOLOGIN:
					//密码重置
					dismissProgressDialog();
					LayoutUtil.toast("密码修改成功！");
					// Two calls: the first goes from the password step back to the account step,
					// the second closes the forgot panel and shows login; then all four fields are
					// cleared.
					doBack();
					doBack();
					etAccount_f.setText("");
					etCode_f.setText("");
					etPwd_f.setText("");
					etRepwd_f.setText("");
					break;
					
				case MSG_SEND_REQUEST:
					// Shown when a request starts; each result, failure and timeout case in this
					// switch dismisses it.
					showProgressDialog(R.string.sendpost);
					LogUtil.log("=MSG_SEND_REQUEST=");
					break;
					
				case MSG_REQ_FAIL:
					dismissProgressDialog();
					// The failure text comes from the DataHandle singleton.
					LayoutUtil.toast(DataHandle.getIns().getMsg());
					LogUtil.log("=MSG_REQ_FAIL=");
					break;
					
				case MSG_REQ_TIMEOUT:
					dismissProgressDialog();
					LayoutUtil.toast(R.string.timeout);
					LogUtil.log("=MSG_REQ_TIMEOUT=");
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	

	@Override
	public void onReqSuc(int type) {
		// The request type becomes the message code, so each type gets its own case in
		// handleMessage.
		sendHandlerMessage(type, null);
	}

	@Override
	public void onReqFail(int type) {
		// All failures share one code, and the request type travels as the message object.
		sendHandlerMessage(MSG_REQ_FAIL, type);
	}

	@Override
	public void onTimeOut() {
		// A timeout carries nothing; the handler shows a fixed timeout text.
		sendHandlerMessage(MSG_REQ_TIMEOUT, null);
	}

	@Override
	public void sendReq() {
		// Posted when a request is sent, so the progress dialog is shown on the UI thread.
		sendHandlerMessage(MSG_SEND_REQUEST, null);
	}

}
