/*
 * Holds a search reply as a list of orders, each a ResultBean with the trade day, the security's
 * name and code, the price and the quantity. Extending BaseCode puts the reply's shared fields
 * beside the list.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * Orders of a package found by a search. direction 1 is a buy.
 */
public class SearchTrade extends BaseCode {

    /**
     * Null until set, since nothing here creates an empty list; callers check it before iterating.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Only 1 is given a meaning. Any other value is not a buy, and an unset field reads 0.
         */
        private int direction;
        private String tradeday;
        private String secuname;
        private String stockcode;
        /**
         * price and num are kept apart. An order's value, e.g. 10.5 × 200 = 2100, is not computed
         * here.
         */
        private double price;
        private int num;

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public String getTradeday() {
            return tradeday;
        }

        public void setTradeday(String tradeday) {
            this.tradeday = tradeday;
        }

        public String getSecuname() {
            return secuname;
        }

        public void setSecuname(String secuname) {
            this.secuname = secuname;
        }

        public String getStockcode() {
            return stockcode;
        }

        public void setStockcode(String stockcode) {
            this.stockcode = stockcode;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
