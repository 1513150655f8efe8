/*
 * Lists Bluetooth printers, lets the user connect to one and prints a sample receipt to check the
 * connection. onCreate registers a receiver for connection events, asks for Bluetooth to be turned
 * on, loads the paired devices into lists and starts discovery. Discovery results are appended by
 * receiver1 to the same list that MyAdapter renders. Tapping a row passes its MAC to Pos.POS_Open
 * and remembers the row in pos; the later ACTION_CONNECTED broadcast marks that row paired and
 * stores the MAC in gapp.printMac. Both receivers are unregistered in onDestroy.
 */
package com.android.kakasure.seller;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.LayoutUtils;
import btmanager.Pos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetPrinterActivity extends BaseActivity {

	/**
	 * Keys of each row map in lists; the third key, "is", holds 1 for a paired or connected
	 * printer and 2 for one found only by discovery.
	 */
	public static final String PRINTERNAME = "PRINTERNAME";
	public static final String PRINTERMAC = "PRINTERMAC";

	/**
	 * Shared by MyAdapter, receiver1 and the connection receiver; every entry holds a name, a MAC
	 * and the "is" state, and any change must be followed by notifyDataSetChanged for the list
	 * view to show it.
	 */
	public List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private ImageButton back;
	private TextView header;
	private RelativeLayout numbers;
	private ListView listview;
	private Button save;
	private Button printTest;
	private ProgressBar pb;
	private MyAdapter adapter = null;

	private BroadcastReceiver receiver;

	private SetPrinterActivity context;
	private ProgressDialog dialog;
	/**
	 * Set true after a connection and false when a connection starts or drops.
	 */
	private boolean printIsSuc = false;

	private GlobalApplication gapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_print_actvity);
		gapp = (GlobalApplication) getApplication();
		context = this;
		// Registered before the list exists, so connection broadcasts are received from the first
		// tap onward.
		initBroadcast();
		// 设置蓝牙打印机
		openEnableBluetooth();
		lists.clear();
		// Filled before initView so the adapter's first layout already shows the paired printers.
		lists.addAll(getBoundedPrinters());

		initView();
		initListener();
		searchDevice();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		header = (TextView) findViewById(R.id.header);
		save = (Button) findViewById(R.id.save);
		pb = (ProgressBar) findViewById(R.id.pb);
		save.setVisibility(View.GONE);
		header.setText("设置打印机");

		printTest = (Button) findViewById(R.id.printTest);
		numbers = (RelativeLayout) findViewById(R.id.numbers);

		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	private void initListener() {

		printTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testPrint();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String mac = (String) lists.get(position).get(PRINTERMAC);
				// pos records the tapped row so the ACTION_CONNECTED handler knows which row to
				// mark as paired.
				Pos.POS_Open(mac);
				pos = position;
			}
		
		});

	}
	
	public void test1(){
		
		// Sends a fixed multi-line block in one call, breaking lines with CRLF inside the text
		// instead of calling POS_FeedLine.
		Pos.POS_S_TextOut("咔咔硕－kakasure\r\n门店:不知道啥地方\r\n电话:135555555\r\n收银员:下雨了\r\n\r\n凭证:88-575-4988-714\r\n验证份数:1\r\n剩余份数:8\r\n\r\n流水号:3\r\n\r\n\r\n",0, 0, 0, 0, 0);
		
	}

	/**
	 * Request code matched in onActivityResult to recognise the enable-Bluetooth answer.
	 */
	private static final int REQUEST_ENABLE_BT = 111;

	public void openEnableBluetooth() {
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			finish();
			return;
		} else {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The request is asynchronous: the answer arrives in onActivityResult while
				// onCreate carries on, so the first discovery attempt may run while Bluetooth is
				// still off.
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("@@resultCode", resultCode + "");
		// Once the user turns Bluetooth on, discovery is started again, because the attempt from
		// onCreate ran before the adapter was enabled; this also registers receiver1 a second
		// time.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			// 蓝牙已开启，搜索设备
			searchDevice();
		}else if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED){
			Toast.makeText(context, "无法通过蓝牙连接打印机", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * 查询蓝牙设备
	 * 
	 * @return 已配对的设备
	 */
	private List<Map<String, Object>> getBoundedPrinters() {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 本机是否支持蓝牙
		if (mBluetoothAdapter == null) {
			return mapList;
		}
		// 已配对的设备
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// Each paired device becomes a row with "is" set to 1; getName can return null, which the
		// row then shows as empty text.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(PRINTERNAME, device.getName());
				map.put(PRINTERMAC, device.getAddress());
				map.put("is", 1);
				mapList.add(map);
			}
		}
		return mapList;
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views; the holder keeps the three TextViews so findViewById runs
			// only when a row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.set_print_item, null);
				holder = new ViewHolder();
				holder.lianjie = (TextView) convertView.findViewById(R.id.lianjie);
				holder.tvListItemPrinterMac = (TextView) convertView.findViewById(R.id.tvListItemPrinterMac);
				holder.tvListItemPrinterName = (TextView) convertView.findViewById(R.id.tvListItemPrinterName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = lists.get(position);
			holder.tvListItemPrinterMac.setText((String) map.get(PRINTERMAC));
			holder.tvListItemPrinterName.setText((String) map.get(PRINTERNAME));
			// Every row built in this class stores 1 or 2, so any value other than 1 falls to the
			// not-connected label.
			int configed = (Integer) map.get("is");
			if(configed == 1){
				holder.lianjie.setText("已配对");
			}else{
				holder.lianjie.setText("未连接");
			}
			return convertView;
		}
		
		 class ViewHolder{
			TextView tvListItemPrinterMac;
			TextView tvListItemPrinterName;
			TextView lianjie;
		}
		
	}

	/**
	 * 蓝牙广播接收者
	 * 
	 */
	private BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 添加数据去重复，打印机
				boolean isMacRedo = false;
				// Discovery can report a device several times, and paired devices already in lists
				// are found again; comparing MACs keeps one row per address. Example: a paired
				// printer found during discovery keeps its "is" 1 row instead of gaining a second
				// row with 2.
				for (Map<String, Object> item : lists) {
					if (((String) (item.get(PRINTERMAC))).equals(device.getAddress())) {
						isMacRedo = true;
						break;
					}
				}
				if (!isMacRedo) {//避免重复添加到列表
					// Nameless devices are skipped, so a printer that reports no name during
					// discovery never appears unless it is already paired.
					if (!TextUtils.isEmpty(device.getName())) {//不管是否配对，只要有名字，都显示
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(PRINTERNAME, device.getName());
						map.put(PRINTERMAC, device.getAddress());
						map.put("is", 2);
						lists.add(map);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
				}
				
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// The progress bar is shown only between the discovery-started and
				// discovery-finished broadcasts.
				pb.setVisibility(View.VISIBLE);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				pb.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Row index of the last tapped device, read when ACTION_CONNECTED arrives; it is 0 until a row
	 * is tapped.
	 */
	private int pos;

	private void initBroadcast() {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (action.equals("ACTION_CONNECTED")) {
					if (dialog != null) {
						dialog.cancel();
					}
					// Marks the row the user tapped, not the row matching the broadcast's device,
					// so it relies on pos still naming the printer being connected.
					lists.get(pos).put("is", 1);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					printIsSuc = true;
					// Stored on the application object, where it outlives this activity and is
					// reachable from the rest of the app.
					gapp.printMac = device.getAddress();
					Toast.makeText(context, "连接成功", Toast.LENGTH_LONG).show();
				} else if (action.equals("ACTION_DISCONNECTED")) {
					if (dialog != null) {
						dialog.cancel();
					}
					Toast.makeText(context, "连接失败", Toast.LENGTH_LONG).show();
					printIsSuc = false;
				} else if (action.equals("ACTION_STARTCONNECTING")) {
					// 开始连接
					if (device != null) {
						// Kept in a field so the connected and disconnected branches and onDestroy
						// can close it.
						dialog = LayoutUtils.showDialog(context, "正在连接" + device.getName());
						printIsSuc = false;
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_DISCONNECTED");
		intentFilter.addAction("ACTION_CONNECTED");
		intentFilter.addAction("ACTION_STARTCONNECTING");
		registerReceiver(broadcastReceiver, intentFilter);
		// Kept so uninitBroadcast can unregister it.
		receiver = broadcastReceiver;
	}

	private void uninitBroadcast() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (receiver1 != null) {
			unregisterReceiver(receiver1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered on this activity, so they are unregistered here before it
		// is gone.
		uninitBroadcast();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void testPrint() {
		// Returns early with a toast when no printer is connected, so none of the print calls
		// below run.
		if (!Pos.POS_isConnected()) {
			Toast.makeText(context, "请确认是否连上打印机？", Toast.LENGTH_LONG).show();
			return;
		}
		
		String test = "全家FamilyMart";
		// test is a fixed non-empty literal, so the title block is always printed.
		if(test != null&&!"".equals(test)){
			Pos.POS_S_Align(1);
			Pos.POS_S_TextOut(test, 0, 1, 1, 1, 0x08);
			Pos.POS_FeedLine();
			Pos.POS_FeedLine();
		}
		Pos.POS_S_Align(0);
		Pos.POS_S_TextOut("文三路二店", 0, 0, 0, 0, 0);
		// The second argument is a horizontal position: text at 0 and at 250 with no feed between
		// them shares one line, which the following POS_FeedLine ends.
		Pos.POS_S_TextOut("页:2", 250, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_Align(0);
		Pos.POS_S_TextOut("电话：0571", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("地址：文三路108号", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("收银员：李明", 0, 0, 0, 0, 0);
		Pos.POS_S_TextOut("序:58108040", 250, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("03/05/2015 12:26", 0, 0, 0, 0, 0);
		Pos.POS_S_TextOut("机:02", 250, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_FeedLine();

		// Prints two item rows; i picks the item name while the quantity at 180 and the amount at
		// 300 form fixed columns on the same line.
		for (int i = 0; i < 2; i++) {
			Pos.POS_S_Align(0);
			if (i == 1) {
				Pos.POS_S_TextOut("山药枸杞瘦肉粥", 0, 0, 0, 0, 0);
			} else {
				Pos.POS_S_TextOut("火腿三明治A", 0, 0, 0, 0, 0);
			}
			Pos.POS_S_TextOut("5.80*1", 180, 0, 0, 0, 0);
			Pos.POS_S_TextOut("5.80", 300, 0, 0, 0, 0);
			Pos.POS_FeedLine();
		}
		Pos.POS_FeedLine();
		Pos.POS_FeedLine();
		Pos.POS_S_Align(0);
		Pos.POS_S_TextOut("已核销凭证号", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("支付宝账号：cashier@mail.example", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("12423553345565456", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_FeedLine();
		Pos.POS_S_Align(2);
		Pos.POS_S_TextOut("现  金:12.02", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_S_TextOut("找零:12.02", 0, 0, 0, 0, 0);
		Pos.POS_FeedLine();
		Pos.POS_FeedLine();
	}

	/**
	 * 搜索设备
	 */
	public void searchDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered each time this runs, including after the enable result; the
		// ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED actions drive the progress bar.
		context.registerReceiver(receiver1, intentFilter);
		// 本机不支持蓝牙时不搜索
		if (adapter != null) {
			adapter.startDiscovery();
		}

	}
}
