package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * A comment on a dynamic, or a reply to one (issub); replies point to their parent comment and
 * to its user.
 */
public class DynamicCommentObj {
    public int id = 0;
    public String content = "";
    public User user;
    public User toUser;
    public DynamicCommentObj parentComment;
    public boolean issub = false;
    public long add_time = 0;// 毫秒

    /**
     * Keys as in a dynamic: id, content, addtime in seconds, and the writer's uid, nickname and
     * avatar.
     */
    public static DynamicCommentObj parseJson(JSONObject json, boolean isSub) {
        DynamicCommentObj ret = new DynamicCommentObj();
        ret.issub = isSub;
        ret.user = new User();
        if (json != null) {
            ret.id = json.optInt("id");
            ret.content = json.optString("content");
            ret.add_time = json.optLong("addtime") * 1000l;
            ret.user.Uid = json.optString("uid");
            ret.user.NickName = json.optString("nickname");
            ret.user.Small_Avatar = json.optString("avatar");
            ret.user.Large_Avatar = ret.user.Small_Avatar;
        }
        return ret;
    }
}
