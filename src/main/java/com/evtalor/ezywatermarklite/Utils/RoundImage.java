/*
 * A bitmap shader carries the drawing. The constructor puts the bitmap into the paint's shader.
 * onBoundsChange maps the whole bitmap onto the new bounds through the shader's local matrix. draw
 * fills an oval over those same bounds with that paint. Until bounds are set, mRectF is empty and
 * draw shows nothing.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to an oval that fills the drawable's bounds (a circle for a square
 * bitmap). The bitmap is stretched to the bounds before clipping.
 */
public class RoundImage extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final RectF mRectF = new RectF();

    public RoundImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        // CLAMP repeats the edge pixels past the bitmap's edges, but the FILL mapping below makes
        // the shader cover the bounds exactly.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRectF.set(bounds);
        Matrix shaderMatrix = new Matrix();
        // FILL scales each axis on its own. A 200x100 bitmap in 100x100 bounds is scaled by 0.5
        // across and by 1 down, so it is squashed rather than cropped.
        shaderMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRectF, Matrix.ScaleToFit.FILL);
        mPaint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(mRectF, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha skips the redraw.
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the oval stay transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
