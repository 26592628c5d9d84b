package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * A row of the watch history: category 1 is a section header named cate_name, 2 a watched room
 * or video (type as in HotRecommend, parameter its id).
 */
public class FootPrint {
    public int category = 0;
    public String cate_name = "";
    public int type = 0;
    public int parameter = 0;
    public String title = "";
    public String sub_title = "";
    public String photo = "";
    public String pv = "";
    public String online_number = "";
    public String attention_rate = "";

    public FootPrint() {
    }

    public FootPrint(JSONObject json) {
        if (json != null) {
            type = json.optInt("type");
            parameter = json.optInt("parameter");
            title = json.optString("title");
            sub_title = json.optString("sub_title");
            photo = json.optString("photo");
            pv = json.optString("pv");
            online_number = json.optString("online_number");
            attention_rate = json.optString("attention_rate");
        }
    }
}
