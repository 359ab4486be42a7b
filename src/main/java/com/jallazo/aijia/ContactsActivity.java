/*
 * Shows the contact details kept in the sync info from the DataHandle singleton: company, address,
 * mobile number and email. Tapping the backdrop or pressing back closes the screen with a
 * fade-out. Tapping the phone row opens the dialer with the mobile number filled in. The
 * background animation starts in onResume and is cleared in onStop.
 */
package com.jallazo.aijia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallazo.aijia.bean.SyncEntity;
import com.jallazo.aijia.util.DataHandle;

/**
 * 联系信息，包括地址和电话等
 */
public class ContactsActivity extends BaseActivity {

	private RelativeLayout contactsView;
	private LinearLayout phoneView;
	
	private TextView txtCompany;
	private TextView txtAddress;
	private TextView txtPhoneAndLinkman;
	private TextView txtEmail;
	private SyncEntity sync;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts);
		initUI();
	}
	
	private void initUI(){
		contactsView=(RelativeLayout) findViewById(R.id.contactsView);
		contactsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Enter animation 0 means the screen underneath appears without animation, while
				// this one leaves with my_alpha_action.
				overridePendingTransition(0, R.anim.my_alpha_action);
			}
		});
		phoneView=(LinearLayout) findViewById(R.id.phone);
		phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // ACTION_DIAL only opens the dialer with the number filled in and places no call.
			    // The number is read again from DataHandle at tap time, not from the cached sync
			    // field.
			    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+DataHandle.getIns().getSyncInfo().getMobile()));  
				startActivity(intent);
			}
		});
		txtCompany=  (TextView) findViewById(R.id.company);
		txtAddress=(TextView) findViewById(R.id.txtAddress);
		txtPhoneAndLinkman=(TextView) findViewById(R.id.txtPhoneAndLinkman);
		txtEmail=(TextView) findViewById(R.id.txtEmail);
		
		// The texts are set only here in onCreate, so later changes to the sync info show only
		// after the activity is recreated.
		sync=DataHandle.getIns().getSyncInfo();
		txtCompany.setText(sync.getCompany());
		txtAddress.setText(sync.getAddress());
		txtPhoneAndLinkman.setText(sync.getMobile());
		txtEmail.setText(sync.getEmail());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAnimation_bg(contactsView);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		contactsView.clearAnimation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held back key calls finish only once.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			overridePendingTransition(0, R.anim.my_alpha_action);
		}
		return false;
	}
	
	@Override
	public void setSelBitmap(Bitmap bm) {}
}
