/*
 * Shows printer settings: two switches for auto-print flags, a copy-count field, and a row that
 * opens SetPrinterActivity. Each control writes straight to fields on GlobalApplication and
 * mirrors the value into its shared preferences with commit. initView reads the stored values back
 * from those same fields. onCreate also tries to switch Bluetooth on, and closes the screen when
 * the device has no Bluetooth adapter.
 */
package com.android.kakasure.seller;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import com.android.kakasure.seller.myView.CheckSwitchButton;

public class PrintActivity extends BaseActivity {
	private GlobalApplication gapp;
	private CheckSwitchButton mCheckSwithcButton;
	private CheckSwitchButton mCheckSwithcButton1;
	private RelativeLayout addPrinterRl;
	private EditText mPrintNum;
	private PrintActivity context;
	private ImageButton back;
	private TextView header;
	private View save;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_actvity);
		gapp = (GlobalApplication) getApplication();
		Log.i("@@ppprrr", Pos.POS_isConnected() + "||");
		initData();
		initView();
		initListener();
		openEnableBluetooth();
	}
	
	/**
	 * With no default adapter the printer cannot be reached, so the screen closes. enable() only
	 * requests turning the radio on and returns before Bluetooth is ready.
	 */
	public void openEnableBluetooth() {
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			finish();
		} else if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
			BluetoothAdapter.getDefaultAdapter().enable();
		}
	}

	public void initData() {
		context = PrintActivity.this;
		msg = getIntent().getStringExtra("msg");
	}

	/**
	 * Sends the msg extra from the launching intent to the printer as text. An empty or absent msg
	 * does nothing. If the printer is not connected, only a toast asking to connect it first is
	 * shown.
	 */
	public void test1() {
		if (!TextUtils.isEmpty(msg)) {
			if (Pos.POS_isConnected()) {
				Log.i("@@Print", msg);
				Pos.POS_S_TextOut(msg, 0, 0, 0, 0, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请先连接打印机", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void initView() {
		back = (ImageButton) findViewById(R.id.back);
		header = (TextView) findViewById(R.id.header);
		save = (Button) findViewById(R.id.save);
		save.setVisibility(View.GONE);
		header.setText("打印机");
		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		mCheckSwithcButton1 = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton1);
		addPrinterRl = (RelativeLayout) findViewById(R.id.addPrinter);
		// The switches and the count are seeded here, before initListener attaches the listeners,
		// so these setChecked and setText calls do not write back to preferences.
		mCheckSwithcButton.setChecked(gapp.isAutoPrint);
		mCheckSwithcButton1.setChecked(gapp.isAutoPrintXP);
		mPrintNum = (EditText) findViewById(R.id.mPrintNum);
		mPrintNum.setText(gapp.printNum + "");
		// Moves the cursor after the loaded count so typing continues at the end.
		mPrintNum.setSelection(mPrintNum.getText().toString().length());
	}

	private void initListener() {
		mCheckSwithcButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gapp.isAutoPrint = true;
					gapp.sp.edit().putBoolean("isAutoPrint", true).commit();
				} else {
					gapp.isAutoPrint = false;
					gapp.sp.edit().putBoolean("isAutoPrint", false).commit();
				}
			}
		});
		
		mCheckSwithcButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gapp.isAutoPrintXP = true;
					gapp.sp.edit().putBoolean("isAutoPrintXP", true).commit();
				} else {
					gapp.isAutoPrintXP = false;
					gapp.sp.edit().putBoolean("isAutoPrintXP", false).commit();
				}
			}
		});
		addPrinterRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetPrinterActivity.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mPrintNum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				String content = s.toString();
				if (content != null && !"".equals(content)) {
					int num = Integer.parseInt(content);
					String msg = null;
					// Clamps the count to 1 or 2. For example, typing 5 sets num to 2, shows the
					// maximum toast and rewrites the field to "2". That setText runs this watcher
					// again with 2, which passes the check and is stored. Typing 0 becomes 1 the
					// same way.
					if (num != 1 && num != 2) {
						if (num > 2) {
							num = 2;
							msg = "最多只能打印";
						} else if (num < 1) {
							num = 1;
							msg = "最少打印";
						}
						Toast.makeText(PrintActivity.this, msg + num + "份", Toast.LENGTH_SHORT).show();
						mPrintNum.setText(num + "");
						// setText resets the selection, so the cursor is put back at the end.
						mPrintNum.setSelection(mPrintNum.getText().toString().length());
					}
					// Only values within 1 to 2 reach this point, and they are stored both in
					// memory and under the printNum preference key.
					gapp.printNum = num;
					gapp.sp.edit().putInt("printNum", num).commit();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
