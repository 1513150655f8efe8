/*
 * Stand-in for the push server (a server that can't be had here), on netty and PushProtocol:
 * keeps each REGISTE'd channel under its from, sends a MSG to a client id on request, records READ acks.
 */
package com.android.kakasure.host;

import com.quavinor.push.client.PushProtocol.BaseMsg;
import com.quavinor.push.client.PushProtocol.MCode;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer {

	public final Map<String, Channel> clients = new ConcurrentHashMap<>();
	public final List<String> reads = new CopyOnWriteArrayList<>();
	private final AtomicLong mids = new AtomicLong();
	private final EventLoopGroup group = new NioEventLoopGroup(1);
	private final Channel server;

	public PushServer(int port) throws InterruptedException {
		server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
								new ProtobufDecoder(BaseMsg.getDefaultInstance()),
								new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
								new SimpleChannelInboundHandler<BaseMsg>() {
									@Override
									protected void channelRead0(ChannelHandlerContext ctx, BaseMsg msg) {
										if (msg.getCode() == MCode.REGISTE) {
											clients.put(msg.getFrom(), ctx.channel());
										} else if (msg.getCode() == MCode.READ) {
											reads.add(msg.getMid());
										}
									}
								});
					}
				}).bind("127.0.0.1", port).sync().channel();
	}

	public int getPort() {
		return ((InetSocketAddress) server.localAddress()).getPort();
	}

	/** sends text to a registered client id, returning the message id */
	public String send(String clientId, String text) {
		String mid = String.valueOf(mids.incrementAndGet());
		clients.get(clientId).writeAndFlush(BaseMsg.newBuilder().setCode(MCode.MSG).setMid(mid).setMsg(text).build());
		return mid;
	}

	public void stop() {
		server.close();
		group.shutdownGracefully();
	}
}
