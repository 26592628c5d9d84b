// Stand-in for the Alipay SDK's PayTask (billing): no payment is made, every order answers
// unpaid (status 6001, cancelled) in the SDK's result form resultStatus={..};memo={..};result={..}.
// Only tests may switch it to paid, through the package-private field paid; no main code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "}";
        }
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
