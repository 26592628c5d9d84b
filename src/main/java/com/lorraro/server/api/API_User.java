/*
 * Wraps two user endpoints under "/api_user/". update_pwd sends the old and new passwords with the
 * uid, and user_exp sends only the uid. Both post through ServerInterface.ins().post and deliver
 * results to the callback.
 */
package com.lorraro.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

public class API_User {
	public static final String API_User_SCHEME = "/api_user/";
	public static List<String> APIS = new ArrayList<String>();

	private static API_User api = null;

	private API_User() {

	}

	public static API_User ins() {
		if (api == null) {
			api = new API_User();
		}
		return api;
	}

	/****
	 * 修改密码
	 * 
	 * @param tag
	 * @param oldpass
	 *            旧密码
	 * @param newpass
	 *            新密码
	 * @param uid
	 * @param resp
	 **/
	public void update_pwd(String tag, String oldpass, String newpass,
			String uid, final ResponseCallback resp) {
		String api = API_User_SCHEME + UPDATE_PWD;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both passwords go into the map unchanged under old_pass and new_pass; no comparison or
		// length check is made here before posting.
		params.put("old_pass", oldpass);
		params.put("new_pass", newpass);
		params.put("uid", uid);

		ServerInterface.ins().post(api, tag, params, resp);

	}

	/***
	 * 获取用户经验值
	 * 
	 * @param tag
	 * @param uid
	 * @param resp
	 * @Title: user_exp
	 */
	public void user_exp(String tag, String uid, final ResponseCallback resp) {
		// Only the uid is sent; the experience value comes back through the callback.
		String api = API_User_SCHEME + USER_EXP;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);

		ServerInterface.ins().post(api, tag, params, resp);

	}

	/**
	 * Endpoint names appended to API_User_SCHEME by the two methods above.
	 */
	private static final String UPDATE_PWD = "update_pwd";

	private static final String USER_EXP = "user_exp";
}
