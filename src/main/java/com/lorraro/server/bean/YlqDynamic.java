/*
 * Turns one feed-post JSON object into a YlqDynamic. The result holds counters and flags, an
 * author built from flat keys, picture URLs, a flat comment list sorted by time, short commenter
 * and upvoter previews, and level data read from the same object. parseCommentList does the
 * comment flattening.
 */
package com.lorraro.server.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

/**
 * 用户动态数据
 * 
 * 
 */
public class YlqDynamic {
	public int ID = 0;// 动态自带id,
	public String content;// 文字内容
	public int type = 0;// 动态类型
	public int num_praise;// 点赞数
	public int num_share; // 分享数
	public int num_comment; // 评论数
	public long send_time; // 发送时间 毫秒
	public int device = 0; // 发送设备
	public boolean is_recommend = false;// 是否是推荐动态
	public boolean is_del = false;// 是否删除
	public String share_url = "";// 动态分享地址url
	
	public ArrayList<String> pic_list;// 图片组

	public User author;// 动态作者
	public ArrayList<User> praise_user_list;// 点赞的用户
	public ArrayList<DynamicCommentObj> comment_list;
	public ArrayList<User> comment_user_list;// 评论的用户

	public UserLevelObj levelObj;// 个人经验值

	public boolean isPraise = false;// 当前用户是否赞过该条动态

	public int clientType = 0;;// 由服务器端返回的数据,这条动态是由什么发送上来的

	/**
	 * Returns null for null input; otherwise every list except praise_user_list is non-null.
	 */
	public static YlqDynamic parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		YlqDynamic ret = new YlqDynamic();
		ret.ID = json.optInt("id");
		ret.content = json.optString("content");
		ret.type = json.optInt("type");
		ret.num_praise = json.optInt("praises");
		ret.num_share = json.optInt("shares");
		ret.num_comment = json.optInt("comments");
		// addtime is in seconds; multiplying by 1000 gives the milliseconds send_time holds, e.g.
		// 1500 becomes 1500000.
		ret.send_time = json.optLong("addtime") * 1000l;
		ret.device = json.optInt("device");
		ret.is_recommend = json.optInt("is_recommend", 0) == 1;
		ret.is_del = json.optInt("is_del", 0) == 1;
		ret.isPraise = json.optBoolean("is_upvote", false);
		ret.clientType = json.optInt("clientType", 0);
		ret.share_url = json.optString("url");

		// One avatar URL serves as both sizes; the author's other fields keep User defaults, with
		// levelObj null.
		ret.author = new User();
		ret.author.setUid(json.optString("uid"));
		ret.author.setNickName(json.optString("nickname"));
		ret.author.setLarge_Avatar(json.optString("avatar"));
		ret.author.setSmall_Avatar(ret.author.getLarge_Avatar());

		ret.author.setIsFollow(json.optInt("is_attention", 0) == 1);

		ret.pic_list = new ArrayList<String>();
		JSONArray j_photo_arr = json.optJSONArray("photo_arr");
		if (j_photo_arr != null) {
			// Entries that are not objects are skipped. The normal URL is preferred over small,
			// and an entry with neither adds an empty string.
			for (int i = 0; i < j_photo_arr.length(); i++) {
				JSONObject j_photo = j_photo_arr.optJSONObject(i);
				if (j_photo != null) {
					String photo_url = j_photo.optString("normal");
					if(StringUtil.isEmpty(photo_url)) {
						photo_url = j_photo.optString("small");
					}
					ret.pic_list.add(photo_url);
				}
			}
		}

		JSONArray ja_comment = json.optJSONArray("comment");// 评论列表
		ret.comment_list = new ArrayList<DynamicCommentObj>();
		if (ja_comment != null) {
			ret.comment_list.addAll(parseCommentList(ja_comment));
		}
		ret.comment_user_list = new ArrayList<User>();
		if (ret.comment_list != null) {
			// Users come from the sorted comment list, so the preview holds the users of the four
			// earliest comments, sub-comments included, with no duplicate check.
			for (DynamicCommentObj dco : ret.comment_list) {
				ret.comment_user_list.add(dco.user);
				if (ret.comment_user_list.size() >= 4) {
					break;
				}
			}
		}

		JSONArray praiseArray = json.optJSONArray("upvote");
		// praise_user_list stays null when upvote is absent or empty; otherwise it holds the first
		// four upvoters at most.
		if(praiseArray != null && praiseArray.length() > 0){
			ret.praise_user_list = new ArrayList<User>();
			for(int i=0; i<praiseArray.length(); i++){
				JSONObject userJson = praiseArray.optJSONObject(i);
				User user = new User();
				user.setUid(userJson.optString("user_id", ""));
				user.setNickName(userJson.optString("nickname"));
				user.setSmall_Avatar(userJson.optString("avatar"));
				user.setLarge_Avatar(userJson.optString("avatar"));
				ret.praise_user_list.add(user);
				if(ret.praise_user_list.size() >= 4){
					break;
				}
			}
		}

		ret.levelObj = new UserLevelObj(json);

		return ret;
	}

	/**
	 * json must be non-null. Each top-level comment is followed by its sub entries, and each sub
	 * entry is linked to it as parentComment and toUser. The flat list is then sorted by add_time
	 * ascending. The sort is stable, so a reply with its parent's time stays after it.
	 */
	public static ArrayList<DynamicCommentObj> parseCommentList(JSONArray json) {
		ArrayList<DynamicCommentObj> ret = new ArrayList<DynamicCommentObj>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jo1 = json.optJSONObject(i);
			if (jo1 != null) {
				DynamicCommentObj dco_1 = DynamicCommentObj.parseJson(jo1, false);
				ret.add(dco_1);
				JSONArray j_sub = jo1.optJSONArray("sub");// 子评论列表
				if (j_sub != null) {
					for (int j = 0; j < j_sub.length(); j++) {
						DynamicCommentObj dco_2 = DynamicCommentObj.parseJson(j_sub.optJSONObject(j), true);
						dco_2.parentComment = dco_1;
						dco_2.toUser = dco_1.user;
						ret.add(dco_2);
					}
				}
			}
		}
		Comparator<DynamicCommentObj> comparator = new Comparator<DynamicCommentObj>() {
			@Override
			public int compare(DynamicCommentObj d1, DynamicCommentObj d2) {
				return d1.add_time < d2.add_time ? -1 : d1.add_time > d2.add_time ? 1 : 0;
			}
		};
		Collections.sort(ret, comparator);
		return ret;
	}

}
