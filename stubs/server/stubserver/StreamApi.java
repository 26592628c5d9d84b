// Stand-in for the app's backend server: a star going live from the phone. It hands out the star's
// stream (pushed to this server's own host) and room, marks the room live, and ends the live.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class StreamApi {
	private final Store store;

	StreamApi(StubServer server) {
		store = server.store;
		server.route("/api_live/start_live", this::stream);
		server.route("/api_live/living", this::live);
		server.route("/api_live/exit_room", this::end);
	}

	/** uid: the star's phone-live room (made on the first call) and its stream */
	JSONObject stream(Req req) {
		JSONObject user = RoomApi.user(store, req.str("uid"));
		if (user.getIntValue("is_star") != 1)
			throw new Fail(403, "只有明星可以开播");
		JSONObject room = store.rooms.get(user.getIntValue("parameter"));
		if (room == null) {
			int id = store.rooms.keySet().stream().mapToInt(Integer::intValue).max().orElse(200) + 1;
			room = new JSONObject(true);
			room.put("id", id);
			room.put("type", 5);
			room.put("title", user.getString("nickname"));
			room.put("cover", "/img/room_" + id + ".png");
			room.put("owner", user.getString("uid"));
			store.rooms.put(id, room);
			user.put("parameter", id);
		}
		String name = "room" + room.getIntValue("id");
		JSONObject publish = new JSONObject(true);
		publish.put("rtmp", URI.create(req.base).getHost());
		JSONObject hosts = new JSONObject(true);
		hosts.put("publish", publish);
		JSONObject stream = new JSONObject(true);
		stream.put("id", "z1.standin." + name);
		stream.put("hub", "standin");
		stream.put("title", name);
		stream.put("hosts", hosts);
		JSONObject data = new JSONObject(true);
		data.put("stream", stream.toJSONString());
		data.put("roomid", room.getString("id"));
		return ok("", data);
	}

	/** roomid, uid: the owner's room goes live (shown in the live lists) from now */
	JSONObject live(Req req) {
		String uid = RoomApi.user(store, req.str("uid")).getString("uid");
		JSONObject room = store.rooms.get(req.num("roomid", 0));
		if (room == null)
			throw new Fail(404, "no such room");
		if (!uid.equals(room.getString("owner")))
			throw new Fail(403, "不是你的直播间");
		room.put("live", true);
		room.put("since", System.currentTimeMillis());
		return ok("", null);
	}

	/** uid: the user's live ends and its audience leaves (the app may send it twice) */
	JSONObject end(Req req) {
		JSONObject user = RoomApi.user(store, req.str("uid"));
		int id = user.getIntValue("parameter");
		JSONObject room = store.rooms.get(id);
		if (room != null && room.getBooleanValue("live")) {
			room.put("live", false);
			room.put("online", 0);
			store.viewers(id).clear();
		}
		return ok("", null);
	}
}
