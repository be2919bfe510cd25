/*
 * Even a single new reply comes back as a list here; result stays null until set.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * Reply to answering a course comment: the new reply in a list.
 */
public class ClassSubReplyBack extends BaseCode {

    private List<ClassSubReplyBean> result;

    public List<ClassSubReplyBean> getResult() {
        return result;
    }

    public void setResult(List<ClassSubReplyBean> result) {
        this.result = result;
    }
}
