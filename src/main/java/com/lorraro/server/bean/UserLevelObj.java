/*
 * Holds a user's level data read from flat JSON and turns the experience values into a
 * whole-number progress percentage.
 */
package com.lorraro.server.bean;

import org.json.JSONObject;

/**
 * 个人等级数据
 *
 *
 */
public class UserLevelObj {
    public String grade = "";// 等级
    public int big_grade = 0;
    public int small_scale = 0;
    public String title = "";
    public long start_experience = 0;// 开始经验值
    public long end_experience = 0;// 结束经验值

    public long exp = 0;// 显示经验值,

    public boolean is_star = false;// 是否是明星

    /**
     * After construction progress_num holds a percentage; the constructor leaves progress_max at
     * 100.
     */
    public int progress_num = 0;// 进度数量
    public int progress_max = 100;// 进度总数

    public UserLevelObj() {

    }

    public UserLevelObj(JSONObject json) {
        if (json != null) {
            grade = json.optString("grade");
            big_grade = json.optInt("big_grade");
            small_scale = json.optInt("small_grade");
            title = json.optString("title");
            start_experience = json.optLong("start_experience");
            end_experience = json.optLong("end_experience");
            exp = json.optLong("exp");
            is_star = json.optInt("is_star", 0) == 1;

            // Example: start 100, end 300 and exp 150 give a gain of 50 over a span of 200, so
            // progress_num = round(5000 / 200) = 25. A negative gain counts as 0. A span of zero
            // or less uses 100 as the divisor, so the gain itself becomes the percentage.
            long _progress_num = (int) (exp - start_experience);
            _progress_num = _progress_num > 0 ? _progress_num : 0;
            long _progress_max = (int) (end_experience - start_experience);
            _progress_max = _progress_max > 0 ? _progress_max : 100;

            progress_num = Math.round(_progress_num * 100.0f / _progress_max);

            // 在等级为空的情况下, 并且当前为明星的情况下, 默认赋值
            if (big_grade == 0 && is_star) {
                big_grade = 1;
                small_scale = 1;
            }

        }
    }
}
