package com.telrazo.tougu.bean;

/**
 * Reply to registering the push id; only errNo and errMsg are read.
 */
public class JpushID extends BaseCode {

}
