/*
 * Keeps one Netty client connection to a host and port for push traffic. The constructor builds a
 * Bootstrap over an NIO event loop group, with an optional TLS context, and starts a background
 * thread that connects. The resulting Channel lives in a volatile field that the write, flush and
 * disconnect methods check for null first, so calls made before a connection exists do nothing.
 * Results go back through the CommicationCallback: a finished connect reports the channel's active
 * state, and a failure asks the callback to reconnect.
 */
package com.quavinor.push.client;

import android.text.TextUtils;
import android.util.Log;

import com.quavinor.push.callback.ComCallback;
import com.quavinor.push.callback.CommicationCallback;
import com.quavinor.push.callback.ControlCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CommnicationClient implements ComCallback {
	
	public final String TAG = getClass().getSimpleName();
    /**
     * TLS is turned on when the "ssl" system property is set to any value at all.
     */
    public static final boolean SSL = System.getProperty("ssl") != null;
    /**
     * Comma-separated list read from the "cities" system property, with three zone names as the
     * default.
     */
    public static final List<String> CITIES = Arrays.asList(System.getProperty("cities", "Asia/Seoul,Europe/Berlin,America/Los_Angeles").split(","));
    public static final Pattern DELIM = Pattern.compile("/");
    
    /**
     * Volatile because connect threads assign it while other threads read it.
     */
    public volatile Channel ch = null;
    public Bootstrap b = null;
    public EventLoopGroup group = null;

    CommicationCallback callback;
    
    private String ip;
    
    private int port ;
    
	public CommnicationClient(CommicationCallback callback, String ip, int port){
    	this.callback = callback;
    	this.ip = ip;
    	this.port = port;
    	// Connecting starts here, so a new instance is already trying to reach the server.
    	init();
    }

	public void init(){
		initCommunication();
	}
	
	
	
	
	
	private void initCommunication() {
		try {
			// Configure SSL.
			final SslContext sslCtx;
			if (SSL) {
				sslCtx = SslContextBuilder.forClient()
						.build();
			} else {
				sslCtx = null;
			}

			group = new NioEventLoopGroup();
			b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class)
					.handler(new PushClientInitializer(sslCtx, callback, ip, port));
			
			connect();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connect()  {

		// Runs on its own thread because sync() blocks until the connect attempt finishes;
		// reConnect joins this thread.
		mConnectThread = new ConnectThread();
		mConnectThread.start();
	}
	
	@Override
	public boolean isConnect() {
		return ch != null ? ch.isActive() : false;
	}


	@Override
	public void writeAndFlush(Object object) {

		if(ch != null)
			ch.writeAndFlush(object);	
	}
	
	@Override
	public void write(Object object) {
		if(ch != null)
			ch.write(object);	
	}
	
	@Override
	public void flush() {
		if(ch != null)
			ch.flush();	
	}

	@Override
	public void writeAndFlush(Object object, ChannelPromise channelPromise) {
		if(ch != null)
			ch.writeAndFlush(object, channelPromise);
	}

	
	@Override
	public void write(Object object, ChannelPromise channelPromise) {
		if(ch != null)
			ch.write(object, channelPromise);
	}
	
	@Override
	public void disConnect() {
		
		if(ch != null){
			
			ChannelFuture  channelFuture  = ch.disconnect();
			// Blocks the caller until the disconnect completes, so the listener added next is
			// notified at once by Netty.
			channelFuture.awaitUninterruptibly();
			channelFuture.addListener(new ChannelFutureListener() {
				
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					
					Log.i(TAG, "dis the connect is successful, well down! channel status = " + ch.isActive());
				}
			});
			
		}
		
	}
	
	@Override
	public void writeAndFlush(Object object, ControlCallback controlCallback) {
		
		if(ch != null)
			ch.writeAndFlush(object);
		
	}

	@Override
	public void reConnect() {
		
		//新建线程等待连接线程结束，防止阻塞调用线程
		new Thread(){
			 public void run() {
	             try {
	                 // With no connect thread nothing is retried. Otherwise it retries only if
	                 // there is no channel, or if the channel is both inactive and closed, so an
	                 // open channel is never replaced.
	                 if (mConnectThread != null) {
	                     mConnectThread.join();
	                     if(ch != null){
	                    	 if(!ch.isActive() && !ch.isOpen()){
	                    		 
	                    		 reConnectAction();
	                    	 }
	                     }else{
	                    	 reConnectAction();
	                     }
	                     
	                 }
	             } catch (InterruptedException e) {
	                 e.printStackTrace();
	             }
		 }
		}.start();
		
	}
	
	
	
    private void  reConnectAction(){
    	
    	try{
    		// If there is no bootstrap, the ip is empty or the port is 0, it returns without
    		// trying and without any callback.
    		if(b != null && !TextUtils.isEmpty(ip) && port != 0){
    			ChannelFuture channelFuture = b
                		.connect(ip, port)
                		.sync();
    			ch = channelFuture.channel();
    			channelFuture.awaitUninterruptibly();
    			channelFuture.addListener(new ChannelFutureListener() {
    				 
    				 @Override
					public void operationComplete(ChannelFuture future) throws Exception {
			    			
			    			 Log.i(TAG, "this reconnect is complete! chaanel status = " + ch.isActive());
			    			 callback.returnConnectStatus(ch.isActive());
					}
				});
    		}
    		
    	}catch(Exception e){
    		
            	// After a failure it asks the callback to reconnect, unless an earlier channel is
            	// still active.
            	if(ch != null){
            		
            		if(!ch.isActive()){
            			
            			callback.reConnectAction();
            		}
            	}else{
            		
            		callback.reConnectAction();
            	}
            	
           e.printStackTrace();
    	}
    }
    
	private ConnectThread mConnectThread;
	
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
    			// Same guard as reConnectAction: a missing address skips the attempt and reports
    			// nothing.
    			if(b != null && !TextUtils.isEmpty(ip) && port != 0){
    				
	    			ChannelFuture channelFuture = b
	                		.connect(ip, port)
	                		.sync();
	    			ch = channelFuture.channel();
	    			
	    			 channelFuture.awaitUninterruptibly();
	    			 channelFuture.addListener(new ChannelFutureListener() {
	    				 
	    				 @Override
						public void operationComplete(ChannelFuture future) throws Exception {
				    			
				    			 Log.i(TAG, "this connect is complete! chaanel status = " + ch.isActive());
				    			 callback.returnConnectStatus(ch.isActive());
						}
					 });
    			}
            } catch (final Exception e) {
            
                // Unlike reConnectAction, every failure here hands the retry to the callback
                // without checking any existing channel.
                callback.reConnectAction();
                e.printStackTrace();
            }
        }
    }

}
