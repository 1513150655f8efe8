/*
 * Holds the push message type enum.
 */
package com.android.kakasure.seller.enums;

public class Enums {

	/**
	 * 推送消息类型，value即存入数据库的序号
	 */
	public enum PushMsgType {
		MSG, URL, OTHER;

		public int getValue() {
			// MSG is 0, URL 1, OTHER 2.
			return ordinal();
		}
	}
}
