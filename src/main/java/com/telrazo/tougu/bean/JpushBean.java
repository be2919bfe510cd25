package com.telrazo.tougu.bean;

/**
 * Jpush推送出来的bean对象
 */
public class JpushBean {
}
