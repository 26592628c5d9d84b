// Stand-in for the app's backend server: the Me tab's endpoints (profile editing, photo upload and
// avatar, the follow lists, the footprints recorded when a user opens a room or video, the subscribed shows).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

/**
 * Registers the Me tab's routes on the shared Store. Most handlers resolve the caller through
 * user(), which gives 401 for an empty uid and 404 for an unknown one. Uploaded photo bytes go
 * into the server's image map under a lock on the server, numbered from the store's photo count.
 * Subscriptions keep only previews that have not yet ended, soonest start first.
 */
final class MeApi {
	private static final int[] ZODIAC_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private static final String[] ZODIAC = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	private final StubServer server;
	private final Store store;

	MeApi(StubServer server) {
		this.server = server;
		store = server.store;
		server.route("/api2/edituser", this::editUser);
		server.route("/api_photo/upload_photo", this::uploadPhoto);
		server.route("/api2/upload_head", this::uploadHead);
		server.route("/api_attention/get_attention_two", this::followList);
		server.route("/api_footprint/get_footprint_two", this::footprints);
		server.route("/api_footprint/del_footprint_two", this::deleteFootprints);
		server.route("/advance/advance_list", this::subscriptions);
		server.route("/advance/get_time", this::time);
	}

	/** uid, nickname, gender, hobbies, signture, province, height, weight, job, birthday (epoch s, 0 = unset) */
	JSONObject editUser(Req req) {
		JSONObject user = user(req.str("uid"));
		String nickname = req.str("nickname").trim();
		if (nickname.isEmpty())
			throw new Fail(400, "nickname is required");
		String gender = req.str("gender");
		if (!gender.matches("[012]?"))
			throw new Fail(400, "unknown gender: " + gender);
		long birthday = Long.parseLong(req.str("birthday").matches("-?\\d+") ? req.str("birthday") : "0");
		user.put("nickname", nickname);
		user.put("gender", gender);
		user.put("hobbies", req.str("hobbies"));
		user.put("introduce", req.str("signture"));
		user.put("province", req.str("province"));
		user.put("job", req.str("job"));
		user.put("height", req.str("height").isEmpty() ? "0" : req.str("height"));
		user.put("weight", req.str("weight").isEmpty() ? "0" : req.str("weight"));
		if (birthday == 0) {
			user.put("birthday", "");
			user.put("zodiac_sign", "");
		} else {
			LocalDate day = Instant.ofEpochSecond(birthday).atZone(ZoneId.systemDefault()).toLocalDate();
			int m = day.getMonthValue() - 1;
			user.put("birthday", day.toString());
			// A date before its month's start day keeps index m, otherwise m + 1, wrapping at 12.
			// Jan 10 gives m 0, and 10 < 20 keeps index 0; Dec 25 gives m 11, and 25 ≥ 22 gives 12
			// % 12 = 0, so both land on ZODIAC[0].
			user.put("zodiac_sign", ZODIAC[(day.getDayOfMonth() < ZODIAC_START_DAY[m] ? m : m + 1) % 12]);
		}
		return ok("profile saved", null);
	}

	/** uid, aid, title, file part upload_file: stores the picture, served under /img/photo_<id>.png */
	JSONObject uploadPhoto(Req req) {
		byte[] file = req.files.isEmpty() ? null : req.files.values().iterator().next();
		if (file == null || file.length == 0)
			throw new Fail(400, "no picture uploaded");
		int id = store.photos.size() + 1;
		synchronized (server) {
			server.images.put("photo_" + id, file);
		}
		String path = "/img/photo_" + id + ".png";
		JSONObject photo = new JSONObject(true);
		photo.put("id", id);
		photo.put("normal", path);
		photo.put("small", path);
		store.photos.put(id, photo);
		JSONObject out = new JSONObject(true);
		out.put("id", id);
		out.put("normal", Store.url(req.base, path));
		out.put("small", Store.url(req.base, path));
		JSONArray data = new JSONArray();
		data.add(out);
		return ok("uploaded", data);
	}

	/** big_head, small_head (URLs from upload_photo), uid */
	JSONObject uploadHead(Req req) {
		JSONObject user = user(req.str("uid"));
		String head = req.str("big_head").isEmpty() ? req.str("small_head") : req.str("big_head");
		if (head.isEmpty())
			throw new Fail(400, "no avatar given");
		user.put("avatar", head);
		return ok("avatar saved", null);
	}

	/** id (1 followed stars, 0 followed users), uid, offset, limit */
	JSONObject followList(Req req) {
		String uid = user(req.str("uid")).getString("uid");
		int star = req.num("id", 0), offset = req.num("offset", 0), limit = req.num("limit", 20);
		if (offset < 0 || limit <= 0)
			throw new Fail(400, "bad paging: offset " + offset + ", limit " + limit);
		List<JSONObject> all = store.following(uid).stream().map(store.users::get)
				.filter(u -> (u.getIntValue("is_star") == 1) == (star == 1))
				.sorted((a, b) -> Integer.compare(a.getIntValue("uid"), b.getIntValue("uid")))
				.collect(Collectors.toList());
		JSONArray list = new JSONArray();
		for (JSONObject u : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
			JSONObject o = store.userJson(u, uid, req.base);
			o.put("u_name", o.getString("nickname"));
			o.put("header_photo", o.getString("small_avatar"));
			list.add(o);
		}
		JSONObject data = new JSONObject(true);
		data.put("num", all.size());
		data.put("list", list);
		return ok("", data);
	}

	/** uid: the rooms and videos uid opened, newest first, split into today and earlier */
	JSONObject footprints(Req req) {
		String uid = user(req.str("uid")).getString("uid");
		LocalDate today = LocalDate.now();
		JSONArray day = new JSONArray(), past = new JSONArray();
		for (JSONObject f : store.footprints.getOrDefault(uid, List.of())) {
			JSONObject src = store.target(f.getIntValue("type"), f.getIntValue("parameter"));
			if (src == null)
				continue;
			JSONObject item = store.item(src, uid, req.base);
			JSONObject o = new JSONObject(true);
			o.put("type", f.getIntValue("type"));
			o.put("parameter", f.getIntValue("parameter"));
			o.put("title", item.getString("title"));
			o.put("sub_title", item.getString("s_title"));
			o.put("photo", item.getString("l_pic"));
			for (String key : new String[] {"pv", "online_number", "attention_rate"})
				o.put(key, item.getString(key));
			boolean isToday = Instant.ofEpochMilli(f.getLongValue("time")).atZone(ZoneId.systemDefault())
					.toLocalDate().equals(today);
			(isToday ? day : past).add(o);
		}
		JSONObject data = new JSONObject(true);
		data.put("day", day);
		data.put("past_times", past);
		return ok("", data);
	}

	/** uid, r_id and type: deletes that footprint; uid alone: deletes all of uid's */
	JSONObject deleteFootprints(Req req) {
		String uid = user(req.str("uid")).getString("uid");
		List<JSONObject> list = store.footprints.getOrDefault(uid, new ArrayList<>());
		if (req.str("r_id").isEmpty()) {
			list.clear();
			return ok("footprints cleared", null);
		}
		int id = req.num("r_id", 0), type = req.num("type", 0);
		if (!list.removeIf(f -> f.getIntValue("parameter") == id && f.getIntValue("type") == type))
			throw new Fail(404, "no such footprint");
		return ok("footprint deleted", null);
	}

	/** uid: the scheduled shows not over yet in the rooms uid subscribed to, soonest first */
	JSONObject subscriptions(Req req) {
		String uid = user(req.str("uid")).getString("uid");
		Set<Integer> rooms = store.advances.getOrDefault(uid, Set.of());
		long now = System.currentTimeMillis() / 1000;
		JSONArray data = new JSONArray();
		store.previews.stream().filter(p -> rooms.contains(p.getIntValue("room_id")) && p.getLongValue("e_time") > now)
				.sorted((a, b) -> Long.compare(a.getLongValue("s_time"), b.getLongValue("s_time"))).forEach(p -> {
					JSONObject o = new JSONObject(true);
					o.put("id", p.getIntValue("id"));
					o.put("room_id", p.getIntValue("room_id"));
					o.put("name", p.getString("name"));
					o.put("l_pic", Store.url(req.base, p.getString("cover")));
					o.put("s_time", p.getLongValue("s_time"));
					o.put("e_time", p.getLongValue("e_time"));
					o.put("status", p.getLongValue("s_time") <= now ? 1 : 0);
					data.add(o);
				});
		return ok("", data);
	}

	/** the server time in epoch seconds */
	JSONObject time(Req req) {
		JSONObject data = new JSONObject(true);
		data.put("time", System.currentTimeMillis() / 1000);
		return ok("", data);
	}

	private JSONObject user(String uid) {
		if (uid.isEmpty())
			throw new Fail(401, "not logged in");
		JSONObject user = store.users.get(uid);
		if (user == null)
			throw new Fail(404, "no such user");
		return user;
	}
}
