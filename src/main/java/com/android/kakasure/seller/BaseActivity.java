/*
 * Plain Activity subclass that adds no behavior beyond the default onCreate.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
