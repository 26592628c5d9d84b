/*
 * Wraps a single endpoint: get_rank posts to "/api_rank/get_rank" with the given id, adding the
 * current user's uid from UserManager only while a user is logged in.
 */
package com.lorraro.server.api;

import com.lorraro.server.logic.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

/****
 * 排行
 * 
 */
public class API_Rank {
	public static final String API_Rank_SCHEME = "/api_rank/";
	public static List<String> APIS = new ArrayList<String>();

	private API_Rank() {
	}

	private static API_Rank api = null;

	public static API_Rank ins() {
		if (api == null) {
			api = new API_Rank();
		}
		return api;
	}

	/**
	 * 获取主播排名
	 * @param tag
	 * @param id 主播的用户id
	 * @param respCallback
	 */
	public void get_rank(String tag, int id,
			final ResponseCallback respCallback) {

		String api = API_Rank_SCHEME + GET_RANK;
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Logged-out callers send id alone. The uid is read from UserManager at call time, not
		// stored here.
		if (UserManager.ins().isLogin()) {
			params.put("uid", UserManager.ins().getUid());
		}
		params.put("id", id);
		

		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	private static final String GET_RANK = "get_rank";

}
