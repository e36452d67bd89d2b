/*
 * Holds one placed watermark as a Serializable record: the logo path, type name, alpha, start
 * point and bounding rect, an optional image-view rect and text-view point, and image or text
 * detail objects attached through setters. The constructor copies these from a combined image/text
 * watermark. Android geometry is stored as WMPoint and WMRect, and each getter converts it back
 * into a new PointF or RectF; getLogoRect reads only the logo file's dimensions.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evtalor.ezywatermarklite.WatermarkImageText;

import java.io.Serializable;

import org.opencv.core.Size;

public class WatermarkParcelable implements Serializable {
    /**
     * Holds whole pixels only, since WMPoint casts the float coordinates.
     */
    WMPoint start;
    String strLogoImagePath;
    String strWatermarkTypeName;
    float alpha = 1;
    WMRect watermarkRect;
    WatermarkImageParcelable watermarkImageParcelable = null;
    WatermarkTextParcelable watermarkTextParcelable = null;
    WMRect objRectFImaveView;
    WMPoint objPointTextView;

    public WatermarkParcelable(WatermarkImageText objTextObjectEx, String mStrLogoImagePath, String mStrWatermarkTypeName, float alpha,
                               RectF rect) {
        this.strLogoImagePath = mStrLogoImagePath;
        this.strWatermarkTypeName = mStrWatermarkTypeName;
        this.alpha = alpha;
        // The start point is taken from the image part, and the text part is read only when the
        // image part is null.
        if (objTextObjectEx.getObjWatermarkImage() != null)
            setStartPoint(objTextObjectEx.getObjWatermarkImage().getStart());
        else
            setStartPoint(objTextObjectEx.getObjWatermarkText().getStart());

        // With a null rect, watermarkRect stays unset; getWatermarkRect needs it set either here
        // or through setWatermarkRect.
        if (rect != null) {
            this.watermarkRect = new WMRect(rect);
        }
        // Each optional part is copied only when present; getRectImageView and getPointTextView
        // need the matching value to have been set.
        if (objTextObjectEx.getObjRectFImaveView() != null) {
            this.objRectFImaveView = new WMRect(objTextObjectEx.getObjRectFImaveView());
        }
        if (objTextObjectEx.getObjPointTextView() != null) {
            this.objPointTextView = new WMPoint(objTextObjectEx.getObjPointTextView());
        }

    }

    public void setStartPoint(PointF start) {
        this.start = new WMPoint(start);
    }

    /**
     * Returns a fresh PointF built from the stored ints, so a start of 10.6 comes back as 10.0.
     */
    public PointF getStartPoint() {
        return new PointF(start.x, start.y);
    }

    public String getLogoImagePath() {
        return this.strLogoImagePath;
    }

    public void setLogoImagePath(String strLogoImagePath) {
        this.strLogoImagePath = strLogoImagePath;
    }

    public WatermarkImageParcelable getWatermarkImage() {
        return this.watermarkImageParcelable;
    }

    public void setWatermarkImage(WatermarkImageParcelable objWatermarkImageParcelable) {
        this.watermarkImageParcelable = objWatermarkImageParcelable;
    }

    public WatermarkTextParcelable getWatermarkText() {
        return this.watermarkTextParcelable;
    }

    public void setWatermarkText(WatermarkTextParcelable objWatermarkTextParcelable) {
        this.watermarkTextParcelable = objWatermarkTextParcelable;
    }


    public String getStrWatermarkTypeName() {
        return this.strWatermarkTypeName;
    }

    public void setStrWatermarkTypeName(String strWatermarkTypeName) {
        this.strWatermarkTypeName = strWatermarkTypeName;
    }

    public RectF getWatermarkRect() {
        return new RectF(this.watermarkRect.left, this.watermarkRect.top, this.watermarkRect.right, this.watermarkRect.bottom);
    }

    public void setWatermarkRect(RectF watermarkRect) {
        this.watermarkRect = new WMRect(watermarkRect);
    }

    public RectF getRectImageView() {
        return new RectF(this.objRectFImaveView.left, this.objRectFImaveView.top, this.objRectFImaveView.right, this.objRectFImaveView.bottom);
    }

    public void setRectImageView(RectF objRectImageView) {
        this.objRectFImaveView = new WMRect(objRectImageView);
    }

    public PointF getPointTextView() {
        return new PointF(this.objPointTextView.x, this.objPointTextView.y);
    }

    public void setPointTextView(PointF objPointTextView) {
        this.objPointTextView = new WMPoint(objPointTextView);
    }

    public Size getImageViewSize() {
        if (watermarkImageParcelable != null) {
            return this.watermarkImageParcelable.getImageSize();
        }
        return null;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return this.alpha;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
     * outHeight without allocating pixels; a 400 by 200 logo gives the rect (0, 0, 400, 200), and
     * a file that cannot be decoded leaves the sizes at -1.
     */
    public RectF getLogoRect() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strLogoImagePath, options);
        return new RectF(0, 0, options.outWidth, options.outHeight);
    }
}
