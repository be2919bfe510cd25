/*
 * Holds a response with an error message, an error number and one nested result holding a status,
 * two counts, a price, a total income and a user id, all set and read through plain accessors.
 */
package com.telrazo.tougu.bean;

public class Viewpoint {

    private String errMsg;
    private int errNo;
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
     * Every field here is a primitive, so a result made with the no-argument constructor and never
     * filled reports 0 for all of them, for example price 0.0 and userid 0.
     */
    public static class ResultBean {

        private int status;
        /**
         * inserving and totalserved are separate counts, and no method here relates one to the
         * other.
         */
        private int inserving;
        private double price;
        private double totalincome;
        private int totalserved;
        private int userid;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getInserving() {
            return inserving;
        }

        public void setInserving(int inserving) {
            this.inserving = inserving;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getTotalincome() {
            return totalincome;
        }

        public void setTotalincome(double totalincome) {
            this.totalincome = totalincome;
        }

        public int getTotalserved() {
            return totalserved;
        }

        public void setTotalserved(int totalserved) {
            this.totalserved = totalserved;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }
}
