/*
 * Adds the account server's returncode and returnmsg to BaseCode's shared fields, so one object
 * can be read from either kind of reply.
 */
package com.telrazo.tougu.bean.personal;

import com.telrazo.tougu.bean.BaseCode;

/**
 * Error fields of any reply, read by the token check: errNo from the gateway, returncode and returnmsg from the account server.
 */
public class ErrorCode extends BaseCode {

    /**
     * Both stay null when not set, so a null check comes before comparing them.
     */
    private String returncode;
    private String returnmsg;

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public String getReturnmsg() {
        return returnmsg;
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }
}
