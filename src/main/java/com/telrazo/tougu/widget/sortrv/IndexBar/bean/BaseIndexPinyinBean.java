/*
 * Carries the section tag that IndexBar.setSourceDatas computes from getTarget and writes back,
 * and that SuspensionDecoration later reads to draw section titles.
 */
package com.telrazo.tougu.widget.sortrv.IndexBar.bean;

import java.io.Serializable;

/**
 * Base of a bean listed under the index bar. getTarget() gives the text it is indexed by; the
 * index bar fills in the index tag (the letter of its section).
 */
public abstract class BaseIndexPinyinBean implements Serializable {

    /**
     * Null until the bean has been through IndexBar.setSourceDatas.
     */
    private String baseIndexTag;

    public abstract String getTarget();

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
