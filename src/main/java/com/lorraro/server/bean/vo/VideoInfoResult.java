/*
 * Models the on-demand video answer as the shared envelope plus one Item of descriptive fields.
 * Every Item field is a String, numeric ones included, so nothing fails here when a key is missing
 * or has an odd type. Callers parse v_id, category_id and stime themselves and must expect null or
 * non-numeric text.
 */
package com.lorraro.server.bean.vo;

/**
 * One on-demand video: uu and vu identify it to the player, stime is epoch seconds as text,
 * v_id and category_id are integer strings.
 */
public class VideoInfoResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Item {
        private String id;
        /**
         * Integer.parseInt throws NumberFormatException on null or empty text, so check this value
         * before parsing it, and do the same for category_id.
         */
        private String v_id;
        private String category_id;
        private String uu;
        private String vu;
        private String title;
        private String des;
        private String cover;
        private String link;
        /**
         * Like attention_rate, this is shown as received and not parsed.
         */
        private String pv;
        private String attention_rate;
        /**
         * Long.parseLong followed by × 1000 gives milliseconds. For example, "1500000000" becomes
         * 1500000000000.
         */
        private String stime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getV_id() {
            return v_id;
        }

        public void setV_id(String v_id) {
            this.v_id = v_id;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getUu() {
            return uu;
        }

        public void setUu(String uu) {
            this.uu = uu;
        }

        public String getVu() {
            return vu;
        }

        public void setVu(String vu) {
            this.vu = vu;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPv() {
            return pv;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }

        public String getAttention_rate() {
            return attention_rate;
        }

        public void setAttention_rate(String attention_rate) {
            this.attention_rate = attention_rate;
        }

        public String getStime() {
            return stime;
        }

        public void setStime(String stime) {
            this.stime = stime;
        }
    }

    /**
     * Null until set, so check getData() before reading any field.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
