// Stand-in for the app's backend server: watching a star's phone live (room type 5). A viewer joins
// (gets the star, the play address of the star's stream and the count), is listed among the room's
// viewers until leaving, and the app polls the count of viewers and the coins given in this live.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class PhoneLiveApi {
	private final Store store;

	PhoneLiveApi(StubServer server) {
		store = server.store;
		server.route("/api_live/join_room", this::join);
		server.route("/api_live/get_usercount", this::count);
		server.route("/api_live/user_on_line_list", this::viewers);
		server.route("/api_live/user_exit_room", this::leave);
	}

	/** uid (empty for a guest), roomid: the star, the stream's play address, the viewers; 907 when the live is over */
	JSONObject join(Req req) {
		int id = req.num("roomid", 0);
		JSONObject room = phoneLive(id);
		JSONObject owner = store.users.get(room.getString("owner"));
		String uid = req.str("uid");
		if (store.users.containsKey(uid) && !uid.equals(owner.getString("uid"))) {
			store.viewers(id).add(uid);
			room.put("online", store.viewers(id).size());
			store.addFootprint(uid, 5, id);
		}
		JSONObject data = new JSONObject(true);
		data.put("artistid", owner.getString("uid"));
		data.put("artistheadpic", store.avatar(owner, req.base));
		data.put("artistnickname", owner.getString("nickname"));
		data.put("usercount", String.valueOf(store.viewers(id).size()));
		data.put("coins", String.valueOf(coins(room)));
		// the stream StreamApi hands the star to push: hub "standin", title "room<id>", on this host
		data.put("rtmpliveurl", "rtmp://" + URI.create(req.base).getHost() + "/standin/room" + id);
		data.put("isAttentional", store.following(uid).contains(owner.getString("uid")) ? 1 : 0);
		return ok("", data);
	}

	/** roomid, uid (the star): the viewers now and the coins given since the live began */
	JSONObject count(Req req) {
		int id = req.num("roomid", 0);
		JSONObject room = phoneLive(id);
		JSONObject data = new JSONObject(true);
		data.put("usercount", String.valueOf(store.viewers(id).size()));
		data.put("coins", coins(room));
		return ok("", data);
	}

	/** room_id, offset, limit: the viewers in order of arrival */
	JSONObject viewers(Req req) {
		int id = req.num("room_id", 0), offset = req.num("offset", 0), limit = req.num("limit", 20);
		if (!store.rooms.containsKey(id))
			throw new Fail(404, "no such room");
		if (offset < 0 || limit < 1)
			throw new Fail(400, "bad paging: offset " + offset + ", limit " + limit);
		List<String> present = new ArrayList<>(store.viewers(id));
		JSONArray list = new JSONArray();
		for (int i = offset; i < present.size() && i < offset + limit; i++)
			list.add(store.userJson(store.users.get(present.get(i)), "", req.base));
		return ok("", list);
	}

	/** room_id, uid: the viewer left */
	JSONObject leave(Req req) {
		int id = req.num("room_id", 0);
		JSONObject room = store.rooms.get(id);
		if (room == null)
			throw new Fail(404, "no such room");
		store.viewers(id).remove(req.str("uid"));
		room.put("online", store.viewers(id).size());
		return ok("", null);
	}

	/** A phone-live room that is live now. */
	private JSONObject phoneLive(int id) {
		JSONObject room = RoomApi.liveRoom(store, id);
		if (room.getIntValue("type") != 5)
			throw new Fail(404, "不是手机直播间");
		return room;
	}

	/** Coins given in the room since its live began. */
	private int coins(JSONObject room) {
		long since = room.containsKey("since") ? room.getLongValue("since") : store.started;
		return store.giftLog.stream().filter(g -> g.getIntValue("room") == room.getIntValue("id")
				&& g.getLongValue("time") >= since).mapToInt(g -> g.getIntValue("coins")).sum();
	}
}
