/*
 * Wraps a single flag, canpush, in a nested ResultBean beside BaseCode's shared fields.
 */
package com.telrazo.tougu.bean.wisdom;

import com.telrazo.tougu.bean.BaseCode;

/**
 * Whether the package may send a push message now.
 */
public class PushStatus extends BaseCode {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Starts false, so a reply without the flag reads as not allowed to push.
         */
        private boolean canpush;

        public boolean isCanpush() {
            return canpush;
        }

        public void setCanpush(boolean canpush) {
            this.canpush = canpush;
        }
    }
}
