/*
 * Wraps the start_live answer in the shared envelope. Item keeps stream as raw text, so callers
 * parse that JSON themselves, and it keeps roomid as a String, while room ids in the other beans
 * are ints.
 */
package com.lorraro.server.bean.vo;

/**
 * Answer to start_live: the stream description (JSON text) and the room it belongs to.
 */
public class StreamResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Item {
        private String stream;
        private String roomid;

        public String getStream() {
            return stream;
        }

        public void setStream(String stream) {
            this.stream = stream;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }
    }

    /**
     * Null until set.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
