/*
 * Acts as a pass-through screen. When KksActivityManager reports at least one tracked activity, it
 * opens PushMessageActivity. Otherwise it starts InitActivity with FROM_TYPE set to FROM_OUTSIDE.
 * It then finishes itself, so it never stays visible.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.kakasure.manager.KksActivityManager;

public class NotificationActivity extends Activity {
	private Intent intent;
	public static final String FROM_OUTSIDE = "from_outside";
	public static final String FROM_TYPE = "from_type";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		
		initData();
		initView();
		initListener();
		initAdapter();
		init();
		
	}
	public void initData() {}
	public void initView() {}
	public void initListener() {}
	public void initAdapter() {}
	public void init() {
		if (KksActivityManager.getInstance().getSize() > 0) {
			intent = new Intent(this,PushMessageActivity.class);
		} else if (KksActivityManager.getInstance().getSize() == 0){
			intent = new Intent(this,InitActivity.class);
			intent.putExtra(FROM_TYPE, FROM_OUTSIDE);
		}
		startActivity(intent);
		// Finishing right after startActivity removes this screen from the back stack, so pressing
		// back from the started screen does not return here.
		finish();
	}
	
	

}
