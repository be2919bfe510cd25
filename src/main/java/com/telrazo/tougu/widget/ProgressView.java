/*
 * Draws a rounded grey track with a coloured bar over it, whose width follows progress; setColor
 * picks the bar colour from a status code. Every setter calls invalidate, so a change shows on the
 * next frame.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to progress (a fraction, 0 to 1), in the colour of a wisdom product's
 * status. setProgress/getProgress form the "progress" property that ObjectAnimator drives.
 */
public class ProgressView extends View {

    private Paint trackPaint;
    private Paint barPaint;
    /**
     * One RectF reused for both shapes in onDraw, so drawing allocates nothing.
     */
    private RectF rect = new RectF();
    /**
     * Always kept between 0 and 1 by setProgress.
     */
    private float progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#E8E8E8"));
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Blue until setColor is called, the same as status 2.
        barPaint.setColor(Color.parseColor("#0071D8"));
    }

    /**
     * Same colours as the item's top bar: 2 on sale blue, 1 awaiting sale orange, 3 or 4 ended dark
     * gray, anything else (under review) gray.
     */
    public void setColor(int status) {
        if (status == 2) {
            barPaint.setColor(Color.parseColor("#0071D8"));
        } else if (status == 1) {
            barPaint.setColor(Color.parseColor("#F08000"));
        } else if (status == 4 || status == 3) {
            barPaint.setColor(Color.parseColor("#4E4E4E"));
        } else {
            barPaint.setColor(Color.parseColor("#A0A0A0"));
        }
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped: 1.4 draws a full bar, -0.2 draws none.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as corner radius gives both shapes round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            // The bar width scales with progress: a 200 px wide view at 0.3 draws a 60 px bar; at
            // 0 only the track is drawn.
            rect.set(0, 0, getWidth() * progress, getHeight());
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}
