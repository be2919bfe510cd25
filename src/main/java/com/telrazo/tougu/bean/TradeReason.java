/*
 * Holds a list of ResultBean entries, each a single reason string, beside BaseCode's shared
 * fields.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * The reasons that may be given for a buy or a sell.
 */
public class TradeReason extends BaseCode {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Plain text kept in the list's order; result itself is null until set.
         */
        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
