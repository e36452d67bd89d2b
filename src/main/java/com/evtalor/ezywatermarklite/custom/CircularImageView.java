/*
 * onDraw rebuilds a circular path from the current size and padding on every frame. It clips the
 * canvas to that path, lets the ImageView draw inside it, then restores the canvas.
 */
package com.evtalor.ezywatermarklite.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose content is clipped to the largest circle centred in its padded area.
 */
public class CircularImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        // A 200x100 view with padding 10 leaves 180x80 of content, so the circle has its centre at
        // (100, 50) and a radius of 40.
        clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring removes the clip, so drawing that follows onDraw is not clipped.
        canvas.restore();
    }
}
