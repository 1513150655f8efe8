/*
 * Shows stored push messages in a list and lets the user clear them. The list is reloaded from
 * PushMessageDao on every resume and after clearing, through updateUi, which replaces the
 * adapter's list. Tapping a URL-type message opens its address with a view intent. onCreate must
 * create the adapter before onResume first calls updateUi.
 */
package com.android.kakasure.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kakasure.adapter.PushMsgAdapter;
import com.android.kakasure.bean.PushMessageEntity;
import com.android.kakasure.db.PushMessageDao;
import com.android.kakasure.seller.enums.Enums;

import java.util.List;

/**
 * 消息列表
 * 
 */
public class PushMessageActivity extends Activity implements View.OnClickListener {

	private View view;
	private TextView header;
	private ImageButton back;
	private Button save;
	private ListView listview;
	private PushMsgAdapter mPushMsgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android raises an error.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message_activity);

		// Views are looked up before listeners are attached, and the adapter is built before init
		// sets it on the list.
		initData();
		initView();
		initListener();
		initAdapter();
		init();
	}

	public void initData() {
	}

	/** 每次回到前台时重新加载消息列表 **/
	@Override
	protected void onResume() {
		super.onResume();
		updateUi();
	}

	public void initView() {
		view = findViewById(R.id.push_include_layout);
		listview = (ListView) findViewById(R.id.push_lv_listview);
		// The header, back and save views are found inside the included layout, not the activity
		// root.
		header = (TextView) view.findViewById(R.id.header);
		back = (ImageButton) view.findViewById(R.id.back);
		save = (Button) view.findViewById(R.id.save);
	}

	public void initListener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					PushMessageEntity mPushMessageEntity = (PushMessageEntity) parent.getItemAtPosition(position);
					if (mPushMessageEntity == null) {
						return;
					}
					/** 只是消息 则什么操作都不做 **/
					if (mPushMessageEntity.getPushMsgType().equals(Enums.PushMsgType.MSG)) {

						/** URL消息 则打开网页*/
					} else if (mPushMessageEntity.getPushMsgType().equals(Enums.PushMsgType.URL)) {
						// Removes only the first four characters, the length of "001:"; the prefix
						// text itself is not checked. For example, "001:page" yields "page".
						String url = mPushMessageEntity.getBaseMsg().getMsg().substring("001:".length());
						// ACTION_VIEW lets the system choose an app that can open the parsed URI.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} else if (mPushMessageEntity.getPushMsgType().equals(Enums.PushMsgType.OTHER)) {

					}
				}
			}
		});
	}

	public void initAdapter() {
		// The adapter starts without data; onResume fills it through updateUi.
		mPushMsgAdapter = new PushMsgAdapter(this);
	}

	public void init() {
		header.setText("消息");
		save.setText("清空");
		listview.setAdapter(mPushMsgAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back: {
			finish();
			break;
		}

		case R.id.save: {

			// Confirming deletes every stored message and refreshes the list; cancelling only
			// closes the dialog.
			new AlertDialog.Builder(PushMessageActivity.this).setTitle("提示!").setMessage("你确定要删除所有消息吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							PushMessageDao mPushMessageDao = new PushMessageDao(PushMessageActivity.this);
							mPushMessageDao.deleteAllData();
							updateUi();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		}

		}
	}

	/** 更新消息列表 **/
	private void updateUi() {
		// Each refresh queries the full message list again, replaces the adapter's list and
		// notifies the view.
		PushMessageDao mPushMessageDao = new PushMessageDao(PushMessageActivity.this);
		List<PushMessageEntity> list = mPushMessageDao.queryData();
		mPushMsgAdapter.setmList(list);
		mPushMsgAdapter.notifyDataSetChanged();
	}

}
