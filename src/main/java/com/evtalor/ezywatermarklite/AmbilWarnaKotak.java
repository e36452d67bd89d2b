package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of AmbilWarnaDialog for one hue. It follows the dialog's mapping:
 * saturation grows from 0 at the top to 1 at the bottom, and value falls from 1 at the left to 0
 * at the right. So the top-left corner is white, the bottom-left corner is the pure hue and the
 * right edge is black.
 */
public class AmbilWarnaKotak extends View {
    private final Paint paint = new Paint();
    private final float[] color = {1.f, 1.f, 1.f};
    private Shader valueShader;
    private int valueShaderWidth = -1;

    public AmbilWarnaKotak(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hardware drawing before Android 9 cannot compose two gradients, so the square is drawn
        // in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (valueShader == null || valueShaderWidth != getMeasuredWidth()) {
            valueShaderWidth = getMeasuredWidth();
            valueShader = new LinearGradient(0.f, 0.f, valueShaderWidth, 0.f, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        int hueColor = Color.HSVToColor(color);
        Shader saturationShader = new LinearGradient(0.f, 0.f, 0.f, getMeasuredHeight(), Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // Multiplying by the white-to-black value ramp scales each colour by its value, which is
        // how HSV value darkens a colour.
        paint.setShader(new ComposeShader(saturationShader, valueShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0.f, 0.f, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    /**
     * Sets the hue (0..360) the square shows and redraws it.
     */
    void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }
}
