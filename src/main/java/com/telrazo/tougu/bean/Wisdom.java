/*
 * Holds the advisor's packages as a list of ResultBean entries, each with ids, a name, a status,
 * sale dates, a price, counts, results and a rate. ResultBean is Serializable, so one package can
 * be handed on alone. Status codes are plain ints that are never checked here; callers branch on
 * them.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The advisor's own packages. status 1 is awaiting sale, 2 on sale, 3 or 4 ended, others under review.
 */
public class Wisdom extends BaseCode {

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

        /**
         * pid and tradeid are separate long ids, and nothing here ties one to the other.
         */
        private long pid;
        private long tradeid;
        private String pname;
        private int status;
        /**
         * Dates are kept as unparsed text. They compare correctly as strings only when written in
         * one fixed, zero-padded layout.
         */
        private String startdate;
        private String enddate;
        private double price;
        /**
         * inserving and remain are counts with no bound check, and both read 0 when not set.
         */
        private int inserving;
        private int remain;
        /**
         * totalyield and totalincome are separate doubles, and nothing here derives one from the
         * other.
         */
        private double totalyield;
        private double totalincome;
        /**
         * rate alone is a float, so it keeps about 7 significant digits against double's 15 to 16.
         */
        private float rate;
        /**
         * Starts false and changes only through setHasShow.
         */
        private boolean hasShow;

        public long getPid() {
            return pid;
        }

        public void setPid(long pid) {
            this.pid = pid;
        }

        public long getTradeid() {
            return tradeid;
        }

        public void setTradeid(long tradeid) {
            this.tradeid = tradeid;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStartdate() {
            return startdate;
        }

        public void setStartdate(String startdate) {
            this.startdate = startdate;
        }

        public String getEnddate() {
            return enddate;
        }

        public void setEnddate(String enddate) {
            this.enddate = enddate;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getInserving() {
            return inserving;
        }

        public void setInserving(int inserving) {
            this.inserving = inserving;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public double getTotalyield() {
            return totalyield;
        }

        public void setTotalyield(double totalyield) {
            this.totalyield = totalyield;
        }

        public double getTotalincome() {
            return totalincome;
        }

        public void setTotalincome(double totalincome) {
            this.totalincome = totalincome;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public boolean isHasShow() {
            return hasShow;
        }

        public void setHasShow(boolean hasShow) {
            this.hasShow = hasShow;
        }
    }
}
