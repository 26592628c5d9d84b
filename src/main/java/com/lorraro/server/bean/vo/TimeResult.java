package com.lorraro.server.bean.vo;

/**
 * The server clock, in epoch seconds like the subscription times it is compared with.
 */
public class TimeResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Item {
        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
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
