/*
 * Signs a seller in through a chain of two requests: a password grant to the login URL, then a
 * user-id request made with the access token that the first step returned. Both requests use the
 * inner ResponseHandler, tagged with the step number, which forwards each result to mHandler on
 * the main thread. On step 1, mHandler stores the tokens and the name in GlobalApplication and its
 * preferences, then starts step 2. Step 2 stores checkerId and finishes the screen. Failures are
 * sorted into refusal (a body is present), timeout, other I/O error, and anything else.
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

public class LoginActivity extends Activity {

	private EditText username;
	private EditText password;
	private Button login;
	private GlobalApplication gapp;
	private Context mCon;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mCon = this;
		gapp = (GlobalApplication) getApplication();
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Trimmed, so input made only of spaces counts as empty and is stopped before any request.
		String name = username.getText().toString().trim();
		String psw = password.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psw)) {
			Toast.makeText(mCon, "用户名和密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpUtils async = new AsyncHttpUtils();
		// The fixed header is sent because no token exists yet; the password grant is what obtains
		// one.
		async.getClient().addHeader(Contant.headKey, Contant.headParam);
		RequestParams params = new RequestParams();
		params.put("grant_type", "password");
		params.put("username", name);
		params.put("password", psw);
		async.post(Contant.URL_LOGIN + Contant.WEBPARAM1, params, new ResponseHandler(1));
	}

	/**
	 * 获取用户id
	 */
	private void requestUserId() {
		AsyncHttpUtils async = new AsyncHttpUtils();
		// The header value is headKey1 plus the token, which case 1 sets on gapp just before it
		// calls this method.
		async.getClient().addHeader(Contant.headKey, Contant.headKey1 + gapp.getAccess_token());
		async.post(Contant.URL + Contant.KKS_GET_USERID, new ResponseHandler(2));
	}

	private class ResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * Step tag, 1 for the password grant or 2 for the user id; it becomes msg.what on success
		 * so mHandler knows which body has arrived.
		 */
		private int what;

		ResponseHandler(int what) {
			this.what = what;
		}

		@Override
		public void onStart() {
			// One dialog is created and then reused, so step 2 shows again the same dialog that
			// mHandler dismissed after step 1.
			if (proDialog == null) {
				proDialog = ProgressDialog.show(mCon, "提示", "登录中,请稍后...");
				proDialog.setCancelable(true);
			} else {
				proDialog.show();
			}
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Message msg = mHandler.obtainMessage(what);
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Message msg = mHandler.obtainMessage();
			// Any non-empty body counts as a refusal and is checked before the error type. For
			// example, a wrong password returns a body, and its error_description is shown by case
			// 3.
			if (responseBody != null && responseBody.length > 0) {
				//登录被拒绝
				msg.what = 3;
				msg.obj = new String(responseBody);
			} else if (error instanceof SocketTimeoutException) {
				// SocketTimeoutException is a subclass of IOException, so it must be tested first
				// or a timeout would land in -71.
				msg.what = -70;
			} else if (error instanceof IOException) {
				msg.what = -71;
			} else {
				msg.what = -48;
			}
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, whether success or failure, ends the current wait.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				LoginBean lb = JsonTools.parseJson1(msg.obj.toString(), LoginBean.class);
				gapp.setAccess_token(lb.access_token);
				gapp.setRefresh_token(lb.refresh_token);
				// Reads the text box when the response arrives, not the value that was sent with
				// the request.
				gapp.setUsername(username.getText().toString().trim());
				gapp.setIsLogin("yes");
				// commit writes synchronously, so the tokens are on disk before requestUserId
				// starts step 2.
				gapp.sp.edit().putString("access_token", lb.access_token).putString("refresh_token", lb.refresh_token)
						.putString("username", gapp.getUsername()).putString("isLogin", "yes").commit();
				requestUserId();
				break;
			case 2:
				try {
					// optString yields "" when "data" is absent. If the body is not JSON, the
					// exception is only logged, and the toast and finish below still run.
					String checkerId = new JSONObject(msg.obj.toString()).optString("data");
					gapp.setCheckerId(checkerId);
					gapp.sp.edit().putString("checkerId", checkerId).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(mCon, "登录成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				String message = "登录失败";
				try {
					// Falls back to "登录失败" when the key is missing or the body is not JSON; a body
					// with error_description "用户名或密码错误" shows exactly that text.
					message = new JSONObject(msg.obj.toString()).optString("error_description", message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(mCon, message, Toast.LENGTH_LONG).show();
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
			}
		}
	};
}
