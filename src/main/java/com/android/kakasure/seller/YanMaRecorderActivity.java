/*
 * Fetches the seller's verification records once, when the screen is created, and shows them in
 * the list through YanmaRecorderAdapter. It follows the same token handling as the password
 * screen. An "Unauthorized" body triggers GlobalApplication.refreshToken, the resulting 401
 * message stores the new tokens and calls getRecords again, and -2 asks the user to log in again.
 * Network failures map to -70, -71 or -48 toasts.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kakasure.adapter.YanmaRecorderAdapter;
import com.android.kakasure.bean.LoginBean;
import com.android.kakasure.bean.YanMaRecorderBean1;
import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.Contant;
import com.android.kakasure.tools.JsonTools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验码记录
 */
public class YanMaRecorderActivity extends Activity {

	private ListView listview;
	private GlobalApplication gapp;
	private Context mCon;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanma_recorder);
		mCon = this;
		gapp = (GlobalApplication) getApplication();
		((TextView) findViewById(R.id.header)).setText("验码记录");
		// The shared header layout carries a save button that this screen does not use.
		findViewById(R.id.save).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		// The only other caller is the 401 branch after a token refresh.
		getRecords();
	}

	private void getRecords() {
		AsyncHttpUtils async = new AsyncHttpUtils();
		async.getClient().addHeader(Contant.headKey, Contant.headKey1 + gapp.getAccess_token());
		async.post(Contant.URL + Contant.ACTION3, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is made on every call and replaces proDialog; on the refresh path
				// the earlier one was already dismissed in onFailure.
				proDialog = ProgressDialog.show(mCon, "提示", "加载中,请稍后...");
				proDialog.setCancelable(true);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msg = mHandler.obtainMessage(1);
				msg.obj = new String(responseBody);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Only an exact "Unauthorized" body leads to a refresh; other bodies fall through
				// to the error-type checks.
				if (responseBody != null && "Unauthorized".equals(new String(responseBody))) {
					gapp.refreshToken(mHandler);
				} else if (error instanceof SocketTimeoutException) {
					// Timeout is checked before IOException because it is a subclass of it.
					mHandler.sendEmptyMessage(-70);
				} else if (error instanceof IOException) {
					mHandler.sendEmptyMessage(-71);
				} else {
					mHandler.sendEmptyMessage(-48);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.optInt("code") == 200000) {
						// "data" is parsed as a list of YanMaRecorderBean1 and copied into an
						// ArrayList for the adapter; each load sets a new adapter, replacing the
						// old list.
						ArrayList<YanMaRecorderBean1> datas = new ArrayList<YanMaRecorderBean1>(
								JsonTools.parseJson2(json.optString("data"), YanMaRecorderBean1.class));
						listview.setAdapter(new YanmaRecorderAdapter(mCon, datas));
					} else {
						// Any code other than 200000 shows the server's "msg", which may be an
						// empty string.
						Toast.makeText(mCon, json.optString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				Toast.makeText(mCon, "token过期，请重新登录", Toast.LENGTH_LONG).show();
				break;
			case -70:
				Toast.makeText(mCon, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case -71:
				Toast.makeText(mCon, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case -48:
				Toast.makeText(mCon, "操作失败", Toast.LENGTH_LONG).show();
				break;
			case 401:
				// 保存刷新后的token
				LoginBean lb = JsonTools.parseJson1(msg.obj.toString(), LoginBean.class);
				gapp.setAccess_token(lb.access_token);
				gapp.setRefresh_token(lb.refresh_token);
				gapp.sp.edit().putString("access_token", lb.access_token).putString("refresh_token", lb.refresh_token).commit();
				// Reloads with the refreshed token now stored in gapp.
				getRecords();
				break;
			}
		}
	};
}
