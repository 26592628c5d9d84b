package com.lorraro.server.bean.vo;

/**
 * Viewers in a live room (usercount, a number as text) and the coins it has received.
 */
public class GetOnlineNumberResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Item {
        private String usercount;
        private int coins;

        public String getUsercount() {
            return usercount;
        }

        public void setUsercount(String usercount) {
            this.usercount = usercount;
        }

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }
    }

    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
