/*
 * Models a page of related videos: the envelope, a Page holding the total and its rows, and Item
 * rows that each point at a live room or a video through type and parameter. type, title and
 * attention_rate are public fields, while the rest use accessors. Only type also has a getter, and
 * none of the three has a setter, so code that fills or reads them uses the fields directly.
 */
package com.lorraro.server.bean.vo;

import java.util.List;

/**
 * A page of related or recommended videos: data.num is the total, data.list the page.
 */
public class VideoRecommandInfoResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * type 1, 3 and 5 are live rooms, 2 and 4 videos; parameter is the room or video id.
     */
    public static class Item {
        /**
         * No setter exists, so whatever fills the bean writes this public field.
         */
        public int type;
        public String title;
        public String attention_rate;
        /**
         * Nothing here ties this id to type, so read type first to know whether it names a room or
         * a video.
         */
        private int parameter;
        private String cover;
        private String s_title;
        private String pv;
        private String online_number;

        public int getParameter() {
            return parameter;
        }

        public void setParameter(int parameter) {
            this.parameter = parameter;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getS_title() {
            return s_title;
        }

        public void setS_title(String s_title) {
            this.s_title = s_title;
        }

        public String getPv() {
            return pv;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }

        public String getOnline_number() {
            return online_number;
        }

        public void setOnline_number(String online_number) {
            this.online_number = online_number;
        }

        public int getType() {
            return type;
        }
    }

    public static class Page {
        private int num;
        private List<Item> list;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<Item> getList() {
            return list;
        }

        public void setList(List<Item> list) {
            this.list = list;
        }
    }

    /**
     * Null until set, and Page.list may also be null, so check both before iterating.
     */
    private Page data;

    public Page getData() {
        return data;
    }

    public void setData(Page data) {
        this.data = data;
    }
}
