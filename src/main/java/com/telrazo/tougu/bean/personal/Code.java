/*
 * Holds an account server reply as three strings: a status code, a message and an id.
 */
package com.telrazo.tougu.bean.personal;

/**
 * Reply of the account server: returncode "0000" is success, returnmsg tells the result; id is the verification id of a reset code.
 */
public class Code {

    /**
     * A String, so success is tested with "0000".equals(returncode), which also handles null; ==
     * or a numeric parse would misjudge it.
     */
    private String returncode;
    private String returnmsg;
    private String id;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
