package com.nkzawa.socketio.androidchat;

import android.content.Context;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * Room chat over Socket.IO (protocol 1.x, Engine.IO 3) at the chat address. The socket only
 * listens: chat and gifts are sent over HTTP and the server relays them to the room.
 * <pre>
 * client -> server "join"    {"roomid": "&lt;room id&gt;"}   on every (re)connect
 * server -> client "joined"  {"roomid": "&lt;room id&gt;"}   -> onJoined()
 * server -> client "message" {"type": 1 text | 2 gift | 3 entered, "msg", "username", "avatar",
 *                             "gift", "gift_num", "luxury_level", "artist_nickname"}
 *                                                      -> onNewMessage(Message)
 * disconnect -> onDisconnected(); connect_error, error -> onError()
 * </pre>
 * Callbacks run on the socket's own thread.
 */
public class MessageUtil {

    public interface MessageCallBack {
        void onError();

        void onDisconnected();

        void onJoined();

        void onNewMessage(Message m);
    }

    private Socket socket;
    private boolean closed = false;

    /**
     * Each chat view gets its own connection.
     */
    public static MessageUtil getMessUtil(Context context) {
        return new MessageUtil();
    }

    /**
     * Connects to chatAddress (a full URL) and joins roomId; apiRootPath is not needed by the
     * socket.
     */
    public synchronized void connect(String apiRootPath, String chatAddress, final String roomId,
                                     final MessageCallBack callBack) {
        if (closed) {
            return;
        }
        IO.Options options = new IO.Options();
        options.forceNew = true;
        try {
            socket = IO.socket(chatAddress, options);
        } catch (URISyntaxException e) {
            callBack.onError();
            return;
        }
        final Socket s = socket;
        s.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject join = new JSONObject();
                try {
                    join.put("roomid", roomId);
                } catch (JSONException e) {
                    // a String value is always accepted
                }
                s.emit("join", join);
            }
        }).on("joined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callBack.onJoined();
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    callBack.onNewMessage(parse((JSONObject) args[0]));
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callBack.onDisconnected();
            }
        });
        Emitter.Listener error = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callBack.onError();
            }
        };
        s.on(Socket.EVENT_CONNECT_ERROR, error).on(Socket.EVENT_ERROR, error);
        s.connect();
    }

    /**
     * Leaves the room; no callback follows. A connect that comes later does nothing.
     */
    public synchronized void disConnect() {
        closed = true;
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private static Message parse(JSONObject json) {
        Message m = new Message();
        m.type = json.optInt("type");
        m.msg = json.optString("msg");
        m.username = json.optString("username");
        m.avatar = json.optString("avatar");
        m.gift = json.optInt("gift");
        m.gift_num = json.optInt("gift_num");
        m.luxury_level = json.optInt("luxury_level");
        m.artist_nickname = json.optString("artist_nickname");
        return m;
    }
}
