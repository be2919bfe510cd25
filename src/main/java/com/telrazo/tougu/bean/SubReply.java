/*
 * Wraps a list of SubReplyBean replies in result, beside BaseCode's shared fields; result is null
 * until set.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * The replies under one article comment.
 */
public class SubReply extends BaseCode {

    private List<SubReplyBean> result;

    public List<SubReplyBean> getResult() {
        return result;
    }

    public void setResult(List<SubReplyBean> result) {
        this.result = result;
    }
}
