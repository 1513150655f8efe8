/*
 * Configures each new push-client channel: optional TLS first, then varint32 length framing with
 * protobuf BaseMsg encoding, then one inbound handler that hands channel activation and each
 * decoded message to the CommicationCallback given to the constructor. ip and port are used only
 * to give the TLS handler the peer's address.
 */
package com.quavinor.push.client;

import com.quavinor.push.callback.CommicationCallback;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.ssl.SslContext;

public class PushClientInitializer extends ChannelInitializer<SocketChannel> {

	private final SslContext sslCtx;
	private final CommicationCallback callback;
	private final String ip;
	private final int port;

	public PushClientInitializer(SslContext sslCtx, CommicationCallback callback, String ip, int port) {
		this.sslCtx = sslCtx;
		this.callback = callback;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		ChannelPipeline p = ch.pipeline();
		// A null SslContext leaves the connection as plain TCP.
		if (sslCtx != null) {
			// Added first so every later handler works on decrypted bytes; the host and port let
			// the TLS engine know which peer it talks to.
			p.addLast(sslCtx.newHandler(ch.alloc(), ip, port));
		}
		// Inbound data passes the frame decoder, which cuts the stream at each varint length
		// prefix, and then ProtobufDecoder, which parses every frame as BaseMsg.
		p.addLast(new ProtobufVarint32FrameDecoder());
		p.addLast(new ProtobufDecoder(PushProtocol.BaseMsg.getDefaultInstance()));
		// Outbound handlers run in reverse order: ProtobufEncoder serialises a message first, then
		// this prepender adds the varint length that the peer's frame decoder expects.
		p.addLast(new ProtobufVarint32LengthFieldPrepender());
		p.addLast(new ProtobufEncoder());
		p.addLast(new SimpleChannelInboundHandler<PushProtocol.BaseMsg>() {
			@Override
			public void channelActive(ChannelHandlerContext ctx) throws Exception {
				// The callback is told before the event continues down the pipeline.
				callback.channelActive();
				super.channelActive(ctx);
			}

			@Override
			protected void channelRead0(ChannelHandlerContext ctx, PushProtocol.BaseMsg msg) {
				// Every decoded message goes to the callback; this handler sends nothing back.
				callback.combineDate(msg);
			}
		});
	}
}
