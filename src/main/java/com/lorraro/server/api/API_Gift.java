/*
 * Wraps gift and ranking endpoints under "/api_gift/". Each method joins that prefix with an
 * endpoint constant, builds a form map, and posts it with a JsonResponseCallback through
 * ServerInterface.ins().post. The endpoint constants are public, so other code can name the same
 * paths. The instance from ins() carries no state between calls.
 */
package com.lorraro.server.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.JsonResponseCallback;

public class API_Gift {

	public static final String API_GIFT = "/api_gift/";
	public static List<String> APIS = new ArrayList<String>();

	/**
	 * 礼物列表
	 */
	public static final String GIFT_LIST = "gift_list";
	public static final String SEND_GIFT ="send_gift";
	public static final String GET_FREE_GIFT_NUM = "get_free_gift_num";
	public static final String UPDATE_FREE_GIFT_NUM = "update_free_gift_num";
	public static final String GET_RANK = "get_rank";

	public static final String SPEND_RANK = "spend_rank";
	public static final String OBTAIN_RANK = "obtain_rank";



	private static API_Gift api = null;
	private API_Gift() {
	}

	public static API_Gift ins() {
		if (api == null) {
			api = new API_Gift();
		}
		return api;
	}

	/**
	 * 获取礼物列表
	 * 
	 */
	public void getGiftList(String tag,
			final JsonResponseCallback jsonResp) {
		// Posts an empty parameter map; the gift list request sends no user or paging fields.
		String api_path = API_GIFT + GIFT_LIST;
		HashMap<String, Object> params = new HashMap<String, Object>();
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}
	
	/**
	 * 发送礼物
	 * 
	 */
	public void sendGift(String tag, int roomid,
						 String uid, String avatar,
						 String username, int type, int gift_id,
						 int gift_num,  String toUid, final JsonResponseCallback jsonResp) {

		String api_path = API_GIFT + SEND_GIFT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("roomid", roomid);
		params.put("uid", uid);
		params.put("avatar", avatar);
		// Field names differ from the Java parameters: username goes out as "chat_name", gift_id
		// as "gift", and toUid as "a_uid".
		params.put("chat_name", username);
		params.put("type", type);
		params.put("gift", gift_id);
		// a_uid is omitted when toUid is null or "", so a gift with no target user sends only
		// roomid, uid, avatar, chat_name, type, gift and gift_num.
		if(!TextUtils.isEmpty(toUid)){
			params.put("a_uid", toUid);
		}
		params.put("gift_num", gift_num);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

	/**
	 * 获取用户免费礼物数量
	 * 
	 */
	public void getFreeGiftCount(String tag, String uid,
			final JsonResponseCallback jsonResp) {
		String api_path = API_GIFT + GET_FREE_GIFT_NUM;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

	/**
	 * 更新用户免费礼物数量
	 * 
	 */
	public void updateFreeGiftCount(String tag, String uid,int num,
			final JsonResponseCallback jsonResp) {
		// num is sent as given under "num"; this method does not read the current count first.
		String api_path = API_GIFT + UPDATE_FREE_GIFT_NUM;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("num", num);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

	/**
	 * 获取房间排行榜单
	 *
	 */
	public void getLiveRankList(String tag, String uid,
								String room_id, int type, final JsonResponseCallback jsonResp) {
		// Room ranking sends a String id under "room_id" with an underscore, whereas sendGift
		// sends an int under "roomid". The server keys must match these exactly.
		String api_path = API_GIFT + GET_RANK;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("room_id", room_id);
		params.put("type", type);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

	/**
	 * 获取消费排行榜单
	 *
	 */
	public void getSpendRankList(String tag, String uid,
								 final JsonResponseCallback jsonResp) {
		// spend_rank and obtain_rank each take only the uid.
		String api_path = API_GIFT + SPEND_RANK;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

	/**
	 * 获取收益排行榜单
	 *
	 */
	public void getObtainRankList(String tag, String uid,
								  final JsonResponseCallback jsonResp) {
		String api_path = API_GIFT + OBTAIN_RANK;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api_path, tag, params, jsonResp);
	}

}
