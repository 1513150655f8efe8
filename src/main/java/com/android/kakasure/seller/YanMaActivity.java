/*
 * Home screen of a seller app: its image buttons open printing, about, settings, code-scan and
 * scan-record screens, dial a service number, or run an app update check. The update check posts
 * app type, system type and installed version to a version endpoint, parses the reply into an
 * UpdateBean, and sends it as a message to one of two Handlers. The Handler stores the need-update
 * flag in memory and preferences, then either opens an already present package or picks an "up to
 * date", optional or forced update dialog. Downloads run in DownLoadService1, which is started
 * with a "Url" extra. Progress comes back through the "downloadkksApkseller" broadcast, which
 * fills the dialog's progress bar. The receiver, push-service binding and activity-manager entry
 * made in onCreate are undone in onDestroy.
 */
package com.android.kakasure.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import com.android.kakasure.bean.LoginBean;
import com.android.kakasure.bean.UpdateBean;
import com.android.kakasure.bean.UpdateBean.DataEntity;
import com.android.kakasure.manager.KksActivityManager;
import com.android.kakasure.seller.myView.ProgressDialogAlert;
import com.android.kakasure.seller.myView.ProgressDialogAlert.ClickListenerInterface;
import com.android.kakasure.seller.push.MyServiceConnection;
import com.android.kakasure.seller.service.DownLoadService1;
import com.android.kakasure.tools.AsyncHttpUtils;
import com.android.kakasure.tools.JsonTools;
import com.android.kakasure.tools.SystemUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavinor.push.service.PushService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YanMaActivity extends Activity {

	/**
	 * Percentage label inside viewDownLoad, rewritten by downApk on every progress broadcast.
	 */
	private TextView resultView;
	private Context mCon;
	private ProgressBar progressBar;
	/**
	 * Inflated once in initView and reused as the body of dwdialog, so progress updates reach
	 * whichever download dialog is showing.
	 */
	private View viewDownLoad;
	/**
	 * Built lazily on the first confirmed download and then reused, so its buttons are those of
	 * the branch (optional or forced) that built it first.
	 */
	protected AlertDialog dwdialog;
	private ImageView sellymjlImg,updateimg,kefuimg,sellsjym,aboutus,sellset,printFuture;
    /**
     * Set to 1 when the last handled update reply marks a forced update, otherwise 0; each handled
     * reply resets it before createUpdateDialog reads it.
     */
    public  int flagMustUpdata=0;
	private GlobalApplication gapp;
	private ProgressDialog proDialog;
	/**
	 * Last parsed update reply; written by the HTTP callback and the handlers, and read later by
	 * dialog button callbacks for the link and introduction.
	 */
	private UpdateBean ub;
	private MyServiceConnection serviceConnection;

	/**
	 * Request code passed to the scanner and matched again in onActivityResult.
	 */
	public static final int SCANNING_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, which throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanma);


		// Assigned before initView, because initView inflates the download layout with this
		// context.
		mCon = this;
		gapp = (GlobalApplication) getApplication();
		// Views must be looked up before initListener attaches click handlers to them.
		initView();
		initListener();
		//注冊广播
		registerReceiver(downApk, new IntentFilter("downloadkksApkseller"));
		// Paired with removeActivity in onDestroy.
		KksActivityManager.getInstance().addActivity(this);
		//绑定推送服务
		serviceConnection = new MyServiceConnection(this);
		// BIND_AUTO_CREATE starts the push service if it is not running; the matching
		// unbindService is in onDestroy.
		bindService(new Intent(this, PushService.class), serviceConnection, BIND_AUTO_CREATE);
		//更新检查更新
		autoUpate();
	}

	/**
	 * Runs the update check at most once per calendar day, unless the stored flag says an update
	 * is pending. Example: if the stored date equals today and getIsNeedUpdate() is 0, nothing
	 * happens; if the flag is 1, the check runs on every launch.
	 */
	private void autoUpate(){
		String updateDate = gapp.sp.getString("updateDate","");
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateformat1.format(new Date());
		if(TextUtils.isEmpty(updateDate) || !today.equalsIgnoreCase(updateDate) || gapp.getIsNeedUpdate()==1)
		{
			// Today's date is written before the request, so a failed request still counts as that
			// day's check.
			gapp.sp.edit().putString("updateDate",today).commit();
			// The automatic check uses mHandler1, which has no 401 branch and gives its own
			// wording for connection errors.
			apkUpdate(mHandler1);
		}

	}

	private void initListener() {
		printFuture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(YanMaActivity.this,PrintActivity.class);
				startActivity(i);
			}
		});

		updateimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual check goes to mHandler instead, which also dismisses the progress
				// dialog and handles 401 token messages.
				apkUpdate(mHandler);
			}
		});
		kefuimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,"卖家助手客服", "是否要拨打客服 400-000-0000", "取消","确定");
				dialog.show();
				dialog.setClickListener(new ClickListenerInterface() {

					@Override
					public void doLeft() {
						dialog.dismiss();
					}

					@Override
					public void doRight() {
						final String inputStr = "400-000-0000";
						if (!TextUtils.isEmpty(inputStr)) {
							// ACTION_CALL dials at once without showing the dialer, which needs
							// the CALL_PHONE permission.
							Intent phoneIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + inputStr));
							startActivity(phoneIntent);
						} else {
							Toast.makeText(mCon, "号码格式有误",
									Toast.LENGTH_LONG).show();
						}

					}
				});
			}
		});

		aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mCon,AboutActivity.class);
				startActivity(i);
			}
		});
		sellset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mCon,SettingActivity.class);
				startActivity(i);
			}
		});
		sellsjym.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal comes first, so a null login state counts as logged out instead of
				// throwing.
				if ("yes".equals(gapp.getIsLogin())) {
					// With automatic receipt printing on and no printer connected, the user is
					// sent to PrintActivity instead of the scanner.
					if(gapp.isAutoPrintXP && !Pos.POS_isConnected()){
						final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon, "打印机未连接", "您设置了打印小票，请先连接打印机！", null, "确定");
						dialog.show();
						dialog.setClickListener(new ClickListenerInterface() {
							@Override
							public void doLeft() {

							}

							@Override
							public void doRight() {
								Intent i = new Intent(mCon,PrintActivity.class);
								startActivity(i);
								dialog.dismiss();
							}
						});
					}
					else{
						Intent intent = new Intent();
						intent.setClass(YanMaActivity.this, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The scan result comes back through onActivityResult under
						// SCANNING_REQUEST_CODE.
						startActivityForResult(intent, SCANNING_REQUEST_CODE);
					}

				} else {
					Intent i = new Intent(YanMaActivity.this,LoginActivity.class);
					startActivity(i);
				}
			}
		});
		sellymjlImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("yes".equals(gapp.getIsLogin())) {
					Intent i = new Intent(YanMaActivity.this, YanMaRecorderActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(YanMaActivity.this,LoginActivity.class);
					startActivity(i);
				}
			}
		});
	}

	private void initView() {
		sellymjlImg = (ImageView) findViewById(R.id.sellymjlImg);
		updateimg = (ImageView) findViewById(R.id.updateimg);
		kefuimg = (ImageView) findViewById(R.id.kefuimg);
		sellsjym = (ImageView) findViewById(R.id.sellsjym);
		aboutus = (ImageView) findViewById(R.id.aboutus);
		sellset = (ImageView) findViewById(R.id.sellset);
		printFuture = (ImageView) findViewById(R.id.printFuture);


		// Inflated with no parent, so the view stays free to become the content view of dwdialog.
		viewDownLoad = LayoutInflater.from(mCon).inflate(R.layout.download_apk,null);
		progressBar = (ProgressBar) viewDownLoad.findViewById(R.id.downloadbar);
		resultView = (TextView) viewDownLoad.findViewById(R.id.resultView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the binding, receiver and registration from onCreate; unregistering a receiver
		// that was never registered would throw.
		unbindService(serviceConnection);
		unregisterReceiver(downApk);
		KksActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// 扫码结果只读取，不做处理
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			//进度框消失
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			// 1 carries a parsed UpdateBean; -70 is a socket timeout, -71 another I/O error, -48
			// any other failure; 401 carries a JSON string holding new tokens.
			switch (msg.what) {
			case 1:
				flagMustUpdata=0;
				ub = (UpdateBean) msg.obj;
				// Only code 200000 counts as success; any other code shows nothing.
				if (ub.getCode() == 200000) {
					DataEntity data = ub.getData();
					if (data != null) {
						//apk版本
						String appVersion = data.getAppVersion();
						try {
							String versionName = gapp.getVersionName();
							Log.i("apkcode",versionName+"dd==="+appVersion);
						} catch (Exception e) {
		
							e.printStackTrace();
						}
						// The flag is saved to preferences so that autoUpate re-checks on later
						// launches while an update is pending.
						if("y".equals(data.getIsNeedUpdate()) ) //需要更新
						{
							gapp.setIsNeedUpdate(1);
							gapp.sp.edit().putInt("isNeedUpdate", 1).commit();
						}
						else
						{
							gapp.setIsNeedUpdate(0);
							gapp.sp.edit().putInt("isNeedUpdate", 0).commit();
						}

						if("y".equals(data.getIsMustUpdate()) ) //强制更新
						{
							flagMustUpdata=1;
						}

						//下载
						if("y".equals(data.getIsNeedUpdate()))
						{
							// The app link is treated as a local file path. If that file already
							// exists, the installer opens and the break leaves the switch without
							// showing any dialog.
							String filePath = data.getAppLink();
							File filePathF = new File(filePath);

							if(filePathF.exists()){
								openFile(filePathF);
								break;
							}
						}
						//下载最新版本
						createUpdateDialog();
					}
				}
				break;
			case -48:
				Toast.makeText(mCon, "操作失败", Toast.LENGTH_LONG).show();
				break;
			case -70:
				Toast.makeText(mCon, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case -71:
				Toast.makeText(mCon, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 401:
				String res = msg.obj.toString();
				try {
					// Parsing first makes malformed text throw JSONException, so the stored tokens
					// stay unchanged.
					new JSONObject(res);
					LoginBean lb = JsonTools.parseJson1(res, LoginBean.class);
					gapp.setAccess_token(lb.access_token);
					gapp.setRefresh_token(lb.refresh_token);
					// Tokens are kept both in the application object and in preferences, so they
					// outlive the process.
					gapp.sp.edit().putString("access_token", lb.access_token).commit();
					gapp.sp.edit().putString("refresh_token", lb.refresh_token).commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	//检查升级
	private Handler mHandler1 = new Handler() {
		// Same steps as mHandler for a success, but it never dismisses proDialog itself; the HTTP
		// callbacks do that before sending.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					flagMustUpdata=0;
					ub = (UpdateBean) msg.obj;
					if (ub.getCode() == 200000) {
						DataEntity data = ub.getData();
						if (data != null) {
							//apk版本
							String appVersion = data.getAppVersion();
							try {
								String versionName = gapp.getVersionName();

								Log.i("apkcode",versionName+"dd==="+appVersion);
							} catch (Exception e) {

								e.printStackTrace();
							}
							if("y".equals(data.getIsNeedUpdate()) ) //需要更新
							{
								gapp.setIsNeedUpdate(1);
								gapp.sp.edit().putInt("isNeedUpdate", 1).commit();
							}
							else
							{
								gapp.setIsNeedUpdate(0);
								gapp.sp.edit().putInt("isNeedUpdate", 0).commit();
							}

							if("y".equals(data.getIsMustUpdate()) ) //强制更新
							{
								flagMustUpdata=1;
							}

							//下载
							if("y".equals(data.getIsNeedUpdate()))
							{
								String filePath = data.getAppLink();
								File filePathF = new File(filePath);

								if(filePathF.exists()){
									openFile(filePathF);
									break;
								}
							}
							//下载最新版本
							createUpdateDialog();
						}
					}
					break;

				case -48:
					Toast.makeText(mCon, "操作失败", Toast.LENGTH_LONG).show();
					break;
				case -70:
					Toast.makeText(mCon, "网络超时", Toast.LENGTH_LONG).show();
					break;
				case -71:
					Toast.makeText(mCon, "请检查网络是否连接", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * The parameter shadows the field of the same name, so the caller chooses which Handler
	 * receives the result.
	 */
	public void apkUpdate(final Handler mHandler) {
		AsyncHttpUtils async = new AsyncHttpUtils();
		String urlString = "https://www.seller-app.example/index/version.json";
		RequestParams params = new RequestParams();
		//参数1：app类型typeApp
		params.put("typeApp", 2);
		//参数2：系统类型typeSys
		params.put("typeSys", 1);
		//参数3：appVersion
		params.put("appVersion", SystemUtil.getVersion(this));
		async.post(urlString, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// One ProgressDialog is created on the first request and shown again for later
				// ones.
				if (proDialog == null) {
					proDialog = ProgressDialog.show(mCon, "提示", "加载中,请稍后...");
					proDialog.setCancelable(true);
				} else {
					proDialog.show();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//进度框消失
				if (proDialog != null) {
					proDialog.dismiss();
				}

				// A null body sends no message; the user only sees the progress dialog close.
				if (responseBody != null) {
					String res = new String(responseBody);
					ub = JsonTools.parseJson1(res, UpdateBean.class);
					Message msg = mHandler.obtainMessage();
					msg.obj = ub;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
				//进度框消失
				if (proDialog != null) {
					proDialog.dismiss();
				}
				//超时
				if (error instanceof SocketTimeoutException) {
					Message msg = mHandler.obtainMessage();
					msg.what = -70;
					mHandler.sendMessage(msg);
				} else if (error instanceof IOException) {
					Message msg = mHandler.obtainMessage();
					msg.what = -71;
					mHandler.sendMessage(msg);
				} else {
					//操作失败
					Message msg = mHandler.obtainMessage();
					msg.what = -48;
					mHandler.sendMessage(msg);
				}
			}
		});
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Only the first down event of a back press opens the exit dialog; key repeats and the up
		// event go to the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
				(event.getAction() == KeyEvent.ACTION_DOWN) &&
				(event.getRepeatCount() == 0)) {

			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,"卖家助手", "确定要退出吗？", "取消", "确定");
			dialog.show();
			dialog.setClickListener(new ClickListenerInterface() {
				@Override
				public void doLeft() {
					dialog.dismiss();
				}

				@Override
				public void doRight() {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Kills this app's process after sending the home intent, so every activity
					// and service in the process ends with it.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			// Returning true consumes the back press, so the activity is not finished while the
			// dialog is open.
			flag = true;
		}  else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Asks the system package installer to open the file through a file: Uri with the
	 * package-archive MIME type. NEW_TASK lets it start in its own task.
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),  
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Picks one of three dialogs. Need-update 0 means the app is up to date. Need-update 1 with
	 * flagMustUpdata 0 gives an optional update that can be cancelled. Need-update 1 with
	 * flagMustUpdata 1 gives a forced update with only a confirm button.
	 */
	protected void createUpdateDialog() {
		if(gapp.isNeedUpdate==0) //已经是最新版本
		{
			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,"卖家助手", "已经是最新版本", null, "确定");
			dialog.show();
			dialog.setClickListener(new ClickListenerInterface() {
				@Override
				public void doLeft() {

				}

				@Override
				public void doRight() {
					dialog.dismiss();
				}
			});
		}else if(flagMustUpdata==0 ) //not必须更新的
		{
			// The introduction text from the last reply becomes the dialog message.
			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,"卖家助手", ub.getData().getIntroduction(), "取消","确定");
			dialog.show();
			dialog.setClickListener(new ClickListenerInterface() {
				@Override
				public void doLeft() {
					dialog.dismiss();
				}
				@Override
				public void doRight() {
					// Without a connection only a toast is shown and no download starts.
					if (!GlobalApplication.isNetworkConnected(mCon)) {
						Toast.makeText(mCon, "当前网络异常", Toast.LENGTH_LONG).show();
					} else {
						if (dwdialog == null) {
							dwdialog = new AlertDialog.Builder(mCon)
									.setTitle("app升级")
									.setView(viewDownLoad)
									.setPositiveButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											dialog.dismiss();
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											// Sends the literal "cancel" in place of a download
											// link.
											serIntent.putExtra("Url", "cancel");
											mCon.startService(serIntent);
										}
									}).setNegativeButton("后台下载", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											//no cancel
											serIntent.putExtra("Url", ub.getData().getAppLink());
											mCon.startService(serIntent);
											Toast.makeText(getApplicationContext(), "程序后台继续下载中", Toast.LENGTH_LONG).show();
											dialog.dismiss();
										}
									}).create();
							dwdialog.setCanceledOnTouchOutside(false);
						}
						// On a non-Wi-Fi network a data-usage warning appears first. Confirming it
						// starts the download but does not show dwdialog; on Wi-Fi, dwdialog is
						// shown and the download starts at once.
						if (!GlobalApplication.isWifi(mCon)) {
							new AlertDialog.Builder(mCon)
									.setTitle("提示")
									.setMessage("当前为非wifi网络环境，如果确定下载将会耗费您的流量！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											serIntent.putExtra("Url", ub.getData().getAppLink());
											mCon.startService(serIntent);
											Toast.makeText(mCon, "后台下载中", Toast.LENGTH_LONG).show();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialog.dismiss();
										}
									}).show();
						} else {
							dwdialog.show();
							Intent serIntent = new Intent(mCon,DownLoadService1.class);
							serIntent.putExtra("Url", ub.getData().getAppLink());
							Log.i("url",ub.getData().getAppLink());
							mCon.startService(serIntent);
						}
					}

				}
			});
		}else if(flagMustUpdata==1) //必须更新的
		{
			final ProgressDialogAlert dialog = new ProgressDialogAlert(mCon,"卖家助手", ub.getData().getIntroduction(), null, "确定");
			dialog.show();
			dialog.setClickListener(new ClickListenerInterface() {
				@Override
				public void doLeft() {
					dialog.dismiss();
				}
				@Override
				public void doRight() {
					if (!GlobalApplication.isNetworkConnected(mCon)) {
						Toast.makeText(mCon, "当前网络异常", Toast.LENGTH_LONG).show();
					} else {
						if (dwdialog == null) {
							dwdialog = new AlertDialog.Builder(mCon)
									.setTitle("app升级")
									.setView(viewDownLoad)
									.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											serIntent.putExtra("Url", ub.getData().getAppLink());
											mCon.startService(serIntent);
											Toast.makeText(getApplicationContext(), "程序后台继续下载中", Toast.LENGTH_LONG).show();
											dialog.dismiss();
										}
									}).create();
							dwdialog.setCanceledOnTouchOutside(false);
							// The forced dialog cannot be dismissed by outside touch, by cancel,
							// or by back, because the key listener consumes KEYCODE_BACK. Its only
							// button starts the download in the background.
							dwdialog.setCancelable(false);
							dwdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									return (keyCode == KeyEvent.KEYCODE_BACK);
								}
							});
						}
						if (!GlobalApplication.isWifi(mCon)) {
							new AlertDialog.Builder(mCon)
									.setTitle("提示")
									.setMessage("当前为非wifi网络环境，如果确定下载将会耗费您的流量！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											serIntent.putExtra("Url", ub.getData().getAppLink());
											mCon.startService(serIntent);
											Toast.makeText(mCon, "后台下载中", Toast.LENGTH_LONG).show();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											// Cancelling the data warning in the forced branch
											// also sends "cancel" to the download service.
											dialog.dismiss();
											Intent serIntent = new Intent(mCon,DownLoadService1.class);
											serIntent.putExtra("Url", "cancel");
											mCon.startService(serIntent);
										}
									}).show();
						} else {
							dwdialog.show();
							Intent serIntent = new Intent(mCon,DownLoadService1.class);
							serIntent.putExtra("Url", ub.getData().getAppLink());
							mCon.startService(serIntent);
						}
					}

				}
			});
		}
	}




	//注冊广播
	// 广播接收器
	private BroadcastReceiver downApk = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A missing extra defaults to 0.
				int size = intent.getIntExtra("size", 0);
				int max = intent.getIntExtra("max", 0);
				progressBar.setMax(max);
				progressBar.setProgress(size);

				// The percentage is size divided by max, truncated. Example: size 512 and max 2048
				// give 0.25, shown as 25%. The dialog closes only when the value reaches exactly
				// 100.
				float num = (float) size / (float) progressBar.getMax();
				int result = (int) (100 * num);
				resultView.setText("进度： " + result + "%");
				if (result == 100 && dwdialog != null) {
					dwdialog.dismiss();
				}
			}
		}
	};



}
