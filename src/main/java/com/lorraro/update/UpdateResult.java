package com.lorraro.update;

import com.lorraro.server.bean.vo.ResponseResult;

/**
 * Answer to the update check: status 200 means a newer version exists, described by data.
 */
public class UpdateResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * address is the APK URL, info the text shown, forced nonzero for an update that can't be
     * put off.
     */
    public static class Item {
        private String address;
        private String info;
        private int forced;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getForced() {
            return forced;
        }

        public void setForced(int forced) {
            this.forced = forced;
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
