/*
 * Carries one received push message: its type, the protocol message and the push time. The type
 * defaults to MSG, so an entry whose type is never set takes PushMsgAdapter's MSG branch, which
 * drops a four-character prefix.
 */
package com.android.kakasure.bean;

import com.android.kakasure.seller.enums.Enums;
import com.quavinor.push.client.PushProtocol;

import java.io.Serializable;

/**
 * 
 * 描述：推送的消息实体类
 */
public class PushMessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private Enums.PushMsgType pushMsgType = Enums.PushMsgType.MSG;// 消息类型
	/**
	 * PushMsgAdapter calls getMsg on this, so it must be set before the entry is shown.
	 */
	private PushProtocol.BaseMsg baseMsg;
	private String time;// 推送时间

	public Enums.PushMsgType getPushMsgType() {
		return pushMsgType;
	}

	public void setPushMsgType(Enums.PushMsgType pushMsgType) {
		this.pushMsgType = pushMsgType;
	}

	public PushProtocol.BaseMsg getBaseMsg() {
		return baseMsg;
	}

	public void setBaseMsg(PushProtocol.BaseMsg baseMsg) {
		this.baseMsg = baseMsg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
