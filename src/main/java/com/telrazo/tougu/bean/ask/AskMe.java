/*
 * Holds a list of questions as ResultBean entries. Each entry has ids, the asker's name, the text,
 * a time, a price, an answer count, a status, an end flag and attached stocks. ResultBean and
 * AskStocksBean are both Serializable, so a whole question can be passed on. qastatus and isend
 * are kept apart, and nothing here keeps them consistent.
 */
package com.telrazo.tougu.bean.ask;

import com.telrazo.tougu.bean.BaseCode;

import java.io.Serializable;
import java.util.List;

/**
 * Questions asked to the advisor, or open in the square.
 */
public class AskMe extends BaseCode {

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

    public static class ResultBean implements Serializable {

        private long qid;
        private long uid;
        private String username;
        private String context;
        /**
         * Kept as unparsed text.
         */
        private String createtime;
        /**
         * Reads 0 when not set, so a zero price and an absent one look alike.
         */
        private double price;
        /**
         * A count with no bound check; it reads 0 when not set.
         */
        private int aswcnt;
        /**
         * An int code whose values are not interpreted in this class.
         */
        private int qastatus;
        /**
         * Starts false and changes only through setIsend.
         */
        private boolean isend;
        /**
         * Null until set, so callers check it before iterating.
         */
        private List<AskStocksBean> stocks;

        public long getQid() {
            return qid;
        }

        public void setQid(long qid) {
            this.qid = qid;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getAswcnt() {
            return aswcnt;
        }

        public void setAswcnt(int aswcnt) {
            this.aswcnt = aswcnt;
        }

        public int getQastatus() {
            return qastatus;
        }

        public void setQastatus(int qastatus) {
            this.qastatus = qastatus;
        }

        public boolean isend() {
            return isend;
        }

        public void setIsend(boolean isend) {
            this.isend = isend;
        }

        public List<AskStocksBean> getStocks() {
            return stocks;
        }

        public void setStocks(List<AskStocksBean> stocks) {
            this.stocks = stocks;
        }
    }
}
