/*
 * Shows one of two screens, chosen by the "index" extra: 1 gives a paged, pull-to-refresh article
 * list whose rows open in a WebView, and 2 gives a plan page loaded into that WebView. Every
 * request goes through MyRequestUtil with this activity as the ResponseCallback. The callbacks
 * turn results into message codes on the static handler, whose handleMessage reads the data from
 * DataHandle and updates the views. The tapped row index pos links the list, the article request,
 * the share grid and the share report.
 */
package com.jallazo.aijia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallazo.aijia.adapter.BaikeAdapter;
import com.jallazo.aijia.adapter.MyViewPagerAdapter;
import com.jallazo.aijia.adapter.ShareAdapter;
import com.jallazo.aijia.bean.BaikeBean;
import com.jallazo.aijia.httputil.MyRequestUtil;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.pull.PullToRefreshBase;
import com.jallazo.aijia.pull.PullToRefreshListView;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.LayoutUtil;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.MyAnimationUtil;
import com.jallazo.aijia.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaikeActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
	/**
	 * 1 selects list mode and 2 selects plan mode; any other value runs neither branch in initUI
	 * or onResume.
	 */
	private int index;
	private Intent intent;
	private TextView txtBack;
	private TextView txtShare;
	private TextView txtTitle;
	private RelativeLayout main;

	private Button btnCancel;
	private RelativeLayout layoutShare;
	private RelativeLayout shareView;
	
	// 获取视图
	private LinearLayout layoutBaike;

	private PullToRefreshListView pull;
	private ListView listview;
	private BaikeAdapter adapter;
	private List<BaikeBean> list = new ArrayList<BaikeBean>();
	/**
	 * One-based page number sent by reqList; a header pull resets it to 1 and a footer pull
	 * increments it.
	 */
	private int pageNum = 1;
	private int pos = -1; // 值为负数

	private TextView txtJoin;
	/**
	 * Static so that sendHandlerMessage works without an instance; each onCreate replaces it, so
	 * messages reach the most recently created BaikeActivity.
	 */
	private static Handler handler;
	
	/**
	 * Float so the division in initViews is not integer division: 4 entries / 6.0 = 0.67, which
	 * Math.ceil turns into 1 page.
	 */
	private static final float APP_PAGE_SIZE = 6.0f;
	private ArrayList<GridView> array;
	private MyViewPagerAdapter vpAdapter;
	private ViewPager viewPager;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_baike);
		
		// Must come before initUI and reqList, because sendHandlerMessage drops every message
		// while handler is still null.
		initHandler();

		index = getIntent().getIntExtra("index", 0);
		
		initUI();
		reqList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a login made in ZiliaoActivity changes the join label when the
		// user returns.
		if (index == 1) {
			txtJoin.setVisibility(View.GONE);
		} else if (index == 2) {
			txtJoin.setVisibility(View.VISIBLE);

			if (MySharedPreferences.getIsLogin()) {
				txtJoin.setText(R.string.gongxinin);
				txtJoin.setBackground(null);
			} else {
				txtJoin.setText(R.string.jiarutianshi);
				txtJoin.setBackgroundResource(R.drawable.trans_btn);
			}
		}
	}

	private void initUI() {
		main = (RelativeLayout) findViewById(R.id.layout_main);
		txtBack = (TextView) findViewById(R.id.txtBack);
		txtShare = (TextView) findViewById(R.id.txtSave);
		txtBack.setOnClickListener(this);
		txtShare.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		layoutBaike = (LinearLayout) findViewById(R.id.layout_baike);
		layoutBaike.setOnClickListener(this);
		
		pull = (PullToRefreshListView) findViewById(R.id.pull);
		listview = pull.getRefreshableView();
		adapter = new BaikeAdapter(list, this);
		listview.setAdapter(adapter);
		pull.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				reqList();

				// Called right away, without waiting for the reply; refresh() calls it again when
				// BAIKE_LIST arrives.
				pull.onRefreshComplete();
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
			@Override
			public void onRefresh() {
				// Stops when nothing is loaded or the current page equals the first item's total
				// page count; for example, totalPage 3 with pageNum 3 shows the toast and sends no
				// request.
				if (list == null || list.size() == 0) {
					LayoutUtil.toast(R.string.meiyougengduo);
				} else if (list.get(0).getTotalPage() == pageNum) {
					LayoutUtil.toast(R.string.meiyougengduo);
				} else {
					pageNum++;
					reqList();
				}
				pull.onRefreshComplete();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before reqRead, which reads list.get(pos); the BAIKE_READ reply then
				// slides the article in.
				pos = position;

				reqRead();
			}
		});
		
		// 共享界面
		layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
		shareView = (RelativeLayout) findViewById(R.id.share);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		layoutShare.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Fills array, so it must run before MyViewPagerAdapter is built from it.
		initViews();
		vpAdapter = new MyViewPagerAdapter(this, array);
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Toast.makeText(BaikeActivity.this, position + "", Toast.LENGTH_SHORT).show();
			}
		});
		
		webView = (WebView) findViewById(R.id.layout_plan);
		webView.setOnClickListener(this);
		txtJoin = (TextView) findViewById(R.id.txtJoin);
		txtJoin.setOnClickListener(this);

		// In plan mode reqGetPlan runs here, and onCreate still sends reqList afterwards, so both
		// requests go out.
		if (index == 1) {
			txtTitle.setText(R.string.baike);
			layoutBaike.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else if (index == 2) {
			txtTitle.setText(R.string.plan);
			layoutBaike.setVisibility(View.GONE);
			webView.scrollTo(0, 0);
			webView.setVisibility(View.VISIBLE);
			reqGetPlan();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key counts, so holding the key does not call doBack
		// again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doBack();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtBack:
			doBack();
			break;
		case R.id.txtSave:
			// The share panel slides in from the top over 500 ms.
			MyAnimationUtil.animationTopIn(shareView, 500);
			layoutShare.setVisibility(View.VISIBLE);
			break;

		case R.id.txtJoin:
			// 进入
			if (MySharedPreferences.getIsLogin()) {

			} else {
				intent = new Intent(this, ZiliaoActivity.class);
				startActivity(intent);
			}
			break;
		// A tap on the dimmed background or on cancel hides the share panel.
		case R.id.layoutShare:
		case R.id.btnCancel:
			layoutShare.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Back steps out one level at a time: first the share panel, then an open article in list mode
	 * (slide back to the list and hide the share button), and only then the activity itself. In
	 * plan mode the WebView is the main view, so back finishes the activity at once.
	 */
	private void doBack() {
		if (layoutShare.getVisibility() == View.VISIBLE) {
			layoutShare.setVisibility(View.GONE);
		} else if (webView.getVisibility() == View.VISIBLE && index == 1) {
			MyAnimationUtil.animationRightOut(webView, 350);
			MyAnimationUtil.animationLeftIn(layoutBaike, 350);
			txtShare.setVisibility(View.GONE);
		} else {
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
		}
	}

	private void reqList() {
		// The reply comes back through onReqSuc with code BAIKE_LIST, which calls refresh().
		MyRequestUtil.getIns().reqBaike_list(pageNum, this);
	}

	private void reqGetPlan() {
		MyRequestUtil.getIns().reqGetPlan(this);
	}

	private void reqRead() {
		// pos must be a valid index into list; it is set by the row click just before this call.
		MyRequestUtil.getIns().reqBaike_read(list.get(pos).getId(), this);
	}

	private void reqShare() {
		// Reports a share of the same article that reqRead opened, using the current pos.
		MyRequestUtil.getIns().reqBaike_share(list.get(pos).getId(), this);
	}

	/**
	 * Replaces the list contents with DataHandle's list instead of appending, so what a footer
	 * pull shows depends entirely on that list.
	 */
	private void refresh() {
		list.clear();
		list.addAll(DataHandle.getIns().getBaikeList());
		adapter.notifyDataSetChanged();

		pull.onRefreshComplete();
	}

	@Override
	public void setSelBitmap(Bitmap bitmap) {
	}

	public void initViews() {
		List<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.umeng_socialize_wechat);
		map.put("name", "微信");
		apps.add(map);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("img", R.drawable.umeng_socialize_wxcircle);
		map2.put("name", "朋友圈");
		apps.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("img", R.drawable.umeng_socialize_sina_on);
		map3.put("name", "微博");
		apps.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("img", R.drawable.umeng_socialize_tx_on);
		map4.put("name", "腾讯微博");
		apps.add(map4);

		// Four entries at six per page give one page; with 3 columns that page shows two rows.
		int pageCount = (int) Math.ceil(apps.size() / APP_PAGE_SIZE);
		array = new ArrayList<GridView>();
		for (int i = 0; i < pageCount; i++) {// 每一页
			GridView appPage = new GridView(this);
			appPage.setGravity(Gravity.CENTER);
			// Each page gets the full apps list together with its page number i.
			appPage.setAdapter(new ShareAdapter(this, apps, i));
			appPage.setNumColumns(3);
			array.add(appPage);

			appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Uses the row last tapped in the list, so pos must already point into list;
					// it starts at -1 until an item click sets it. position is shifted by one into
					// the platform number passed to initUMShare.
					initUMShare(view, "爱加分享", list.get(pos).getUrl(), position+1, true);
				}
			});
		}
	}
	
	/**
	 * Static entry point for the request callbacks; when no handler exists yet, the message is
	 * dropped.
	 */
	public static void sendHandlerMessage(int msgWhat, Object data) {
		if (handler != null) {
			Message msg = handler.obtainMessage(msgWhat, data);
			handler.sendMessage(msg);
		}
	}
	
	private void initHandler() {
		// Network callbacks are forwarded here as message codes so the UI work runs on the thread
		// that created this handler. The VIEW_REFRESH codes mark request start, failure and
		// timeout; the HTTP_TYPE codes are success codes passed through unchanged from onReqSuc.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Once a share finishes, this reports it for the article at pos.
				case Constant.PAGE_CHANGED.SHARE_CALLBACK:
					reqShare();
					break;
				// 消息回调
				case Constant.VIEW_REFRESH.MSG_SEND_REQUEST:
					showProgressDialog(R.string.sendpost);
					LogUtil.log("=MSG_SEND_REQUEST=");
					break;

				case Constant.VIEW_REFRESH.MSG_REQ_FAIL:
					dismissProgressDialog();

					// The toast text comes from DataHandle; msg.obj carries the failed request
					// code and is not read here.
					LayoutUtil.toast(DataHandle.getIns().getMsg());
					LogUtil.log("=MSG_REQ_FAIL=");
					break;

				case Constant.VIEW_REFRESH.MSG_REQ_TIMEOUT:
					dismissProgressDialog();

					LayoutUtil.toast(R.string.timeout);
					LogUtil.log("=MSG_REQ_TIMEOUT=");
					break;
				case Constant.HTTP_TYPE.BAIKE_LIST:
					dismissProgressDialog();
					refresh();
					break;
					
				case Constant.HTTP_TYPE.BAIKE_READ:
					dismissProgressDialog();
					// The list slides out and the WebView slides in with the article HTML; the
					// share button stays visible only while the article shows.
					MyAnimationUtil.animationLeftOut(layoutBaike);
					MyAnimationUtil.animationRightIn(webView, 350);
					LayoutUtil.showWebView(webView, DataHandle.getIns().getContentBaike());
					txtShare.setVisibility(View.VISIBLE);
					break;
				case Constant.HTTP_TYPE.BAIKE_SHARE:
					dismissProgressDialog();
					break;
					
				case Constant.HTTP_TYPE.PLAN_CONTENT:
					// Plan content is read through the same DataHandle accessor as an article
					// body.
					LogUtil.info("PLAN_CONTENT=", DataHandle.getIns().getContentBaike());
					dismissProgressDialog();
					LayoutUtil.showWebView(webView, DataHandle.getIns().getContentBaike());
					break;
				}

				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onReqSuc(int msgWhat) {
		// The success code from MyRequestUtil becomes msg.what as is, so it must match one of the
		// HTTP_TYPE cases to have any effect.
		sendHandlerMessage(msgWhat, null);
	}

	@Override
	public void onReqFail(int msgWhat) {
		// The original request code travels boxed in msg.obj.
		sendHandlerMessage(Constant.VIEW_REFRESH.MSG_REQ_FAIL, msgWhat);
	}

	@Override
	public void onTimeOut() {
		sendHandlerMessage(Constant.VIEW_REFRESH.MSG_REQ_TIMEOUT, null);
	}

	@Override
	public void sendReq() {
		// Shows the progress dialog; the failure, timeout and each success case except
		// SHARE_CALLBACK dismiss it.
		sendHandlerMessage(Constant.VIEW_REFRESH.MSG_SEND_REQUEST, null);
	}
}
