// Stand-in for the app's backend server: watching a studio room (its info and play URLs, entering and
// leaving, who is in it), the room chat's text and entry lines (relayed by ChatServer), and following.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class RoomApi {
	private final Store store;
	private final ChatServer chat;

	RoomApi(StubServer server) {
		store = server.store;
		chat = server.chat;
		server.route("/api/room", this::room);
		server.route("/api/in_room", this::enter);
		server.route("/api2/exit_room", this::leave);
		server.route("/api/room_socket", this::entered);
		server.route("/api/send", this::send);
		server.route("/api2/viewerlist", this::viewers);
		server.route("/api2/attention", this::attention);
	}

	/** roomid, uid (may be empty), type, clientType: the room, its owner and play URLs */
	JSONObject room(Req req) {
		int id = req.num("roomid", 0);
		JSONObject room = liveRoom(store, id);
		String uid = req.str("uid");
		if (store.users.containsKey(uid))
			store.addFootprint(uid, room.getIntValue("type"), id);
		String owner = room.getString("owner");
		JSONObject data = new JSONObject(true);
		data.put("room_id", String.valueOf(id));
		data.put("owner_uid", owner != null ? owner : "");
		data.put("user_id", owner != null ? owner : "");
		data.put("name", room.getString("title"));
		data.put("descption", room.getString("s_title") != null ? room.getString("s_title") : "");
		data.put("cover", Store.url(req.base, room.getString("cover")));
		data.put("link", req.base + "/live/" + id);
		data.put("num", String.valueOf(store.viewers(id).size()));
		data.put("coins", store.giftLog.stream().filter(g -> g.getIntValue("room") == id)
				.mapToInt(g -> g.getIntValue("coins")).sum());
		JSONObject urls = new JSONObject(true);
		for (String quality : new String[] {"liu", "biao", "gao"})
			urls.put(quality, req.base + "/live/" + id + "/" + quality + ".m3u8");
		data.put("liu_address", urls);
		return ok("", data);
	}

	/** roomid, uid: the user is in the room */
	JSONObject enter(Req req) {
		int id = req.num("roomid", 0);
		liveRoom(store, id);
		store.viewers(id).add(user(store, req.str("uid")).getString("uid"));
		return ok("", null);
	}

	/** roomid, uid, clientType: the user left the room */
	JSONObject leave(Req req) {
		int id = req.num("roomid", 0);
		if (!store.rooms.containsKey(id))
			throw new Fail(404, "no such room");
		store.viewers(id).remove(req.str("uid"));
		return ok("", null);
	}

	/** uid, room_id: the user's chat joined the room; everyone in it is told */
	JSONObject entered(Req req) {
		int id = req.num("room_id", 0);
		liveRoom(store, id);
		JSONObject user = user(store, req.str("uid"));
		store.viewers(id).add(user.getString("uid"));
		JSONObject line = line(store, 3, user, req.base);
		line.put("msg", "进入了直播间");
		chat.post(id, line);
		return ok("", null);
	}

	/** type (1), roomid, msg, uid, avatar, chat_name: a chat line to everyone in the room */
	JSONObject send(Req req) {
		int id = req.num("roomid", 0);
		liveRoom(store, id);
		JSONObject user = user(store, req.str("uid"));
		String msg = req.str("msg");
		if (msg.trim().isEmpty())
			throw new Fail(400, "发送内容不能为空");
		JSONObject line = line(store, 1, user, req.base);
		line.put("msg", msg);
		chat.post(id, line);
		return ok("", null);
	}

	/** uid (viewer, optional), roomid, page (from 1), perpage: the users in the room */
	JSONObject viewers(Req req) {
		int id = req.num("roomid", 0), page = req.num("page", 1), perpage = req.num("perpage", 10);
		if (!store.rooms.containsKey(id))
			throw new Fail(404, "no such room");
		if (page < 1 || perpage < 1)
			throw new Fail(400, "bad paging: page " + page + ", perpage " + perpage);
		List<String> present = new ArrayList<>(store.viewers(id));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * perpage; i < present.size() && i < page * perpage; i++) {
			JSONObject u = store.userJson(store.users.get(present.get(i)), req.str("uid"), req.base);
			JSONObject row = new JSONObject(true);
			row.put("uid", u.getString("uid"));
			row.put("nickname", u.getString("nickname"));
			row.put("avatar", u.getString("small_avatar"));
			row.put("clientType", 2);
			row.put("big_grade", u.getIntValue("big_grade"));
			row.put("small_scale", u.getIntValue("small_grade"));
			row.put("is_star", u.getIntValue("is_star"));
			row.put("is_fans", u.getIntValue("is_fans"));
			list.add(row);
		}
		JSONObject data = new JSONObject(true);
		data.put("list", list);
		return ok("", data);
	}

	/** uid (follower), a_uid (followed), type: 0 follow, 1 unfollow */
	JSONObject attention(Req req) {
		String uid = user(store, req.str("uid")).getString("uid"), target = req.str("a_uid");
		if (!store.users.containsKey(target))
			throw new Fail(404, "no such user");
		if (uid.equals(target))
			throw new Fail(400, "不能关注自己");
		Set<String> following = store.follows.computeIfAbsent(uid, k -> new HashSet<>());
		if (req.num("type", 0) == 1) {
			following.remove(target);
			return ok("已取消关注", null);
		}
		following.add(target);
		return ok("关注成功", null);
	}

	/** The room, which must exist and be live (907 when its show is over). */
	static JSONObject liveRoom(Store store, int id) {
		JSONObject room = store.rooms.get(id);
		if (room == null)
			throw new Fail(404, "no such room");
		if (!room.getBooleanValue("live"))
			throw new Fail(907, "直播已结束");
		return room;
	}

	/** The known user with this id (the caller must be logged in). */
	static JSONObject user(Store store, String uid) {
		JSONObject user = store.users.get(uid);
		if (user == null)
			throw new Fail(401, "请先登录");
		return user;
	}

	/** A chat line of this type from the user, as the room's chat carries it. */
	static JSONObject line(Store store, int type, JSONObject user, String base) {
		JSONObject line = new JSONObject(true);
		line.put("type", type);
		line.put("uid", user.getString("uid"));
		line.put("username", user.getString("nickname"));
		line.put("avatar", store.avatar(user, base));
		return line;
	}
}
