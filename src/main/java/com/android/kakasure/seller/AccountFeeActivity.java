/*
 * Screen for the account income and expense layout, with the shared header titled, the save button
 * hidden and the back button closing the screen.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 账户收支
 */
public class AccountFeeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fee);
		((TextView) findViewById(R.id.header)).setText("账户收支");
		findViewById(R.id.save).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
