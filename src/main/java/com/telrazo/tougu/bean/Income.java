/*
 * Models an income summary response: errNo and errMsg wrap a ResultBean of several income figures,
 * backnum, totalbackprice and a user id. Every value is stored exactly as given, and no method
 * sums the parts into totalIncome or checks errNo. The class declares no superclass, so
 * ResponseCallback, which needs T extends BaseCode, cannot be parameterized with it.
 */
package com.telrazo.tougu.bean;

public class Income {
    private String errMsg;
    private int errNo;
    /**
     * Null until set, so read errNo first and check result before calling its getters.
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

    public static class ResultBean {

        private int backnum;
        private double courseIncome;
        private double jinnangIncome;
        /**
         * All amounts are doubles, so any sum a caller computes is subject to floating-point
         * rounding; round it before comparing with totalIncome.
         */
        private double totalIncome;
        private double totalbackprice;
        private long userid;
        private double videoIncome;

        /**
         * Declared apart from the other amounts but handled the same way: a plain double whose
         * default is 0.0.
         */
        private double wenguincome;

        public double getWenguincome() {
            return wenguincome;
        }

        public void setWenguincome(double wenguincome) {
            this.wenguincome = wenguincome;
        }

        public int getBacknum() {
            return backnum;
        }

        public void setBacknum(int backnum) {
            this.backnum = backnum;
        }

        public double getCourseIncome() {
            return courseIncome;
        }

        public void setCourseIncome(double courseIncome) {
            this.courseIncome = courseIncome;
        }

        public double getJinnangIncome() {
            return jinnangIncome;
        }

        public void setJinnangIncome(double jinnangIncome) {
            this.jinnangIncome = jinnangIncome;
        }

        public double getTotalIncome() {
            return totalIncome;
        }

        public void setTotalIncome(double totalIncome) {
            this.totalIncome = totalIncome;
        }

        public double getTotalbackprice() {
            return totalbackprice;
        }

        public void setTotalbackprice(double totalbackprice) {
            this.totalbackprice = totalbackprice;
        }

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public double getVideoIncome() {
            return videoIncome;
        }

        public void setVideoIncome(double videoIncome) {
            this.videoIncome = videoIncome;
        }
    }
}
