// Stand-in for the app's backend server: the settings pages' endpoints (password change, feedback,
// update check against the app version record of the seed).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class SettingsApi {
	private final Store store;

	SettingsApi(StubServer server) {
		store = server.store;
		server.route("/api_user/update_pwd", this::updatePassword);
		server.route("/api/addsug", this::feedback);
		server.route("/api/android", this::updateCheck);
	}

	/** uid, old_pass, new_pass: replaces the password after checking the old one */
	JSONObject updatePassword(Req req) {
		JSONObject user = store.users.get(req.str("uid"));
		if (user == null)
			throw new Fail(404, "no such user");
		if (!store.passwordMatches(user, req.str("old_pass")))
			throw new Fail(403, "wrong old password");
		String password = req.str("new_pass");
		if (password.isEmpty())
			throw new Fail(400, "new password is required");
		user.put("pass", Store.hash(user.getString("uid"), password));
		return ok("password changed", null);
	}

	/** uid (when logged in), contact, qus (chosen question types), msg (optional): stores the feedback */
	JSONObject feedback(Req req) {
		if (req.str("contact").trim().isEmpty() || req.str("qus").isEmpty())
			throw new Fail(400, "contact and question type are required");
		JSONObject entry = new JSONObject(true);
		for (String key : new String[] {"uid", "contact", "qus", "msg"})
			entry.put(key, req.str(key));
		store.feedback.add(entry);
		return ok("feedback received", null);
	}

	/** version (the app's version code), channel: describes the newer version for that channel, if any */
	JSONObject updateCheck(Req req) {
		JSONObject latest = store.seed.getJSONObject("app_version");
		if (!latest.getString("channel").equals(req.str("channel")))
			throw new Fail(404, "no version for channel " + req.str("channel"));
		if (req.num("version", 0) >= latest.getIntValue("version"))
			throw new Fail(304, "already the latest version");
		JSONObject data = new JSONObject(true);
		data.put("address", Store.url(req.base, latest.getString("address")));
		data.put("info", latest.getString("info"));
		data.put("forced", latest.getIntValue("forced"));
		return ok("", data);
	}
}
