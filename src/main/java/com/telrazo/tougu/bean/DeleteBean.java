package com.telrazo.tougu.bean;

/**
 * Reply to deleting an article; only errNo and errMsg are read.
 */
public class DeleteBean extends BaseCode {

}
