/*
 * Changes the seller's password by posting the old and new values with the current access token.
 * Results go to mHandler. If the server's body is exactly "Unauthorized", the screen asks
 * GlobalApplication.refreshToken for new tokens. The 401 message that comes back stores those
 * tokens and calls modifyPsw again, which re-reads the text fields and the token. A failed refresh
 * (-2) only tells the user to log in again.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kakasure.bean.LoginBean;
import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.Contant;
import com.android.kakasure.tools.JsonTools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPswActivity extends Activity {

	private ImageButton back;
	private TextView header;
	private Button save;
	private EditText oldPsw;
	private EditText newPsw;
	private GlobalApplication gapp;
	private Context mCon;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw);
		mCon = this;
		gapp = (GlobalApplication) getApplication();
		back = (ImageButton) findViewById(R.id.back);
		header = (TextView) findViewById(R.id.header);
		save = (Button) findViewById(R.id.save);
		oldPsw = (EditText) findViewById(R.id.oldPsw);
		newPsw = (EditText) findViewById(R.id.newPsw);
		header.setText("修改密码");
		save.setText("保存");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPsw();
			}
		});
	}

	private void modifyPsw() {
		String oldStr = oldPsw.getText().toString().trim();
		String newStr = newPsw.getText().toString().trim();
		// Both values are trimmed, so blank input never reaches the server.
		if (TextUtils.isEmpty(oldStr) || TextUtils.isEmpty(newStr)) {
			Toast.makeText(mCon, "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpUtils async = new AsyncHttpUtils();
		// The token is read on every call, so the retry after a refresh sends the new one.
		async.getClient().addHeader(Contant.headKey, Contant.headKey1 + gapp.getAccess_token());
		RequestParams params = new RequestParams();
		params.put("oldPassword", oldStr);
		params.put("newPassword", newStr);
		async.post(Contant.URL + Contant.ACTION4, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (proDialog == null) {
					proDialog = ProgressDialog.show(mCon, "提示", "保存中,请稍后...");
					proDialog.setCancelable(true);
				} else {
					proDialog.show();
				}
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
				// Dismissed here as well because the refresh path sends mHandler nothing until the
				// refresh request itself completes.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Compares the whole body, decoded with the default charset, to "Unauthorized".
				// Any other body, such as a JSON error, goes on to the error-type checks.
				if (responseBody != null && "Unauthorized".equals(new String(responseBody))) {
					gapp.refreshToken(mHandler);
				} else if (error instanceof SocketTimeoutException) {
					// Timeout is tested before IOException because it is a subclass of it.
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
					// optInt gives 0 when "code" is missing. Only 200000 counts as success and
					// closes the screen. Any other code shows "msg" when it is non-empty and
					// otherwise shows nothing; for example, a wrong old password shows "原密码错误".
					int code = json.optInt("code");
					String message = json.optString("msg");
					if (code == 200000) {
						Toast.makeText(mCon, "修改密码成功", Toast.LENGTH_LONG).show();
						finish();
					} else if (!TextUtils.isEmpty(message)) {
						Toast.makeText(mCon, message, Toast.LENGTH_LONG).show();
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
				// Retries with the stored tokens; the fields are read again, so edits made
				// meanwhile are what gets sent.
				modifyPsw();
				break;
			}
		}
	};
}
