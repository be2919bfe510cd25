/*
 * Static helpers the app's media code calls. initPath picks an app folder by type, falling back to
 * internal storage when external storage is unavailable. getFileSize compares a file against 2 MB.
 * getAvailSize checks free megabytes on shared or internal storage. saveBitmap writes a JPEG and
 * returns its path, or "" on failure.
 */
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera library's file helper (com.cjt2325.cameralibrary.util.FileUtil): the
 * folders the app keeps its media in, free-space and size checks, and saving a camera frame.
 */
public class FileUtil {
    /** Largest picture, in bytes, that getFileSize lets through for upload. */
    private static final long MAX_UPLOAD_SIZE = 2 * 1024 * 1024;

    /**
     * Returns the app's folder for type 0 images, 1 voice, 2 video or 3 downloads, created if
     * needed, ending with "/". Downloads go to the folder DownloadManager's
     * setDestinationInExternalFilesDir(ctx, DIRECTORY_DOWNLOADS, name) writes to.
     */
    public static String initPath(int type, Context context) {
        String name;
        switch (type) {
            case 0:
                name = Environment.DIRECTORY_PICTURES;
                break;
            case 1:
                name = "voice";
                break;
            case 2:
                name = Environment.DIRECTORY_MOVIES;
                break;
            default:
                name = Environment.DIRECTORY_DOWNLOADS;
                break;
        }
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** True when the file is small enough to upload. */
    public static boolean getFileSize(File file) {
        return file.length() <= MAX_UPLOAD_SIZE;
    }

    /** True when the app's storage has at least the given number of megabytes free. */
    public static boolean getAvailSize(int sizeMb) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());
        long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return available >= (long) sizeMb * 1024 * 1024;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Saves the frame as a JPEG under the shared storage's JCamera folder and returns its path. */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "JCamera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
