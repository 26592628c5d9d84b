/*
 * Holds the decoded answer of a comment request: the status and info from ResponseResult, then
 * data, whose Item carries the count and the list of Comment rows. The classes are plain getter
 * and setter beans with no checks or conversion. A missing key leaves an int at 0 and a String,
 * list or nested object at null, so readers must allow for both.
 */
package com.lorraro.server.bean.vo;

import java.util.List;

/**
 * A page of video comments: data.num is the total, data.list the page.
 */
public class GetCommentResult extends ResponseResult {

    /**
     * Fixed at 1 so that serialized instances stay readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One comment row. is_favour stays an int rather than a boolean, so callers compare it with
     * numbers themselves.
     */
    public static class Comment {
        private String id;
        private String avatar;
        private String uname;
        private String comment;
        private String date;
        private String favour;
        private int is_favour;
        private int clientType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getFavour() {
            return favour;
        }

        public void setFavour(String favour) {
            this.favour = favour;
        }

        public int getIs_favour() {
            return is_favour;
        }

        public void setIs_favour(int is_favour) {
            this.is_favour = is_favour;
        }

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }
    }

    /**
     * Because num is the total, list.size() can be smaller than num when only one page is sent.
     */
    public static class Item {
        private int num;
        private List<Comment> list;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<Comment> getList() {
            return list;
        }

        public void setList(List<Comment> list) {
            this.list = list;
        }
    }

    /**
     * Null until set, so check getData() before reading num or list.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
