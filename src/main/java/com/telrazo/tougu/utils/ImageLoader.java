/*
 * Static helpers that load images into views with Glide. The publish and approve loaders fetch a
 * given URL and fall back to a fixed drawable on error. The avatar and user loaders build the URL
 * from the user id and bypass both caches, so each call fetches anew, and the avatar loader also
 * draws the result as a circle.
 */
package com.telrazo.tougu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telrazo.tougu.R;

/**
 * 加载图片
 */
public class ImageLoader {
    public static void loadPublishImage(Context context, String imageUrl, ImageView view) {
        // A null context or view, or a null or empty URL, returns without starting any request.
        if (context == null || TextUtils.isEmpty(imageUrl) || view == null)
            return;
        Glide.with(context)//
                .load(imageUrl)//
                .error(R.mipmap.publish_default)//
                .into(view);
    }

    public static void loadApproveImage(Context context, String imageUrl, ImageView view) {
        if (context == null || TextUtils.isEmpty(imageUrl) || view == null)
            return;
        Glide.with(context)//
                .load(imageUrl)//
                .error(R.mipmap.approve_default)//
                .into(view);
    }

    public static void loadAvatar(final Context context, String userId, final ImageView view) {
        if (TextUtils.isEmpty(userId) || context == null || view == null)
            return;
        // The URL is the CDN base, then the 32-character lowercase hex MD5 of the id with "pic"
        // appended, then ".jpg".
        String imageUrl = AppConstants.IMAGE_CDN_BASE_URL
                + Md5Utils.md5(userId + "pic") + ".jpg";
        // Disk and memory caching are both off, so a replaced picture at the same URL shows on the
        // next load.
        Glide.with(context)//
                .load(imageUrl)//
                .asBitmap()//
                .diskCacheStrategy(DiskCacheStrategy.NONE)//
                .skipMemoryCache(true)//
                .placeholder(R.mipmap.head)//
                .error(R.mipmap.head)//
                .centerCrop()//
                .into(new BitmapImageViewTarget(view) {
                    // 以圆形图片显示
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        // The bitmap arrives already center-cropped, and setCircular clips it to a
                        // circle sized to its shorter side.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                context.getResources(), bitmap);
                        roundedBitmapDrawable.setCircular(true);
                        view.setImageDrawable(roundedBitmapDrawable);
                    }
                });
    }

    /**
     * Builds the same URL as loadAvatar but does no argument checks, sets no error image and draws
     * no circle, and its placeholder is the approve default.
     */
    public static void loadUserImage(Context context, String userId, ImageView view) {
        String imageUrl = AppConstants.IMAGE_CDN_BASE_URL
                + Md5Utils.md5(userId + "pic") + ".jpg";
        Glide.with(context)//
                .load(imageUrl)//
                .asBitmap()//
                .diskCacheStrategy(DiskCacheStrategy.NONE)//
                .skipMemoryCache(true)//
                .placeholder(R.mipmap.approve_default)//
                .into(view);
    }
}
