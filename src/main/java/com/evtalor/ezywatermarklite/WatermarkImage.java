package com.evtalor.ezywatermarklite;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;

import java.io.Serializable;

import org.opencv.core.Size;

/**
 * ====================================================================================================================
 * #                                                                              #
 * #    Filename             : WatermarkImage.java                                #
 * #    Description          : It handles the image watermarking.
 * #                                                                              #
 * ====================================================================================================================
 */


public class WatermarkImage implements Serializable {

    /**
     * Image watermark state: the view, its mapped rect, the current and saved matrices and the
     * touch start point. The view and the graphics objects are not Serializable, so they are
     * transient and come back null after deserialization.
     */
    transient WatermarkImageView objImageView;
    transient RectF imageViewRect;
    transient Matrix objMatrix;
    transient PointF start = new PointF();
    transient Matrix objSavedMatrix;
    String strLogoImagePath;
    int viewTemplateVersion;
    /**
     * The size the logo bitmap was loaded at (the resize rect); used when the view holds no
     * drawable.
     */
    transient Rect resizeRect;

    public WatermarkImage(WatermarkImageView objImageView, RectF imageViewRect, Matrix objMatrix, PointF start, Matrix objSavedMatrix,
                          String strLogoImagePath, int iLogoPosition, int viewTemplateVersion, Rect resizeRect) {
        this.objImageView = objImageView;
        this.imageViewRect = imageViewRect;
        this.objMatrix = objMatrix;
        this.start = start;
        this.objSavedMatrix = objSavedMatrix;
        this.strLogoImagePath = strLogoImagePath;
        this.viewTemplateVersion = viewTemplateVersion;
        this.resizeRect = resizeRect;
    }

    public WatermarkImageView getWatermarkImageView() {
        return objImageView;
    }

    public void setImageviewWater(WatermarkImageView objImageView) {
        this.objImageView = objImageView;
    }

    public RectF getImageViewRect() {
        return imageViewRect;
    }

    public void setImageViewRect(RectF imageViewRect) {
        this.imageViewRect = imageViewRect;
    }

    public Matrix getMatrix() {
        return objMatrix;
    }

    public void setMatrix(Matrix objMatrix) {
        this.objMatrix = objMatrix;
    }

    public Matrix getSavedMatrix() {
        return objSavedMatrix;
    }

    public void setSavedMatrix(Matrix objSavedMatrix) {
        this.objSavedMatrix = objSavedMatrix;
    }

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF start) {
        this.start = start;
    }

    public int getViewTemplateVersion() {
        return viewTemplateVersion;
    }

    /**
     * The unscaled size the logo is shown at: the view's drawable size, or the resize rect while
     * the view has no drawable. The export scales this by the canvas ratio and then by the matrix
     * scale, so it must not include the matrix.
     */
    public Size getImageViewRectSize() {
        Drawable drawable = objImageView != null ? objImageView.getDrawable() : null;
        if (drawable != null) {
            return new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        if (resizeRect != null) {
            return new Size(resizeRect.width(), resizeRect.height());
        }
        return new Size(imageViewRect.width(), imageViewRect.height());
    }
}
