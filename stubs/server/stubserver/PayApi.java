// Stand-in for the app's backend server: recharge orders (Alipay, YeePay, WeChat), the Alipay
// payment check that credits a paid order's coins once, and the YeePay pay page. No money moves
// here: an order is paid only when the payment SDK reports it paid.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.ok;

final class PayApi {
	private static final int COINS_PER_YUAN = 100; // the app's recharge dialog shows yuan * 100 coins
	// the payment SDK's result: the order info as signed here, then &sign="…"&sign_type="…"
	private static final Pattern SIGNED = Pattern.compile("(.*)&sign=\"([^\"]*)\"&sign_type=\"([^\"]*)\"", Pattern.DOTALL);
	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"([^\"]*)\"");
	private final Store store;
	private final String secret = new BigInteger(128, new SecureRandom()).toString(16);

	PayApi(StubServer server) {
		store = server.store;
		server.route("/api_pay/ali_pay", this::aliPay);
		server.route("/callback/mbali_return", this::aliReturn);
		server.route("/api_pay/yee_pay", this::yeePay);
		server.route("/api_pay/yee_page", this::yeePage);
		server.route("/api_pay", this::wxPay);
	}

	/** uid, nickname, money (yuan): a new Alipay order and its signed order info */
	JSONObject aliPay(Req req) {
		JSONObject order = order(req, "alipay", "money");
		String info = "out_trade_no=\"" + order.getString("id") + "\"&subject=\"" + order.getIntValue("coins")
				+ "金币\"&total_fee=\"" + order.getIntValue("money") + "\"";
		JSONObject orderInfo = new JSONObject(true);
		orderInfo.put("orderInfo", info);
		JSONObject data = new JSONObject(true);
		data.put("data", orderInfo);
		data.put("sign", Store.hash(secret, info));
		data.put("sign_type", "SHA256");
		return ok("", data);
	}

	/** resultStatus ("9000" = paid), result (the signed order info as the SDK returns it), memo */
	JSONObject aliReturn(Req req) {
		Matcher signed = SIGNED.matcher(req.str("result"));
		if (!signed.matches() || !signed.group(2).equals(Store.hash(secret, signed.group(1))))
			throw new Fail(403, "order info not signed by this server");
		Matcher no = TRADE_NO.matcher(signed.group(1));
		JSONObject order = no.find() ? store.orders.get(no.group(1)) : null;
		if (order == null)
			throw new Fail(404, "no such order");
		if (!"9000".equals(req.str("resultStatus")))
			throw new Fail(402, "order " + order.getString("id") + " not paid");
		if (!order.getBooleanValue("paid")) {
			order.put("paid", true);
			JSONObject user = store.users.get(order.getString("uid"));
			user.put("coins", user.getIntValue("coins") + order.getIntValue("coins"));
		}
		return ok("paid", null);
	}

	/** uid, nickname, amount (yuan), terminaltype, terminalid: a new YeePay order; the app opens url&encryptkey&data */
	JSONObject yeePay(Req req) {
		JSONObject order = order(req, "yeepay", "amount");
		JSONObject data = new JSONObject(true);
		data.put("url", req.base + "/api_pay/yee_page?order=" + order.getString("id"));
		data.put("encryptkey", Store.hash(secret, "yee:" + order.getString("id")));
		data.put("data", "amount=" + order.getIntValue("money"));
		return ok("", data);
	}

	/** order, the order's key (a bare field), amount: the YeePay order's page; paying is not offered here */
	JSONObject yeePage(Req req) {
		JSONObject order = store.orders.get(req.str("order"));
		if (order == null || !req.params.containsKey(Store.hash(secret, "yee:" + order.getString("id"))))
			throw new Fail(403, "no such order or wrong key");
		if (req.num("amount", 0) != order.getIntValue("money"))
			throw new Fail(400, "amount differs from the order's");
		JSONObject out = ok("", null);
		out.put("page", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>银行卡支付</title></head><body>"
				+ "<p>订单 " + order.getString("id") + "：" + order.getIntValue("money") + " 元，"
				+ order.getIntValue("coins") + " 金币</p><p>" + (order.getBooleanValue("paid") ? "已支付" : "未支付")
				+ "</p><button onclick=\"Lorraro.closeWebView(0, '')\">关闭</button></body></html>");
		return out;
	}

	/** uid, oid (the nickname), amount (yuan): a new WeChat order */
	JSONObject wxPay(Req req) {
		JSONObject data = new JSONObject(true);
		data.put("order", order(req, "wx", "amount").getString("id"));
		return ok("", data);
	}

	/** A new unpaid order of the user uid for the yuan in the field amountKey (1..2000). */
	private JSONObject order(Req req, String channel, String amountKey) {
		JSONObject user = store.users.get(req.str("uid"));
		if (user == null)
			throw new Fail(404, "no such user");
		int money = req.num(amountKey, 0);
		if (money < 1 || money > 2000)
			throw new Fail(400, "amount must be 1 to 2000 yuan");
		JSONObject order = new JSONObject(true);
		order.put("id", String.valueOf(100001 + store.orders.size()));
		order.put("uid", user.getString("uid"));
		order.put("channel", channel);
		order.put("money", money);
		order.put("coins", money * COINS_PER_YUAN);
		order.put("paid", false);
		store.orders.put(order.getString("id"), order);
		return order;
	}
}
