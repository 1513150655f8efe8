/*
 * Launch screen that opens the main screen, also opens the push message list when its intent
 * carries the FROM_OUTSIDE marker, then finishes.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开主界面，从通知进入时再打开消息列表
 */
public class InitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, YanMaActivity.class));
		if (NotificationActivity.FROM_OUTSIDE.equals(getIntent().getStringExtra(NotificationActivity.FROM_TYPE))) {
			startActivity(new Intent(this, PushMessageActivity.class));
		}
		// Finishing keeps this screen out of the back stack.
		finish();
	}
}
