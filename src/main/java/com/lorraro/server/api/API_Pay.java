package com.lorraro.server.api;

import java.util.HashMap;

import org.lorralix.net.http.ResponseCallback;

/**
 * Builds payment requests. All paths use API_Pay_SCHEME except checkSignInfo, which posts under
 * /callback/.
 */
public class API_Pay {
	
	public static final String API_Pay_SCHEME = "/api_pay/";
	
	//YEEPAY
	private static final String PAY_YB = "yee_pay";
	//阿里巴巴支付
	private static final String PAY_ALI = "ali_pay";
	//微信支付
	private static final String PAY_WX = "";

	private static final String SIGN_THE_CHECK = "mbali_return";

	private static API_Pay api = null;
	private API_Pay() {
	}

	public static API_Pay ins() {
		if (api == null) {
			api = new API_Pay();
		}
		return api;
	}

	/**
	 * 易宝支付
	 * 
	 * @param tag
	 * @param uid
	 * @param nickname
	 * @param amount 金额
	 * @param terminalType
	 * @param terminalId
	 * @param respCallback
	 */
	public void payByYB(String tag, String uid, String nickname, String amount,
			int terminalType, String terminalId,
			final ResponseCallback respCallback) {

		String api = API_Pay_SCHEME + PAY_YB;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("nickname", nickname);
		// amount is a String passed through as given, with no formatting or validation here.
		params.put("amount", amount);
		
		// These keys are lowercase on the wire, unlike the camel-case argument names.
		params.put("terminaltype", terminalType);
		params.put("terminalid", terminalId);
		
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	/**
	 * 阿里巴巴支付
	 * 
	 * @param uid
	 * @param nickname
	 * @param amount 金额
	 * @param respCallback
	 */
	public void payByALIBaba(String tag, String uid, String nickname, String amount,
			final ResponseCallback respCallback) {

		String api = API_Pay_SCHEME + PAY_ALI;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("nickname", nickname);
		// This endpoint takes the amount under "money", not "amount".
		params.put("money", amount);
		
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	/**
	 * 微信支付
	 * 
	 * @param uid
	 * @param nickname 作为 oid 提交
	 * @param amount 金额
	 * @param respCallback
	 */
	public void payByWX(String tag, String uid, String nickname, String amount,
			final ResponseCallback respCallback) {

		String api = API_Pay_SCHEME + PAY_WX;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("oid", nickname);
		params.put("amount", amount);
		
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
	/****
	 * 校验签名
	 * @param tag
	 * @param resultStatus
	 * @param result
	 * @param memo
	 * @param respCallback
	 * @Title: checkSignInfo 
	 */
	public void checkSignInfo(String tag, String resultStatus, String result,String memo ,
			final ResponseCallback respCallback) {

		// The path is built from "/callback/" instead of API_Pay_SCHEME. The three values are
		// forwarded unchanged.
		String api = "/callback/" + SIGN_THE_CHECK;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resultStatus", resultStatus);
		params.put("result", result);
		params.put("memo", memo);
		
		ServerInterface.ins().post(api, tag, params, respCallback);
	}
	
}
