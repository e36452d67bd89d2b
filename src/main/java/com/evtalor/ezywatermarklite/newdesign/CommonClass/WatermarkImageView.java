package com.evtalor.ezywatermarklite.newdesign.CommonClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The ImageView of an image watermark. While selected it draws a dotted rectangle around the
 * image it shows. The canvas lays these views out full size with a MATRIX scale type, so the
 * rectangle follows the drawable's bounds mapped through the image matrix, not the view bounds.
 */
public class WatermarkImageView extends AppCompatImageView {

    private boolean bShowDottedLines = false;
    private final Paint dottedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dottedLineRect = new RectF();

    public WatermarkImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint.setColor(Color.WHITE);
        dottedLinePaint.setStrokeWidth(1.5f * density);
        dottedLinePaint.setShadowLayer(1f, 0f, 0f, Color.BLACK);
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    /**
     * Turns the dotted selection rectangle on or off and redraws.
     */
    public void showDottedLines(boolean show) {
        bShowDottedLines = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (!bShowDottedLines || drawable == null) {
            return;
        }
        dottedLineRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(dottedLineRect);
        dottedLineRect.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(dottedLineRect, dottedLinePaint);
    }
}
