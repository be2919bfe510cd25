/*
 * Declares no fields of its own; SecuBean nests inside it and declares none either.
 */
package com.telrazo.tougu.bean;

/**
 * Quote of the HS300 index.
 */
public class Husheng300 {

    public static class SecuBean {
    }
}
