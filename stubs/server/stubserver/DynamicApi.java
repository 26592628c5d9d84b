// Stand-in for the app's backend server: community posts (dynamics) with their photos (uploaded
// through MeApi's upload_photo), comments and replies, likes and shares.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

/**
 * Posts are kept in store.dynamics, keyed by ids drawn from store.lastDynamicId. Each post holds
 * the uids that liked it and its top-level comments, and each comment holds its replies under
 * "sub", so finding a comment or reply means walking these nested lists; comments and replies
 * share ids drawn from store.lastCommentId. The constructor first builds posts from the seed's
 * "dynamics", dated "ago" seconds back, and registers their photos, and only then routes the
 * endpoints. Post and comment listings are reversed before offset and limit cut them.
 */
final class DynamicApi {
	private static final String[] LEVEL = {"grade", "big_grade", "small_grade", "start_experience", "end_experience",
			"exp", "is_star"};
	private final Store store;

	DynamicApi(StubServer server) {
		store = server.store;
		JSONArray seeded = store.seed.getJSONArray("dynamics");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; seeded != null && i < seeded.size(); i++)
			seedPost(seeded.getJSONObject(i), now);
		server.route("/api_dynamic/get_recommend_dynamic", this::feed);
		server.route("/api_dynamic/get_user_dynamic", this::userPosts);
		server.route("/api_dynamic/add_dynamic_two", this::addPost);
		server.route("/api_dynamic/del_dynamic", this::deletePost);
		server.route("/api_dynamic/add_upvote", this::like);
		server.route("/api_dynamic/add_share", this::share);
		server.route("/api_dynamic/get_comment", this::comments);
		server.route("/api_dynamic/add_comment", this::addComment);
		server.route("/api_dynamic/add_sub_comment", this::addReply);
		server.route("/api_dynamic/del_comment", this::deleteComment);
		server.route("/api_dynamic/del_sub_comment", this::deleteReply);
	}

	/** is_attention (0 all posts, 1 posts of the people uid follows), uid, with_comment, offset, limit */
	JSONObject feed(Req req) {
		String viewer = req.str("uid");
		boolean followed = req.num("is_attention", 0) == 1;
		Set<String> following = store.following(viewer);
		List<JSONObject> posts = new ArrayList<>();
		for (JSONObject p : store.dynamics.values())
			if (!followed || following.contains(p.getString("uid")))
				posts.add(p);
		return page(posts, req, viewer);
	}

	/** oid (whose posts), uid (viewer), with_comment, offset, limit */
	JSONObject userPosts(Req req) {
		String owner = req.str("oid");
		if (!store.users.containsKey(owner))
			throw new Fail(404, "no such user");
		List<JSONObject> posts = new ArrayList<>();
		for (JSONObject p : store.dynamics.values())
			if (owner.equals(p.getString("uid")))
				posts.add(p);
		return page(posts, req, req.str("uid"));
	}

	/** uid, content, photo_ids (comma-separated, in order), type, clientType */
	JSONObject addPost(Req req) {
		String uid = user(req);
		String content = req.str("content").trim();
		List<Integer> photos = new ArrayList<>();
		for (String id : req.str("photo_ids").split(",")) {
			if (id.trim().isEmpty())
				continue;
			JSONObject photo = store.photos.get(id.trim().matches("\\d{1,9}") ? Integer.valueOf(id.trim()) : -1);
			if (photo == null)
				throw new Fail(404, "no such photo: " + id);
			photos.add(photo.getInteger("id"));
		}
		if (content.isEmpty() && photos.isEmpty())
			throw new Fail(400, "a post needs text or a picture");
		JSONObject post = newPost(uid, content, System.currentTimeMillis() / 1000);
		post.put("type", req.num("type", 0));
		post.put("clientType", req.num("clientType", 0));
		post.put("photos", photos);
		return ok("posted", null);
	}

	/** id, uid: the author removes the post */
	JSONObject deletePost(Req req) {
		JSONObject post = post(req.num("id", 0));
		if (!user(req).equals(post.getString("uid")))
			throw new Fail(403, "only the author may delete this post");
		store.dynamics.remove(post.getInteger("id"));
		return ok("删除成功", null);
	}

	/** id, uid: likes once; liking again changes nothing */
	JSONObject like(Req req) {
		JSONObject post = post(req.num("id", 0));
		String uid = user(req);
		List<String> likes = likes(post);
		if (!likes.contains(uid))
			likes.add(uid);
		return ok("liked", null);
	}

	/** id, uid (optional): counts one share */
	JSONObject share(Req req) {
		JSONObject post = post(req.num("id", 0));
		post.put("shares", post.getIntValue("shares") + 1);
		return ok("shared", null);
	}

	/** id (post), sub_limit, offset, limit: top-level comments newest first, each with its replies */
	JSONObject comments(Req req) {
		JSONObject post = post(req.num("id", 0));
		int offset = req.num("offset", 0), limit = req.num("limit", 30), subLimit = req.num("sub_limit", 999);
		if (offset < 0 || limit <= 0 || subLimit < 0)
			throw new Fail(400, "bad paging: offset " + offset + ", limit " + limit);
		List<JSONObject> top = new ArrayList<>(comments(post));
		Collections.reverse(top);
		JSONArray out = new JSONArray();
		for (int i = offset; i < top.size() && i < offset + limit; i++)
			out.add(commentJson(top.get(i), subLimit, req.base));
		return ok("", out);
	}

	/** id (post), uid, content */
	JSONObject addComment(Req req) {
		JSONObject post = post(req.num("id", 0));
		JSONObject c = newComment(user(req), text(req), System.currentTimeMillis() / 1000);
		comments(post).add(c);
		return ok("评论成功", idOf(c));
	}

	/** id (the top-level comment answered), uid, content; answers the reply's id */
	JSONObject addReply(Req req) {
		int parent = req.num("id", 0);
		for (JSONObject post : store.dynamics.values())
			for (JSONObject c : comments(post))
				if (c.getIntValue("id") == parent) {
					JSONObject reply = newComment(user(req), text(req), System.currentTimeMillis() / 1000);
					replies(c).add(reply);
					return ok("回复成功", idOf(reply));
				}
		throw new Fail(404, "no such comment");
	}

	/** id, uid: the writer removes a top-level comment and its replies */
	JSONObject deleteComment(Req req) {
		int id = req.num("id", 0);
		String uid = user(req);
		for (JSONObject post : store.dynamics.values())
			for (Iterator<JSONObject> it = comments(post).iterator(); it.hasNext();) {
				JSONObject c = it.next();
				if (c.getIntValue("id") == id) {
					if (!uid.equals(c.getString("uid")))
						throw new Fail(403, "only the writer may delete this comment");
					it.remove();
					return ok("删除成功", null);
				}
			}
		throw new Fail(404, "no such comment");
	}

	/** id, uid: the writer removes a reply */
	JSONObject deleteReply(Req req) {
		int id = req.num("id", 0);
		String uid = user(req);
		for (JSONObject post : store.dynamics.values())
			for (JSONObject c : comments(post))
				for (Iterator<JSONObject> it = replies(c).iterator(); it.hasNext();) {
					JSONObject r = it.next();
					if (r.getIntValue("id") == id) {
						if (!uid.equals(r.getString("uid")))
							throw new Fail(403, "only the writer may delete this reply");
						it.remove();
						return ok("删除成功", null);
					}
				}
		throw new Fail(404, "no such reply");
	}

	private JSONObject page(List<JSONObject> posts, Req req, String viewer) {
		int offset = req.num("offset", 0), limit = req.num("limit", 20);
		if (offset < 0 || limit <= 0)
			throw new Fail(400, "bad paging: offset " + offset + ", limit " + limit);
		List<JSONObject> newest = new ArrayList<>(posts);
		Collections.reverse(newest);
		JSONArray data = new JSONArray();
		for (int i = offset; i < newest.size() && i < offset + limit; i++)
			data.add(postJson(newest.get(i), viewer, req.num("with_comment", 0) == 1, req.base));
		JSONObject out = ok("", data);
		out.put("num", newest.size());
		return out;
	}

	/** The dynamic object the app reads (YlqDynamic.parseJson), as the viewer sees it. */
	private JSONObject postJson(JSONObject post, String viewer, boolean withComments, String base) {
		JSONObject author = store.users.get(post.getString("uid"));
		JSONObject o = new JSONObject(true);
		o.put("id", post.getIntValue("id"));
		o.put("content", post.getString("content"));
		o.put("type", post.getIntValue("type"));
		o.put("praises", likes(post).size());
		o.put("shares", post.getIntValue("shares"));
		int count = 0;
		for (JSONObject c : comments(post))
			count += 1 + replies(c).size();
		o.put("comments", count);
		o.put("addtime", post.getLongValue("addtime"));
		o.put("device", post.getIntValue("clientType"));
		o.put("clientType", post.getIntValue("clientType"));
		o.put("is_recommend", post.getIntValue("is_recommend"));
		o.put("is_del", 0);
		o.put("is_upvote", likes(post).contains(viewer));
		o.put("url", base + "/dynamic/" + post.getIntValue("id"));
		o.put("uid", author.getString("uid"));
		o.put("nickname", author.getString("nickname"));
		o.put("avatar", store.avatar(author, base));
		o.put("is_attention", store.following(viewer).contains(author.getString("uid")) ? 1 : 0);
		JSONObject levels = store.userJson(author, viewer, base);
		for (String key : LEVEL)
			o.put(key, levels.get(key));
		JSONArray photos = new JSONArray();
		for (Object id : post.getJSONArray("photos"))
			photos.add(photoJson(store.photos.get(((Number) id).intValue()), base));
		o.put("photo_arr", photos);
		JSONArray comments = new JSONArray();
		if (withComments)
			for (JSONObject c : comments(post))
				comments.add(commentJson(c, Integer.MAX_VALUE, base));
		o.put("comment", comments);
		JSONArray upvote = new JSONArray();
		for (String uid : likes(post)) {
			JSONObject u = store.users.get(uid);
			JSONObject liker = new JSONObject(true);
			liker.put("user_id", uid);
			liker.put("nickname", u.getString("nickname"));
			liker.put("avatar", store.avatar(u, base));
			upvote.add(liker);
		}
		o.put("upvote", upvote);
		return o;
	}

	/** A comment (DynamicCommentObj.parseJson) with up to subLimit of its replies under "sub" (none for a reply: -1). */
	private JSONObject commentJson(JSONObject c, int subLimit, String base) {
		JSONObject u = store.users.get(c.getString("uid"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.getIntValue("id"));
		o.put("content", c.getString("content"));
		o.put("addtime", c.getLongValue("addtime"));
		o.put("uid", c.getString("uid"));
		o.put("user_id", c.getString("uid"));
		o.put("nickname", u.getString("nickname"));
		o.put("avatar", store.avatar(u, base));
		if (subLimit >= 0) {
			JSONArray sub = new JSONArray();
			for (JSONObject r : replies(c))
				if (sub.size() < subLimit)
					sub.add(commentJson(r, -1, base));
			o.put("sub", sub);
		}
		return o;
	}

	private static JSONObject photoJson(JSONObject photo, String base) {
		JSONObject o = new JSONObject(true);
		o.put("id", photo.getIntValue("id"));
		o.put("normal", Store.url(base, photo.getString("normal")));
		o.put("small", Store.url(base, photo.getString("small")));
		return o;
	}

	private void seedPost(JSONObject s, long now) {
		JSONObject post = newPost(s.getString("uid"), s.getString("content"), now - s.getLongValue("ago"));
		post.put("is_recommend", s.getIntValue("is_recommend"));
		post.put("clientType", s.getIntValue("clientType"));
		List<Integer> photos = new ArrayList<>();
		for (String path : s.getJSONArray("photos").toJavaList(String.class)) {
			JSONObject photo = new JSONObject(true);
			photo.put("id", store.photos.size() + 1);
			photo.put("normal", path);
			photo.put("small", path);
			store.photos.put(photo.getInteger("id"), photo);
			photos.add(photo.getInteger("id"));
		}
		post.put("photos", photos);
		likes(post).addAll(s.getJSONArray("likes").toJavaList(String.class));
		for (JSONObject sc : s.getJSONArray("comments").toJavaList(JSONObject.class)) {
			JSONObject c = newComment(sc.getString("uid"), sc.getString("content"), now - sc.getLongValue("ago"));
			comments(post).add(c);
			for (JSONObject sr : sc.getJSONArray("sub").toJavaList(JSONObject.class))
				replies(c).add(newComment(sr.getString("uid"), sr.getString("content"), now - sr.getLongValue("ago")));
		}
	}

	private JSONObject newPost(String uid, String content, long addtime) {
		JSONObject post = new JSONObject(true);
		post.put("id", ++store.lastDynamicId);
		post.put("uid", uid);
		post.put("content", content);
		post.put("addtime", addtime);
		post.put("likes", new ArrayList<String>());
		post.put("comments", new ArrayList<JSONObject>());
		post.put("photos", new ArrayList<Integer>());
		store.dynamics.put(post.getInteger("id"), post);
		return post;
	}

	private JSONObject newComment(String uid, String content, long addtime) {
		JSONObject c = new JSONObject(true);
		c.put("id", ++store.lastCommentId);
		c.put("uid", uid);
		c.put("content", content);
		c.put("addtime", addtime);
		c.put("sub", new ArrayList<JSONObject>());
		return c;
	}

	@SuppressWarnings("unchecked")
	private static List<String> likes(JSONObject post) {
		return (List<String>) post.get("likes");
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> comments(JSONObject post) {
		return (List<JSONObject>) post.get("comments");
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> replies(JSONObject comment) {
		return (List<JSONObject>) comment.get("sub");
	}

	private JSONObject post(int id) {
		JSONObject post = store.dynamics.get(id);
		if (post == null)
			throw new Fail(404, "no such post");
		return post;
	}

	/** The caller's uid; it must name a user. */
	private String user(Req req) {
		String uid = req.str("uid");
		if (!store.users.containsKey(uid))
			throw new Fail(401, "please log in");
		return uid;
	}

	private static String text(Req req) {
		String content = req.str("content").trim();
		if (content.isEmpty())
			throw new Fail(400, "the comment is empty");
		return content;
	}

	private static JSONObject idOf(JSONObject c) {
		JSONObject data = new JSONObject(true);
		data.put("id", c.getIntValue("id"));
		return data;
	}
}
