/*
 * Holds one page of a package's trades as ResultBean entries. Each entry has the day, side, stock,
 * quantity, amount, price, two positions and a reason. Positions are fractions, so 0.25 is a
 * quarter and showing a percent means multiplying by 100. Nothing here checks that amount equals
 * price times num.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * One page of the trades of a package. direction 1 is a buy; positions are fractions.
 */
public class WisdomDetailDeal extends BaseCode {

    /**
     * Null until set; callers check it before iterating.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String tradeday;
        private int direction;
        private String stockname;
        private String stockcode;
        private int num;
        /**
         * Stored as given, not derived. For example, 200 at 10.5 would be 2100, but the reply's
         * own figure is what is kept.
         */
        private double amount;
        private double price;
        /**
         * origposition and position are two separate fractions; their difference, e.g. 0.3 − 0.1 =
         * 0.2, is the change between them.
         */
        private double origposition;
        private double position;
        /**
         * Free text that stays null until set.
         */
        private String reason;

        public String getTradeday() {
            return tradeday;
        }

        public void setTradeday(String tradeday) {
            this.tradeday = tradeday;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public String getStockname() {
            return stockname;
        }

        public void setStockname(String stockname) {
            this.stockname = stockname;
        }

        public String getStockcode() {
            return stockcode;
        }

        public void setStockcode(String stockcode) {
            this.stockcode = stockcode;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getOrigposition() {
            return origposition;
        }

        public void setOrigposition(double origposition) {
            this.origposition = origposition;
        }

        public double getPosition() {
            return position;
        }

        public void setPosition(double position) {
            this.position = position;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
