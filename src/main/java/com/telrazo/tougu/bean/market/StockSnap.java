/*
 * Carries a quote server's snapshot reply: an error code and one SecuBean per requested code. Each
 * SecuBean has that code, the last close and the change percent. The code field lets callers match
 * each quote to their own stocks without relying on list order.
 */
package com.telrazo.tougu.bean.market;

import java.util.List;

/**
 * Quote snapshot of the quote server: error 0 is success, secu holds one quote per asked code.
 */
public class StockSnap {

    private int error;
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<SecuBean> secu;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<SecuBean> getSecu() {
        return secu;
    }

    public void setSecu(List<SecuBean> secu) {
        this.secu = secu;
    }

    public static class SecuBean {

        private String code;
        private double close;
        /**
         * Kept as sent; nothing here says whether 1.5 means 1.5% or 150%.
         */
        private double upDownPer;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public double getClose() {
            return close;
        }

        public void setClose(double close) {
            this.close = close;
        }

        public double getUpDownPer() {
            return upDownPer;
        }

        public void setUpDownPer(double upDownPer) {
            this.upDownPer = upDownPer;
        }
    }
}
