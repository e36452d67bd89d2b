/*
 * Holds the state of one text watermark: its TextView, parent layout, start point, temporary width
 * and height, logo path, shadow flag and chosen TextType. Besides plain accessors, it offers a hit
 * test: isPointOnTextView turns the touch point back by the view's rotation around the center from
 * getTextViewCenter, using getCornerRotatedPoint, then checks it against the unrotated bounds. The
 * geometry methods read objTextView, so it must be set before they are called.
 */
package com.evtalor.ezywatermarklite;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.parcable.WMSize;

import java.io.Serializable;

/**
 * ====================================================================================================================
 * #                                                                              #
 * #    Filename             : WatermarkText.java                                 #
 * #    Description          : It handles the text watermarking.
 * #                                                                              #
 * ====================================================================================================================
 */


public class WatermarkText implements Serializable {

    PointF start = new PointF();
    boolean bSaveTextViewSizeOnce;
    public TextView objTextView;
    /**
     * The temporary size can be read and written as two ints or together as a WMSize through
     * getTempSize and setTempSize.
     */
    int iTextViewTemporaryWidth, iTextViewTemporaryHeight;
    LinearLayout parentLayout;
    String strLogoImagePath;
    boolean bShadowColor;
    public RectF objRect;

    public void setSelectedTextType(TextType selectedTextType) {
        this.selectedTextType = selectedTextType;
    }

    /**
     * Filled in by the WatermarkImageText constructor from the lowercased watermark type name.
     */
    private TextType selectedTextType;

    public WatermarkText(PointF start, boolean bSaveTextViewSizeOnce, TextView objTextView, int iTextViewTemporaryWidth, int iTextViewTemporaryHeight, LinearLayout parentLayout, String strLogoImagePath, boolean bShadowColor) {
        this.start = start;
        this.bSaveTextViewSizeOnce = bSaveTextViewSizeOnce;
        this.objTextView = objTextView;
        this.iTextViewTemporaryWidth = iTextViewTemporaryWidth;
        this.iTextViewTemporaryHeight = iTextViewTemporaryHeight;
        this.parentLayout = parentLayout;
        this.strLogoImagePath = strLogoImagePath;
        this.bShadowColor = bShadowColor;
    }

    public TextType getSelectedTextType() {
        return selectedTextType;
    }

    /**
     * Leaves objTextView and the other references null, and start at (0, 0), until the setters are
     * called.
     */
    public WatermarkText() {

    }

    public boolean isbShadowColor() {

        return bShadowColor;
    }

    public void setbShadowColor(boolean bShadowColor) {
        this.bShadowColor = bShadowColor;
    }

    public String getStrLogoImagePath() {
        return strLogoImagePath;
    }

    public void setStrLogoImagePath(String strLogoImagePath) {
        this.strLogoImagePath = strLogoImagePath;
    }


    public boolean isbSaveTextViewSizeOnce() {
        return bSaveTextViewSizeOnce;
    }

    public void setbSaveTextViewSizeOnce(boolean bSaveTextViewSizeOnce) {
        this.bSaveTextViewSizeOnce = bSaveTextViewSizeOnce;
    }

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF obStart) {
        start = obStart;
    }

    public TextView getObjTextView() {
        return objTextView;
    }

    public void setObjTextView(TextView objTextView) {
        this.objTextView = objTextView;
    }

    public int getiTextViewTemporaryWidth() {
        return iTextViewTemporaryWidth;
    }

    public void setiTextViewTemporaryWidth(int iTextViewTemporaryWidth) {
        this.iTextViewTemporaryWidth = iTextViewTemporaryWidth;
    }

    public int getiTextViewTemporaryHeight() {
        return iTextViewTemporaryHeight;
    }

    public void setiTextViewTemporaryHeight(int iTextViewTemporaryHeight) {
        this.iTextViewTemporaryHeight = iTextViewTemporaryHeight;
    }

    /**
     * Builds a new WMSize from the two ints on each call, so changing the returned object does not
     * change these fields.
     */
    public WMSize getTempSize() {
        return new WMSize(iTextViewTemporaryWidth, iTextViewTemporaryHeight);
    }

    /**
     * lWmSize must not be null; both fields are overwritten together.
     */
    public void setTempSize(WMSize lWmSize) {
        iTextViewTemporaryWidth = lWmSize.getWidth();
        iTextViewTemporaryHeight = lWmSize.getHeight();
    }


    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(LinearLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Rather than rotating the rectangle, the touch point is rotated by the opposite angle around
     * the view's center and then tested against the unrotated box. Example: a 200x100 view at
     * (100, 50) rotated 90 degrees has center (200, 100); touch (200, 190) maps to (290, 100),
     * which lies inside x 100..300, y 50..150, so it is a hit.
     */
    public boolean isPointOnTextView(PointF touchedPoint) {
        float rotation = objTextView.getRotation();
        PointF centerPoint = getTextViewCenter();
        PointF pTopLeft, pBottomLeft, pTopRight, pBottomRight, pTouchedPoint;

        pTopLeft = new PointF(objTextView.getX(), objTextView.getY());
        pBottomLeft = new PointF(objTextView.getX(), (objTextView.getY() + objTextView.getHeight()));
        pTopRight = new PointF((objTextView.getX() + objTextView.getWidth()), objTextView.getY());
        pBottomRight = new PointF((objTextView.getX() + objTextView.getWidth()), objTextView.getY() + objTextView.getHeight());
        pTouchedPoint = getCornerRotatedPoint(centerPoint, touchedPoint, -rotation);

        // The four corner checks amount to x in [left, right] and y in [top, bottom], with the
        // edges counted as hits.
        if ((pTouchedPoint.x >= pTopLeft.x && pTouchedPoint.y >= pTopLeft.y) &&
                (pTouchedPoint.x <= pTopRight.x && pTouchedPoint.y >= pTopRight.y) &&
                (pTouchedPoint.x >= pBottomLeft.x && pTouchedPoint.y <= pBottomLeft.y) &&
                (pTouchedPoint.x <= pBottomRight.x && pTouchedPoint.y <= pBottomRight.y))
            return true;
        else
            return false;
    }

    public PointF getTextViewCenter() {
        PointF pCenterPoint = new PointF(0, 0); // center point of rectangle
        // getWidth() / 2 is integer division, so a width of 201 puts the center 100 px from the
        // left edge, not 100.5.
        pCenterPoint.x = objTextView.getX() + objTextView.getWidth() / 2;
        pCenterPoint.y = objTextView.getY() + objTextView.getHeight() / 2;
        return pCenterPoint;
    }

    /**
     * Standard 2D rotation of cornerPoint by rotatedAngle degrees about pCenterPoint. With screen
     * y pointing down, a positive angle turns clockwise, like View rotation, which is why
     * isPointOnTextView passes the negated rotation to undo it.
     */
    public PointF getCornerRotatedPoint(PointF pCenterPoint, PointF cornerPoint, float rotatedAngle) {
        PointF poPointAfterRotate = new PointF(0, 0);
        float dx = cornerPoint.x - pCenterPoint.x;
        float dy = cornerPoint.y - pCenterPoint.y;
        poPointAfterRotate.x = (float) ((dx * Math.cos(Math.toRadians(rotatedAngle))) - (dy * Math.sin(Math.toRadians(rotatedAngle))));
        poPointAfterRotate.y = (float) ((dx * Math.sin(Math.toRadians(rotatedAngle))) + (dy * Math.cos(Math.toRadians(rotatedAngle))));
        poPointAfterRotate.x += pCenterPoint.x;
        poPointAfterRotate.y += pCenterPoint.y;
        return poPointAfterRotate;
    }

}
