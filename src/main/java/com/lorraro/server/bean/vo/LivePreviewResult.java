/*
 * Describes the scheduled-show answer as nested beans: ResponseResult's envelope, then Item with
 * the list, then one PreviewItem per show. Nothing is converted or checked, so a missing s_time
 * reads as 0 and a missing list stays null.
 */
package com.lorraro.server.bean.vo;

import java.util.List;

/**
 * The scheduled live shows: data.list holds one entry per show.
 */
public class LivePreviewResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Item {

        /**
         * A show of room room_id starting at s_time (epoch seconds), with its cover l_pic;
         * is_advance is 1 when the user has booked it.
         */
        public static class PreviewItem {
            private int room_id;
            private String l_pic;
            /**
             * A long can be multiplied by 1000 for milliseconds without int overflow. For example,
             * 1,700,000,000 × 1000 is far above int's 2,147,483,647.
             */
            private long s_time;
            /**
             * Kept as the int received rather than a boolean, so callers compare it with 1.
             */
            private int is_advance;

            public int getRoom_id() {
                return room_id;
            }

            public void setRoom_id(int room_id) {
                this.room_id = room_id;
            }

            public String getL_pic() {
                return l_pic;
            }

            public void setL_pic(String l_pic) {
                this.l_pic = l_pic;
            }

            public long getS_time() {
                return s_time;
            }

            public void setS_time(long s_time) {
                this.s_time = s_time;
            }

            public int getIs_advance() {
                return is_advance;
            }

            public void setIs_advance(int is_advance) {
                this.is_advance = is_advance;
            }
        }

        private List<PreviewItem> list;

        public List<PreviewItem> getList() {
            return list;
        }

        public void setList(List<PreviewItem> list) {
            this.list = list;
        }
    }

    /**
     * Null until set, and its list may be null too, so check both before iterating.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
