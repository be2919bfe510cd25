/*
 * Reports whether primary external storage is mounted for reading and writing, by comparing its
 * state with MEDIA_MOUNTED.
 */
package com.telrazo.tougu.utils;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
