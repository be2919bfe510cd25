/*
 * Adds the posted comment to the common reply head; result stays null until set.
 */
package com.telrazo.tougu.bean;

/**
 * Reply to posting an article comment: the new comment.
 */
public class CommentBack extends BaseCode {

    private CommentBean result;

    public CommentBean getResult() {
        return result;
    }

    public void setResult(CommentBean result) {
        this.result = result;
    }
}
