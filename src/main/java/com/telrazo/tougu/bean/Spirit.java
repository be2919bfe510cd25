/*
 * Carries a quote server's stock search reply: an error code and a list of ListBean matches, each
 * with codes, name, last close, change percent, a creation time and an added flag. Only ListBean
 * is Serializable, so a single match can be handed on while the outer reply cannot. setCreateTime
 * takes a long but stores text, so the time is always read back as a String.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Stock search reply of the quote server: error 0 is success, list holds the matching stocks.
 */
public class Spirit {

    private int error;
    private List<ListBean> list;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        /**
         * secucode and stockCode are separate fields, and nothing here relates one to the other.
         */
        private String secucode;
        private String stockCode;
        private String stockName;
        private double close;
        private double upDownPer;
        private String createTime;
        /**
         * Starts false and changes only through setAdded.
         */
        private boolean added;

        public String getSecucode() {
            return secucode;
        }

        public void setSecucode(String secucode) {
            this.secucode = secucode;
        }

        public String getStockCode() {
            return stockCode;
        }

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public String getStockName() {
            return stockName;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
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

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Takes the time the stock was added, in milliseconds, and keeps it as text.
         */
        public void setCreateTime(long createTime) {
            // String.valueOf keeps the decimal digits, e.g. 1500L becomes "1500". After any call
            // the field is never null, though it stays null if never set.
            this.createTime = String.valueOf(createTime);
        }

        public boolean isAdded() {
            return added;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }
    }
}
