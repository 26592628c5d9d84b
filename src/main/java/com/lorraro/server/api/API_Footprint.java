/*
 * Wraps the footprint endpoints under "/api_footprint/", posting uid-keyed form maps through
 * ServerInterface.ins().post. Both delete methods call onPreRequest first and share one endpoint,
 * "del_footprint_two". They differ only in whether r_id and type are sent.
 */
package com.lorraro.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

public class API_Footprint {
	public static final String API_Footprint_SCHEME = "/api_footprint/";
	public static List<String> APIS = new ArrayList<String>();

	private API_Footprint() {
	}

	private static API_Footprint api = null;

	public static API_Footprint ins() {
		if (api == null) {
			api = new API_Footprint();
		}
		return api;
	}

	/**
	 * 获取 最近浏览的Footprint
	 * 
	 * @param tag
	 * @param uid
	 * 
	 * @param respCallback
	 */
	public void get_footprint(String tag, String uid,
			final ResponseCallback respCallback) {
		String api = API_Footprint_SCHEME + GET_FOOTPRINT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 删除 最近浏览记录
	 * 
	 * @param tag
	 * @param uid
	 * @param r_id
	 * @param type
	 * 
	 * @param respCallback
	 */
	public void del_footprint(String tag, String uid, int r_id, int type,
			final ResponseCallback respCallback) {

		respCallback.onPreRequest();

		String api = API_Footprint_SCHEME + DEL_FOOTPRINT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("r_id", r_id);
		params.put("type", type);

		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * 清空 最近浏览记录
	 * 
	 * @param tag
	 * @param uid
	 * 
	 * @param respCallback
	 */
	public void del_allFootprint(String tag, String uid,
			final ResponseCallback respCallback) {

		respCallback.onPreRequest();

		// Same endpoint as del_footprint. Leaving out r_id and type is the only thing that
		// separates clearing every record from removing one.
		String api = API_Footprint_SCHEME + DEL_FOOTPRINT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		ServerInterface.ins().post(api, tag, params, respCallback);
	}

	/**
	 * GET_FOOTPRINT is public, unlike the delete constant, so other code can refer to the same
	 * path name.
	 */
	public static final String GET_FOOTPRINT = "get_footprint_two";
	private static final String DEL_FOOTPRINT = "del_footprint_two";
}
