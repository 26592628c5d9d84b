/*
 * Carries a payment answer nested two levels deep: ResponseResult's envelope, then Item with the
 * signature fields, then Order with the order text.
 */
package com.lorraro.server.bean.vo;

/**
 * A signed Alipay order: data.data.orderInfo with data.sign and data.sign_type.
 */
public class GetPayInfoResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public static class Order {
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }
    }

    public static class Item {
        /**
         * This inner data holds only the order text, while sign and sign_type sit beside it in
         * Item.
         */
        private Order data;
        private String sign;
        private String sign_type;

        public Order getData() {
            return data;
        }

        public void setData(Order data) {
            this.data = data;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getSign_type() {
            return sign_type;
        }

        public void setSign_type(String sign_type) {
            this.sign_type = sign_type;
        }
    }

    /**
     * Null until set. A caller reaches the text through getData().getData().getOrderInfo(), so
     * both levels need a null check.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }
}
