/*
 * Wraps one amount, validval, in a nested ResultBean beside BaseCode's shared fields.
 */
package com.telrazo.tougu.bean;

/**
 * The money a package can still spend on buying.
 */
public class ValidMoney extends BaseCode {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * A double, so sums such as 0.1 + 0.2 are not exact; reads 0 if not set.
         */
        private double validval;

        public double getValidval() {
            return validval;
        }

        public void setValidval(double validval) {
            this.validval = validval;
        }
    }
}
