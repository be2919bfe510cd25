/*
 * result holds one page only, so totalnum can exceed its size; totalnum is 0 when the reply leaves
 * it out.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * One page of article comments; totalnum counts all comments of the article.
 */
public class Comment extends BaseCode {

    private List<CommentBean> result;
    private int totalnum;

    public List<CommentBean> getResult() {
        return result;
    }

    public void setResult(List<CommentBean> result) {
        this.result = result;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }
}
