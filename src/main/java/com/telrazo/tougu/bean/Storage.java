/*
 * Holds a response with an error message, an error number and a list of position rows. Each row
 * carries quantities, prices, income figures, ids, and security codes and names. Every member is a
 * private field with an unchecked getter and setter, so values pass through unchanged between
 * whoever fills the object and whoever reads it.
 */
package com.telrazo.tougu.bean;

import java.util.List;

public class Storage {
    private String errMsg;
    private int errNo;
    /**
     * Null until setResult is called, and an empty list is not the same as null, so code that
     * iterates it should check for both. The getter returns the stored list itself, so changes to
     * that list change this bean.
     */
    private List<ResultBean> result;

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

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * A static nested row type; each list element is independent and holds no reference back to
     * the Storage that contains it.
     */
    public static class ResultBean {
        /**
         * The income, price, market value and ratio figures are doubles that read as 0.0 when
         * unset; no method here derives one from another, so each must be supplied on its own.
         */
        private double floatincome;
        private double floatincomer;
        /**
         * frezznum, num and validnum are separate ints; no method here keeps any relation between
         * them, so callers must not assume one is derived from the others.
         */
        private int frezznum;
        /**
         * id is an int while tradeid is a long, so the two cannot be swapped without a narrowing
         * cast that loses tradeid values above 2147483647.
         */
        private int id;
        private double newmarketval;
        private double newprice;
        private int num;
        private double positionavgprice;
        private double positionr;
        /**
         * secucode and stockcode are both kept as strings, and nothing here ties one to the other.
         */
        private String secucode;
        private String secuname;
        private String stockcode;
        private long tradeid;
        private int validnum;

        public double getFloatincome() {
            return floatincome;
        }

        public void setFloatincome(double floatincome) {
            this.floatincome = floatincome;
        }

        public double getFloatincomer() {
            return floatincomer;
        }

        public void setFloatincomer(double floatincomer) {
            this.floatincomer = floatincomer;
        }

        public int getFrezznum() {
            return frezznum;
        }

        public void setFrezznum(int frezznum) {
            this.frezznum = frezznum;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getNewmarketval() {
            return newmarketval;
        }

        public void setNewmarketval(double newmarketval) {
            this.newmarketval = newmarketval;
        }

        public double getNewprice() {
            return newprice;
        }

        public void setNewprice(double newprice) {
            this.newprice = newprice;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public double getPositionavgprice() {
            return positionavgprice;
        }

        public void setPositionavgprice(double positionavgprice) {
            this.positionavgprice = positionavgprice;
        }

        public double getPositionr() {
            return positionr;
        }

        public void setPositionr(double positionr) {
            this.positionr = positionr;
        }

        public String getSecucode() {
            return secucode;
        }

        public void setSecucode(String secucode) {
            this.secucode = secucode;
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

        public long getTradeid() {
            return tradeid;
        }

        public void setTradeid(long tradeid) {
            this.tradeid = tradeid;
        }

        public int getValidnum() {
            return validnum;
        }

        public void setValidnum(int validnum) {
            this.validnum = validnum;
        }
    }
}
