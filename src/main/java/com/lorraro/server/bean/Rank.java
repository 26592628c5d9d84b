package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * A row of a contribution ranking; rows arrive in rank order.
 */
public class Rank {
    /** Ranking periods sent as the type of the live-room ranking. */
    public static final int LIVE_RANK_TYPE_MATCH = 1;
    public static final int LIVE_RANK_TYPE_WEEK = 2;
    public static final int LIVE_RANK_TYPE_TOTAL = 3;

    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public int contribution = 0;
    public int is_fans = 0;// 0 未关注
    public boolean live_state = false;
    public int parameter = 0;// 直播间id
    public UserLevelObj levelObj;

    /**
     * Uses the user keys: uid, nickname, avatar, is_fans, live_state, parameter and the level keys.
     */
    public Rank(JSONObject json) {
        if (json != null) {
            uid = json.optString("uid");
            nickname = json.optString("nickname");
            avatar = json.optString("avatar");
            contribution = json.optInt("contribution");
            is_fans = json.optInt("is_fans");
            live_state = json.optInt("live_state") == 1;
            parameter = json.optInt("parameter");
            levelObj = new UserLevelObj(json);
        }
    }

    public User formatRank() {
        User user = new User();
        user.Uid = uid;
        user.NickName = nickname;
        user.Small_Avatar = avatar;
        user.Large_Avatar = avatar;
        user.isFollow = is_fans != 0;
        user.live_state = live_state;
        user.parameter = parameter;
        user.levelObj = levelObj;
        return user;
    }
}
