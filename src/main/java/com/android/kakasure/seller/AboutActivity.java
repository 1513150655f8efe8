/*
 * Shows the About screen: a back button that finishes the activity, a header set to the about
 * label, a hidden share button, and the version from GlobalApplication.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private ImageButton back;
	private TextView header,banBen,kf_telephone;
	private Button save;
	private GlobalApplication gapp;
	private RelativeLayout item1,item2,item3;
	private int width;
	private Dialog dig;
	private Button quxiao,tuichu;
	private View digView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		gapp = (GlobalApplication)getApplication();
		// Runs before initLitener and the version text because both use the views it looks up.
		initView();
		initLitener();
		// Any exception while reading the version is only logged, so banBen keeps its layout text.
		try {
			banBen.setText("Android V"+gapp.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initLitener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initView() {
		back = (ImageButton)findViewById(R.id.back);
		header = (TextView)findViewById(R.id.header);
		banBen = (TextView)findViewById(R.id.banBen);
		save = (Button)findViewById(R.id.save);
		save.setText("分享");
		save.setVisibility(View.GONE);
		header.setText("关于");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
