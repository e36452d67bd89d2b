/*
 * Text view that can size itself for text laid along an arc. onMeasure sizes the view from its own
 * paint, ignoring the measure specs. With arcAngle 0 it uses the widest line and the summed line
 * heights. Otherwise it uses the chord and sagitta of a circle whose arc length equals the text
 * width. Drawing is the normal text view drawing; with curving on, onDraw re-measures first so the
 * size follows the current text.
 */
package com.evtalor.ezywatermarklite.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ArcTextView extends AppCompatTextView {

    /**
     * In degrees; 0 selects the straight measurement, and the sign picks ascent or descent in the
     * curved height.
     */
    private float arcAngle = 0.0f;
    private Paint paint;
    private Path path;

    private boolean shouldCurve = false;

    public ArcTextView(Context context) {
        super(context);
        init();
    }

    public ArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * curved = true
     * no-curved = false
     */
    public boolean shouldCurve() {
        return shouldCurve;
    }

    /**
     * If you want curved = true
     * if you want no-curved = false
     */
    public void setShouldCurve(boolean bool) {

        // The paint is created in init and again here, and onMeasure reads it. It copies the text color and
        // size at this moment, so later changes to either are not seen until this runs again.
        if (bool) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int textColor = getCurrentTextColor();
            float textSize = getTextSize();
            paint.setColor(textColor);
            paint.setTextSize(textSize);
        }

        shouldCurve = bool;
        invalidate();
    }

    /**
     * arcAngle is setter/getter
     */
    public float getArcAngle() {
        return arcAngle;
    }

    /**
     * arcAngle is setter/getter
     */
    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;

        path.reset();
        path.addArc(new RectF(0, 0, 1080, 1080), -180, 180);

        invalidate();
    }

    /**
     * Runs in every constructor after super, so path and paint exist before setArcAngle or
     * onMeasure use them.
     */
    private void init() {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!shouldCurve) {
            super.onDraw(canvas);
        } else {
            // The view's current width and height are passed as raw specs, which onMeasure
            // ignores, so this recomputes the size from text and arcAngle.
            measure(getWidth(), getHeight());
            super.onDraw(canvas);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float height;
        float width;
        float lineHeight;

        if (arcAngle == 0) {
            String[] lines = this.getText().toString().split("\n");
            width = 0;
            height = 0;
            lineHeight = getLineHeight();
            for (int i = 0; i < lines.length; i++) {
                float w = this.paint.measureText(lines[i]);
                Rect bounds = new Rect();

                this.paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
                // A negative left bearing up to 100 px widens the line; bounds.left -4 on a 120 px
                // line gives 124.
                if (bounds.left < 0 && bounds.left > -100) {
                    w -= bounds.left;
                }

                // Glyph bounds taller than the line height are used if under 3000, else the line
                // height.
                if (bounds.height() > lineHeight && bounds.height() < 3000) {
                    height += bounds.height();
                } else {
                    height += lineHeight;
                }

                if (w > width) {
                    width = w;
                }
            }
            if (height > 4096) {
                height = 4096;
            }
            width = (int) width;
        } else {
            lineHeight = getLineHeight();

            width = this.paint.measureText(getText().toString().replace("\n", " "));

            double at = Math.abs(arcAngle);
            float aa = (float) (Math.PI * at / 180);
            // Arc length equals r times the angle in radians: 314 px of text at 180 degrees gives
            // r = 314 / (2π·0.5) = 100.
            double r = Math.abs(width / (2 * Math.PI * (at / 360)));

            Paint.FontMetrics fm = this.paint.getFontMetrics();

            if (at >= 180) {
                // At 180 degrees or more the width is the diameter plus ascent on each side; the
                // height adds the sagitta r − r·cos(aa/2), which is 100 for r 100 at 180 degrees.
                width = (int) (r - fm.ascent) * 2;
                height = (int) (lineHeight + (r - r * Math.cos(aa / 2.0f))) + (int) (2 * (this.arcAngle > 0 ? -fm.ascent : fm.descent));
            } else {
                // Below 180 degrees the chord 2r·sin(aa/2) is used: 157 px at 90 degrees gives r
                // 100 and chord 141.
                width = (int) (2 * (r * Math.sin(aa / 2.0f)) + 2 * -fm.ascent);
                height = (int) (lineHeight + (r - r * Math.cos(aa / 2.0f))) + ((this.arcAngle > 0 ? (int) -fm.ascent : (int) fm.descent));
            }
            // Ascent is added on both sides again on top of either branch.
            width = (int) (-fm.ascent * 2.0f) + (int) width;

            if (width < 0) {
                width = 1;
            }
            if (height < 0) {
                height = 1;
            }
        }
        // The result never depends on the parent's specs.
        setMeasuredDimension((int) width, (int) height);

    }

}
