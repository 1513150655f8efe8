/*
 * Facade that implements ComCallback by forwarding each call unchanged to a CommnicationClient,
 * built in the constructor from the given callback, ip and port. It keeps no state besides that
 * delegate, so connection status and reconnect behaviour come entirely from the delegate.
 */
package com.quavinor.push.client;

import com.quavinor.push.callback.ComCallback;
import com.quavinor.push.callback.CommicationCallback;
import com.quavinor.push.callback.ControlCallback;

import io.netty.channel.ChannelPromise;

public class DefaultCommunicationClient implements ComCallback {

	/**
	 * The delegate is set once, during construction, and every method below calls through it.
	 */
	ComCallback callback;
	
	public DefaultCommunicationClient(CommicationCallback commicationCallback, String ip, int port){
		
		init(commicationCallback, ip, port);
	}
	
	private void init(CommicationCallback commicationCallback, String ip, int port) {
		callback = new CommnicationClient(commicationCallback, ip, port);
	}
	
	@Override
	public void connect() {
		callback.connect();
	}

	@Override
	public boolean isConnect() {
		return callback.isConnect();
	}

	@Override
	public void writeAndFlush(Object object) {
		callback.writeAndFlush(object);
	}
	
	@Override
	public void write(Object object) {
		callback.write(object);
	}
	
	@Override
	public void flush() {
		callback.flush();
	}

	@Override
	public void writeAndFlush(Object object, ChannelPromise channelPromise) {
		callback.writeAndFlush(object, channelPromise);
	}

	
	@Override
	public void write(Object object, ChannelPromise channelPromise) {
		callback.write(object, channelPromise);
	}
	
	
	@Override
	public void disConnect() {
		callback.disConnect();
	}

	/**
	 * The ControlCallback is handed to the delegate unchanged, together with the object.
	 */
	@Override
	public void writeAndFlush(Object object, ControlCallback controlCallback) {
		callback.writeAndFlush(object, controlCallback);
	}

	@Override
	public void reConnect() {
		callback.reConnect();
	}
}
