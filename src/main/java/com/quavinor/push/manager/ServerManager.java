/*
 * Keeps one process-wide push connection manager that builds a DefaultCommunicationClient from a
 * configured ip and port, forwards connect, write and flush calls to it, and receives its
 * callbacks. Client callbacks become messages on a main-looper Handler, so push data, channel
 * activation and delayed reconnects reach the registered PushCallback on the main thread. setIp
 * and setPort must precede initCommunication, which must precede any forwarding call, because each
 * forwarding method does nothing while client is null.
 */
package com.quavinor.push.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavinor.push.callback.CommicationCallback;
import com.quavinor.push.callback.ControlCallback;
import com.quavinor.push.callback.PushCallback;
import com.quavinor.push.client.DefaultCommunicationClient;

import io.netty.channel.ChannelPromise;

public class ServerManager implements CommicationCallback {

	public static final int KKS_RECONNECT_PUSH_ACTION = 10;
	public static final int KKS_PUSH_DATA_RETURN_ACTION = 11; // 表示推送消息要返回客户端的话
	public static final int KKS_CHANNEL_CONNECT_ACTIVE = 12;//连接活跃，注册ClientID, 会话保持
	
	private static volatile ServerManager mServerManager;
	private static final String TAG = ServerManager.class.getSimpleName();
	private static Object object = new Object();
	public DefaultCommunicationClient client;
	private volatile int reconnectCount = 0;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted;
	 * pushCallback is read at dispatch time, so a callback registered after a message was queued
	 * still receives it.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KKS_RECONNECT_PUSH_ACTION:
				reConnect();
				break;
			case KKS_PUSH_DATA_RETURN_ACTION:
				Log.i(TAG, "the message is coming!");
				if(pushCallback != null) {
					pushCallback.noticeHadRead(msg.obj);
					pushCallback.toView(msg.obj);
				}
				break;
			case KKS_CHANNEL_CONNECT_ACTIVE:
				if(pushCallback != null) {
					pushCallback.registerClientID();//打开会话通道之后就应该注册ClientID,否则后续的不能返回给对应的ClientID
				}
				break;
			default:
				try {
					throw new IllegalAccessException("this condition is can not happen, it is dangrous! you must notice it carefully");
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private PushCallback pushCallback;
	private String ip;
	private int port;

	/**
	 * Double-checked locking: the volatile field lets threads that skip the lock see only a fully
	 * constructed instance.
	 */
	public static ServerManager getInstance(){
		if (null == mServerManager) {
			synchronized (object) {
				if (null == mServerManager) {
					mServerManager = new ServerManager();
				}
			}
		}
		return mServerManager;
	}

	public void initCommunication(){
		Log.i(TAG, "current Thread name = " + Thread.currentThread().getName() + ", id = " + Thread.currentThread().getId());
		//没有设置ip地址，端口号，我们将不会处理
		if(!TextUtils.isEmpty(ip) && port != 0) {
			// A client is created only when ip is non-empty and port is nonzero; otherwise client
			// keeps its previous value, null before the first successful call.
			client = new DefaultCommunicationClient(this, ip, port);
		}
	}

	public void registerCallback(PushCallback pushCallback) {
		this.pushCallback = pushCallback;
	}

	@Override
	public void combineDate(Object object) {
		// Posts to the handler so the push data reaches pushCallback on the main thread.
		Message message = Message.obtain();
		message.what = KKS_PUSH_DATA_RETURN_ACTION;
		message.obj = object;
		myHandler.sendMessage(message);
	}

	public void reConnect() {
		if(client != null) {
			client.reConnect();
		}
	}

	public void disConnect(){
		if (client != null){
			client.disConnect();
		}
	}

	public void connect(){
		if(client != null) {
			client.connect();
		}
	}

	public boolean isConnect(){
		if(client != null) {
			return client.isConnect();
		}
		return false;
	}
	
	/**
	 * The method writes the request to Outbound and flush to network
	 * @param object request
	 */
	public void writeAndFlush(Object object) {
		if(client != null) {
			client.writeAndFlush(object);
		}
	}
	
	public void writeAndFlush(Object object, ControlCallback controlCallback) {
		if(client != null) {
			client.writeAndFlush(object, controlCallback);
		}
	}
	
	public void write(Object object) {
		if(client != null) {
			client.write(object);
		}
	}
	
	public void flush() {
		if(client != null) {
			client.flush();
		}
	}
	
	public void writeAndFlush(Object object, ChannelPromise future) {
		if(client != null) {
			client.writeAndFlush(object, future);
		}
		
	}
	
	public void write(Object object, ChannelPromise future) {
		if(client != null) {
			client.write(object, future);
		}
	}

	@Override
	public void reConnectAction() {
		// Retry schedule: failures 1 to 5 wait 10 s and failures 6 to 9 wait 20 s. On the tenth
		// straight failure the count reaches 10 and nothing more is scheduled until
		// returnConnectStatus(true) resets it.
		if(!isConnect()){
			reconnectCount++;
			if(reconnectCount < 10) {
				int delay = 0;
				if (reconnectCount <= 5) {
					delay = 1000 * 10;
				} else {
					delay = 1000 * 20;
				}
				Message reconnectMsg = new Message();
				reconnectMsg.what = KKS_RECONNECT_PUSH_ACTION;
				myHandler.sendMessageDelayed(reconnectMsg, delay);
			}
		}
	}

	@Override
	public void returnConnectStatus(boolean status) {
		if(status) {
			// A successful connection restores the short 10-second delay for the next run of
			// failures.
			reconnectCount = 0;
		}
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void channelActive() {
		// Leads to registerClientID on the main thread once the channel opens.
		myHandler.sendEmptyMessage(KKS_CHANNEL_CONNECT_ACTIVE);
	}
	
	
}
