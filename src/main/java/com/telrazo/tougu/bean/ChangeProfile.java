package com.telrazo.tougu.bean;

/**
 * Reply to a profile change; only errNo and errMsg are read.
 */
public class ChangeProfile extends BaseCode {

}
