/*
 * Wraps a single status string in a nested ResultBean, so the reply keeps BaseCode's shared fields
 * beside it.
 */
package com.telrazo.tougu.bean;

/**
 * The advisor's review status: "accepted", "rejected", "pending", or empty when never applied.
 */
public class TouguStatus extends BaseCode {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Compared as text, so callers handle both a null result and a null status before matching
         * a value.
         */
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
