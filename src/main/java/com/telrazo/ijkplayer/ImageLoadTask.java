/*
 * Downloads the bytes at a URL on a background thread, decodes them into a bitmap drawable, and
 * passes the drawable to the subclass's onReceived on the main thread. A malformed URL or an I/O
 * failure is printed and results in null being delivered.
 */
package com.telrazo.ijkplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an image off the main thread and hands the result to onReceived on the main thread.
 */
public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {

    private String url;

    public ImageLoadTask(String pUrl) {
        url = pUrl;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        BitmapDrawable drawable = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            // The cast assumes the connection's content handler returns a raw stream for this URL.
            InputStream is = (InputStream) conn.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int ch;
            byte[] b = new byte[4096];
            // Copies in chunks of up to 4096 bytes and writes only the count actually read, so a
            // final read of 1000 bytes appends exactly 1000.
            while ((ch = is.read(b)) != -1) {
                bos.write(b, 0, ch);
            }
            byte[] data = bos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            drawable = new BitmapDrawable( bitmap);
            is.close();
            bos.close();
            return drawable;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so the value here is null.
        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        this.onReceived(drawable);
    }

    public abstract void onReceived(Drawable drawable);
}
