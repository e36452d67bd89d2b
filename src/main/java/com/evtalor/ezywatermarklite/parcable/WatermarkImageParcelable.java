/*
 * Captures an image watermark's view id, saved transform matrix, image size, view scale and
 * template version in Serializable fields. Instead of Matrix and Size objects, it keeps the nine
 * matrix values and an int size, and each getter rebuilds a new object, so callers never share
 * state with this one. Drawable and view sizes start at 0 and change only through their setters.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.graphics.Matrix;

import com.evtalor.ezywatermarklite.WatermarkImage;

import java.io.Serializable;

import org.opencv.core.Size;

public class WatermarkImageParcelable implements Serializable {
    //Width and height of Watermark View
    WMSize imageSize = null;
    int id = -1;
    float[] valuesx = new float[9];
    float[] savedvalues = new float[9];
    float ScaleX = 0;
    float ScaleY = 0;
    int drawableWidth = 0;
    int drawableHeight = 0;
    int width = 0;
    int height = 0;
    int viewTemplateVersion = 1;

    public WatermarkImageParcelable(WatermarkImage objWatermarkImage, Size mImageSize) {
        this.id = objWatermarkImage.getWatermarkImageView().getId();
        // Both arrays get the same saved matrix values, so getMatrix and getSavedMatrix return
        // equal matrices for an object built here.
        objWatermarkImage.getSavedMatrix().getValues(valuesx);
        objWatermarkImage.getSavedMatrix().getValues(savedvalues);
        // Width and height are truncated to int, so 640.9 becomes 640.
        this.imageSize = new WMSize((int) mImageSize.width, (int) mImageSize.height);
        setScaleX(objWatermarkImage.getWatermarkImageView().getScaleX());
        setScaleY(objWatermarkImage.getWatermarkImageView().getScaleY());
        viewTemplateVersion = objWatermarkImage.getViewTemplateVersion();
    }

    /**
     * Returns a new Matrix on every call; changing it does not change the stored values.
     */
    public Matrix getMatrix() {
        Matrix newMatrix = new Matrix();
        newMatrix.setValues(valuesx);
        return newMatrix;
    }

    public Matrix getSavedMatrix() {
        Matrix newMatrix = new Matrix();
        newMatrix.setValues(savedvalues);
        return newMatrix;
    }

    public Size getImageSize() {
        return new Size(imageSize.width, imageSize.height);
    }

    public int getId() {
        return this.id;
    }

    public void setScaleX(float scalex) {
        ScaleX = scalex;
    }

    public float getScaleX() {
        return this.ScaleX;
    }

    public void setScaleY(float scaley) {
        ScaleY = scaley;
    }

    public float getScaleY() {
        return this.ScaleY;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public int getDrawableWidth() {
        return this.drawableWidth;
    }

    /**
     * The value set here is what getDrawableHeight returns.
     */
    public void setDrawableHight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
    }

    public int getDrawableHeight() {
        return this.drawableHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getViewTemplateVersion() {
        return viewTemplateVersion;
    }
}
