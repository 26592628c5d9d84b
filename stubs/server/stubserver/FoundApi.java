// Stand-in for the app's backend server: the Found tab's live previews with their subscriptions
// (/advance/) and the spend and obtain ranks computed from the gifts sent.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class FoundApi {
	private final Store store;

	FoundApi(StubServer server) {
		store = server.store;
		server.route("/api_discover/get_preview_list_two", this::previews);
		server.route("/advance/add_advance", req -> advance(req, true));
		server.route("/advance/del_advance", req -> advance(req, false));
		server.route("/api_gift/spend_rank", req -> rank(req, "from"));
		server.route("/api_gift/obtain_rank", req -> rank(req, "to"));
	}

	/** uid (may be empty): the shows not over yet, soonest first; is_advance says whether uid subscribed */
	JSONObject previews(Req req) {
		long now = System.currentTimeMillis() / 1000;
		Set<Integer> subscribed = store.advances.getOrDefault(req.str("uid"), new HashSet<>());
		JSONArray list = new JSONArray();
		store.previews.stream().filter(p -> p.getLongValue("e_time") > now)
				.sorted(Comparator.comparingLong(p -> p.getLongValue("s_time"))).forEach(p -> {
					JSONObject o = new JSONObject(true);
					o.put("room_id", p.getIntValue("room_id"));
					o.put("l_pic", Store.url(req.base, p.getString("cover")));
					o.put("s_time", p.getLongValue("s_time"));
					o.put("is_advance", subscribed.contains(p.getIntValue("room_id")) ? 1 : 0);
					list.add(o);
				});
		JSONObject data = new JSONObject(true);
		data.put("list", list);
		return ok("", data);
	}

	/** uid, roomid: subscribes to (add) or drops (del) the room's scheduled shows */
	JSONObject advance(Req req, boolean add) {
		String uid = req.str("uid");
		if (uid.isEmpty())
			throw new Fail(401, "not logged in");
		if (!store.users.containsKey(uid))
			throw new Fail(404, "no such user");
		int room = req.num("roomid", 0);
		if (store.previews.stream().noneMatch(p -> p.getIntValue("room_id") == room))
			throw new Fail(404, "no show scheduled in room " + room);
		Set<Integer> rooms = store.advances.computeIfAbsent(uid, k -> new HashSet<>());
		if (add)
			rooms.add(room);
		else
			rooms.remove(room);
		return ok(add ? "subscribed" : "unsubscribed", null);
	}

	/** uid (viewer): users by the coins of the gifts they sent ("from") or, stars only, received ("to"), most first */
	JSONObject rank(Req req, String side) {
		Map<String, Integer> coins = new LinkedHashMap<>();
		for (JSONObject g : store.giftLog)
			if (g.getIntValue("coins") > 0)
				coins.merge(g.getString(side), g.getIntValue("coins"), Integer::sum);
		JSONArray rows = new JSONArray();
		coins.entrySet().stream().filter(e -> side.equals("from") || store.users.get(e.getKey()).getIntValue("is_star") == 1)
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
					JSONObject row = store.userJson(store.users.get(e.getKey()), req.str("uid"), req.base);
					row.put("avatar", row.getString("small_avatar"));
					row.put("contribution", e.getValue());
					rows.add(row);
				});
		return ok("", rows);
	}
}
