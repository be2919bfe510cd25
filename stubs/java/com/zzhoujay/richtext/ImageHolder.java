package com.zzhoujay.richtext;

/**
 * Stand-in for the RichText library's image holder (com.zzhoujay.richtext.ImageHolder), with the
 * scale type this app asks for.
 */
public class ImageHolder {
    public enum ScaleType {
        /** The picture is stretched to fill its box. */
        fit_xy
    }
}
