/*
 * Runs a Socket.IO server from netty-socketio on a free local port and connects two MessageUtil
 * clients to it, in rooms 12 and 13. The server's join handler puts each socket in the room named
 * by roomid and answers joined. Each client's callback pushes its events into its own queue. The
 * test checks that a message sent to room 12 reaches only the first client, parsed field by field
 * into a Message, and that nothing arrives after disconnect.
 */
package com.nkzawa.socketio.androidchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    private SocketIOServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        int port;
        // Opening port 0 and closing the socket yields a port that is free at that moment, for the
        // server to bind next.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        // The server side of the protocol in MessageUtil's header: "join" puts the socket in the room and answers "joined".
        server.addEventListener("join", Map.class, (client, data, ack) -> {
            client.joinRoom(String.valueOf(data.get("roomid")));
            client.sendEvent("joined", data);
        });
        server.start();
        address = "http://127.0.0.1:" + port;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MessageUtil join(String roomId, final BlockingQueue<Object> events) {
        MessageUtil util = MessageUtil.getMessUtil(null);
        util.connect("http://127.0.0.1:1", address, roomId, new MessageUtil.MessageCallBack() {
            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onJoined() {
                events.add("joined");
            }

            @Override
            public void onNewMessage(Message m) {
                events.add(m);
            }
        });
        return util;
    }

    @Test
    public void joinsItsRoomAndReceivesOnlyThatRoomsMessages() throws Exception {
        BlockingQueue<Object> mine = new LinkedBlockingQueue<Object>();
        BlockingQueue<Object> other = new LinkedBlockingQueue<Object>();
        MessageUtil util = join("12", mine);
        MessageUtil otherUtil = join("13", other);
        // poll with a timeout returns null if joined never comes, so the assertion fails instead
        // of hanging.
        assertEquals("joined", mine.poll(10, TimeUnit.SECONDS));
        assertEquals("joined", other.poll(10, TimeUnit.SECONDS));

        Map<String, Object> gift = new HashMap<String, Object>();
        gift.put("type", 2);
        gift.put("username", "Ann");
        gift.put("avatar", "http://a/1.png");
        gift.put("gift", 5);
        gift.put("gift_num", 3);
        gift.put("luxury_level", 2);
        gift.put("artist_nickname", "Bo");
        // Sent only to room 12; every field, the numbers included, must come through into the
        // Message below.
        server.getRoomOperations("12").sendEvent("message", gift);

        Message m = (Message) mine.poll(10, TimeUnit.SECONDS);
        assertEquals(2, m.getType());
        assertEquals("Ann", m.getUsername());
        assertEquals("http://a/1.png", m.getAvatar());
        assertEquals(5, m.getGift());
        assertEquals(3, m.getGift_num());
        assertEquals(2, m.getLuxury_level());
        assertEquals("Bo", m.getArtist_nickname());
        // The room 13 client must receive nothing within 300 ms.
        assertNull(other.poll(300, TimeUnit.MILLISECONDS));

        // After both disconnect, the same message sent to room 12 must not reach the first queue
        // within 500 ms.
        util.disConnect();
        otherUtil.disConnect();
        server.getRoomOperations("12").sendEvent("message", gift);
        assertNull(mine.poll(500, TimeUnit.MILLISECONDS));
    }
}
