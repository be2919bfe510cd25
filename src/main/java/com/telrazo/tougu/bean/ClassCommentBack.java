/*
 * Adds one comment, the one just posted, to the common reply head; null until set.
 */
package com.telrazo.tougu.bean;

/**
 * Reply to posting a course comment: the new comment.
 */
public class ClassCommentBack extends BaseCode {

    private ClassCommentBean result;

    public ClassCommentBean getResult() {
        return result;
    }

    public void setResult(ClassCommentBean result) {
        this.result = result;
    }
}
