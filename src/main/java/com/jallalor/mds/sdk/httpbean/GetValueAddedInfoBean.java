/*
 * Response for a paid add-on: a result string and one data entry with the purchase title, order
 * number and integer price. Because price is an int, an unset price reads as 0.
 */
package com.jallalor.mds.sdk.httpbean;

public class GetValueAddedInfoBean {
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String buyTitle;
        private String orderNumber;
        private int price;

        public String getBuyTitle() {
            return buyTitle;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public int getPrice() {
            return price;
        }
    }
}
