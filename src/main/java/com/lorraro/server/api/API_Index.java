/*
 * Wraps home-page endpoints under "/api_index/". Each method builds a form map and posts it
 * through ServerInterface.ins().post. getShowList, getProgramVideoList and afterShareVideo attach
 * uid only when it is non-empty and not "0", so a uid of "0" produces the same request as no uid
 * at all.
 */
package com.lorraro.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.ResponseCallback;
import org.lorralix.util.StringUtil;

/****
 * 首页
 * 
 */
public class API_Index {
	public static final String NEW_HOME_PAGE = "new_home_page"; // 秀场
	private static final String GET_HOT_INTRODUCTION = "video_recommend"; // 获取热门推荐
	private static final String PROGRAM_LIST = "program_list"; // 获取热门直播消息
	public static final String API_INDEX = "/api_index/";
	public static List<String> APIS = new ArrayList<String>();

	private static API_Index api = null;

	private API_Index() {
	}

	public static API_Index ins() {
		if (api == null) {
			api = new API_Index();
		}
		return api;
	}

	/**
	 * 新首页
	 * 
	 */
	public void getShowList(String tag, String uid, int offset, int limit,
			JsonResponseCallback jsonResp) {

		String api = API_INDEX + NEW_HOME_PAGE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// uid is sent only when StringUtil reports it non-empty and it is not "0". For example,
		// uid "0", offset 0 and limit 20 post just offset=0 and limit=20.
		if (!StringUtil.isEmpty(uid) && !"0".equals(uid))
			params.put("uid", uid);
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api, tag, params, jsonResp);

	}

	/*****
	 * 获取热门推荐
	 * 
	 * @param tag
	 * @param videoId
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void getHotIntroduction(String tag, String videoId, int offset,
			int limit, final ResponseCallback respCallback) {

		// videoId is not sent; only offset and limit reach video_recommend.
		String api_point = API_INDEX + GET_HOT_INTRODUCTION;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api_point, tag, params, respCallback);
	}

	/****
	 * 获取程序列表 获取热门直播消息
	 * 
	 * @param tag
	 * @param uid
	 * @param offset
	 * @param limit
	 * @param jsonResp
	 * @Title: getProgramVideoList 
	 */
	public void getProgramVideoList(String tag, String uid, int offset,
			int limit, JsonResponseCallback jsonResp) {
		String api_point = API_INDEX + PROGRAM_LIST;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Same uid filter as getShowList, applied before the paging fields.
		if (!StringUtil.isEmpty(uid) && !"0".equals(uid)) {
			params.put("uid", uid);
		}
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api_point, tag, params, jsonResp);

	}

	/**
	 * Endpoint constant for afterShareVideo below.
	 */
	private static final String VIDEO_SHARE = "video_share";

	/****
	 * 分享视频后执行
	 * 
	 * @param tag
	 * @param uid
	 **/
	public void afterShareVideo(String tag, String uid,
			JsonResponseCallback jsonResp) {
		String api_point = API_INDEX + VIDEO_SHARE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Same uid filter as getShowList; without a usable uid, the posted map is empty.
		if (!StringUtil.isEmpty(uid) && !"0".equals(uid))
			params.put("uid", uid);

		ServerInterface.ins().post(api_point, tag, params, jsonResp);
	}
}
