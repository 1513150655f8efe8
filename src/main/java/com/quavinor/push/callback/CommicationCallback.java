package com.quavinor.push.callback;

public interface CommicationCallback {
	
	
	/**
	 * 回调方法
	 * 当Channel处于活动状态的时候调用
	 */
	void  channelActive();
	
	/**
	 * 返回连接服务器的连接状态
	 * @param status
	 */
	void returnConnectStatus(boolean status);
	
	
	/**
	 * 重新连接服务器
	 */
	void reConnectAction();
	
	
	/**
	 * 处理从服务器传过来的信息
	 * @param object
	 */
	void combineDate(Object object);
	

}
