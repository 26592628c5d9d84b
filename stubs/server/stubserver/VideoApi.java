// Stand-in for the app's backend server: on-demand videos (DomandActivity) with their info, plays,
// the viewer's footprints, comments with favour/tread counts, related and recommended lists, shares.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class VideoApi {
	private final Store store;

	VideoApi(StubServer server) {
		store = server.store;
		JSONArray seeded = store.seed.getJSONArray("video_comments");
		for (int i = seeded == null ? 0 : seeded.size() - 1; i >= 0; i--) {
			JSONObject c = seeded.getJSONObject(i);
			c.put("id", ++store.lastCommentId);
			c.put("tread", new JSONArray());
			store.videoComments.computeIfAbsent(c.getInteger("video"), k -> new ArrayList<>()).add(0, c);
		}
		server.route("/api/get_video_info_two", this::videoInfo);
		server.route("/api/get_comment_list", this::commentList);
		server.route("/api/add", this::addComment);
		server.route("/api/c_operation", this::rateComment);
		server.route("/api/relations_video_two", this::related);
		server.route("/api_index/video_recommend", this::recommended);
		server.route("/api_index/video_share", this::shared);
	}

	private JSONObject video(Req req, String key) {
		JSONObject v = store.videos.get(req.num(key, -1));
		if (v == null)
			throw new Fail(404, "视频不存在");
		return v;
	}

	private JSONObject user(Req req) {
		JSONObject u = store.users.get(req.str("uid"));
		if (u == null)
			throw new Fail(401, "请先登录");
		return u;
	}

	/** id, uid: the video to play; counts a play and records the viewer's footprint */
	JSONObject videoInfo(Req req) {
		JSONObject v = video(req, "id");
		int id = v.getIntValue("id");
		v.put("pv", v.getIntValue("pv") + 1);
		if (store.users.containsKey(req.str("uid")))
			store.addFootprint(req.str("uid"), v.getIntValue("type"), id);
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(id));
		o.put("v_id", String.valueOf(id));
		o.put("category_id", String.valueOf(v.getIntValue("category")));
		o.put("uu", v.getString("uu"));
		o.put("vu", v.getString("vu"));
		o.put("title", v.getString("title"));
		o.put("des", v.getString("des"));
		o.put("cover", Store.url(req.base, v.getString("cover")));
		o.put("link", Store.url(req.base, v.getString("link")));
		o.put("pv", String.valueOf(v.getIntValue("pv")));
		o.put("attention_rate", String.valueOf(v.getIntValue("heat")));
		o.put("stime", String.valueOf(v.getLongValue("stime")));
		return ok("", o);
	}

	/** uid (optional), s_id, offset, limit: one page of a video's comments, newest first */
	JSONObject commentList(Req req) {
		List<JSONObject> all = store.videoComments.getOrDefault(video(req, "s_id").getIntValue("id"), new ArrayList<>());
		int offset = req.num("offset", 0), limit = req.num("limit", 10);
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++)
			list.add(comment(all.get(i), req.str("uid"), req.base));
		JSONObject data = new JSONObject(true);
		data.put("num", all.size());
		data.put("list", list);
		return ok("", data);
	}

	/** uid, s_id, s_type "v", p_id, comment: a new comment on a video, answered with the comment */
	JSONObject addComment(Req req) {
		JSONObject u = user(req);
		JSONObject v = video(req, "s_id");
		if (!"v".equals(req.str("s_type")))
			throw new Fail(400, "不支持的评论对象: " + req.str("s_type"));
		String text = req.str("comment");
		if (text.trim().isEmpty())
			throw new Fail(400, "评论内容不能为空");
		JSONObject c = new JSONObject(true);
		c.put("id", ++store.lastCommentId);
		c.put("video", v.getIntValue("id"));
		c.put("uid", u.getString("uid"));
		c.put("comment", text);
		c.put("time", System.currentTimeMillis() / 1000);
		c.put("client", 1);
		c.put("favour", new JSONArray());
		c.put("tread", new JSONArray());
		store.videoComments.computeIfAbsent(v.getIntValue("id"), k -> new ArrayList<>()).add(0, c);
		return ok("评论成功", comment(c, u.getString("uid"), req.base));
	}

	/** uid, grade, id, type favour|tread: one favour and one tread per user and comment */
	JSONObject rateComment(Req req) {
		String uid = user(req).getString("uid");
		String type = req.str("type");
		if (!"favour".equals(type) && !"tread".equals(type))
			throw new Fail(400, "unknown operation: " + type);
		int id = req.num("id", -1);
		JSONObject c = store.videoComments.values().stream().flatMap(List::stream)
				.filter(x -> x.getIntValue("id") == id).findFirst().orElseThrow(() -> new Fail(404, "评论不存在"));
		JSONArray by = c.getJSONArray(type);
		if (by.contains(uid))
			throw new Fail(400, "favour".equals(type) ? "已经赞过了" : "已经踩过了");
		by.add(uid);
		return ok("", null);
	}

	/** c_id, offset, limit: the videos of a category, most played first */
	JSONObject related(Req req) {
		int category = req.num("c_id", -1);
		return page(req, store.videos.values().stream().filter(v -> v.getIntValue("category") == category));
	}

	/** offset, limit: all videos, most played first */
	JSONObject recommended(Req req) {
		return page(req, store.videos.values().stream());
	}

	/** uid: counts a video shared by the user */
	JSONObject shared(Req req) {
		String uid = user(req).getString("uid");
		store.shares.merge(uid, 1, Integer::sum);
		return ok("", null);
	}

	private JSONObject page(Req req, Stream<JSONObject> videos) {
		List<JSONObject> all = videos.sorted(Comparator.comparingInt((JSONObject v) -> v.getIntValue("pv")).reversed())
				.collect(Collectors.toList());
		int offset = req.num("offset", 0), limit = req.num("limit", 10);
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) {
			JSONObject item = store.item(all.get(i), req.str("uid"), req.base);
			item.put("cover", item.get("l_pic"));
			list.add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("num", all.size());
		data.put("list", list);
		return ok("", data);
	}

	/** The comment object the app reads; viewer decides is_favour. */
	private JSONObject comment(JSONObject c, String viewer, String base) {
		JSONObject u = store.users.get(c.getString("uid"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.getString("id"));
		o.put("avatar", u != null ? store.avatar(u, base) : "");
		o.put("uname", u != null ? u.getString("nickname") : "");
		o.put("comment", c.getString("comment"));
		o.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.getLongValue("time") * 1000)));
		o.put("favour", String.valueOf(c.getJSONArray("favour").size()));
		o.put("tread", String.valueOf(c.getJSONArray("tread").size()));
		o.put("is_favour", c.getJSONArray("favour").contains(viewer) ? 1 : 0);
		o.put("clientType", c.getIntValue("client"));
		return o;
	}
}
