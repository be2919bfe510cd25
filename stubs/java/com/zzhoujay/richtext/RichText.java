package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RichText library (com.zzhoujay.richtext.RichText), a small working replacement:
 * the HTML is rendered into the TextView with android.text.Html, links are clickable, and each
 * picture is fetched on a background thread (kept in the cache folder set by initCacheDir) and put
 * in place when it arrives. With autoFix a picture is as wide as the TextView, its height in
 * proportion. A rendering is bound to its TextView's context; clear(context) stops the picture
 * loads still running for it.
 */
public class RichText {
    private static File cacheDir;
    private static final Map<Object, List<RichText>> bound = new HashMap<>();

    private final String source;
    private boolean autoFix;
    private ImageHolder.ScaleType scaleType;
    private TextView textView;
    private volatile boolean cleared;

    private RichText(String source) {
        this.source = source;
    }

    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
        cacheDir.mkdirs();
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public RichText autoFix(boolean autoFix) {
        this.autoFix = autoFix;
        return this;
    }

    public RichText scaleType(ImageHolder.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public void into(TextView textView) {
        this.textView = textView;
        Object tag = textView.getContext();
        synchronized (bound) {
            List<RichText> list = bound.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                bound.put(tag, list);
            }
            list.add(this);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(source == null ? "" : source, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                PictureDrawable drawable = new PictureDrawable();
                // A picture takes no room and shows nothing until its bitmap arrives, and stays
                // empty if the fetch fails; the library shows placeholder and error pictures
                // instead.
                drawable.setBounds(0, 0, 0, 0);
                if (src != null && src.length() > 0) {
                    load(src, drawable);
                }
                return drawable;
            }
        }, null));
    }

    public static void clear(Object tag) {
        List<RichText> list;
        synchronized (bound) {
            list = bound.remove(tag);
        }
        if (list != null) {
            for (RichText richText : list) {
                richText.cleared = true;
                richText.textView = null;
            }
        }
    }

    private void load(final String src, final PictureDrawable drawable) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(src);
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView view = textView;
                        if (cleared || view == null) {
                            return;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                        if (autoFix && available > 0) {
                            height = height * available / width;
                            width = available;
                        }
                        drawable.bitmap = bitmap;
                        drawable.setBounds(0, 0, width, height);
                        view.setText(view.getText());
                    }
                });
            }
        }, "richtext").start();
    }

    /** Reads the picture from the cache folder, fetching it into the cache first if needed. */
    private Bitmap fetch(String src) {
        if (cleared) {
            return null;
        }
        try {
            File cached = cacheDir == null ? null : new File(cacheDir, md5(src));
            if (cached != null && cached.isFile()) {
                return BitmapFactory.decodeFile(cached.getPath());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                if (cached == null) {
                    return BitmapFactory.decodeStream(in);
                }
                OutputStream out = new FileOutputStream(cached);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                return BitmapFactory.decodeFile(cached.getPath());
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A picture that draws stretched to its bounds (fit_xy); empty until its bitmap arrives. */
    private static class PictureDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, getBounds(), paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
