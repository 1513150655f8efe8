/*
 * Stores, reads and clears push messages in the pushmsg table through the shared PushHelper.
 * insertData flattens an entity into four text columns: the protocol code number, the message-type
 * enum value, the message body and the time. queryData rebuilds the entities newest first. It
 * turns the stored code number back into an MCode through changeDataType and the stored type
 * number into a PushMsgType by position.
 */
package com.android.kakasure.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.kakasure.bean.PushMessageEntity;
import com.android.kakasure.seller.enums.Enums;
import com.quavinor.push.client.PushProtocol;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDao {
	public static final String MSG_FLAG = "000:";
	public static final String URL_FLAG = "001:";
	public static final String COLUMN_MESSAGE_ID = "id";
	public static final String COLUMN_MESSAGE_CODE_TYEP = "type";
	public static final String COLUMN_MESSAGE_TYPE = "msgtype";
	public static final String COLUMN_MESSAGE_TIME = "time";
	public static final String COLUMN_MESSAGE_CONTENT = "message";
	public static final String TABLLE_NAME = "pushmsg";

	PushHelper mPushHelper;

	public PushMessageDao(Context context) {
		mPushHelper = PushHelper.getInstance(context);
	}

	/**
	 * 插入推送数据
	 * 
	 * @param pushMessageEntity
	 */
	public void insertData(PushMessageEntity pushMessageEntity) {
		SQLiteDatabase sd;
		if (mPushHelper != null) {
			sd = mPushHelper.getWritableDatabase();
			if (sd.isOpen()) {
				// The placeholders follow the column list written here (type, msgtype, message,
				// time), not the order in the table definition, so the values array must keep this
				// order.
				sd.execSQL("insert into " + TABLLE_NAME + " (type, msgtype, message, time) values (?, ?, ?, ?);",
						new Object[] { String.valueOf(pushMessageEntity.getBaseMsg().getCode().getNumber()),
								String.valueOf(pushMessageEntity.getPushMsgType().getValue()),
								String.valueOf(pushMessageEntity.getBaseMsg().getMsg()),
								String.valueOf(pushMessageEntity.getTime()) });
			}
		}
	}

	/**
	 * 查询数据库
	 * 
	 * @return
	 */
	public List<PushMessageEntity> queryData() {
		List<PushMessageEntity> list = new ArrayList<PushMessageEntity>();

		if (mPushHelper != null) {
			SQLiteDatabase sd = mPushHelper.getWritableDatabase();

			if (sd.isOpen()) {
				// Sorting by the autoincrement id in descending order puts the most recently
				// inserted message first.
				Cursor cursor = sd.rawQuery("select * from " + TABLLE_NAME + " order by " + COLUMN_MESSAGE_ID + " desc", null);
				while (cursor.moveToNext()) {
					PushProtocol.BaseMsg.Builder builder = PushProtocol.BaseMsg.newBuilder();
					builder.setMsg(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_CONTENT))).setCode(
							changeDataType(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_CODE_TYEP)))));

					PushMessageEntity pushMessageEntity = new PushMessageEntity();
					PushProtocol.BaseMsg baseMsg = builder.build();
					pushMessageEntity.setBaseMsg(baseMsg);
					pushMessageEntity.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TIME)));
					// The stored msgtype text is used as an index into PushMsgType.values(), so it
					// is read back by declaration position; a number outside that range throws
					// ArrayIndexOutOfBoundsException.
					pushMessageEntity.setPushMsgType(Enums.PushMsgType.values()[Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TYPE)))]);
					list.add(pushMessageEntity);
				}
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 删除推送数据
	 */
	public void deleteAllData() {
		// Removes every row; a plain DELETE does not reset the AUTOINCREMENT counter, so new ids
		// continue above the old ones.
		SQLiteDatabase sd = mPushHelper.getWritableDatabase();

		if (sd.isOpen()) {
			sd.execSQL("delete from " + TABLLE_NAME);
		}
	}

	/**
	 * Maps a stored code number back to an MCode: 0 gives PING and 5 gives GET, with 1 to 4 in
	 * between, while any other number, for example 7 or -1, gives SINGLE.
	 */
	private PushProtocol.MCode changeDataType(int i) {
		PushProtocol.MCode code;
		switch (i) {
		case 0:
			code = PushProtocol.MCode.PING;
			break;
		case 1:
			code = PushProtocol.MCode.PONG;
			break;
		case 2:
			code = PushProtocol.MCode.MSG;
			break;
		case 3:
			code = PushProtocol.MCode.READ;
			break;
		case 4:
			code = PushProtocol.MCode.REGISTE;
			break;
		case 5:
			code = PushProtocol.MCode.GET;
			break;
		default:
			code = PushProtocol.MCode.SINGLE;
			break;
		}

		return code;
	}
}
