package com.quavinor.push.callback;

import io.netty.channel.ChannelPromise;

public interface ComCallback {

	/**
	 * 连接服务器
	 */
	void  connect();
	
	
	/**
	 * 判断通道是否连接
	 * @return 通道是否处于活动状态
	 */
	boolean  isConnect();
	
	/**
	 * 发送数据
	 * @param object
	 */
	void  writeAndFlush(Object object);
	
	void write(Object object);
	
	void flush();
	
	
	/**
	 * 发送数据，添加回调监听
	 * @param object
	 */
	void  writeAndFlush(Object object, ChannelPromise channelPromise);
	
	void  write(Object object, ChannelPromise channelPromise);

	/**
	 * 断开连接
	 */
	void disConnect();
	
	/**
	 * 发送信息，添加监听
	 * @param object
	 * @param controlCallback
	 */
	void writeAndFlush(Object object, ControlCallback controlCallback);
	
	
	/**
	 * 重新连接
	 */
	void reConnect(); 
	
}
