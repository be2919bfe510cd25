/*
 * Wraps one SubReplyBean in result beside BaseCode's shared fields; result stays null until set.
 */
package com.telrazo.tougu.bean;

/**
 * Reply to answering an article comment: the new reply.
 */
public class SubReplyBack extends BaseCode {

    private SubReplyBean result;

    public SubReplyBean getResult() {
        return result;
    }

    public void setResult(SubReplyBean result) {
        this.result = result;
    }
}
