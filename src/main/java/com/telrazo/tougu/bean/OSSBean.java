/*
 * Adds a single OSSModel result to the members inherited from BaseCode.
 */
package com.telrazo.tougu.bean;

public class OSSBean extends BaseCode{

    private OSSModel result;

    public OSSModel getResult() {
        return result;
    }

    public void setResult(OSSModel result) {
        this.result = result;
    }

}
