// Stand-in for the app's backend server: the rooms' chat, a Socket.IO server (netty-socketio, protocol
// 1.x as the app's client speaks it) on its own free port of 127.0.0.1. A client joins a room with
// "join" {roomid} and is answered "joined"; the HTTP handlers post each room's lines to it, which
// reach everyone in the room as "message" events (the socket carries nothing from the clients).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class ChatServer {
	private final SocketIOServer io;
	private final AtomicLong lastId = new AtomicLong();

	ChatServer() throws IOException {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setBossThreads(1);
		config.setWorkerThreads(2);
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			config.setPort(probe.getLocalPort());
		}
		io = new SocketIOServer(config);
		io.addEventListener("join", Map.class, (client, data, ack) -> {
			String room = String.valueOf(data.get("roomid"));
			client.joinRoom(room);
			client.sendEvent("joined", Collections.singletonMap("roomid", room));
		});
		io.start();
	}

	String url() {
		return "http://127.0.0.1:" + io.getConfiguration().getPort();
	}

	/** Sends the message to everyone in the room, with an id and a time that tell it apart. */
	void post(int room, JSONObject message) {
		message.put("id", lastId.incrementAndGet());
		message.put("roomid", String.valueOf(room));
		message.put("time", System.currentTimeMillis());
		io.getRoomOperations(String.valueOf(room)).sendEvent("message", message);
	}

	/** Stops in the background: netty lets its threads finish quietly, which takes a few seconds. */
	void stop() {
		Thread stop = new Thread(io::stop, "chat-server-stop");
		stop.setDaemon(true);
		stop.start();
	}
}
