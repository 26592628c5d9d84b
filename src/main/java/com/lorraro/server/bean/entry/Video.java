/*
 * Serializable record for one video or room entry, with text fields for room, owner, cover, name,
 * description, link and countdown, the ints coins and cdn_name, and a nested Item of three strings
 * held in liu_address. Each field has a plain getter and setter and keeps its default, null or 0,
 * until set.
 */
package com.lorraro.server.bean.entry;

import java.io.Serializable;

public class Video implements Serializable {
    /**
     * Type codes 1 to 5 for kinds of video; no field of this class holds one, so they are only
     * named values for callers to compare against.
     */
    public static final int VIDEO_TYPE_LIVE = 1;
    public static final int VIDEO_TYPE_ON_DEMAND = 2;
    public static final int VIDEO_TYPE_ARTIST_LIVE = 3;
    public static final int VIDEO_TYPE_ARTIST_ON_DEMAND = 4;
    public static final int VIDEO_TYPE_ARTIST_LIVE_ON_MOBILE = 5;

    /**
     * Counts such as num, listtotal and countdown are stored as strings and need parsing before
     * arithmetic.
     */
    String num;
    String room_id;
    String listtotal;
    String user_id;
    String cover;
    /**
     * coins and cdn_name are ints and read as 0 when never set, which a getter cannot tell apart
     * from a real 0.
     */
    int coins;
    int cdn_name;
    String video;
    String owner_uid;
    String name;
    String descption;
    String link;
    String countdown;
    String sub;
    /**
     * The only private field of the outer class; it is null until setLiu_address is called, so
     * getLiu_address callers must check for null.
     */
    private Item liu_address;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCdn_name() {
        return cdn_name;
    }

    public void setCdn_name(int cdn_name) {
        this.cdn_name = cdn_name;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getListtotal() {
        return listtotal;
    }

    public void setListtotal(String listtotal) {
        this.listtotal = listtotal;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescption() {
        return descption;
    }

    public void setDescption(String descption) {
        this.descption = descption;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public Item getLiu_address() {
        return liu_address;
    }

    public void setLiu_address(Item liu_address) {
        this.liu_address = liu_address;
    }

    /**
     * Static nested type, so it can be built without a Video; its three strings liu, biao and gao
     * start null.
     */
    public static class Item {
        private String liu;
        private String biao;
        private String gao;

        public String getBiao() {
            return biao;
        }

        public void setBiao(String biao) {
            this.biao = biao;
        }

        public String getGao() {
            return gao;
        }

        public void setGao(String gao) {
            this.gao = gao;
        }

        public String getLiu() {
            return liu;
        }

        public void setLiu(String liu) {
            this.liu = liu;
        }

    }
}
