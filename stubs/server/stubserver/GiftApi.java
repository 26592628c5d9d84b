// Stand-in for the app's backend server: gifts in a room (paid ones charge the sender's coins and credit
// the receiver, free ones use the sender's free gifts; each is told to the room's chat), the free gift
// counter the app keeps, and each room's contribution ranks computed from the gifts sent.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class GiftApi {
	private static final int MAX_FREE = 10;
	private final Store store;
	private final ChatServer chat;

	GiftApi(StubServer server) {
		store = server.store;
		chat = server.chat;
		server.route("/api_gift/send_gift", this::send);
		server.route("/api_gift/get_free_gift_num", this::freeCount);
		server.route("/api_gift/update_free_gift_num", this::updateFreeCount);
		server.route("/api_gift/get_rank", this::rank);
	}

	/** roomid, uid, gift, gift_num, a_uid (receiver; the room's owner when absent), type, avatar, chat_name */
	JSONObject send(Req req) {
		int room = req.num("roomid", 0), num = req.num("gift_num", 1);
		JSONObject live = RoomApi.liveRoom(store, room);
		JSONObject sender = RoomApi.user(store, req.str("uid"));
		JSONObject gift = store.gift(req.num("gift", 0));
		if (gift == null)
			throw new Fail(404, "no such gift");
		if (num < 1)
			throw new Fail(400, "礼物数量至少为1");
		String to = req.str("a_uid").isEmpty() ? live.getString("owner") : req.str("a_uid");
		JSONObject artist = to != null ? store.users.get(to) : null;
		if (artist == null)
			throw new Fail(404, "这个直播间不收礼物");
		if (artist == sender)
			throw new Fail(400, "不能给自己送礼物");
		String uid = sender.getString("uid");
		int coins = gift.getIntValue("price") * num;
		if (coins == 0) {
			int free = store.freeGifts.getOrDefault(uid, 0);
			if (free < num)
				throw new Fail(403, "免费礼物已用完");
			store.freeGifts.put(uid, free - num);
		} else {
			if (sender.getIntValue("coins") < coins)
				throw new Fail(402, "余额不足，还需" + (coins - sender.getIntValue("coins")) + "金币，请先充值");
			sender.put("coins", sender.getIntValue("coins") - coins);
			sender.put("exp", sender.getLongValue("exp") + coins);
			artist.put("coins", artist.getIntValue("coins") + coins);
		}
		JSONObject sent = new JSONObject(true);
		sent.put("room", room);
		sent.put("from", uid);
		sent.put("to", artist.getString("uid"));
		sent.put("gift", gift.getIntValue("id"));
		sent.put("num", num);
		sent.put("coins", coins);
		sent.put("time", System.currentTimeMillis());
		store.giftLog.add(sent);
		JSONObject line = RoomApi.line(store, 2, sender, req.base);
		line.put("gift", gift.getIntValue("id"));
		line.put("gift_num", num);
		line.put("luxury_level", gift.getIntValue("luxury_level"));
		line.put("artist_nickname", artist.getString("nickname"));
		line.put("msg", "");
		chat.post(room, line);
		JSONObject data = new JSONObject(true);
		data.put("user_coins", sender.getIntValue("coins"));
		return ok("赠送成功", data);
	}

	/** uid: the free gifts held and those sent today */
	JSONObject freeCount(Req req) {
		String uid = RoomApi.user(store, req.str("uid")).getString("uid");
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		JSONObject data = new JSONObject(true);
		data.put("num", store.freeGifts.getOrDefault(uid, 0));
		data.put("consume", store.giftLog.stream().filter(g -> uid.equals(g.getString("from"))
				&& g.getIntValue("coins") == 0 && g.getLongValue("time") >= today).mapToInt(g -> g.getIntValue("num")).sum());
		return ok("", data);
	}

	/** uid, num: the app grows the free gifts while its user watches (one each 10 s, up to 10) */
	JSONObject updateFreeCount(Req req) {
		String uid = RoomApi.user(store, req.str("uid")).getString("uid");
		store.freeGifts.put(uid, Math.max(0, Math.min(MAX_FREE, req.num("num", 0))));
		return ok("", null);
	}

	/** uid (viewer), room_id, type: 1 this show, 2 this week, 3 all time; givers by coins given, most first */
	JSONObject rank(Req req) {
		int room = req.num("room_id", 0), type = req.num("type", 0);
		JSONObject r = store.rooms.get(room);
		if (r == null)
			throw new Fail(404, "no such room");
		long since;
		if (type == 1)
			since = r.containsKey("since") ? r.getLongValue("since") : store.started;
		else if (type == 2)
			since = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		else if (type == 3)
			since = 0;
		else
			throw new Fail(400, "unknown rank type " + type);
		Map<String, Integer> given = new LinkedHashMap<>();
		for (JSONObject g : store.giftLog)
			if (g.getIntValue("room") == room && g.getLongValue("time") >= since && g.getIntValue("coins") > 0)
				given.merge(g.getString("from"), g.getIntValue("coins"), Integer::sum);
		JSONArray rows = new JSONArray();
		given.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
			JSONObject row = store.userJson(store.users.get(e.getKey()), req.str("uid"), req.base);
			row.put("avatar", row.getString("small_avatar"));
			row.put("contribution", e.getValue());
			rows.add(row);
		});
		return ok("", rows);
	}
}
