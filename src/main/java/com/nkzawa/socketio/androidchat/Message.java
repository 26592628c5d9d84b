package com.nkzawa.socketio.androidchat;

/**
 * A line of a room's chat. type 1 is text, 2 a gift (gift id, gift_num, luxury_level, sent to
 * artist_nickname), 3 someone entering; username and avatar name the sender.
 */
public class Message {
    int type;
    String msg;
    String username;
    String avatar;
    int gift;
    int gift_num;
    int luxury_level;
    String artist_nickname;

    /** Set by the gift animation once this gift has been shown. */
    public boolean has_play = false;

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public int getGift_num() {
        return gift_num;
    }

    public void setGift_num(int gift_num) {
        this.gift_num = gift_num;
    }

    public int getLuxury_level() {
        return luxury_level;
    }

    public void setLuxury_level(int luxury_level) {
        this.luxury_level = luxury_level;
    }

    public String getArtist_nickname() {
        return artist_nickname;
    }

    public void setArtist_nickname(String artist_nickname) {
        this.artist_nickname = artist_nickname;
    }
}
