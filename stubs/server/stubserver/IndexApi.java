// Stand-in for the app's backend server: the home tab's list with its banners and the live list.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

/**
 * Registers two routes that page store items for a viewer. The home page also builds a banner item
 * for each banner whose target resolves. Both lists slice through page(), which rejects a negative
 * offset or a limit below one.
 */
final class IndexApi {
	private final Store store;

	IndexApi(StubServer server) {
		store = server.store;
		server.route("/api_index/new_home_page", this::homePage);
		server.route("/api_live/live_list", this::liveList);
	}

	/** uid (optional), offset, limit: banners and one page of the home list */
	JSONObject homePage(Req req) {
		String viewer = req.str("uid");
		JSONArray lunbo = new JSONArray();
		for (JSONObject banner : store.banners.toJavaList(JSONObject.class)) {
			JSONObject target = store.target(banner.getIntValue("type"), banner.getIntValue("parameter"));
			if (target != null) {
				JSONObject item = store.item(target, viewer, req.base);
				item.put("l_pic", Store.url(req.base, banner.getString("cover")));
				lunbo.add(item);
			}
		}
		List<JSONObject> all = store.homeList();
		JSONObject list = new JSONObject(true);
		list.put("count", all.size());
		list.put("list", page(all, req.num("offset", 0), req.num("limit", 20), viewer, req.base));
		JSONObject data = new JSONObject(true);
		data.put("lunbo", lunbo);
		data.put("list", list);
		JSONObject out = ok("", data);
		out.put("title", store.seed.getString("home_title"));
		return out;
	}

	/** start, rows, uid: one page of the rooms live now */
	JSONObject liveList(Req req) {
		List<JSONObject> live = store.liveRooms();
		JSONObject data = new JSONObject(true);
		data.put("title", store.seed.getString("live_title"));
		data.put("roomcount", live.size());
		data.put("list", page(live, req.num("start", 0), req.num("rows", 20), req.str("uid"), req.base));
		return ok("", data);
	}

	private JSONArray page(List<JSONObject> all, int offset, int limit, String viewer, String base) {
		if (offset < 0 || limit <= 0)
			throw new Fail(400, "bad paging: offset " + offset + ", limit " + limit);
		JSONArray out = new JSONArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++)
			out.add(store.item(all.get(i), viewer, base));
		return out;
	}
}
