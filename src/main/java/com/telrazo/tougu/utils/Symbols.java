/*
 * Shared one-character string constants, such as separators and an arrow, used when building or
 * joining text.
 */
package com.telrazo.tougu.utils;

public class Symbols {
    public static final String DOT = ".";
    public static final String COMMA = ",";
    public static final String DASH = "-";
    public static final String SLASH = "/";
    public static final String ARROW = "→";
    public static final String AMPERSAND = "&";
}
