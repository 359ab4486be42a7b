/*
 * Drives a menu screen whose buttons slide in from the screen edges once the window gains focus,
 * and whose taps open other activities, open the dialer or toggle overlays. A single bottom panel
 * shows either a call section or a settings section, and the flags isShow_call and isShow_set
 * record which one is up. Back presses close the share overlay first, then the bottom panel, and
 * only then finish the activity. onResume reloads the stored user each time and switches the
 * settings entries between their logged-in and logged-out forms. The share overlay is a ViewPager
 * of grid pages built once during setup.
 */
package com.jallazo.aijia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallazo.aijia.adapter.MyViewPagerAdapter;
import com.jallazo.aijia.adapter.ShareAdapter;
import com.jallazo.aijia.bean.UserInfo;
import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.MyAnimationUtil;
import com.jallazo.aijia.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtBaike;
	private TextView txtTel;
	private TextView txtSet;
	private TextView txtPlan;
	private TextView txtShare;

	private RelativeLayout layoutMain;
	private RelativeLayout layoutBottom;
	private LinearLayout layoutSet;
	private LinearLayout layoutCall;

	private TextView txtCall;
	private TextView txtCancel_call;
	private TextView txtZiliao;
	private TextView txtAbout;
	private TextView txtExit;
	private TextView txtCancel_set;

	/**
	 * True while the bottom panel shows the call section; isShow_set does the same for the
	 * settings section, and the click handlers keep at most one of them true.
	 */
	private boolean isShow_call;
	private boolean isShow_set;

	/**
	 * Reused for every navigation started from onClick; each case replaces it before use.
	 */
	private Intent intent;
	private UserInfo userInfo;
	/**
	 * Created anew in onResume; the exit entry calls it, so it relies on onResume having run
	 * first.
	 */
	private SQLiteDataBaseManager manager;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_view);
		initUI();
	}

	private void initUI() {
		txtBaike = (TextView) findViewById(R.id.txtBaike);
		txtTel = (TextView) findViewById(R.id.txtTel);
		txtSet = (TextView) findViewById(R.id.txtSet);
		txtPlan = (TextView) findViewById(R.id.txtPlan);
		txtShare = (TextView) findViewById(R.id.txtShare);

		layoutMain = (RelativeLayout) findViewById(R.id.layout_more);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layoutSet = (LinearLayout) findViewById(R.id.layout_set);
		layoutCall = (LinearLayout) findViewById(R.id.layout_tel);

		txtCall = (TextView) findViewById(R.id.txtToCall);
		txtCancel_call = (TextView) findViewById(R.id.txtCancel_tel);

		txtZiliao = (TextView) findViewById(R.id.txtZiliao);
		txtAbout = (TextView) findViewById(R.id.txtAbout);
		txtExit = (TextView) findViewById(R.id.txtExit);
		txtCancel_set = (TextView) findViewById(R.id.txtCancel_set);

		txtBaike.setOnClickListener(this);
		txtTel.setOnClickListener(this);
		txtSet.setOnClickListener(this);
		txtPlan.setOnClickListener(this);
		txtShare.setOnClickListener(this);
		layoutMain.setOnClickListener(this);
		layoutBottom.setOnClickListener(this);
		txtCall.setOnClickListener(this);
		txtCancel_call.setOnClickListener(this);
		txtZiliao.setOnClickListener(this);
		txtAbout.setOnClickListener(this);
		txtExit.setOnClickListener(this);
		txtCancel_set.setOnClickListener(this);

		layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
		shareView = (RelativeLayout) findViewById(R.id.share);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		layoutShare.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		/** 初始化分享界面 */
		initViews();
		// initViews must run before this adapter is built, because it fills array; in the other
		// order the adapter would be handed a null list.
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		adapter = new MyViewPagerAdapter(MoreActivity.this, array);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Shows the selected page's index, for example "0" for the first page.
				Toast.makeText(MoreActivity.this, position + "", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/*** 初始化分享界面控件数据 */

	private MyViewPagerAdapter adapter;
	private RelativeLayout layoutShare;
	private RelativeLayout shareView;
	private Button btnCancel;

	/**
	 * Kept as a float so the page-count division in initViews is fractional: with four apps, 4 /
	 * 6.0 is about 0.67, which rounds up to one page, whereas integer division would give zero
	 * pages.
	 */
	private static final float APP_PAGE_SIZE = 6.0f;// 每页显示6个APP

	/**
	 * Builds one list of share targets, each a map with an image resource under "img" and a label
	 * under "name". It then creates one three-column GridView per page and gives each ShareAdapter
	 * the full list plus that page's index.
	 */
	public void initViews() {
		List<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.umeng_socialize_wechat);
		item.put("name", "微信");
		apps.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.umeng_socialize_wxcircle);
		item.put("name", "朋友圈");
		apps.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.umeng_socialize_sina_on);
		item.put("name", "微博");
		apps.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.umeng_socialize_tx_on);
		item.put("name", "腾讯微博");
		apps.add(item);

		// 获取总页数
		int pageCount = (int) Math.ceil(apps.size() / APP_PAGE_SIZE);
		array = new ArrayList<GridView>();
		for (int i = 0; i < pageCount; i++) {
			GridView appPage = new GridView(MoreActivity.this);
			appPage.setGravity(Gravity.CENTER);

			appPage.setAdapter(new ShareAdapter(MoreActivity.this, apps, i));
			appPage.setNumColumns(3);
			array.add(appPage);

			// A tap passes the item's zero-based position in its grid plus one to initUMShare, so
			// the first entry is sent as 1, along with a fixed title and the URL from the shared
			// sync info.
			appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					initUMShare(view, "爱加分享", DataHandle.getIns()
							.getSyncInfo().getUrl(), (position + 1), false);
				}
			});
		}

	}

	/**
	 * Left empty; this screen does nothing with a selected bitmap.
	 */
	@Override
	public void setSelBitmap(Bitmap bmp) {
	}

	/**
	 * One GridView per share page, filled by initViews and handed to the pager adapter.
	 */
	private ArrayList<GridView> array;

	@Override
	protected void onResume() {
		super.onResume();
		// The stored user is reread on every resume and pushed into DataHandle, so changes made in
		// activities opened from here show up on return.
		manager = new SQLiteDataBaseManager(this);
		userInfo = manager.getUserInfo();
		DataHandle.getIns().setUserInfo(userInfo);
		startAnimation_bg(layoutMain);
		LogUtil.log("onResume");

		// Logged-out users see the login entry in place of change password and have no exit entry;
		// logged-in users get change password and exit.
		if (!MySharedPreferences.getIsLogin()) {
			txtZiliao.setText(R.string.login);
			txtExit.setVisibility(View.GONE);
		} else {
			txtZiliao.setText(R.string.change_pwd);
			txtExit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the background animation started in onResume, which starts it again on the next
		// resume.
		layoutMain.clearAnimation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions and sizes read by move are only meaningful after layout, which is why the
		// slide-in runs here rather than in onCreate; it replays each time the window regains
		// focus, such as on return from another activity.
		if (hasFocus) {
			move();
		}
	}

	private void move() {

		// Each button starts off a screen edge and glides to its laid-out position: txtBaike from
		// above the top-left, txtSet from the bottom-right screen corner, txtPlan from above the
		// right edge.
		startAnimation(txtBaike, -txtBaike.getWidth(), txtBaike.getX(),
				-txtBaike.getHeight(), txtBaike.getY());
		startAnimation(txtSet, MySharedPreferences.getScreen_W(),
				txtSet.getX(), MySharedPreferences.getScreen_H(),
				txtSet.getY());
		startAnimation(txtPlan, MySharedPreferences.getScreen_W(),
				txtPlan.getX(), -txtPlan.getHeight(), txtPlan.getY());
		// Both y values are zero here, so startAnimation moves txtShare horizontally only.
		startAnimation(txtShare, -txtShare.getWidth(), txtShare.getWidth(),
				0, 0);
	}

	/**
	 * Animates the view's x from x1 to x2 and its y from y1 to y2 together over 1000 ms with an
	 * ease-in-out curve. Zero for both y values means the vertical move is skipped and the view
	 * keeps its current y.
	 */
	private void startAnimation(View view, float x1, float x2, float y1,
			float y2) {

		ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "x", x1, x2)
				.setDuration(1000);
		moveX.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator));
		// The clones are retargeted at the view, and it is the clones that play.
		ObjectAnimator moveXCopy = moveX.clone();

		moveXCopy.setTarget(view);// 设置控件
		ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "y", y1, y2)
				.setDuration(1000);
		moveY.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator));
		ObjectAnimator moveYCopy = moveY.clone();

		moveYCopy.setTarget(view);// 设置控件

		AnimatorSet set = new AnimatorSet();
		if (y1 == 0 && y2 == 0) {
			set.playTogether(moveXCopy);
		} else {
			set.playTogether(moveYCopy, moveXCopy);
		}

		set.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press acts, so holding the key does not close several layers
		// at once. Layers close in order: share overlay, then bottom panel, then the activity with
		// a fade.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (layoutShare.getVisibility() == View.VISIBLE) {
				layoutShare.setVisibility(View.GONE);
			} else {
				if (layoutBottom.getVisibility() == View.VISIBLE) {
					MyAnimationUtil.animationBottomOut(layoutBottom, 350);
					isShow_call = false;
					isShow_set = false;
				} else {
					finish();
					overridePendingTransition(0, R.anim.my_alpha_action);
				}
			}
		}
		// Returns false for every key, including the back press handled above.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the background hides the bottom panel if it is up, otherwise leaves the screen.
		case R.id.layout_more:
			if (layoutBottom.getVisibility() == View.VISIBLE) {
				isShow_call = false;
				isShow_set = false;
				MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			} else {
				finish();
				overridePendingTransition(0, R.anim.my_alpha_action);
			}
			break;
		case R.id.txtTel:
			// Opening the call section while settings are showing swaps the panel's content and
			// replays its slide-in; a second tap on the same entry slides the panel out.
			if (!isShow_call) {
				LogUtil.log("call=" + isShow_call + ";set=" + isShow_set);
				isShow_call = true;
				isShow_set = false;
				MyAnimationUtil.animationBottomIn(layoutBottom, 350);
				layoutBottom.setVisibility(View.VISIBLE);
				layoutSet.setVisibility(View.GONE);
				layoutCall.setVisibility(View.VISIBLE);
			} else {
				isShow_call = false;
				MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			}
			break;
		case R.id.txtBaike:
			intent = new Intent(this, BaikeActivity.class);
			// Baike and Plan open the same activity, told apart by the index extra: 1 or 2.
			intent.putExtra("index", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.txtPlan:
			intent = new Intent(this, BaikeActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.txtSet:
			if (!isShow_set) {
				LogUtil.log("set=" + isShow_set + ";call=" + isShow_call);
				isShow_set = true;
				isShow_call = false;
				MyAnimationUtil.animationBottomIn(layoutBottom, 350);
				layoutBottom.setVisibility(View.VISIBLE);
				layoutSet.setVisibility(View.VISIBLE);
				layoutCall.setVisibility(View.GONE);
			} else {
				isShow_set = false;
				MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			}
			break;

		case R.id.txtShare:

			MyAnimationUtil.animationTopIn(shareView, 500);
			layoutShare.setVisibility(View.VISIBLE);

			break;
		case R.id.txtToCall:
			// ACTION_DIAL opens the dialer with the number from the sync info filled in rather
			// than placing the call.
			intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ DataHandle.getIns().getSyncInfo().getMobile()));
			startActivity(intent);
			break;
		case R.id.txtCancel_tel:
			if (isShow_call) {
				isShow_call = false;
				MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			}
			break;
		case R.id.txtZiliao:
			// The settings panel is dismissed before leaving, so it is closed on return.
			MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			isShow_set = false;
			intent = new Intent(this, ZiliaoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.txtAbout:
			MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			isShow_set = false;
			intent = new Intent(this, ContactsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.txtExit:
			// Logging out wipes the stored user and login records and clears the login flag before
			// closing the screen.
			manager.deleteUserInfo();
			manager.deleteLoginInfo();
			MySharedPreferences.setIsLogin(false);
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
			break;
		case R.id.txtCancel_set:
			if (isShow_set) {
				isShow_set = false;
				MyAnimationUtil.animationBottomOut(layoutBottom, 350);
			}
			break;
		// A tap on the share backdrop and a tap on the cancel button both hide the whole overlay.
		case R.id.layoutShare:
		case R.id.btnCancel:
			layoutShare.setVisibility(View.GONE);
			break;
		}
	}
}
