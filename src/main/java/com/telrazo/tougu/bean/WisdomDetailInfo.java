/*
 * Holds a response made of an error message, an error number and one nested result with trading
 * dates, yields, asset and income totals, a price, counts and ids. Both the outer class and the
 * nested result implement Serializable, so a whole instance can go through Java object
 * serialization. Every field is read and written through a plain getter and setter that neither
 * checks nor derives values, so no total here is computed from other fields.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and previously serialized instances then fail to read with
 * InvalidClassException.
 */
public class WisdomDetailInfo implements Serializable {

    private String errMsg;
    private int errNo;
    /**
     * result is not transient, so serializing the outer object also serializes the ResultBean; if
     * ResultBean stopped implementing Serializable, writing a non-null result would throw
     * NotSerializableException.
     */
    private ResultBean result;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * It must stay Serializable for the outer object to serialize, and like the outer class it has
     * no declared serialVersionUID, so any change to its fields breaks reading older serialized
     * data.
     */
    public static class ResultBean implements Serializable{

        /**
         * firsttrade and lasttrade are Strings, so any date comparison between them needs parsing
         * first.
         */
        private String firsttrade;
        private int inserving;
        private String lasttrade;
        private double marketval;
        /**
         * weekyield, monthyield and totalyield are stored independently; nothing here derives one
         * from another or from totalincome and totalasset.
         */
        private double monthyield;
        private String pdesc;
        /**
         * pid and tradeid are longs while the other ids and counts are ints, so narrowing them to
         * int would lose values above 2147483647.
         */
        private long pid;
        private String pname;
        private double positionr;
        private double price;
        /**
         * remain, totalserved, totalsoldquantity and inserving are separate ints, and no method
         * here keeps them consistent with each other.
         */
        private int remain;
        private double totalasset;
        private double totalincome;
        private double totalmonth;
        private int totalserved;
        private int totalsoldquantity;
        private double totalyield;
        private long tradeid;
        private double validval;
        private double weekyield;

        public String getFirsttrade() {
            return firsttrade;
        }

        public void setFirsttrade(String firsttrade) {
            this.firsttrade = firsttrade;
        }

        public int getInserving() {
            return inserving;
        }

        public void setInserving(int inserving) {
            this.inserving = inserving;
        }

        public String getLasttrade() {
            return lasttrade;
        }

        public void setLasttrade(String lasttrade) {
            this.lasttrade = lasttrade;
        }

        public double getMarketval() {
            return marketval;
        }

        public void setMarketval(double marketval) {
            this.marketval = marketval;
        }

        public double getMonthyield() {
            return monthyield;
        }

        public void setMonthyield(double monthyield) {
            this.monthyield = monthyield;
        }

        public String getPdesc() {
            return pdesc;
        }

        public void setPdesc(String pdesc) {
            this.pdesc = pdesc;
        }

        public long getPid() {
            return pid;
        }

        public void setPid(long pid) {
            this.pid = pid;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public double getPositionr() {
            return positionr;
        }

        public void setPositionr(double positionr) {
            this.positionr = positionr;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public double getTotalasset() {
            return totalasset;
        }

        public void setTotalasset(double totalasset) {
            this.totalasset = totalasset;
        }

        public double getTotalincome() {
            return totalincome;
        }

        public void setTotalincome(double totalincome) {
            this.totalincome = totalincome;
        }

        public double getTotalmonth() {
            return totalmonth;
        }

        public void setTotalmonth(double totalmonth) {
            this.totalmonth = totalmonth;
        }

        public int getTotalserved() {
            return totalserved;
        }

        public void setTotalserved(int totalserved) {
            this.totalserved = totalserved;
        }

        public int getTotalsoldquantity() {
            return totalsoldquantity;
        }

        public void setTotalsoldquantity(int totalsoldquantity) {
            this.totalsoldquantity = totalsoldquantity;
        }

        public double getTotalyield() {
            return totalyield;
        }

        public void setTotalyield(double totalyield) {
            this.totalyield = totalyield;
        }

        public long getTradeid() {
            return tradeid;
        }

        public void setTradeid(long tradeid) {
            this.tradeid = tradeid;
        }

        public double getValidval() {
            return validval;
        }

        public void setValidval(double validval) {
            this.validval = validval;
        }

        public double getWeekyield() {
            return weekyield;
        }

        public void setWeekyield(double weekyield) {
            this.weekyield = weekyield;
        }
    }
}
