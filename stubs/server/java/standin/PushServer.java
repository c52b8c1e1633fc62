// Stand-in for the app's push server, written for this project on the served netty-socketio (socket.io 0.9).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.messages.AuthorizeMessage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.HttpResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server that the app's PushService reaches over socket.io 0.9 (AndroidAsync's
 * SocketIOClient): netty-socketio's server on 127.0.0.1, on a free port or the one the system
 * property standin.push.port names. Its address is the push configuration that AccountApi answers
 * on /api/Version/upgrade, which starts it. push(channel, message) sends the message as an event on
 * the channel to every connected client; tokens() holds the token header of each connection.
 */
public class PushServer {
	private static PushServer running;

	private final SocketIOServer io;
	private final int port;
	private final List<String> tokens = new CopyOnWriteArrayList<String>();

	private PushServer(int port) {
		this.port = port;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		io = new SocketIOServer(config);
		// netty-socketio closes the connection after each HTTP answer (the handshake) but calls it
		// keep-alive; a client that keeps it for its next request (AndroidAsync does, for the
		// websocket) then waits in vain. The answer says close instead.
		io.setPipelineFactory(new SocketIOChannelInitializer() {
			@Override
			protected void initChannel(Channel channel) throws Exception {
				super.initChannel(channel);
				channel.pipeline().addAfter(HTTP_ENCODER, "connectionClose", new ChannelOutboundHandlerAdapter() {
					@Override
					public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
						if (msg instanceof HttpResponse && "keep-alive".equals(((HttpResponse) msg).headers().get("Connection"))) {
							((HttpResponse) msg).headers().set("Connection", "close");
						}
						super.write(ctx, msg, promise);
					}
				});
				// netty-socketio records a handshake's session only after it has written the answer, so a
				// quick client's websocket request could find no session and be closed. The answer now
				// leaves once the handshake is recorded.
				channel.pipeline().addLast(new ChannelOutboundHandlerAdapter() {
					@Override
					public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
						if (msg instanceof AuthorizeMessage) {
							ctx.executor().execute(() -> ctx.writeAndFlush(msg, promise));
						} else {
							super.write(ctx, msg, promise);
						}
					}
				});
			}
		});
		io.addConnectListener(client -> tokens.add(String.valueOf(client.getHandshakeData().getSingleHeader("token"))));
		io.addDisconnectListener(client -> tokens.remove(String.valueOf(client.getHandshakeData().getSingleHeader("token"))));
		io.start();
	}

	/** Starts the one push server of this JVM and names its port in standin.push.port. */
	public static synchronized PushServer start() {
		if (running == null) {
			int port = Integer.getInteger("standin.push.port", 0);
			if (port == 0) {
				try (ServerSocket free = new ServerSocket(0)) {
					port = free.getLocalPort();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			running = new PushServer(port);
			System.setProperty("standin.push.port", String.valueOf(port));
		}
		return running;
	}

	public int port() {
		return port;
	}

	/** The token header of each client connected now. */
	public List<String> tokens() {
		return tokens;
	}

	public void push(String channel, String message) {
		io.getBroadcastOperations().sendEvent(channel, message);
	}
}
