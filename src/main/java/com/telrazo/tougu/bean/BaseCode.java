/*
 * Base of the gateway reply beans, which add their own result fields. errNo defaults to 0 when a
 * reply leaves it out, and 0 is not the success value, so a missing errNo never reads as success.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;

/**
 * Common reply head of the gateway: errNo == -1 means success, otherwise errMsg tells why.
 */
public class BaseCode implements Serializable {

    private int errNo;
    private String errMsg;

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
