/*
 * Adds the comment list to the common reply head; result stays null until set.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * One page of course comments.
 */
public class ClassComment extends BaseCode {

    private List<ClassCommentBean> result;

    public List<ClassCommentBean> getResult() {
        return result;
    }

    public void setResult(List<ClassCommentBean> result) {
        this.result = result;
    }
}
