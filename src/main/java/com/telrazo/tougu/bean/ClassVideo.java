/*
 * The address arrives as a plain string in result, beside errNo and errMsg.
 */
package com.telrazo.tougu.bean;

/**
 * Play address of one course video, in result.
 */
public class ClassVideo extends BaseCode {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
