/*
 * Adds the replies of one comment to the common reply head; result stays null until set.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * The replies under one course comment.
 */
public class ClassSubReply extends BaseCode {

    private List<ClassSubReplyBean> result;

    public List<ClassSubReplyBean> getResult() {
        return result;
    }

    public void setResult(List<ClassSubReplyBean> result) {
        this.result = result;
    }
}
