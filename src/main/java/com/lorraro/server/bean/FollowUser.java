/*
 * Parses one followed user from a server JSON object and can turn it into a User for code that
 * works with users. A null object leaves every field at its default and levelObj null.
 */
package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * A user the current user follows.
 */
public class FollowUser {
    public String uid = "";
    public String u_name = "";
    public String header_photo = "";
    public int fan_nums = 0;
    public boolean live_state = false;
    public int parameter = 0;// 直播间id
    public UserLevelObj levelObj;

    public FollowUser(JSONObject json) {
        if (json != null) {
            uid = json.optString("uid");
            u_name = json.optString("u_name");
            header_photo = json.optString("header_photo");
            fan_nums = json.optInt("fan_nums");
            // Only 1 means live; any other value or a missing key gives false.
            live_state = json.optInt("live_state") == 1;
            parameter = json.optInt("parameter");
            // The level is read from the same JSON object as the other fields.
            levelObj = new UserLevelObj(json);
        }
    }

    /**
     * The header photo serves as both avatar sizes, and the User gets the same levelObj instance;
     * fields not set here keep User's defaults.
     */
    public User formatToUser() {
        User user = new User();
        user.Uid = uid;
        user.NickName = u_name;
        user.Small_Avatar = header_photo;
        user.Large_Avatar = header_photo;
        user.fan_nums = fan_nums;
        user.live_state = live_state;
        user.parameter = parameter;
        user.levelObj = levelObj;
        return user;
    }
}
