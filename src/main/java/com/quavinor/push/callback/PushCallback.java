package com.quavinor.push.callback;

public interface PushCallback {

	
	/**
	 * 通知服务器消息已经读取
	 * @param object
	 */
	void noticeHadRead(Object object);
	
	/**
	 * 处理业务型数据
	 * @param object
	 */
	void toView(Object object);
	
	/**
	 * 给服务器注册客户端ID
	 */
	void registerClientID();
}
