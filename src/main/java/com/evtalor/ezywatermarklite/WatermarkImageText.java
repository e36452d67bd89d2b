/*
 * Wraps either an image watermark or a text watermark behind one set of methods, so callers can
 * move, fade, identify and touch a watermark without checking its kind. Methods that handle both
 * kinds test objWatermarkImage first and fall back to objWatermarkText, so when both are set the
 * image part wins. Matrix, touch-dispatch and view-rect methods act only on the image part, while
 * the size methods act only on the text part. The constructor stores the type name lowercased and,
 * when a text part is given, hands it the TextType that matches that name.
 */
package com.evtalor.ezywatermarklite;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.parcable.WMPoint;
import com.evtalor.ezywatermarklite.parcable.WMSize;

import java.io.Serializable;
import java.util.Locale;

/**
 * ====================================================================================================================
 * #                                                                              #
 * #    Filename             : WatermarkImageText.java                                 #
 * #    Description          : It handles the watermark of image and text          #
 * #                                                                              #
 * ====================================================================================================================
 */


public class WatermarkImageText implements Serializable {

    /**
     * Type names that may be passed as strWatermarkTypeName; the constructor keeps them lowercased
     * with Locale.ROOT, so "Google Drive" is stored as "google drive".
     */
    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_STICKERS = "catalog";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_QRCODE = "QRCode";
    public static final String TYPE_AUTOGRAPH = "autograph";
    public static final String TYPE_CAMERA = "Camera";
    public static final String TYPE_GALLERY = "library";
    public static final String TYPE_GOOGLE_DRIVE = "Google Drive";
    public static final String TYPE_RECENT = "Recent";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_INSTAGRAM = "Instagram";

    /**
     * Whichever of these two is non-null decides which view the delegating methods act on;
     * objWatermarkImage is always tested first.
     */
    WatermarkImage objWatermarkImage;
    WatermarkText objWatermarkText;
    String strWatermarkTypeName;
    /**
     * Transient, so Java serialization skips these two; after deserialization they are null,
     * because the PointF initializer is not run for a deserialized object.
     */
    transient RectF objRectFImaveView;
    transient PointF objPointTextView = new PointF();
    TextImage objImageTXT;

    int textViewX = 0, textViewY = 0;
    public boolean isImageWatermark = false;

    /**
     * strWatermarkTypeName must not be null, since it is lowercased right away. Locale.ROOT keeps
     * the result the same on every device locale, for example under Turkish casing rules for "i".
     */
    public WatermarkImageText(WatermarkImage objWatermarkImage, WatermarkText objWatermarkText, RectF objRectFImaveView, PointF objPointTextView, String strWatermarkTypeName) {
        this.objWatermarkImage = objWatermarkImage;
        this.objWatermarkText = objWatermarkText;
        this.objRectFImaveView = objRectFImaveView;
        this.objPointTextView = objPointTextView;
        this.strWatermarkTypeName = strWatermarkTypeName.toLowerCase(Locale.ROOT);

        // Only a text part gets a TextType, resolved from the lowercased name, so a call with
        // "Text" and "text" resolves the same way.
        if (objWatermarkText != null) {
            TextType lTextType = TextType.getByTextValue(this.strWatermarkTypeName);
            objWatermarkText.setSelectedTextType(lTextType);
        }
    }


    /**
     * Needs a non-null objWatermarkImage, because the template version is written straight into it
     * after the main constructor runs.
     */
    public WatermarkImageText(WatermarkImage objWatermarkImage, WatermarkText objWatermarkText, RectF objRectFImaveView, PointF objPointTextView, String strWatermarkTypeName, int viewtemplateversion) {
        this(objWatermarkImage, objWatermarkText, objRectFImaveView, objPointTextView, strWatermarkTypeName);

        this.objWatermarkImage.viewTemplateVersion = viewtemplateversion;
    }

    public TextImage getObjImageTXT() {
        return objImageTXT;
    }

    public void setObjImageTXT(TextImage objImageTXT) {
        this.objImageTXT = objImageTXT;
    }

    public String getStrWatermarkTypeName() {
        return strWatermarkTypeName;
    }

    public void setStrWatermarkTypeName(String strWatermarkTypeName) {
        this.strWatermarkTypeName = strWatermarkTypeName;
    }

    public PointF getObjPointTextView() {
        return objPointTextView;
    }

    public void setObjPointTextView(PointF objPointTextView) {
        this.objPointTextView = objPointTextView;
    }

    public RectF getObjRectFImaveView() {
        return objRectFImaveView;
    }

    public void setObjRectFImaveView(RectF objRectFImaveView) {
        this.objRectFImaveView = objRectFImaveView;
    }

    public WatermarkText getObjWatermarkText() {
        return objWatermarkText;
    }

    public void setObjWatermarkText(WatermarkText objWatermarkText) {
        this.objWatermarkText = objWatermarkText;
    }

    public WatermarkImage getObjWatermarkImage() {
        return objWatermarkImage;
    }

    public void setObjWatermarkImage(WatermarkImage objWatermarkImage) {
        this.objWatermarkImage = objWatermarkImage;
    }

    /**
     * Returns the image part's stored rect, else the text part's objRect, else null when neither
     * part is set.
     */
    public RectF getWatermarkRect() {
        RectF objRect = null;
        if (objWatermarkImage != null)
            objRect = objWatermarkImage.imageViewRect;
        else if (objWatermarkText != null)
            objRect = objWatermarkText.objRect;
        return objRect;
    }

    public PointF getStart() {
        PointF pointF = null;
        if (objWatermarkImage != null)
            pointF = objWatermarkImage.getStart();
        else if (objWatermarkText != null)
            pointF = objWatermarkText.getStart();
        return pointF;
    }

    public void setStart(PointF obStart) {
        if (objWatermarkImage != null)
            objWatermarkImage.setStart(obStart);
        else if (objWatermarkText != null)
            objWatermarkText.setStart(obStart);
    }

    public String getWatermarkLogoPath() {
        String strPath = null;
        if (objWatermarkImage != null)
            strPath = objWatermarkImage.strLogoImagePath;
        else if (objWatermarkText != null)
            strPath = objWatermarkText.strLogoImagePath;
        return strPath;
    }

    /**
     * Null for a text watermark or when neither part is set; only the image part supplies a
     * WatermarkImageView.
     */
    public WatermarkImageView getImageView() {
        WatermarkImageView objImageView = null;
        if (objWatermarkImage != null)
            objImageView = objWatermarkImage.getWatermarkImageView();
        else if (objWatermarkText != null)
            objImageView = null;
        return objImageView;
    }


    /**
     * Mirror of getImageView: a TextView only for a text watermark, null otherwise.
     */
    public TextView getTextViewView() {
        TextView objTextView = null;
        if (objWatermarkImage != null)
            objTextView = null;
        else if (objWatermarkText != null)
            objTextView = objWatermarkText.getObjTextView();
        return objTextView;
    }

    /**
     * Reads the live alpha of whichever view is present, defaulting to 1.0 when neither part is
     * set.
     */
    public float getWatermarkAlpha() {
        float fAlpha = 1.0f;
        if (objWatermarkImage != null)
            fAlpha = objWatermarkImage.getWatermarkImageView().getAlpha();
        else if (objWatermarkText != null)
            fAlpha = objWatermarkText.getObjTextView().getAlpha();
        return fAlpha;
    }

    /**
     * Builds a rect at the origin with the drawable's bounds size, so bounds of (40, 10, 340, 130)
     * give RectF(0, 0, 300, 120). The image view must hold a drawable; a text watermark yields
     * null.
     */
    public RectF getImageViewRect() {
        RectF objImageViewRect = null;
        if (objWatermarkImage != null)
            objImageViewRect = new RectF(0, 0, getImageView().getDrawable().getBounds().width(), getImageView().getDrawable().getBounds().height());
        return objImageViewRect;
    }

    /**
     * Unlike getWatermarkAlpha, this reports 1.0 for a text watermark instead of reading its
     * TextView.
     */
    public float getAlpha() {
        if (objWatermarkImage != null)
            return objWatermarkImage.getWatermarkImageView().getAlpha();
        else return 1.0f;
    }

    public void setAlpha(float fAlpha) {
        if (objWatermarkImage != null)
            objWatermarkImage.getWatermarkImageView().setAlpha(fAlpha);
        else if (objWatermarkText != null)
            objWatermarkText.getObjTextView().setAlpha(fAlpha);
    }

    /**
     * The view id of whichever part is present, or 0 when neither is set.
     */
    public int getId() {
        int iID = 0;
        if (objWatermarkImage != null)
            iID = objWatermarkImage.getWatermarkImageView().getId();
        else if (objWatermarkText != null)
            iID = objWatermarkText.getObjTextView().getId();
        return iID;
    }

    /**
     * Matrices exist only for image watermarks; for text this returns null, and the setters below
     * do nothing.
     */
    public Matrix getMatrix() {
        Matrix objMatrix = null;
        if (objWatermarkImage != null)
            objMatrix = objWatermarkImage.getMatrix();
        return objMatrix;
    }

    public void setMatrix(Matrix objMatrix) {
        if (objWatermarkImage != null)
            objWatermarkImage.setMatrix(objMatrix);
    }

    public void setSavedMatrix(Matrix objSavedMatrix) {
        if (objWatermarkImage != null)
            objWatermarkImage.setSavedMatrix(objSavedMatrix);
    }

    public Matrix getSavedMatrix() {
        Matrix objSaveMatrix = null;
        if (objWatermarkImage != null)
            objSaveMatrix = objWatermarkImage.getSavedMatrix();
        return objSaveMatrix;
    }

    /**
     * Fills the caller's array, which needs at least two slots, with the view's on-screen x and y;
     * the array is left untouched when neither part is set.
     */
    public void getLocationOnScreen(int[] txtLocSelectedTextView) {
        if (objWatermarkImage != null)
            objWatermarkImage.getWatermarkImageView().getLocationOnScreen(txtLocSelectedTextView);
        else if (objWatermarkText != null)
            objWatermarkText.getObjTextView().getLocationOnScreen(txtLocSelectedTextView);
    }

    /**
     * Builds a synthetic ACTION_DOWN with zero down and event times at pos[0], pos[1] and sends it
     * straight to the image view, which reads those as its own local coordinates. Text watermarks
     * ignore the call.
     */
    public void dispatchTouchEvent(int[] pos) {
        final int motionEvent = MotionEvent.ACTION_DOWN;
        final float pressure = 0.5f;
        final float size = 5.0f;
        final float x = pos[0];
        final float y = pos[1];
        final int metaState = 0;
        final float xPrecision = 1.0f;
        final float yPrecision = 1.0f;
        final int deviceId = 0;
        final int edgeFlags = 0;
        if (objWatermarkImage != null) {
            MotionEvent event = MotionEvent.obtain(0, 0, motionEvent, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
            objWatermarkImage.getWatermarkImageView().dispatchTouchEvent(event);
        }
    }

    /**
     * Uses the view's X and Y, which are its left and top plus translation, cut to int, so an X of
     * 12.7 becomes 12. Returns (0, 0) when neither part is set.
     */
    public WMPoint getPosition() {
        WMPoint lLocation = new WMPoint(0, 0);
        if (objWatermarkImage != null)
            lLocation = new WMPoint((int) objWatermarkImage.getWatermarkImageView().getX(), (int) objWatermarkImage.getWatermarkImageView().getY());
        else if (objWatermarkText != null)
            lLocation = new WMPoint((int) objWatermarkText.objTextView.getX(), (int) objWatermarkText.objTextView.getY());
        return lLocation;
    }

    /**
     * ImageView top left point position
     *
     * @param posx
     * @param posy
     */
    public void setPosition(int posx, int posy) {
        // setX and setY move the view by changing its translation, so the layout position stays as
        // it is.
        if (objWatermarkImage != null) {
            objWatermarkImage.getWatermarkImageView().setX(posx);
            objWatermarkImage.getWatermarkImageView().setY(posy);
        } else if (objWatermarkText != null) {
            objWatermarkText.objTextView.setX(posx);
            objWatermarkText.objTextView.setY(posy);
        }
    }

    /**
     * Only text watermarks are resized. The TextView's layout params must be
     * LinearLayout.LayoutParams, or the cast throws. Setting them back with setLayoutParams makes
     * the new width and height take effect on the next layout.
     */
    public void setWatermarkSize(int iTextWaterMarkTemporaryWidth, int iTextWaterMarkTemporaryHeight) {
        if (objWatermarkText != null) {
            TextView lTextView = objWatermarkText.getObjTextView();
            LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) lTextView.getLayoutParams();
            lLayoutParams.width = iTextWaterMarkTemporaryWidth;
            lLayoutParams.height = iTextWaterMarkTemporaryHeight;
            lTextView.setLayoutParams(lLayoutParams);

        }
    }

    /**
     * No null check: the text part must be set, or this and setTextTempSize throw.
     */
    public WMSize getTextTempSize() {
        return objWatermarkText.getTempSize();
    }

    public void setTextTempSize(WMSize lWmSize) {
        objWatermarkText.setTempSize(lWmSize);
    }

    /**
     * Only an image watermark stores a view rect; for text this does nothing.
     */
    public void setWatermarkViewRect(RectF lNewRect) {
        if (objWatermarkImage != null) {
            objWatermarkImage.setImageViewRect(lNewRect);
        }
    }
}
