/*
 * Wraps the dynamic-feed endpoints. Each method joins the "/api_dynamic/" prefix with a private
 * endpoint constant, fills a HashMap of form fields, and hands it with the caller's tag and
 * callback to ServerInterface.ins().post. Results therefore arrive only through the callback. The
 * class keeps no per-request state; the single instance from ins() only gives access to these
 * methods. Feed reads page with offset and limit, writes carry the acting user's uid, and the
 * three delete methods take a JsonResponseCallback instead of a ResponseCallback.
 */
package com.lorraro.server.api;

import android.text.TextUtils;

import com.lorraro.server.logic.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.ResponseCallback;

public class API_Dyamic {

	public static final String API_Dyamic_SCHEME = "/api_dynamic/";
	public static List<String> APIS = new ArrayList<String>();
	private API_Dyamic() {
	}

	private static API_Dyamic api = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static API_Dyamic ins() {
		if (api == null) {
			api = new API_Dyamic();
		}
		return api;
	}

	/**
	 * 获取用户的动态
	 * @param tag
	 * @param oid
	 * @param uid
	 * @param with_comment
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void get_user_dynamic(String tag,String oid,String uid, int with_comment,
			int offset, int limit, final ResponseCallback respCallback) {
		String api = API_Dyamic_SCHEME + GET_USER_DYNAMIC;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		params.put("uid", uid);
		// with_upvote is fixed at 1 for every feed read in this class, while with_comment is left
		// to the caller.
		params.put("with_upvote", 1);
		params.put("with_comment", with_comment);
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 获取热门动态
	 * @param tag
	 * @param with_comment
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void get_recommend_dynamic(String tag,int with_comment, int offset,
			int limit, final ResponseCallback respCallback) {

		// The recommended feed is selected by is_attention 0 below. The uid is read from
		// UserManager at call time rather than taken as a parameter, so the current session's user
		// is always the one sent.
		String api = API_Dyamic_SCHEME + GET_RECOMMEND_DYNAMIC;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("with_upvote", 1);
		params.put("with_comment", with_comment);
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("is_attention", 0);
		params.put("uid", UserManager.ins().getUid());
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	/**
	 * 获取关注的动态
	 * @param tag
	 * @param with_comment
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void get_follow_dynamic(String tag,int with_comment, int offset,
			int limit, final ResponseCallback respCallback) {

		// Posts to the same get_recommend_dynamic endpoint as get_recommend_dynamic; the only
		// difference in the request is is_attention set to 1 below.
		String api = API_Dyamic_SCHEME + GET_RECOMMEND_DYNAMIC;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("with_upvote", 1);
		params.put("with_comment", with_comment);
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("is_attention", 1);
		params.put("uid", UserManager.ins().getUid());
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 添加动态接口
	 * @param tag
	 * @param uid
	 * @param contents
	 * @param photo_ids
	 * @param type
	 * @param device
	 * @param respCallback
	 */
	public void add_dynamic(String tag, String uid, String contents, String photo_ids, int type, int device, final ResponseCallback respCallback) {

		// ADD_DYNAMIC maps to "add_dynamic_two". The field names differ from the Java parameters:
		// contents goes out as "content" and device as "clientType". photo_ids is sent as one
		// string, exactly as given.
		String api = API_Dyamic_SCHEME + ADD_DYNAMIC;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("content", contents);
		params.put("type", type);
		params.put("clientType", device);
		params.put("photo_ids", photo_ids);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 添加评论
	 * @param tag
	 * @param id
	 * @param uid
	 * @param content
	 * @param respCallback
	 */
	public void add_comment(String tag, int id, String uid, String content, final ResponseCallback respCallback) {

		// onPreRequest is called on the caller's thread before the request is built and posted.
		// The feed reads, add_dynamic and add_upvote skip this step.
		respCallback.onPreRequest();

		String api = API_Dyamic_SCHEME + ADD_COMMENT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		params.put("content", content);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 添加子评论
	 * @param tag
	 * @param id
	 * @param uid
	 * @param content
	 * @param respCallback
	 */
	public void add_sub_comment(String tag, int id, String uid, String content, final ResponseCallback respCallback) {

		// Same request as add_comment, including the early onPreRequest call; only the endpoint
		// differs.
		respCallback.onPreRequest();

		String api = API_Dyamic_SCHEME + ADD_SUB_COMMENT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		params.put("content", content);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 添加赞信息
	 * @param tag
	 * @param id
	 * @param uid
	 * @param respCallback
	 */
	public void add_upvote(String tag, int id, String uid, final ResponseCallback respCallback) {

		// Sends only the target id and the voting uid, with no onPreRequest call before posting.
		String api = API_Dyamic_SCHEME + ADD_UPVOTE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 分享动态
	 * @param tag
	 * @param id 仅在大于0时提交
	 * @param uid 仅在非空时提交
	 * @param respCallback
	 */
	public void add_share(String tag, int id, String uid, final ResponseCallback respCallback) {

		String api = API_Dyamic_SCHEME + ADD_SHARE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Fields are dropped rather than sent when unusable: an id of 0 or less, or a null or ""
		// uid. For example, id 0 with uid "" posts an empty map to add_share.
		if (id > 0) {
			params.put("id", id);
		}
		if (!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	
	/**
	 * 获取动态评论
	 * @param tag
	 * @param id
	 * @param sub_flag
	 * @param sub_limit
	 * @param offset
	 * @param limit
	 * @param respCallback
	 */
	public void get_comment(String tag ,int id, int sub_flag, int sub_limit, int offset, int limit, final ResponseCallback respCallback){
		
		// sub_flag and sub_limit are passed through unchanged, alongside the outer offset/limit
		// paging.
		String api = API_Dyamic_SCHEME + GET_COMMENT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("sub_flag", sub_flag);
		params.put("sub_limit", sub_limit);
		params.put("offset", offset);
		params.put("limit", limit);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	/**
	 * 删除动态
	 */
	public void deleteDynamic(String tag, int id, String uid, final JsonResponseCallback jsonResp) {
		// All three delete methods share this shape: id plus uid posted to a del_* endpoint, with
		// the JSON callback.
		String api = API_Dyamic_SCHEME + DELETE_DYNAMIC;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, jsonResp);
	}
	
	/**
	 * 删除动态评论
	 */
	public void deleteComment(String tag, int id, String uid, final JsonResponseCallback jsonResp) {
		String api = API_Dyamic_SCHEME + DEL_COMMENT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, jsonResp);
	}
	
	/**
	 * 删除子评论
	 */
	public void deleteSubComment(String tag, int id, String uid, final JsonResponseCallback jsonResp) {
		String api = API_Dyamic_SCHEME + DEL_SUB_COMMENT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, jsonResp);
	}


	/**
	 * These endpoint names are appended to API_Dyamic_SCHEME, so changing one changes the server
	 * path every caller of that method reaches.
	 */
	private static final String GET_RECOMMEND_DYNAMIC = "get_recommend_dynamic";
	private static final String GET_USER_DYNAMIC = "get_user_dynamic";
	private static final String GET_COMMENT = "get_comment";
	
	private static final String ADD_DYNAMIC = "add_dynamic_two";
	
	private static final String ADD_SHARE = "add_share";

	private static final String ADD_COMMENT = "add_comment";
	private static final String ADD_SUB_COMMENT = "add_sub_comment";

	private static final String ADD_UPVOTE = "add_upvote";
	
	private static final String DELETE_DYNAMIC = "del_dynamic";
	private static final String DEL_COMMENT = "del_comment";
	private static final String DEL_SUB_COMMENT = "del_sub_comment";

}
