package com.telrazo.tougu.bean;

/**
 * Reply to publishing an article or answer; only errNo and errMsg are read.
 */
public class Publish extends BaseCode {

}
