/*
 * Base screen for the app's activities. On start it checks that Bluetooth hardware exists and asks
 * the user to turn it on, closing the screen if there is no hardware or the user refuses. It keeps
 * one progress dialog and the latest choice dialog in fields, and closes both on pause, back and
 * destroy. Camera and gallery results are decoded into a reduced bitmap after a short delay and
 * handed to the subclass through setSelBitmap. The Bluetooth and mode callbacks get empty bodies
 * or toasts, so subclasses override only what they need.
 */
package com.jallazo.aijia;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.jallazo.aijia.bean.ExcelAlarmBean;
import com.jallazo.aijia.bean.ExcelDeviceBean;
import com.jallazo.aijia.bean.ExcelUserBean;
import com.jallazo.aijia.bean.ModeBean;
import com.jallazo.aijia.util.CompressImageUtil;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.LayoutUtil;
import com.jallazo.aijia.util.LogUtil;

import java.io.InputStream;

public abstract class BaseActivity extends Activity implements
		BluetoothConnectListening ,ModeBean.ModeBeanListen {
	// 友盟
	private UMSocialService mController;
	/**
	 * Created on the first showProgressDialog call and reused after that.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request codes that onActivityResult routes to getBitmap; the Bluetooth enable request uses
	 * 1, which differs from both.
	 */
	public static final int CAMERA_WITH_DATA = 1001;
	public static final int PHOTO_PICKED_WITH_DATA = 1002;
	/**
	 * Holds only the most recently created choice dialog, so an earlier dialog that is still
	 * showing can no longer be reached through disAlertDialog.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onStart() {
		super.onStart();
		// A null adapter means the device has no Bluetooth, so the screen closes; the return keeps
		// the enable check below from running on a null adapter.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			// Request code 1 ties the user's answer to the check in onActivityResult.
			Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(mIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answer to the Bluetooth enable request from onStart: refusing closes the screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		// Camera and gallery results both go to getBitmap, which decides by code; a null Intent is
		// ignored only on the gallery path.
		if (requestCode == CAMERA_WITH_DATA || requestCode == PHOTO_PICKED_WITH_DATA) {
			getBitmap(requestCode,data);
		}
	}

	@Override
	protected void onPause() {
		LogUtil.log("baseactivity==onpause");
		// Dialogs are dismissed before the activity leaves the foreground, so none stays attached
		// to a window that is going away.
		dismissProgressDialog();
		disAlertDialog();
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onBackPressed() {
		disAlertDialog();
		dismissProgressDialog();
		super.onBackPressed();
	}

	/**
	 * 清除所有状态
	 */
	@Override
	protected void onDestroy() {
		LogUtil.log("baseactivity==onDestroy");
		dismissProgressDialog();
		disAlertDialog();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Fades the view's background from pink to mibai over 3000 ms and back, with no end.
	 * ArgbEvaluator blends each color channel separately; plain int interpolation would step
	 * through unrelated colors. The colors come from AppApplication, so this static method needs
	 * no Context.
	 */
	public static void startAnimation_bg(View view) {
		ValueAnimator colorAnim = ObjectAnimator.ofInt(view,
				"backgroundColor",
				AppApplication.getIns().getResources().getColor(R.color.pink),
				AppApplication.getIns().getResources().getColor(R.color.mibai));
		colorAnim.setDuration(3000);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
		colorAnim.setRepeatMode(ValueAnimator.REVERSE);
		colorAnim.start();
	}

	/**
	 * 初始化分享
	 */
	public void initUMShare(View v, final String content,
			final String contentUrl, int type,final boolean callback) {
		// type picks the target: 1 WeChat, 2 WeChat circle, 3 Sina, 4 Tencent. Any other value
		// configures the service but shares nothing. For 3 and 4 the link is appended to the text
		// itself, so content "abc" with contentUrl "/p" becomes "abc/p". The WeChat handlers carry
		// the link separately as their target URL.
		mController = UMServiceFactory
				.getUMSocialService("com.jallazo.aijia", RequestType.SOCIAL);
		if (type != 3 && type != 4) {
			mController.setShareContent(content);
		} else {
			mController.setShareContent(content + contentUrl);
		}
		// 用来传送图片的
		mController.setShareMedia(new UMImage(this, R.drawable.icon));

		String appID = "YOUR_WEIXIN_APP_ID";
		String secret = "YOUR_WEIXIN_APP_SECRET";
		// Two WeChat handlers are registered, and only the second is marked setToCircle(true) for
		// the circle target. Both get the text as title and the link as target URL.
		UMWXHandler wxHandler = new UMWXHandler(this, appID, secret);
		wxHandler.setTitle(content);
		wxHandler.setTargetUrl(contentUrl);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, secret);
		wxCircleHandler.setTargetUrl(contentUrl);
		wxCircleHandler.setTitle(content);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 移除不需要的分享平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		// Each branch shares directly, with no platform picker. Status code 200 counts as success
		// and, when callback is true, posts SHARE_CALLBACK to BaikeActivity's handler. Any other
		// code shows a failure toast. Only the Sina branch shows no start toast.
		if (type == 1) {
			// 直接跳到微信
			mController.directShare(BaseActivity.this, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							LayoutUtil.toast("分享开始");
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int stCode, SocializeEntity entity) {
							if (stCode == 200) {
								if(callback){
									BaikeActivity.sendHandlerMessage(Constant.PAGE_CHANGED.SHARE_CALLBACK, null);
								}
							} else {
								LayoutUtil.toast("分享失败");
							}
						}
					});
		} else if (type == 2) {
			mController.directShare(BaseActivity.this,
					SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							LayoutUtil.toast("分享开始");
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int stCode, SocializeEntity entity) {
							if (stCode == 200) {
								if(callback){
									BaikeActivity.sendHandlerMessage(Constant.PAGE_CHANGED.SHARE_CALLBACK, null);
								}
							} else {
								LayoutUtil.toast("分享失败");
							}
						}
					});
		} else if (type == 3) {
			mController.directShare(BaseActivity.this, SHARE_MEDIA.SINA,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int stCode, SocializeEntity entity) {
							if (stCode == 200) {
								if(callback){
									BaikeActivity.sendHandlerMessage(Constant.PAGE_CHANGED.SHARE_CALLBACK, null);
								}
							} else {
								LayoutUtil.toast("分享失败");
							}
						}
					});
		} else if (type == 4) {
			mController.directShare(BaseActivity.this, SHARE_MEDIA.TENCENT,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							LayoutUtil.toast("分享开始");
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int stCode, SocializeEntity entity) {
							if (stCode == 200) {
								if(callback){
									BaikeActivity.sendHandlerMessage(Constant.PAGE_CHANGED.SHARE_CALLBACK, null);
								}
							} else {
								LayoutUtil.toast("分享失败");
							}
						}
					});
		}
	}

	/**
	 * 显示带旋转的弹出框
	 * 
	 * @param msg
	 *            (String) or (int)
	 */
	public void showProgressDialog(Object msg) {
		try {
			// msg may be a String or a string resource id; any other type keeps the previous
			// message. A call while the dialog is showing only dismisses it and returns, so
			// repeated calls alternate between show and hide. Any exception is logged and
			// swallowed.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				return;
			}
			if (msg instanceof String) {
				progressDialog.setMessage((String) msg);
			} else if (msg instanceof Integer) {
				progressDialog.setMessage(getString((Integer) msg));
			}
			progressDialog.show();
		} catch (Exception e) {
			LogUtil.log("showProgressDialog() E" + e.toString());
		}
	}

	/**
	 * 取消正在显示的弹出框
	 */
	public void dismissProgressDialog() {
		try {
			// Does nothing when no dialog was ever created or it is already hidden, so the
			// lifecycle methods can call it unconditionally.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			LogUtil.log("dismissProgressDialog() E" + e.toString());
		}
	}

	/**
	 * 显示ALert弹框
	 * 
	 * @param title
	 * @param adapter
	 * @param onClickListener
	 */
	public void showChoiceDialog(String title, ListAdapter adapter,
			DialogInterface.OnClickListener onClickListener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setAdapter(adapter, onClickListener);
			// Overwrites alertDialog, so disAlertDialog reaches only this latest dialog.
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			LogUtil.log("showAlertDialog() E" + e.toString());
		}
	}

	/**
	 * 显示ALert弹框
	 * 
	 * @param title
	 * @param id
	 * @param tv
	 */
	public void showChoiceDialog(String title, int id,
			final TextView tv) {
		try {
			// id must be a string-array resource. The tapped item's text is written into tv:
			// tapping index 2 of {"A","B","C"} sets "C".
			final String[] singleChoiceItems = getResources()
					.getStringArray(id);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setItems(singleChoiceItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv.setText(singleChoiceItems[which]);
					dialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			LogUtil.log("showAlertDialog() E" + e.toString());
		}
	}

	public void disAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Receives the reduced camera or gallery bitmap from getBitmap. It runs on the looper of the
	 * thread that handled onActivityResult, through a posted Runnable.
	 */
	public abstract void setSelBitmap(Bitmap bmp);

	public String getInfoIMEI() {
		TelephonyManager myTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; getDeviceId returns null on devices where no device ID
		// is available.
		return myTelephonyManager.getDeviceId();
	}


	/**
	 * Default no-op callbacks; subclasses override the ones their screen reacts to.
	 */
	@Override
	public void connectSuccess() {
		
	}

	@Override
	public void connectFailure(String reason) {
		
	}

	@Override
	public void receiveData(byte[] receiveMsg) {
		
	}

	@Override
	public void startScanDevice() {
		
	}

	@Override
	public void stopScanDevice() {
		
	}

	@Override
	public void addScanDevice(BluetoothDevice device) {
		
	}

	@Override
	public void startReceiveData() {
		// Unlike most connection callbacks here, this default shows a toast saying the connection
		// succeeded.
		Toast.makeText(this, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
	}
	
	//提示连接状态不好
	public void showToast(){
		Toast.makeText(this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setModeBean(ModeBean bean) {
	}
	
	/**
	 * Both paths wait 500 ms on a Handler before decoding and decode as RGB_565, which uses 2
	 * bytes per pixel instead of 4 for ARGB_8888. Both then shrink the image with
	 * CompressImageUtil.getSmallBitmap before calling setSelBitmap. A failure is logged, and no
	 * bitmap is delivered.
	 */
	private void getBitmap(int tag,Intent data){
		switch (tag) {
		case CAMERA_WITH_DATA:
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Bitmap bitmap = null;
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inInputShareable = true;
							options.inPurgeable = true;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							// The camera result is read from a fixed file under external storage
							// rather than from the Intent. Its rotation angle is read from the
							// same path and passed to getSmallBitmap, and clearSdcardCache runs
							// afterward.
							bitmap = BitmapFactory.decodeFile(
									Environment
											.getExternalStorageDirectory()
											+ "/aijia_temp.jpg", options);
							if (bitmap != null) {
								int angle = CompressImageUtil.readPictureDegree(Environment
										.getExternalStorageDirectory()
										+ "/aijia_temp.jpg");
								bitmap = CompressImageUtil.getSmallBitmap(bitmap,angle,BaseActivity.this);
								setSelBitmap(bitmap);
								CompressImageUtil.clearSdcardCache();
							}
						} catch (Exception e) {
							LogUtil.log("CAMERA_WITH_DATA e:" + e.toString());
							e.printStackTrace();
						}
				}
			}, 500);

			break;
		case PHOTO_PICKED_WITH_DATA:
			// A null Intent or Uri means nothing was picked, and nothing is delivered. Gallery
			// images are always passed with angle 0.
			if (data != null) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) {
							Bitmap bitmap = null;
								try {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = false;
									options.inInputShareable = true;
									options.inPurgeable = true;
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									// The stream is closed once decoded, or on a failure.
									try (InputStream in = getContentResolver()
											.openInputStream(selectedImageUri)) {
										bitmap = BitmapFactory.decodeStream(in,
												null, options);
									}
									if (bitmap != null) {
										bitmap = CompressImageUtil.getSmallBitmap(bitmap,0,BaseActivity.this);
										setSelBitmap(bitmap);
									}
								} catch (Exception e) {
									LogUtil.log("PHOTO_PICKED_WITH_DATA e:"
											+ e.toString());
									e.printStackTrace();
								}
						}
					}
				}, 500);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void disConnect() {
		// By default a disconnect also shows a toast.
		Toast.makeText(this, getString(R.string.not_connect_or_failure), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Default no-op bodies for the ModeBean.ModeBeanListen callbacks.
	 */
	@Override
	public void setUseNumber(int length) {
	}

	@Override
	public void setUseData(ExcelUserBean useBean) {
	}

	@Override
	public void setAlarmNumber(int length) {
	}

	@Override
	public void setAlarmData(ExcelAlarmBean alarmBean) {
	}

	@Override
	public void setDeviceBean(ExcelDeviceBean deviceBean) {
		
	}

	@Override
	public void setIndexDeviceBean(int index) {
		
	}

	@Override
	public void setRTC(byte[] receiveMsg) {
		
	}
}
