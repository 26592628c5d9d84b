/*
 * Models a user profile and maps it to and from flat org.json objects. parseUserInfo builds a new
 * instance from server JSON, updateUserInfo merges a later reply into an existing one, and toJson
 * writes the fields back out. Level data is not nested: UserLevelObj reads its values from the
 * same top-level object, and toJson flattens them back into it.
 */
package com.lorraro.server.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 用户注册实体
 * </p>
 */
public class User {

	/**
	 * Text fields start as empty strings, so a new User, or one parsed from null JSON, has no null
	 * text until a setter stores one.
	 */
	public String Uid = "";
	public String NickName = "";
	public String Gender = "";
	public String Birthday = "";
	public String Large_Avatar = "";
	public String Small_Avatar = "";
	public String Mobile = "";
	public String Love_Stars = "";
	public String Height = "";
	public String Weight = "";
	public String Job = "";
	public String Province = "";
	public String Zodiac_Aign = ""; // 星座
	public String introduce = "";

	/**
	 * Stays null until parseUserInfo or updateUserInfo runs with non-null JSON; toJson skips the
	 * level keys while it is null.
	 */
	public UserLevelObj levelObj;// 等级

	public int coins = 0;
	public int fan_nums = 0;// 粉丝数量
	public int at_nums = 0;// 关注数量

	public boolean isFollow = false;// 当前用户是否已经关注

	public int parameter = 0;// 个人参数,默认为0

	public boolean live_state = false;// 当前主播是否直播
	
	/**
	 * Never returns null: a null argument yields a User holding only field defaults, with levelObj
	 * null. Missing string keys become empty strings, except height and weight, which fall back to
	 * "0". Example: {"uid":"7","is_fans":1} gives Uid "7", Height "0", isFollow true and coins 0.
	 */
	public static User parseUserInfo(JSONObject json) {
		User ret = new User();
		if (json != null) {
			ret.Uid = json.optString("uid");
			ret.Gender = json.optString("gender");
			ret.NickName = json.optString("nickname");
			ret.Large_Avatar = json.optString("large_avatar");
			ret.Small_Avatar = json.optString("small_avatar");
			ret.Birthday = json.optString("birthday");
			ret.Mobile = json.optString("mobile");
			ret.Love_Stars = json.optString("hobbies");
			ret.Height = json.optString("height", "0");
			ret.Weight = json.optString("weight", "0");
			ret.Job = json.optString("job");
			ret.Province = json.optString("province");
			ret.Zodiac_Aign = json.optString("zodiac_sign");
			ret.introduce = json.optString("introduce");

			ret.coins = json.optInt("coins", 0);
			ret.fan_nums = json.optInt("fan_nums");
			ret.at_nums = json.optInt("at_nums");
			// ret is new here, so the fallback is always 0: a missing is_fans means not followed,
			// and only the exact value 1 counts as true.
			ret.isFollow = json.optInt("is_fans", ret.isFollow ? 1 : 0) == 1;
			ret.parameter = json.optInt("parameter", 0);
			ret.live_state = json.optInt("live_state", 0) == 1;
			ret.levelObj = new UserLevelObj(json);
		}

		return ret;
	}

	/**
	 * Each lookup falls back to the current value, so keys absent from json leave their fields
	 * unchanged. Example: with Height "170", {"weight":"60"} changes only Weight. A null json
	 * changes nothing.
	 */
	public void updateUserInfo(JSONObject json) {
		if (json != null) {
			Uid = json.optString("uid", Uid);
			Gender = json.optString("gender", Gender);
			NickName = json.optString("nickname", NickName);
			Large_Avatar = json.optString("large_avatar", Large_Avatar);
			Small_Avatar = json.optString("small_avatar", Small_Avatar);
			Birthday = json.optString("birthday", Birthday);
			Mobile = json.optString("mobile", Mobile);
			Love_Stars = json.optString("hobbies", Love_Stars);
			Height = json.optString("height", Height);
			Weight = json.optString("weight", Weight);
			Job = json.optString("job", Job);
			Province = json.optString("province", Province);
			Zodiac_Aign = json.optString("zodiac_sign", Zodiac_Aign);
			introduce = json.optString("introduce", introduce);

			coins = json.optInt("coins", coins);
			fan_nums = json.optInt("fan_nums", fan_nums);
			at_nums = json.optInt("at_nums", at_nums);
			isFollow = json.optInt("is_fans", isFollow ? 1 : 0) == 1;
			parameter = 
					json.optInt("parameter", parameter);
			live_state = json.optInt("live_state", live_state ? 1 : 0) == 1;
			// The level is rebuilt from json rather than merged, so level keys absent from this
			// reply reset to UserLevelObj defaults.
			levelObj = new UserLevelObj(json);
		}
	}

	/**
	 * A JSONException from put is printed, and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("uid", Uid);
			ret.put("gender", Gender);
			ret.put("nickname", NickName);
			ret.put("large_avatar", Large_Avatar);
			ret.put("small_avatar", Small_Avatar);
			ret.put("birthday", Birthday);
			ret.put("mobile", Mobile);
			// The hobbies text is written under both love_stars and hobbies; the parse methods
			// read only hobbies.
			ret.put("love_stars", Love_Stars);
			ret.put("hobbies", Love_Stars);
			ret.put("introduce", introduce);
			ret.put("height", Height);
			ret.put("weight", Weight);
			ret.put("job", Job);
			ret.put("province", Province);
			ret.put("zodiac_sign", Zodiac_Aign);
			ret.put("introduce", introduce);
			ret.put("coins", coins);
			ret.put("fan_nums", fan_nums);
			ret.put("at_nums", at_nums);
			// Booleans are written as 1 or 0, the form the parse methods compare against 1.
			ret.put("is_fans", isFollow ? 1 : 0);
			ret.put("parameter", parameter);
			ret.put("live_state", live_state ? 1 : 0);
			if (levelObj != null) {
				ret.put("grade", levelObj.grade);
				ret.put("small_grade", levelObj.small_scale);
				ret.put("start_experience", levelObj.start_experience);
				ret.put("end_experience", levelObj.end_experience);
				ret.put("exp", levelObj.exp);
				ret.put("is_star", levelObj.is_star);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Plain accessors over the public fields; setters store their argument as given, with no
	 * checks.
	 */
	public int getFan_nums() {
		return fan_nums;
	}

	public void setFan_nums(int fan_nums) {
		this.fan_nums = fan_nums;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getLarge_Avatar() {
		return Large_Avatar;
	}

	public void setLarge_Avatar(String large_Avatar) {
		Large_Avatar = large_Avatar;
	}

	public String getSmall_Avatar() {
		return Small_Avatar;
	}

	public void setSmall_Avatar(String small_Avatar) {
		Small_Avatar = small_Avatar;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getLove_Stars() {
		return Love_Stars;
	}

	public void setLove_Stars(String love_Stars) {
		Love_Stars = love_Stars;
	}

	public String getHeight() {
		return Height;
	}

	public void setHeight(String height) {
		Height = height;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public String getJob() {
		return Job;
	}

	public void setJob(String job) {
		Job = job;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getZodiac_Aign() {
		return Zodiac_Aign;
	}

	public void setZodiac_Aign(String zodiac_Aign) {
		Zodiac_Aign = zodiac_Aign;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getAt_nums() {
		return at_nums;
	}

	public void setAt_nums(int at_nums) {
		this.at_nums = at_nums;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setIsFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

}
