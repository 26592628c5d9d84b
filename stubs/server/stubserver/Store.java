// Stand-in for the app's backend server: its in-memory state (users, follows, rooms, videos,
// banners, gifts, phone codes), seeded from stubs/server/seed.json, and the object shapes the app reads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Store {
	private static final long LEVEL_STEP = 1000; // exp per sub-level
	private static final String[] PROFILE = {"nickname", "gender", "birthday", "mobile", "hobbies", "job",
			"province", "zodiac_sign", "introduce"};

	final JSONObject seed;
	/** uid -> user record: uid, username, pass (hash), profile keys, avatar, coins, exp, is_star, parameter, bind */
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, Set<String>> follows = new HashMap<>(); // uid -> uids it follows
	final Map<Integer, JSONObject> rooms = new LinkedHashMap<>(); // id -> room: type 1/3/5, owner, live, online, heat
	final Map<Integer, JSONObject> videos = new LinkedHashMap<>(); // id -> video: type 2/4, owner, pv, heat
	final JSONArray banners, gifts;
	final Map<String, String> phoneCodes = new HashMap<>(); // phone -> last code issued
	private int lastUid;

	Store(Path seedFile) throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), UTF_8));
		for (JSONObject u : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
			String uid = u.getString("uid");
			u.put("pass", hash(uid, (String) u.remove("password")));
			follows.put(uid, new HashSet<>(u.getJSONArray("follows").toJavaList(String.class)));
			u.remove("follows");
			users.put(uid, u);
			lastUid = Math.max(lastUid, Integer.parseInt(uid));
		}
		for (JSONObject r : seed.getJSONArray("rooms").toJavaList(JSONObject.class))
			rooms.put(r.getInteger("id"), r);
		for (JSONObject v : seed.getJSONArray("videos").toJavaList(JSONObject.class))
			videos.put(v.getInteger("id"), v);
		banners = seed.getJSONArray("banners");
		gifts = seed.getJSONArray("gifts");
		long now = System.currentTimeMillis();
		for (JSONObject g : seed.getJSONArray("gift_log").toJavaList(JSONObject.class)) { // gifts sent before the start
			g.put("time", now - 1000L * (Integer) g.remove("ago"));
			giftLog.add(g);
		}
		for (JSONObject p : seed.getJSONArray("previews").toJavaList(JSONObject.class)) {
			p.put("s_time", now / 1000 + (Integer) p.remove("starts_in"));
			p.put("e_time", p.getLongValue("s_time") + (Integer) p.remove("length"));
			previews.add(p);
		}
	}

	/** A new user; username and password may be null (third-party accounts). */
	JSONObject newUser(String username, String password, String nickname) {
		String uid = String.valueOf(++lastUid);
		JSONObject u = new JSONObject(true);
		u.put("uid", uid);
		u.put("username", username);
		if (password != null)
			u.put("pass", hash(uid, password));
		u.put("nickname", nickname);
		u.put("coins", 0);
		u.put("exp", 0);
		users.put(uid, u);
		return u;
	}

	/** The user with this login name or phone number, or null. */
	JSONObject byName(String name) {
		for (JSONObject u : users.values())
			if (name.equals(u.getString("username")) || name.equals(u.getString("mobile")))
				return u;
		return null;
	}

	boolean passwordMatches(JSONObject user, String password) {
		return user.containsKey("pass") && user.getString("pass").equals(hash(user.getString("uid"), password));
	}

	static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(UTF_8));
			return String.format("%064x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	Set<String> following(String uid) {
		Set<String> s = follows.get(uid);
		return s != null ? s : new HashSet<>();
	}

	int fans(String uid) {
		int n = 0;
		for (Set<String> s : follows.values())
			if (s.contains(uid))
				n++;
		return n;
	}

	static String url(String base, String path) {
		return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : base + path;
	}

	String avatar(JSONObject u, String base) {
		String a = u.getString("avatar");
		return url(base, a != null && !a.isEmpty() ? a : "/img/avatar_" + u.getString("uid") + ".png");
	}

	/** The user profile object the app reads (User.parseUserInfo); viewer decides is_fans. */
	JSONObject userJson(JSONObject u, String viewer, String base) {
		String uid = u.getString("uid");
		JSONObject o = new JSONObject(true);
		o.put("uid", uid);
		for (String key : PROFILE)
			o.put(key, u.getString(key) != null ? u.getString(key) : "");
		o.put("height", u.getString("height") != null ? u.getString("height") : "0");
		o.put("weight", u.getString("weight") != null ? u.getString("weight") : "0");
		o.put("large_avatar", avatar(u, base));
		o.put("small_avatar", avatar(u, base));
		o.put("coins", u.getIntValue("coins"));
		o.put("fan_nums", fans(uid));
		o.put("at_nums", following(uid).size());
		o.put("is_fans", following(viewer).contains(uid) ? 1 : 0);
		o.put("parameter", u.getIntValue("parameter"));
		JSONObject room = rooms.get(u.getIntValue("parameter"));
		o.put("live_state", room != null && room.getBooleanValue("live") ? 1 : 0);
		// levels from exp: users 0-1 .. 6-9, stars 1-1 .. 6-5, one sub-level per LEVEL_STEP
		boolean star = u.getIntValue("is_star") == 1;
		long exp = u.getLongValue("exp");
		int per = star ? 5 : 9;
		int n = (int) Math.min(exp / LEVEL_STEP, (star ? 6 : 7) * per - 1);
		int big = n / per + (star ? 1 : 0), small = n % per + 1;
		o.put("grade", (star ? "Star " : "Lv") + big + "-" + small);
		o.put("big_grade", big);
		o.put("small_grade", small);
		o.put("start_experience", n * LEVEL_STEP);
		o.put("end_experience", (n + 1) * LEVEL_STEP);
		o.put("exp", exp);
		o.put("is_star", star ? 1 : 0);
		return o;
	}

	/** Live rooms, most viewers first. */
	List<JSONObject> liveRooms() {
		return rooms.values().stream().filter(r -> r.getBooleanValue("live"))
				.sorted(Comparator.comparingInt((JSONObject r) -> r.getIntValue("online")).reversed())
				.collect(Collectors.toList());
	}

	/** Home list: live rooms, then videos by plays. */
	List<JSONObject> homeList() {
		List<JSONObject> all = new ArrayList<>(liveRooms());
		videos.values().stream().sorted(Comparator.comparingInt((JSONObject v) -> v.getIntValue("pv")).reversed())
				.forEach(all::add);
		return all;
	}

	/** The room (types 1, 3, 5) or video (2, 4) a list item points at, or null. */
	JSONObject target(int type, int id) {
		return type == 2 || type == 4 ? videos.get(id) : rooms.get(id);
	}

	/** A home/live list item (HotRecommend) for a room or video; viewer decides attention_state. */
	JSONObject item(JSONObject src, String viewer, String base) {
		JSONObject o = new JSONObject(true);
		o.put("type", src.getIntValue("type"));
		o.put("parameter", src.getIntValue("id"));
		o.put("l_pic", url(base, src.getString("cover")));
		o.put("title", src.getString("title"));
		o.put("s_title", src.getString("s_title") != null ? src.getString("s_title") : "");
		o.put("pv", String.valueOf(src.getIntValue("pv")));
		o.put("online_number", String.valueOf(src.getIntValue("online")));
		o.put("attention_rate", String.valueOf(src.getIntValue("heat")));
		JSONObject owner = users.get(src.getString("owner"));
		if (owner != null) {
			String uid = owner.getString("uid");
			JSONObject artist = new JSONObject(true);
			artist.put("uid", uid);
			artist.put("nickname", owner.getString("nickname"));
			artist.put("artist_avatar", avatar(owner, base));
			artist.put("fanns_number", String.valueOf(fans(uid)));
			artist.put("attention_state", following(viewer).contains(uid) ? 1 : 0);
			o.put("artist", artist);
		}
		return o;
	}

	final Map<Integer, JSONObject> photos = new LinkedHashMap<>(); // id -> uploaded photo: id, normal, small (paths)
	final List<JSONObject> feedback = new ArrayList<>(); // feedback entries: uid, contact, qus, msg

	// on-demand videos
	final Map<String, List<JSONObject>> footprints = new HashMap<>(); // uid -> opened rooms/videos {type, parameter, time ms}, newest first
	final Map<Integer, List<JSONObject>> videoComments = new HashMap<>(); // video id -> comments, newest first
	final Map<String, Integer> shares = new HashMap<>(); // uid -> videos shared
	int lastCommentId;

	/** Records that uid opened the room or video: one entry per (type, parameter), moved to the front. */
	void addFootprint(String uid, int type, int parameter) {
		List<JSONObject> list = footprints.computeIfAbsent(uid, k -> new ArrayList<>());
		list.removeIf(f -> f.getIntValue("type") == type && f.getIntValue("parameter") == parameter);
		JSONObject f = new JSONObject(true);
		f.put("type", type);
		f.put("parameter", parameter);
		f.put("time", System.currentTimeMillis());
		list.add(0, f);
	}

	// live rooms: who is in each, the gifts sent, the free gifts each user holds
	final Map<Integer, Set<String>> viewers = new HashMap<>(); // room -> uids present, in order of entry
	final List<JSONObject> giftLog = new ArrayList<>(); // {room, from, to, gift, num, coins, time ms}
	final Map<String, Integer> freeGifts = new HashMap<>(); // uid -> free gifts held (0..10)
	final long started = System.currentTimeMillis(); // the seeded rooms' shows started here

	Set<String> viewers(int room) {
		return viewers.computeIfAbsent(room, r -> new LinkedHashSet<>());
	}

	/** The gift of the price table with this id, or null. */
	JSONObject gift(int id) {
		for (JSONObject g : gifts.toJavaList(JSONObject.class))
			if (g.getIntValue("id") == id)
				return g;
		return null;
	}

	// community posts: id -> post {id, uid, content, type, clientType, addtime s, is_recommend, shares,
	// photos [photo ids], likes [uids], comments [{id, uid, content, addtime s, sub [replies]}]}, oldest first
	final Map<Integer, JSONObject> dynamics = new LinkedHashMap<>();
	int lastDynamicId;

	// recharge: order id -> order {id, uid, channel, money (yuan), coins, paid}
	final Map<String, JSONObject> orders = new LinkedHashMap<>();

	// live previews: scheduled shows {id, room_id, name, cover, s_time s, e_time s} and who subscribed
	final List<JSONObject> previews = new ArrayList<>();
	final Map<String, Set<Integer>> advances = new HashMap<>(); // uid -> room ids subscribed (/advance/)
}
