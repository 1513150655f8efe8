/*
 * Holds the seller app's process-wide login state and print settings, loading them once from the
 * preferences returned by PreperenceUtils when the process starts, then initialising Pos.
 * Activities read the access token through the getters. After a login or a token refresh, the
 * activities set both the field here and the matching preference key themselves, because the
 * setters change only the in-memory value. refreshToken posts the stored refresh token and reports
 * back through a Handler supplied by the caller: what 401 with the response body on success, -2 on
 * any failure. Two static helpers inspect the active network.
 */
package com.android.kakasure.seller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import btmanager.Pos;

import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.Contant;
import com.android.kakasure.tools.PreperenceUtils;
import com.android.kakasure.tools.SystemUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GlobalApplication extends Application {

	public static String imgPartUrl;
	/**
	 * Opened in onCreate and written directly by activities through sp.edit(); it is null until
	 * onCreate has run.
	 */
	public SharedPreferences sp;
	public boolean isAutoPrint;
	public boolean isAutoPrintXP;
	/**
	 * Defaults to 1 both here and as the preference default in onCreate, so a missing key and an
	 * unset field agree.
	 */
	public int printNum = 1;
	public String printMac;
	/**
	 * Read back as 0 when the key is absent.
	 */
	public int isNeedUpdate;

	/**
	 * Kept as the strings "yes" or "no" rather than a boolean, and defaults to "no" until
	 * LoginActivity stores "yes".
	 */
	private String isLogin;
	private String access_token;
	private String refresh_token;
	private String username;
	private String checkerId;
	private int apkCode;
	private String apkFilePath;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before any of the reads below, since each one goes through sp.
		sp = PreperenceUtils.getInstance(this);
		isAutoPrint = sp.getBoolean("isAutoPrint", false);
		isAutoPrintXP = sp.getBoolean("isAutoPrintXP", false);
		printNum = sp.getInt("printNum", 1);
		isNeedUpdate = sp.getInt("isNeedUpdate", 0);
		isLogin = sp.getString("isLogin", "no");
		access_token = sp.getString("access_token", "");
		refresh_token = sp.getString("refresh_token", "");
		username = sp.getString("username", "");
		checkerId = sp.getString("checkerId", "");
		apkCode = sp.getInt("apkCode", 0);
		apkFilePath = sp.getString("apkFilePath", "");
		Pos.init(this);
	}

	/**
	 * 用refresh_token换取新的token，成功时what=401，失败时what=-2
	 */
	public void refreshToken(final Handler handler) {
		// Each call builds its own client. It sends the fixed Contant.headParam header, as the
		// password login in LoginActivity does, rather than the access token.
		AsyncHttpUtils async = new AsyncHttpUtils();
		async.getClient().addHeader(Contant.headKey, Contant.headParam);
		RequestParams params = new RequestParams();
		params.put("grant_type", "refresh_token");
		// Uses the field loaded in onCreate or set by setRefresh_token; if neither produced a
		// value, the empty string is posted.
		params.put("refresh_token", refresh_token);
		async.post(Contant.URL_LOGIN + Contant.WEBPARAM1, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msg = handler.obtainMessage();
				msg.what = 401;
				// Hands the raw JSON to the caller, which parses it into LoginBean and persists
				// the new tokens; this method itself stores nothing.
				msg.obj = new String(responseBody);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Every failure, whether an HTTP error or a network error, collapses to -2, which
				// the callers show as an expired-token toast.
				handler.sendEmptyMessage(-2);
			}
		});
	}

	public static boolean isNetworkConnected(Context context) {
		// getActiveNetworkInfo returns null when no network is active, so the null check is what
		// reports "not connected".
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Checks only the network type, not isAvailable as isNetworkConnected does.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public String getVersionName() {
		return SystemUtil.getVersion(this);
	}

	public int getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsNeedUpdate(int isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getIsLogin() {
		return isLogin;
	}

	/**
	 * Like the other setters, this changes only memory; LoginActivity also writes the "isLogin"
	 * key to sp so the value survives a restart.
	 */
	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCheckerId() {
		return checkerId;
	}

	public void setCheckerId(String checkerId) {
		this.checkerId = checkerId;
	}

	public void setApkCode(int apkCode) {
		this.apkCode = apkCode;
	}

	public void setApkFilePath(String apkFilePath) {
		this.apkFilePath = apkFilePath;
	}
}
