// Stand-in for the app's backend server: the account endpoints (name/password login and register,
// phone code and phone register, third-party login, user info).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class AccountApi {
	private static final Pattern PHONE = Pattern.compile("(\\+86|86)?(1[0-9]{10})");
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	AccountApi(StubServer server) {
		store = server.store;
		server.route("/api2/login", this::login);
		server.route("/api/reg", this::register);
		server.route("/api2/telcode", this::phoneCode);
		server.route("/api2/telreg", this::phoneRegister);
		server.route("/api2/app_login", this::thirdPartyLogin);
		server.route("/api2/userinfo", this::userInfo);
	}

	/** username, password */
	JSONObject login(Req req) {
		String name = req.str("username"), password = req.str("password");
		if (name.isEmpty() || password.isEmpty())
			throw new Fail(400, "username and password are required");
		JSONObject user = store.byName(name);
		if (user == null)
			throw new Fail(404, "no such user");
		if (!store.passwordMatches(user, password))
			throw new Fail(401, "wrong password");
		return ok("logged in", userId(user));
	}

	/** username, password, password_re */
	JSONObject register(Req req) {
		String name = req.str("username"), password = checkPasswords(req);
		if (name.trim().isEmpty())
			throw new Fail(400, "username is required");
		if (store.byName(name) != null)
			throw new Fail(409, "username already taken");
		return ok("registered", userId(store.newUser(name, password, name)));
	}

	/** tel, type (1 = registration): issues a code; no SMS here, so info carries it */
	JSONObject phoneCode(Req req) {
		String tel = phone(req.str("tel"));
		if (store.byName(tel) != null)
			throw new Fail(409, "phone number already registered");
		String code = String.format("%06d", random.nextInt(1000000));
		store.phoneCodes.put(tel, code);
		System.out.println("stand-in backend: verification code for " + tel + " is " + code);
		return ok("verification code: " + code, null);
	}

	/** username (the phone), password, password_re, code */
	JSONObject phoneRegister(Req req) {
		String tel = phone(req.str("username")), password = checkPasswords(req);
		if (store.byName(tel) != null)
			throw new Fail(409, "phone number already registered");
		String code = req.str("code").trim();
		if (code.isEmpty() || !code.equals(store.phoneCodes.get(tel)))
			throw new Fail(403, "wrong verification code");
		store.phoneCodes.remove(tel);
		JSONObject user = store.newUser(tel, password, tel);
		user.put("mobile", tel);
		return ok("registered", userId(user));
	}

	/** unionid, name, avatar, type (2 QQ, 3 WeChat, 4 Sina): finds or creates that user */
	JSONObject thirdPartyLogin(Req req) {
		String unionid = req.str("unionid").trim();
		int type = req.num("type", 0);
		if (unionid.isEmpty() || type < 2 || type > 4)
			throw new Fail(400, "unknown third-party account");
		String bind = type + ":" + unionid;
		for (JSONObject user : store.users.values())
			if (bind.equals(user.getString("bind")))
				return ok("logged in", userId(user));
		String name = req.str("name").trim();
		JSONObject user = store.newUser(null, null, name.isEmpty() ? "user" + unionid : name);
		user.put("bind", bind);
		user.put("avatar", req.str("avatar"));
		return ok("logged in", userId(user));
	}

	/** a_uid (user shown), uid (viewer, may be empty) */
	JSONObject userInfo(Req req) {
		JSONObject user = store.users.get(req.str("a_uid"));
		if (user == null)
			throw new Fail(404, "no such user");
		JSONObject info = store.userJson(user, req.str("uid"), req.base);
		JSONObject out = ok("", info);
		// the register screens read the user from the top level
		out.putAll(info);
		return out;
	}

	private static String checkPasswords(Req req) {
		String password = req.str("password");
		if (password.isEmpty())
			throw new Fail(400, "password is required");
		if (!password.equals(req.str("password_re")))
			throw new Fail(400, "the two passwords differ");
		return password;
	}

	/** The number without a +86/86 prefix; fails unless it is a mobile number. */
	private static String phone(String tel) {
		Matcher m = PHONE.matcher(tel.trim());
		if (!m.matches())
			throw new Fail(400, "invalid phone number");
		return m.group(2);
	}

	private static JSONObject userId(JSONObject user) {
		JSONObject data = new JSONObject(true);
		data.put("user_id", user.getString("uid"));
		return data;
	}
}
