/*
 * Shows one of three detail panels, chosen by the "detail" int extra (1 jiliang, 2 battery, 3
 * time). In onCreate, show makes only the chosen panel visible. When the window gains focus, move
 * slides that panel's two text views from off-screen into their laid-out positions. Waiting for
 * focus matters because getX, getY, getWidth and getHeight only hold real values after layout.
 * Tapping the backdrop or pressing back closes the screen with a fade-out, and the background
 * animation runs from onResume until onStop.
 */
package com.jallazo.aijia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallazo.aijia.util.MySharedPreferences;

public class DetailActivity extends BaseActivity {

	private RelativeLayout main;
	private RelativeLayout jiliang;
	private TextView txtDetail1_jl;
	private TextView txtDetail2_jl;
	private RelativeLayout battery;
	private TextView txtDetail1_battery;
	private TextView txtDetail2_battery;
	private RelativeLayout time;
	private TextView txtDetail1_time;
	private TextView txtDetail2_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		main=(RelativeLayout)findViewById(R.id.layout_detail);
		main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.my_alpha_action);
			}
		});
		jiliang=(RelativeLayout)findViewById(R.id.view_jl);
		txtDetail1_jl=(TextView)findViewById(R.id.txtDetail1_jl);
		txtDetail2_jl=(TextView)findViewById(R.id.txtDetail2_jl);
		
		battery=(RelativeLayout)findViewById(R.id.view_battery);
		txtDetail1_battery=(TextView)findViewById(R.id.txtDetail1_battery);
		txtDetail2_battery=(TextView)findViewById(R.id.txtDetail2_battery);
		
		time=(RelativeLayout)findViewById(R.id.view_time);
		txtDetail1_time=(TextView)findViewById(R.id.txtDetail1_time);
		txtDetail2_time=(TextView)findViewById(R.id.txtDetail2_time);
		
		// If the extra is missing this is -1, so no branch in show or move matches. All three
		// panels then keep their layout visibility and nothing slides in.
		int type=getIntent().getIntExtra("detail", -1);
		show(type);
	}
	
	@Override
	public void setSelBitmap(Bitmap bm) {}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAnimation_bg(main);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		main.clearAnimation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
		}
		
		return false;
	}
	
	//窗口获得焦点时，把控件以动画移到各自位置
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs every time the window regains focus, for example after a dialog closes, so the
		// slide-in replays each time.
		if (hasFocus) {
			int type=getIntent().getIntExtra("detail", -1);
			move(type);
		}
	}
	
	//type: 1 计量, 2 电池, 3 时间
	private void show(int type){
		// A type outside 1 to 3 changes no visibility.
		if (type==1) {
			jiliang.setVisibility(View.VISIBLE);
			battery.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}
		else if (type==2) {
			jiliang.setVisibility(View.GONE);
			battery.setVisibility(View.VISIBLE);
			time.setVisibility(View.GONE);
		}
		else if (type==3) {
			jiliang.setVisibility(View.GONE);
			battery.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);
		}
	}
	
	private void move(int type){
		if (type==1) {
			// The first text starts one width left and one height above the origin. For example, a
			// 200x50 view laid out at (40,300) moves from (-200,-50) to (40,300). The second
			// starts at the stored screen width and height, the bottom-right corner.
			startAnimation(txtDetail1_jl,-txtDetail1_jl.getWidth(),txtDetail1_jl.getX(),-txtDetail1_jl.getHeight(), txtDetail1_jl.getY());
			startAnimation(txtDetail2_jl,MySharedPreferences.getScreen_W(),txtDetail2_jl.getX(),MySharedPreferences.getScreen_H(), txtDetail2_jl.getY());
		}
		else if (type==2) {
			startAnimation(txtDetail1_battery,-txtDetail1_battery.getWidth(), txtDetail1_battery.getX(),-txtDetail1_battery.getHeight(), txtDetail1_battery.getY());
			startAnimation(txtDetail2_battery,MySharedPreferences.getScreen_W(), txtDetail2_battery.getX(),MySharedPreferences.getScreen_H(), txtDetail2_battery.getY());
		}
		else if (type==3) {
			startAnimation(txtDetail2_time,-txtDetail1_time.getWidth(), txtDetail2_time.getX(),MySharedPreferences.getScreen_H(), txtDetail2_time.getY());
			// In the time panel the first text enters from the right edge at y 0, the top of the
			// screen.
			startAnimation(txtDetail1_time,MySharedPreferences.getScreen_W(), txtDetail1_time.getX(),0, txtDetail1_time.getY());
		}
	}
	
	/**
	 * 
	 * @功能描述   移动动画 
	 * @param v
	 * @param startX
	 * @param toX
	 * @param startY
	 * @param toY
	 */
	private void startAnimation(View v,float startX,float toX,float startY,float toY){
		// Both axes use the same 1000 ms duration and the same accelerate-decelerate interpolator.
		// Because they advance in step, the view moves along a straight line.
		ObjectAnimator moveX =ObjectAnimator.ofFloat(v,"x",startX,toX).setDuration(1000L);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(v, "y", startY, toY).setDuration(1000L);
		moveX.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.accelerate_decelerate_interpolator));
		moveY.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.accelerate_decelerate_interpolator));
		// The clones, retargeted at v, are the animators that actually run. moveX and moveY only
		// serve as templates.
		ObjectAnimator moveYCopy=moveY.clone();
		moveYCopy.setTarget(v);
	    ObjectAnimator moveXCopy=moveX.clone();
		moveXCopy.setTarget(v);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(moveYCopy, moveXCopy);
		set.start();
	}
}
