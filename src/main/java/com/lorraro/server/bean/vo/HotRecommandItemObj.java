/*
 * Builds one recommended item from a JSON object, copying id, title, description, picture,
 * subtitle, room id and play flag into public fields.
 */
package com.lorraro.server.bean.vo;

import org.json.JSONObject;

public class HotRecommandItemObj {
    public int id = 0;
    public String picture = "";
    public String title = "";
    public String des = "";
    public int roomID = 0;
    public String s_title;
    public int is_play;

    public HotRecommandItemObj(JSONObject json) {
        parseJson(json);
    }

    void parseJson(JSONObject json) {
        // Null leaves the defaults; missing keys give 0 or "" from optInt and optString, and
        // picture is read from l_pic.
        if (json != null) {
            this.id = json.optInt("id");
            this.title = json.optString("title");
            this.des = json.optString("des");
            this.picture = json.optString("l_pic");
            this.s_title = json.optString("s_title");
            this.roomID = (json.optInt("roomid"));
            this.is_play = json.optInt("is_play");
        }
    }

}
