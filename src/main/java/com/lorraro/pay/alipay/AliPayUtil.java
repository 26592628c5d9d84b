/*
 * Runs an Alipay payment on a background thread and, when the SDK reports success, has the server
 * verify the result before reporting a state to a PayCallback. alipay() joins the order body,
 * signature and signature type into one payment string and pays through PayTask. It parses the
 * reply with PayResult and, only on status "9000", calls API_Pay.checkSignInfo with the status,
 * result and memo. The server response then chooses between success, confirm and failed. check()
 * separately returns PayTask's account check for the given activity.
 */
package com.lorraro.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lorraro.callback.PayCallback;
import com.lorraro.server.api.API_Pay;

import org.lorralix.log.DLOG;
import org.lorralix.net.http.StringResponseCallback;

public class AliPayUtil {

    public static final String TAG = "AliPayUtil";

    public static boolean check(Activity activity) {
        // Builds a fresh PayTask for the activity and returns its checkAccountIfExist() result.
        PayTask payTask = new PayTask(activity);
        return payTask.checkAccountIfExist();
    }

    public static void alipay(String body, String sign, String signType, final Activity payActivity, final String tag, final PayCallback callback) {
        // Example: body a=1, sign S and signType RSA give a=1&sign="S"&sign_type="RSA". The sign
        // and sign_type values are wrapped in double quotes, and no encoding is applied here.
        final String payInfo = body + "&sign=\"" + sign + "\"&" + "sign_type=\"" + signType + "\"";

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(payActivity);
                // 调用支付接口，获取支付结果
                final String resultInfo = alipay.pay(payInfo, true);

                // PayResult splits the raw SDK reply; its status, result and memo are forwarded
                // unchanged to the server check.
                PayResult payResult = new PayResult(resultInfo);
                // Any status other than "9000" ends the thread with no server check and no
                // callback.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    //进行服务器验证
                    API_Pay.ins().checkSignInfo(tag, payResult.getResultStatus(), payResult.getResult(), payResult.getMemo(), new StringResponseCallback() {

                        @Override
                        public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                            // Only an HTTP 200 whose body parses to a JSON object reaches the
                            // status check. Any other response goes to the else branch, which
                            // reports STATE_CONFIRM.
                            JSONObject js = JSON.parseObject(result);
                            if (errcode == 200 && js != null) {
                                // getIntValue yields 0 when the key is absent, so a missing status
                                // behaves like any non-200 status: no callback is made.
                                int status = js.getIntValue("status");
                                if (result != null && 200 == status) {
                                    // The SDK reply captured in resultInfo is parsed again here to
                                    // choose the state reported to the caller.
                                    PayResult payResult = new PayResult(resultInfo);
                                    String resultStatus = payResult.getResultStatus();
                                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        DLOG.d(TAG, "支付成功");
                                        // callback may be null, so each branch checks it before
                                        // reporting.
                                        if (callback != null) {
                                            callback.payCallback(PayCallback.STATE_SUCCESS);
                                        }
                                    } else {
                                        // 判断resultStatus 为非“9000”则代表可能支付失败
                                        // “8000”代表支付结果还在等待确认
                                        if (TextUtils.equals(resultStatus, "8000")) {
                                            DLOG.d(TAG, "支付结果确认中");
                                            if (callback != null) {
                                                callback.payCallback(PayCallback.STATE_CONFIRM);
                                            }
                                        } else {
                                            DLOG.d(TAG, "支付失败");
                                            if (callback != null) {
                                                callback.payCallback(PayCallback.STATE_FAILED);
                                            }
                                        }
                                    }
                                }
                            } else {
                                    DLOG.d(TAG, "支付结果确认中");
                                    if (callback != null) {
                                        callback.payCallback(PayCallback.STATE_CONFIRM);
                                    }
                            }
                            return false;
                        }
                    });
                }
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // The thread is started but not joined, so alipay() returns before the payment finishes,
        // and results arrive only through the callback.
        payThread.start();
    }
}
