/*
 * Lets a seller enter a code and a count and posts both to a checker endpoint, then shows the
 * result and can print it as receipts. A tap on save first enforces the printer rule, then calls
 * yanMaHttp. A success response goes to createDisplayDig. A failure is turned into a message for
 * mHandler, which shows a toast or, for what 401, stores refreshed tokens and sends the request
 * again. The fields proDialog and dig are shared between the request callbacks, the handler and
 * the dialog buttons.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import com.android.kakasure.bean.LoginBean;
import com.android.kakasure.seller.control.PrintControl;
import com.android.kakasure.seller.myView.ProgressDialogAlert;
import com.android.kakasure.seller.myView.ProgressDialogAlert.ClickListenerInterface;
import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.Contant;
import com.android.kakasure.tools.JsonTools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YanmaCountActivity extends Activity {
	
	private ImageButton back;
	private TextView header;
	private Button save;
	private EditText fzm;
	private EditText count;
	private GlobalApplication gapp;
	private Context mCon;
	/**
	 * Created on the first request and shown again on later ones, so at most one progress dialog
	 * exists per activity.
	 */
	private ProgressDialog proDialog;
	/**
	 * Holds the latest result dialog so the "again" and print buttons can dismiss it; stays null
	 * until a success response with non-empty data arrives.
	 */
	AlertDialog dig;
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds any content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanmacount);
		mCon=this;
		gapp=(GlobalApplication) getApplication();
		initView();
		initListener();
	}
	private void initListener() {
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When isAutoPrintXP is set, verification is blocked while no printer is
				// connected; the dialog's right button opens PrintActivity so one can be
				// connected.
				if(gapp.isAutoPrintXP){
					if(!Pos.POS_isConnected()){
						final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon, "打印机未连接", "您设置了打印小票，请先连接打印机！",null, "确定");
						dialog.show();
						dialog.setClickListener(new ClickListenerInterface() {
							
							@Override
							public void doRight() {
								Intent i = new Intent(mCon,PrintActivity.class);
								startActivity(i);
								dialog.dismiss();
							}
							
							@Override
							public void doLeft() {
								
							}
						});
					}else{
						yanMaHttp();
					}
				}else{
					yanMaHttp();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	/**
	 * Field text is read at call time, so a retry after a token refresh sends whatever the fields
	 * hold then; empty fields are sent as empty strings.
	 */
	private void yanMaHttp() {
		String fzmStr = fzm.getText().toString();
		String countStr = count.getText().toString();
		AsyncHttpUtils async=new AsyncHttpUtils();
		// A new client is built on each call, so the header picks up the current access token,
		// including one just stored by mHandler's 401 case.
		async.getClient().addHeader(Contant.headKey, Contant.headKey1+gapp.getAccess_token()); 
		String urlString="https://seller.shop.example/checker/code.json";
		RequestParams param=new RequestParams();
		
		param.put("code", fzmStr);
		param.put("num", countStr);
		async.post(urlString, param, new AsyncHttpResponseHandler() {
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
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (responseBody != null) {
					String res = new String(responseBody);
					Log.i("resss", res);
					try {
						JSONObject json = new JSONObject(res);
						final int code = json.optInt("code");
						final String msg = json.optString("msg");
						// 200000 is the only code treated as success; if "data" is empty,
						// createDisplayDig shows nothing and only the toast appears.
						if (code == 200000) {
							Toast.makeText(mCon, "验证成功",
									Toast.LENGTH_LONG).show();
							createDisplayDig(json.optString("data"));
						}else{
							// Falls back to the fixed failure text when the server's msg is empty.
							String content="验证失败";
							if(!TextUtils.isEmpty(msg)){
								content=msg;
							}
							final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon, "验证失败！", content,null, "确定");
							dialog.show();
							dialog.setClickListener(new ClickListenerInterface() {
								
								@Override
								public void doRight() {
									dialog.dismiss();
								}
								
								@Override
								public void doLeft() {
									
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (responseBody != null) {
					String res = new String(responseBody);
					Log.i("res", res);
					// Only a body exactly equal to "Unauthorized" starts a token refresh; it
					// returns early, so no failure toast is shown in that case.
					if ("Unauthorized".equals(res)) {
						gapp.refreshToken(mHandler);
						return;
					}
				}
				// SocketTimeoutException is tested before IOException because it is a subclass;
				// the two get different what codes but the same toast text.
				if (error instanceof SocketTimeoutException) {
					Message msg = mHandler.obtainMessage();
					msg.what = -70;
					mHandler.sendMessage(msg);
				} else if (error instanceof IOException) {
					Message msg = mHandler.obtainMessage();
					msg.what = -71;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = -48;
					mHandler.sendMessage(msg);
				}

			}
		});
	}
	
	/**
	 * Builds the result dialog with two button groups: group 1 has again and cancel, group 2 adds
	 * print. Nothing is shown when msg is empty.
	 */
	public void createDisplayDig(final String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(mCon);  // 创建对话框
		View digView=LayoutInflater.from(mCon).inflate(R.layout.dig_view_ym_msg, null);
		TextView content = (TextView) digView.findViewById(R.id.content);
		LinearLayout llGroup1 = (LinearLayout) digView.findViewById(R.id.ll_group1);
		TextView againYanma1 = (TextView) digView.findViewById(R.id.againYanma1);      //重新输入验证码
		TextView cancel1 = (TextView) digView.findViewById(R.id.cancel1);            //取消
		
		LinearLayout llGroup2 = (LinearLayout) digView.findViewById(R.id.ll_group2);
		TextView againYanma2 = (TextView) digView.findViewById(R.id.againYanma2);
		TextView cancel2 = (TextView) digView.findViewById(R.id.cancel2);
		TextView printButton2 = (TextView) digView.findViewById(R.id.printButton2);
		// Cancel finishes the whole activity, not just the dialog.
		cancel1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancel2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// "Again" only dismisses the dialog, leaving the form open so another code can be entered.
		againYanma1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dig!=null){
					dig.dismiss();
				}
			}
		});
		againYanma2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dig!=null){
					dig.dismiss();
				}
			}
		});
		printButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Manual print does nothing if there is no data or no connected printer; otherwise
				// it prints gapp.printNum copies, for example 2 receipts when printNum is 2.
				if(TextUtils.isEmpty(msg)||!Pos.POS_isConnected()){
					return;
				}
				if(dig!=null){
					dig.dismiss();
				}
				for(int i=0;i<gapp.printNum;i++){
					PrintControl.printReceipt(msg,YanmaCountActivity.this);
				}
			}
		});
		if(!TextUtils.isEmpty(msg)){
			content.setText(msg);
			dig= builder.create();
			dig.setView(digView,0,0,0,0);
			dig.show(); 
			// With isAutoPrint set, the receipts print as soon as the dialog opens, so only group
			// 1, which has no print button, is shown.
			if(gapp.isAutoPrint){
				llGroup1.setVisibility(View.VISIBLE);
				llGroup2.setVisibility(View.GONE);
				for(int i=0;i<gapp.printNum;i++){
					PrintControl.printReceipt(msg,YanmaCountActivity.this);
				}
				
			}else{
				// Otherwise the print button group appears only while a printer is connected.
				if(!Pos.POS_isConnected()){
					llGroup1.setVisibility(View.VISIBLE);
					llGroup2.setVisibility(View.GONE);
				}else{
					llGroup1.setVisibility(View.GONE);
					llGroup2.setVisibility(View.VISIBLE);
				}
				
			}
				 
		}
	}
	/**
	 * The handler runs on the thread that created the activity, and each message first closes any
	 * progress dialog still showing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			// On code 200000 this case shows a success toast and finishes the activity; otherwise
			// it shows the server msg, if there is one.
			case 1:
				try {
					String r = msg.obj.toString();
					JSONObject json = new JSONObject(r);
					int code = json.optInt("code");
					String message = json.optString("msg");
					if (code == 200000) {
						Toast.makeText(mCon, "修改密码成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(mCon, message, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				Toast.makeText(mCon, "token过期，请重新登录",
						Toast.LENGTH_LONG).show();
				break;
			case -70:
				Toast.makeText(mCon, "网络超时",
						Toast.LENGTH_LONG).show();
				break;
			case -71:
				Toast.makeText(mCon, "网络超时",
						Toast.LENGTH_LONG).show();
				break;
			case -48:
				Toast.makeText(mCon, "操作失败",
						Toast.LENGTH_LONG).show();
				break;
			// msg.obj carries the refreshed login JSON; building a JSONObject first makes
			// malformed text throw JSONException, which skips the token save and the retry.
			case 401:
				// 保存刷新后的token
				String res = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(res);
					LoginBean lb = JsonTools.parseJson1(
							res, LoginBean.class);
					gapp.setAccess_token(lb.access_token);
					gapp.setRefresh_token(lb.refresh_token);
					// Both tokens are kept in memory and in gapp.sp with two separate synchronous
					// commits before yanMaHttp resends the request.
					gapp.sp.edit().putString("access_token", lb.access_token)
							.commit();
					gapp.sp.edit().putString("refresh_token", lb.refresh_token)
							.commit();
					yanMaHttp();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initView() {
		back = (ImageButton) this.findViewById(R.id.back);
		header = (TextView) this.findViewById(R.id.header);
		save = (Button) this.findViewById(R.id.save);
		// The labels are set in code, so they replace whatever text the layout gives these views.
		save.setText("验证");
		header.setText("手动验码");
		fzm = (EditText) this.findViewById(R.id.fzm);
		count = (EditText) this.findViewById(R.id.count);
	}



}
