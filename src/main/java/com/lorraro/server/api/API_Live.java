/*
 * Wraps the live-room endpoints under "/api_live/". Each method joins that prefix with a private
 * endpoint constant, fills a form map, and posts it through ServerInterface.ins().post with a
 * ResponseCallback. startLive, joinRoom and stopLive call onPreRequest on the callback before
 * building the request; the other methods do not. Room ids go out as "roomid" for join_room,
 * get_usercount and living, but as "room_id" for user_on_line_list and user_exit_room.
 */
package com.lorraro.server.api;

import java.util.HashMap;

import org.lorralix.net.http.ResponseCallback;

public class API_Live {

	public static final String API_Live_SCHEME = "/api_live/";

	/**
	 * 开始直播
	 */
	private static final String START_LIVE = "start_live";
	/**
	 * 获取直播列表
	 */
	private static final String GET_LIVE_LIST = "live_list";
	/**
	 * 当前观看直播用户 加入房间标识
	 */
	private static final String JOIN_ROOM = "join_room";
	/**
	 * 退出直播房间
	 */
	private static final String EXIT_ROOM = "exit_room";
	/**
	 * 获取直播在线人数
	 */
	private static final String GET_ONLINE_NUMBER = "get_usercount";

	/**
	 * 当前正在直播房间
	 */
	private static final String LIVE = "living";

	/**
	 * 获取房间在线用户列表
	 */
	private static final String GET_USER_NOLINE_LIST = "user_on_line_list";

	/**
	 * 用户退出房间
	 */
	private static final String USER_EXIT_ROOM = "user_exit_room";

	private static API_Live api = null;
	private API_Live() {
	}

	public static API_Live ins() {
		if (api == null) {
			api = new API_Live();
		}
		return api;
	}

	/**
	 * 开始直播
	 * 
	 */
	public void startLive(String tag, String uid,
			final ResponseCallback respCallback) {

		// The callback is notified before the request is built and posted, so its pre-request step
		// always runs first.
		respCallback.onPreRequest();

		String api = API_Live_SCHEME + START_LIVE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);

		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 获取直播列表
	 * 
	 */
	public void getLiveList(String tag, String uid, int start, int rows,
			final ResponseCallback respCallback) {
		String api = API_Live_SCHEME + GET_LIVE_LIST;
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Paging here uses start and rows rather than the offset/limit pair used by
		// getUserOnlineList.
		params.put("start", start);
		params.put("rows", rows);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 加入直播房间
	 * 
	 */
	public void joinRoom(String tag, String uid, String roomId,
			final ResponseCallback respCallback) {

		// Same early notification as startLive, before the uid and roomid fields are set.
		respCallback.onPreRequest();

		String api = API_Live_SCHEME + JOIN_ROOM;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("roomid", roomId);

		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 退出直播房间
	 * 
	 */
	public void stopLive(String tag, String uid, final ResponseCallback respCallback) {

		respCallback.onPreRequest();

		// Posts to exit_room with the uid only. The room-specific exit in userExitRoom is a
		// separate endpoint that also sends room_id.
		String api = API_Live_SCHEME + EXIT_ROOM;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 获取当前直播房间人数
	 * 
	 */
	public void getLiveOnNumber(String tag, String roomId, String uid,
			final ResponseCallback respCallback) {
		String api = API_Live_SCHEME + GET_ONLINE_NUMBER;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getLiveOnNumber and live send the same two fields, roomid and uid, to different
		// endpoints.
		params.put("roomid", roomId);
		params.put("uid", uid);

		ServerInterface.ins().post(api, tag, params, respCallback);

	}

	/***
	 * 当前正在直播房间
	 * 
	 * @param tag
	 * @param roomId
	 * @param uid
	 * @param respCallback
	 **/
	public void live(String tag, String roomId, String uid,
			final ResponseCallback respCallback) {

		String api = API_Live_SCHEME + LIVE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("roomid", roomId);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);

	}

	/****
	 * 获取房间在线用户列表
	 * @param tag
	 * @param roomId
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void getUserOnlineList(String tag, String roomId, int offset,
			int limit, final ResponseCallback respCallback) {
		String api = API_Live_SCHEME + GET_USER_NOLINE_LIST;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Paged with offset and limit; no uid is sent.
		params.put("room_id", roomId);
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api, tag, params, respCallback);

	}

	/**
	 * 用户退出房间
	 * @param tag
	 * @param roomId
	 * @param uid
	 * @param respCallback
	 */
	public void userExitRoom(String tag, String roomId, String uid,
			final ResponseCallback respCallback) {
		
		// user_exit_room needs room_id as well as uid, and unlike stopLive it skips onPreRequest.
		String api = API_Live_SCHEME + USER_EXIT_ROOM;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("room_id", roomId);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);

	}
}
