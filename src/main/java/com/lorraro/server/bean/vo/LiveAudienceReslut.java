/*
 * Response type whose data is an Item holding a list of LiveAudience entries, each describing one
 * viewer by avatar, nickname, uid, client type, grade, scale and two flags. Entries are
 * Serializable and have plain accessors.
 */
package com.lorraro.server.bean.vo;

import java.io.Serializable;
import java.util.List;

public class LiveAudienceReslut extends ResponseResult {

    /**
     * Fixed version id used by Java serialization for this response type.
     */
    private static final long serialVersionUID = 1L;

    public static class LiveAudience implements Serializable {
        /**
         * 0 and 1 name the two states; is_star and is_fans start at -1, which matches neither.
         */
        public static final int STATE_UNATTENTION = 0;
        public static final int STATE_ATTENTION = 1;

        String avatar;
        String nickname;

        String uid;

        /**
         * Client codes are 1 for PC, 2 for Android and 3 for iOS; clientType starts at 0 and
         * matches none until set.
         */
        public static final int E_TYPE_ANDROID = 2;
        public static final int E_TYPE_IOS = 3;
        public static final int E_TYPE_PC = 1;

        int clientType;

        /**
         * big_grade and small_scale stay 0 until their setters are called.
         */
        int big_grade = 0;

        int small_scale = 0;

        int is_star = -1;
        int is_fans = -1;

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }

        public int getBig_grade() {
            return big_grade;
        }

        public void setBig_grade(int big_grade) {
            this.big_grade = big_grade;
        }

        public int getSmall_scale() {
            return small_scale;
        }

        public void setSmall_scale(int small_scale) {
            this.small_scale = small_scale;
        }

        public int getIs_star() {
            return is_star;
        }

        public void setIs_star(int is_star) {
            this.is_star = is_star;
        }

        public int getIs_fans() {
            return is_fans;
        }

        public void setIs_fans(int is_fans) {
            this.is_fans = is_fans;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    public static class Item {
        /**
         * Null until setList is called; no empty list is created here.
         */
        private List<LiveAudience> list;

        public List<LiveAudience> getList() {
            return list;
        }

        public void setList(List<LiveAudience> list) {
            this.list = list;
        }
    }

    /**
     * Null until set; callers reach entries through getData().getList().
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
