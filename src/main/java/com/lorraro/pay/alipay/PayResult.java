package com.lorraro.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of the payment SDK, "resultStatus={9000};memo={...};result={...}", split
 * into its three values (braces stripped; absent keys stay null). "9000" is paid, "8000" awaiting
 * confirmation.
 */
public class PayResult {

    private static final Pattern PAIR = Pattern.compile("(?:^|;)(resultStatus|memo|result)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = PAIR.matcher(rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("memo")) {
                memo = m.group(2);
            } else {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
