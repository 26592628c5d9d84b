package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * An entry of the home, live and dream lists. type 1 and 3 are studio lives, 2 and 4 videos, 5 a
 * phone live; parameter is the room or video id. Types 3, 4 and 5 carry the artist.
 */
public class HotRecommend {
    public int type = 0;
    public int parameter = 0;
    public String l_pic = "";
    public String title = "";
    public String s_title = "";
    public String pv = "";
    public String online_number = "";
    public String attention_rate = "";
    public Artist artist;

    public static class Artist {
        public String uid = "";
        public String nickname = "";
        public String artist_avatar = "";
        public String fanns_number = "";
        public int attention_state = 0;// 0 未关注
    }

    public HotRecommend(JSONObject json) {
        if (json != null) {
            type = json.optInt("type");
            parameter = json.optInt("parameter");
            l_pic = json.optString("l_pic");
            title = json.optString("title");
            s_title = json.optString("s_title");
            pv = json.optString("pv");
            online_number = json.optString("online_number");
            attention_rate = json.optString("attention_rate");
            JSONObject a = json.optJSONObject("artist");
            if (a != null) {
                artist = new Artist();
                artist.uid = a.optString("uid");
                artist.nickname = a.optString("nickname");
                artist.artist_avatar = a.optString("artist_avatar");
                artist.fanns_number = a.optString("fanns_number");
                artist.attention_state = a.optInt("attention_state");
            }
        }
    }

    /**
     * Rows of the live list; they carry the same keys as the home list.
     */
    public HotRecommend(JSONObject json, boolean live) {
        this(json);
    }
}
