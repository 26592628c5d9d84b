/*
 * Serializable holder for one artist's live video entry: id, head picture, nickname, user count,
 * coins and stream URL, all as strings, plus the int isAttentional.
 */
package com.lorraro.server.bean.entry;

import java.io.Serializable;

public class ArtistVideoInfo implements Serializable {
    String artistid;
    String artistheadpic;
    String artistnickname;
    /**
     * usercount and coins are kept as text, so callers must parse them before doing arithmetic.
     */
    String usercount;
    String coins;
    String rtmpliveurl;

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getArtistheadpic() {
        return artistheadpic;
    }

    public void setArtistheadpic(String artistheadpic) {
        this.artistheadpic = artistheadpic;
    }

    public String getArtistnickname() {
        return artistnickname;
    }

    public void setArtistnickname(String artistnickname) {
        this.artistnickname = artistnickname;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public int getIsAttentional() {
        return isAttentional;
    }

    public void setIsAttentional(int isAttentional) {
        this.isAttentional = isAttentional;
    }

    /**
     * Declared after its accessors; like the other package-private fields it keeps its default
     * until set, here 0.
     */
    int isAttentional;

    public String getRtmpliveurl() {
        return rtmpliveurl;
    }

    public void setRtmpliveurl(String rtmpliveurl) {
        this.rtmpliveurl = rtmpliveurl;
    }
}
