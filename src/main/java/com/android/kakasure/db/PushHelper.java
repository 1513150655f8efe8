/*
 * Opens the SQLite file that holds received push messages and creates its single pushmsg table the
 * first time the file is opened. Callers get one shared helper through getInstance, which builds
 * it from the application context using double-checked locking on a static lock object. closeDB
 * closes the database and clears that shared reference, so the next getInstance call builds a
 * fresh helper.
 */
package com.android.kakasure.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade the next time the
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 3; // 数据库版本号
	private static PushHelper mPushHelper;
	private static Object object = new Object();

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE pushmsg (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type TEXT, msgtype TEXT, time TEXT, message TEXT); ";

	/**
	 * 构造
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public PushHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public PushHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static PushHelper getInstance(Context context) {
		if (mPushHelper == null) {
			synchronized (object) {
				if (mPushHelper == null) {
					// Uses the application context so the shared helper does not keep a
					// short-lived context such as an activity alive.
					mPushHelper = new PushHelper(context.getApplicationContext());
				}
			}
		}
		return mPushHelper;
	}

	private static String getUserDatabaseName() {
		return "mashang_push_msg.db";
	}

	/**
	 * 创建消息表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建推送消息表
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	/**
	 * 升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (mPushHelper != null) {
			try {
				SQLiteDatabase db = mPushHelper.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After this, getInstance constructs a new helper, but objects that already stored the
			// old instance, such as PushMessageDao, keep using it.
			mPushHelper = null;
		}
	}
}
