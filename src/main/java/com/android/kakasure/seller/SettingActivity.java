/*
 * Settings screen for the seller app. Its rows open push messages, account fees, password change
 * and the print or code-count screens; others place a support call, log out, or check for an app
 * update. onCreate binds the views, reads the shared GlobalApplication state and the screen width,
 * then wires the click handlers, and onResume refreshes the login row from that state. Update
 * checks post to a version endpoint, and the response callbacks pass Messages to a Handler.
 * mHandler1 stores the need-update flags in the app object and its SharedPreferences, then either
 * opens a local package file or builds prompts that start DownLoadService1 with a link or a
 * "cancel" marker.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import com.android.kakasure.bean.LoginBean;
import com.android.kakasure.bean.UpdateBean;
import com.android.kakasure.seller.myView.ProgressDialogAlert;
import com.android.kakasure.seller.service.DownLoadService1;
import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.JsonTools;
import com.android.kakasure.tools.SystemUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	/**
	 * Context used for dialogs, toasts and intents; it is set to this in onCreate before initView,
	 * which inflates the download view with it.
	 */
	private Context mCon;
	private RelativeLayout item1;
	private RelativeLayout item2;
	private RelativeLayout item3;
	private RelativeLayout item4;
	private RelativeLayout item5;
	private RelativeLayout item6;
	private RelativeLayout sdym;
    private RelativeLayout push;
	private TextView header;
	private Button save;
	private ImageButton back;
	/**
	 * One progress dialog shared by both update requests and both handlers; it is created when the
	 * first request starts and reused after that, so it keeps the message of whichever request
	 * created it.
	 */
	private ProgressDialog proDialog;
	private TextView me_num_zh;
	private Button logout;
	
	private Button tuichu;
	private Button quxiao;
	
	private Dialog dig;
	private View digView;
	
	/**
	 * Download dialog built once, on the first confirm in createUpdateDialog, and then cached;
	 * whichever branch builds it first, optional or mandatory, fixes its buttons for the rest of
	 * the activity's life.
	 */
	protected AlertDialog dwdialog;
	/**
	 * Holds the last intent that sent the "cancel" marker to DownLoadService1; most download
	 * starts set it back to null.
	 */
	private Intent stopSerivice;
	
	private TextView kf_telephone;
	
	private RelativeLayout rjUpdate;
	
	/**
	 * Either 0 or 1: mHandler1 resets it to 0 on each version response and sets it to 1 when that
	 * response marks the update mandatory, and createUpdateDialog then reads it.
	 */
	public int flagMustUpdata=0;//必须更新的标志
	
	/**
	 * Inflated once in initView and reused as the body of dwdialog.
	 */
	private View viewDownLoad;//将要被加入到对话框中的view
	
	/**
	 * Last parsed version response; createUpdateDialog and its buttons read the introduction text
	 * and the app link from it, so it must be set before that method runs.
	 */
	private UpdateBean ub;//解析出来的数据
	
	/**
	 * Screen width in pixels, taken in initData; initDialog stretches the logout sheet to this
	 * width.
	 */
	private int width;
	private GlobalApplication gapp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The framework requires window features to be requested before content is set, so this
		// call comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist);
		// mCon must be set before initView, because initView inflates the download view with it.
		mCon=this;
		initView();
		// initData must run before onResume reads gapp and before the logout sheet reads width.
		initData();
		initListener();
		
	}

	private void initData() {
		gapp=(GlobalApplication) getApplication();
		//获得分辨率
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels; 

	}

	private void initListener() {
		//消息推送
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(SettingActivity.this, PushMessageActivity.class);
				startActivity(intent);
			}
		});
		
		// Runs the full update check, whose result goes to mHandler1; that handler may open a
		// stored package or show the update prompts.
		rjUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apkUpdate(mHandler1);
			}
		});
		
		//退出登录
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initDialog();
			}
		});
		
		//后退
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//登录、退出
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Login state is kept as the string "yes"; any other value, null included, counts
				// as logged out, since equals is called on the literal.
				if("yes".equals(gapp.getIsLogin())){
					initDialog();
				}else{
					Intent i=new Intent(mCon,LoginActivity.class);
					startActivity(i);
				}
			}
		});
		item4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle("提示")
						.setMessage("是否要拨打客服电话；400-555-0100")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface arg0,
											int arg1) {
										// The number dialed comes from the kf_telephone view, not
										// from the dialog's message text; a blank or
										// whitespace-only value shows a toast instead of calling.
										String inputStr = kf_telephone.getText().toString()
												.trim();
										if (TextUtils.isEmpty(inputStr)) {
											Toast.makeText(SettingActivity.this, "号码格式有误", Toast.LENGTH_LONG).show();
									} else {
										// ACTION_CALL dials directly, without showing the dialer,
										// and needs the call-phone permission.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ inputStr));
												startActivity(intent);
									}
									}
								}).setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

		});
		//账户收支
		item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(SettingActivity.this,AccountFeeActivity.class);
				startActivity(i);
			}
		});
		//修改密码
		item2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if("yes".equals(gapp.getIsLogin())){
					Intent i=new Intent(SettingActivity.this,ModifyPswActivity.class);
					startActivity(i);
				}else{
					Intent i=new Intent(SettingActivity.this,LoginActivity.class);
					startActivity(i);
				}
			}
		});
		
		item5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This overload has no success handling: a success only closes the progress
				// dialog, while failures are reported through mHandler.
				apkUpdate();
			}
		});
		
		item6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		sdym.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("yes".equals(gapp.getIsLogin())){
					// When automatic receipt printing is on and no printer is connected, the user
					// is sent to PrintActivity instead of the code-count screen.
					if (gapp.isAutoPrintXP && !Pos.POS_isConnected()) {
						final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon, "打印机未连接", "您设置了打印小票，请先连接打印机！", null,
								"确定");
						dialog.show();
						dialog.setClickListener(new ProgressDialogAlert.ClickListenerInterface() {
							@Override
							public void doRight() {
								Intent i = new Intent(mCon, PrintActivity.class);
								startActivity(i);
								dialog.dismiss();
							}

							@Override
							public void doLeft() {
							}
						});
					} else {
						Intent i = new Intent(mCon, YanmaCountActivity.class);
						startActivity(i);
					}
				}else{
					Intent i=new Intent(mCon,LoginActivity.class);
					startActivity(i);
				}

			}
		});
		
	}

	

	@Override
	protected void onResume() {
		// Runs each time the screen returns, so a login or logout done elsewhere shows here: the
		// account row shows the username or a login prompt, and the logout button is visible only
		// when logged in.
		if("yes".equals(gapp.getIsLogin())){
			me_num_zh.setText(gapp.getUsername());
			logout.setVisibility(View.VISIBLE);
		}else{
			me_num_zh.setText("点击登录");
			logout.setVisibility(View.INVISIBLE);
		}
		super.onResume();
		   /**
	     * 计算时长
	     */
	    MobclickAgent.onResume(this);
	}

	/**
	 * Handles results sent by apkUpdate(). It first closes the progress dialog, then acts on
	 * msg.what: 1 is a password-change reply, 401 a token reply, and -70, -71 and -48 are the
	 * failure codes set in onFailure.
	 */
	private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
        	if(proDialog != null && proDialog.isShowing()){
      			proDialog.dismiss();
      		}
            switch (msg.what) {
                case 1:
                    try {
                    	String r=msg.obj.toString();
                        JSONObject json = new JSONObject(r);
                        int code = json.optInt("code");
                        String message = json.optString("msg");
                        // 200000 is the success code. For example, a reply of {"code":200000}
                        // shows a toast and closes the screen, while any other code shows msg if
                        // it is not empty.
                        if(code==200000){
                        	Toast.makeText(mCon, "修改密码成功", Toast.LENGTH_LONG).show();
                        	finish();
                        }else{
                        	if(!TextUtils.isEmpty(message))
                        	  Toast.makeText(mCon, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace(); 
                    }
                    break;
                case 401:
                    //token失效
                	String res=msg.obj.toString();
                    try {
                        JSONObject o=new JSONObject(res);
                		// A missing access_token key is stored as the optString default.
                		String tokenF=o.optString("access_token");
                		gapp.setAccess_token(tokenF);
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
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
                default:
                    break;
            }
        };
    };
    
    /**
     * Builds a new bottom sheet on each call, with fresh button references in tuichu and quxiao.
     */
    private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		digView = inflater.inflate(R.layout.dialog_unreg, null);
		tuichu=(Button) digView.findViewById(R.id.tuichu);
		quxiao=(Button) digView.findViewById(R.id.quxiao);
		dig=new Dialog(this,R.style.dialog);
		dig.setContentView(digView);
		dig.show();
		WindowManager.LayoutParams lp= dig.getWindow().getAttributes();
		// Gravity BOTTOM with y 0 pins the sheet to the bottom edge, and width makes it span the
		// screen.
		lp.gravity=Gravity.BOTTOM;
		lp.y=0;
		lp.width =width;
		dig.getWindow().setAttributes(lp);
		
		tuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dig!=null){
					dig.dismiss();
				}
				// Logout clears the flag both in memory and in SharedPreferences; commit writes
				// synchronously, so the logged-out state survives a restart.
				gapp.setIsLogin("no");
				gapp.sp.edit().putString("isLogin", "no").commit();
				Intent i=new Intent(mCon,LoginActivity.class);
				startActivity(i);
			}
		});
		
		quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dig!=null){
					dig.dismiss();
				}
			}
		});
  	}

	@Override
	protected void onPause() {
		super.onPause();
		   /**
	     * 计算时长
	     */
		MobclickAgent.onPause(this);
	}
	
	public void initView() {
		push=(RelativeLayout) findViewById(R.id.push);
		// Inflated once here with mCon and kept for the download dialog.
		viewDownLoad=LayoutInflater.from(mCon).inflate(R.layout.download_apk, null);
		item1 = (RelativeLayout) findViewById(R.id.item1);
		item2 = (RelativeLayout) findViewById(R.id.item2);
		item3 = (RelativeLayout) findViewById(R.id.item3);
		item4 = (RelativeLayout) findViewById(R.id.item4);
		item5 = (RelativeLayout) findViewById(R.id.item5);
		item6 = (RelativeLayout) findViewById(R.id.item6);
		sdym=(RelativeLayout) findViewById(R.id.sdym);
		rjUpdate = (RelativeLayout) findViewById(R.id.rjUpdate);
		kf_telephone = (TextView) findViewById(R.id.kf_telephone);
		
		me_num_zh=(TextView) findViewById(R.id.me_num_zh);
		logout = (Button) findViewById(R.id.logout);
		// Hidden until onResume finds the user logged in.
		logout.setVisibility(View.INVISIBLE);
		back = (ImageButton) findViewById(R.id.back);
		header = (TextView) findViewById(R.id.header);
		save = (Button) findViewById(R.id.save);
		save.setVisibility(View.GONE);
		header.setText("设置");

	}

	/**
	 * Posts the version query, with app type 2, system type 1 and the current version, and reports
	 * only failures, through mHandler.
	 */
	public void apkUpdate() {
		AsyncHttpUtils async = new AsyncHttpUtils();
		String urlString = "https://www.update-host.example/index/version.json";
		RequestParams params = new RequestParams();
		params.put("typeApp", 2);
		params.put("typeSys", 1);
		params.put("appVersion", SystemUtil.getVersion(this));
		async.post(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (proDialog == null) {
					// The dialog is created on the first request and reused afterwards, so later
					// requests keep the first message.
					proDialog = ProgressDialog.show(mCon, "提示", "保存中,请稍后...");
					proDialog.setCancelable(true);
				}else{
					proDialog.show();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(proDialog != null){
	           		proDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(proDialog != null){
	           		proDialog.dismiss();
				}
				if (null != responseBody) {
					String res = new String(responseBody);
					Log.i("res", res);
           		}
				// SocketTimeoutException is a subclass of IOException, so it must be tested first;
				// with the tests swapped, a timeout would map to -71. Any other error, a null one
				// included, falls through to -48.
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
	 * Sends the same query as apkUpdate(), but the parsed response and the failure codes go to the
	 * given handler, which the update row passes as mHandler1.
	 */
	public void apkUpdate(final Handler mHandler) {
		// 查询是否更新
		AsyncHttpUtils async = new AsyncHttpUtils();
		String urlString = "https://www.update-host.example/index/version.json";
		RequestParams params = new RequestParams();
		params.put("typeApp", 2);
		params.put("typeSys", 1);
		params.put("appVersion", SystemUtil.getVersion(this));
		async.post(urlString, params , new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (proDialog == null) {
					proDialog = ProgressDialog.show(mCon, "提示", "加载中,请稍后...");
					proDialog.setCancelable(true);
				}else{
					proDialog.show();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(proDialog != null){
	           		proDialog.dismiss();
				}
				// A success with an empty body sends nothing, so the handler never runs; the
				// progress dialog has already been closed above.
				if (null != responseBody) {
					String res = new String(responseBody);
					Log.e("APK", res);
					// The parsed bean is stored in ub and is also sent as msg.obj with what 1.
					ub = JsonTools
							.parseJson1(res, UpdateBean.class);
					Message msg = mHandler.obtainMessage();
					msg.obj = ub;
					msg.what = 1;
					mHandler.sendMessage(msg);
					Log.i("res", res);
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(proDialog != null){
	           		proDialog.dismiss();
				}
				if (null != responseBody) {
					String res = new String(responseBody);
					Log.i("res", res);
           		}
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
	 * 点击apk进行安装
	 * @param file
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		// Asks the system to open the file as an Android package, which hands it to the package
		// installer; FLAG_ACTIVITY_NEW_TASK lets the intent start as its own task.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
    
    
    /**
	 * 根据isNeedUpdate和flagMustUpdata创建提示框，
	 * 点击确定后启动下载服务
	 */
	@SuppressWarnings("deprecation")
	protected void createUpdateDialog() {
		// Three prompts: no update needed (an OK button only), optional update (cancel and OK),
		// and mandatory update (OK only). isNeedUpdate and flagMustUpdata come from mHandler1, and
		// ub must already hold the response for the last two.
		if (gapp.isNeedUpdate == 0) {// 不用更新的提示

			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,
					"商户助手", "已经是最新版本", null, "确定");
			dialog.show();
			dialog.setClickListener(new ProgressDialogAlert.ClickListenerInterface() {
				@Override
				public void doRight() {
					dialog.dismiss();
				}

				@Override
				public void doLeft() {
				}
			});

		} else if (flagMustUpdata == 0) {//不是必须升级

			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,
					"商户助手", ub.getData().getIntroduction(), "取消", "确定");
			dialog.show();
			dialog.setClickListener(new ProgressDialogAlert.ClickListenerInterface() {
				@Override
				public void doRight() {
					// Without a network, the toast shows and the prompt stays open.
					if (!GlobalApplication.isNetworkConnected(mCon)) {
						Toast.makeText(mCon, "当前网络异常", Toast.LENGTH_LONG).show();
					} else {
						// The download dialog is built only once, and its buttons capture this
						// call's prompt, so later calls reuse those same listeners.
						if (dwdialog == null) {
							dwdialog = new AlertDialog.Builder(mCon)
									.setTitle("app升级")
									.setView(viewDownLoad)
									.setPositiveButton("取消", new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog1,
																int arg1) {
															// The cancel button closes the prompt, sends the
															// literal "cancel" in place of a link, and keeps
															// that intent in stopSerivice.
															dialog.dismiss();
															Intent serIntent = new Intent(
																	mCon,
																	DownLoadService1.class);
															serIntent.putExtra(
																	"Url",
																	"cancel");
															stopSerivice = serIntent;
															mCon.startService(serIntent);

														}
													})
									.setNegativeButton("后台下载",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog1,
														int arg1) {
													// Background download starts the service with the
													// link and closes the prompt without leaving a
													// progress view open.
													Intent serIntent = new Intent(
															mCon,
															DownLoadService1.class);
													serIntent
															.putExtra("Url", ub.getData().getAppLink());
													stopSerivice = null;
													mCon.startService(serIntent);
													Toast.makeText(getApplicationContext(), "程序后台继续下载中", Toast.LENGTH_LONG).show();
													dialog.dismiss();
												}
											}).create();
							dwdialog.setCanceledOnTouchOutside(false);
						}
						// On mobile data a confirmation comes first: confirming starts the
						// download without showing dwdialog, and declining closes the prompt.
						if (!GlobalApplication.isWifi(mCon)) {
							new AlertDialog.Builder(mCon)
							.setTitle("提示")
							.setMessage("当前为非wifi网络环境，如果确定下载将会耗费您的流量！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1,
										int which) {
									Intent serIntent = new Intent(
											mCon, DownLoadService1.class);
									serIntent.putExtra(
											"Url", ub.getData().getAppLink());
									stopSerivice = null;
									mCon.startService(serIntent);
									Toast.makeText(mCon, "后台下载中", Toast.LENGTH_LONG).show();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1,
										int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							// On Wi-Fi the download dialog shows and the service starts at once.
							dwdialog.show();
							Intent serIntent = new Intent(
									mCon,
									DownLoadService1.class);
							serIntent
									.putExtra("Url", ub.getData().getAppLink());
							Log.i("url", ub.getData().getAppLink());
							stopSerivice = null;
							mCon.startService(serIntent);
						}
					}
				}

				@Override
				public void doLeft() {
					dialog.dismiss();
				}
			});
		} else if (flagMustUpdata == 1) {//必须升级

			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,
					"商户助手", ub.getData().getIntroduction(), null, "确定");
			dialog.show();
			dialog.setClickListener(new ProgressDialogAlert.ClickListenerInterface() {

				@Override
				public void doRight() {
					if (!GlobalApplication.isNetworkConnected(mCon)) {
						Toast.makeText(mCon, "当前网络异常", Toast.LENGTH_LONG).show();
					} else {
						if (dwdialog == null) {
							dwdialog = new AlertDialog.Builder(mCon)
									.setTitle("app升级")
									.setView(viewDownLoad)
									.setNegativeButton("后台下载",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog1,
														int arg1) {
													Intent serIntent = new Intent(
															mCon,
															DownLoadService1.class);
													serIntent
															.putExtra("Url", ub.getData().getAppLink());
													mCon.startService(serIntent);
													Toast.makeText(getApplicationContext(), "程序后台继续下载中", Toast.LENGTH_LONG).show();
													dialog.dismiss();
												}
											}).create();
							dwdialog.setCanceledOnTouchOutside(false);
							// The dialog can't be dismissed by a touch or the back key:
							// setCancelable(false) works with the key listener, which returns true
							// for the back key so the event is consumed, while other keys pass
							// through.
							dwdialog.setCancelable(false);
							// 屏蔽返回键，强制更新时不能关闭
							dwdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface arg0,
										int keyCode, KeyEvent arg2) {
									return keyCode == KeyEvent.KEYCODE_BACK;
								}
							});
						}
						if (!GlobalApplication.isWifi(mCon)) {
							new AlertDialog.Builder(mCon)
									.setTitle("提示")
									.setMessage("当前为非wifi网络环境，如果确定下载将会耗费您的流量！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog1,
														int which) {
													Intent serIntent = new Intent(
															mCon,
															DownLoadService1.class);
													serIntent
															.putExtra("Url", ub.getData().getAppLink());
													stopSerivice = null;
													mCon.startService(serIntent);
													Toast.makeText(mCon, "后台下载中", Toast.LENGTH_LONG).show();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog1,
														int which) {

													// Declining a mandatory download on mobile data
													// closes the prompt and sends the "cancel" marker to
													// the service.
													dialog.dismiss();
													Intent serIntent = new Intent(
															mCon,
															DownLoadService1.class);
													serIntent.putExtra("Url",
															"cancel");
													stopSerivice = serIntent;
													mCon.startService(serIntent);
												}
											}).show();
						} else {
							dwdialog.show();
							Intent serIntent = new Intent(
									mCon,
									DownLoadService1.class);
							serIntent
									.putExtra("Url", ub.getData().getAppLink());
							stopSerivice = null;
							mCon.startService(serIntent);
						}
					}
				}

				// The mandatory prompt passes null as its left label, and this handler is left
				// empty.
				@Override
				public void doLeft() {
				}
			});
		}
	}
    
    /**
     * Handles results of apkUpdate(Handler). It closes the progress dialog, then on what 1 reads
     * the version response; it handles the failure codes as mHandler does, while its 401 case
     * stores both tokens.
     */
    private Handler mHandler1 = new Handler() {

        public void handleMessage(Message msg) {
        	if(proDialog != null && proDialog.isShowing()){
      			proDialog.dismiss();
      		}
            switch (msg.what) {
                case 1:
                	// Reset first, so a mandatory flag from an earlier check does not carry over.
                	flagMustUpdata=0;
                	ub=(UpdateBean) msg.obj;
					// Only code 200000 counts; any other code, or missing data, ends the check
					// without a prompt.
					if(ub.getCode()==200000){//此接口要返回200000
						UpdateBean.DataEntity data=ub.getData();
						if(null!=data){
							String appVersion=data.getAppVersion();
							try {
								String versionName=gapp.getVersionName();
								Log.i("apkcode", versionName+"dd==="+appVersion);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							//判断是否需要更新
            				if("y".equals(data.getIsNeedUpdate())){
            					gapp.setIsNeedUpdate(1);
            					gapp.sp.edit().putInt("isNeedUpdate", 1).commit();
            				}else{
            					gapp.setIsNeedUpdate(0);
            					gapp.sp.edit().putInt("isNeedUpdate", 0).commit();
            				}
            				//是否必须下载
            				if("y".equals(data.getIsMustUpdate())){
            					flagMustUpdata=1;
            				}
            					
							if("y".equals(data.getIsNeedUpdate())){
								String filePath=data.getAppLink();
								// The app link is tried as a local path. If such a file exists, it
								// is opened for install and break leaves the switch, so no prompt
								// is shown.
								File filePathF=new File(filePath);
								if(filePathF.exists()){
									// 本地已有安装包，直接安装
									openFile(filePathF);
									break;
								}
							}
							createUpdateDialog();
						}
					}
                    break;
                case 401:
                    //token失效
                	String res=msg.obj.toString();
                    try {
                        // Building a JSONObject first makes malformed text throw JSONException,
                        // which skips the token update.
                        JSONObject o=new JSONObject(res);
                		LoginBean lb=JsonTools.parseJson1(res, LoginBean.class);
	                	gapp.setAccess_token(lb.access_token);
	            		gapp.setRefresh_token(lb.refresh_token);
	                	gapp.sp.edit().putString("access_token", lb.access_token).commit();
	                	gapp.sp.edit().putString("refresh_token", lb.refresh_token).commit();
                	 } catch (JSONException e) {
                        e.printStackTrace(); 
                 	}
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
                default:
                    break;
            }
        };
    };
    
    

}
