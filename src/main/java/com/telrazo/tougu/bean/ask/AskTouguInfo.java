/*
 * Models a response whose result is one ResultBean of figures tied to a userid. The figures are
 * two integer status values, three doubles named as rates and income, an answer count and a price.
 * All members are plain getters and setters with no conversion, and unlike AskAlready, neither
 * class implements Serializable.
 */
package com.telrazo.tougu.bean.ask;

import com.telrazo.tougu.bean.BaseCode;

/** 问答我 投顾信息
 */
public class AskTouguInfo extends BaseCode {

    /**
     * Null until setResult is called; getResult returns whichever object was last set.
     */
    private  ResultBean  result;


    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Unset fields keep Java defaults, so a missing rate, income or price reads as 0.0 and a
     * missing status as 0. These cannot be told apart from a real zero.
     */
    public static class ResultBean {

        private int status;
        private double accept_rate;
        private int aswcnt;
        private double income;
        private double satis_rate;
        private long userid;
        private int verifystatus;
        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getVerifystatus() {
            return verifystatus;
        }

        public void setVerifystatus(int verifystatus) {
            this.verifystatus = verifystatus;
        }

        public double getAccept_rate() {
            return accept_rate;
        }

        public void setAccept_rate(double accept_rate) {
            this.accept_rate = accept_rate;
        }

        public int getAswcnt() {
            return aswcnt;
        }

        public void setAswcnt(int aswcnt) {
            this.aswcnt = aswcnt;
        }

        public double getIncome() {
            return income;
        }

        public void setIncome(double income) {
            this.income = income;
        }

        public double getSatis_rate() {
            return satis_rate;
        }

        public void setSatis_rate(double satis_rate) {
            this.satis_rate = satis_rate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

    }
}
