/*
 * Takes a snapshot of a text watermark's TextView into Serializable fields: its text, size,
 * colour, alpha, scale, rotation, position, and measured and laid-out sizes. The constructor also
 * draws the view into a bitmap of the view's size and writes it as a PNG to a file named after
 * textId in a folder from Common, recording the path only when the write succeeds. getTextView
 * builds a new TextView from the stored fields, and getBitmapForTextView decodes the saved PNG.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.TypedValue;
import android.widget.TextView;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermarklite.WatermarkText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.opencv.core.Size;

public class WatermarkTextParcelable implements Serializable {
    public String csText;
    public float textSize;
    public int textColor;
    public float alpha;
    public String type;
    public boolean bShadowColor;
    public int measuredWidth;
    public int measuredHeight;
    public float ScaleX;
    public float ScaleY;
    public float Rotation;
    public float RotationX;
    public float RotationY;
    public float PositionX;
    public float PositionY;
    int id = -1;
    WMSize wmSize = null;
    WMPoint wmPoint = null;
    String csTextBitmapPath = "";

    public WatermarkTextParcelable(Context mContext, int textId, WatermarkText objTextObjectEx) {
        this.bShadowColor = objTextObjectEx.isbShadowColor();
        TextView objTextView = objTextObjectEx.getObjTextView();
        id = objTextView.getId();
        this.csText = objTextView.getText().toString();
        this.type = objTextObjectEx.getSelectedTextType().getTextValue();
        // getTextSize returns pixels, which is why getTextView restores the size with
        // COMPLEX_UNIT_PX instead of the default sp unit.
        this.textSize = objTextView.getTextSize();
        this.textColor = objTextView.getCurrentTextColor();
        this.alpha = objTextView.getAlpha();
        this.measuredWidth = objTextView.getMeasuredWidth();
        this.measuredHeight = objTextView.getMeasuredHeight();
        this.ScaleX = objTextView.getScaleX();
        this.ScaleY = objTextView.getScaleY();
        this.Rotation = objTextView.getRotation();
        this.RotationX = objTextView.getRotationX();
        this.RotationY = objTextView.getRotationY();
        this.PositionX = objTextView.getX();
        this.PositionY = objTextView.getY();

        // The position is cast to int here and again in WMPoint, so 45.8 is stored as 45, while
        // PositionX and PositionY keep the float.
        PointF objPointF = new PointF((int) objTextView.getX(), (int) objTextView.getY());
        wmPoint = new WMPoint(objPointF);
        wmSize = new WMSize(objTextView.getWidth(), objTextView.getHeight());

        // The bitmap matches the view's laid-out size; a view with zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(objTextView.getWidth(), objTextView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Left and top are saved because the layout call below moves the view to the origin for
        // drawing; the second layout call puts it back with the same width and height.
        int originalLeft = objTextView.getLeft();
        int originalTop = objTextView.getTop();
        objTextObjectEx.getObjTextView().layout(0, 0, objTextObjectEx.getObjTextView().getWidth(), objTextObjectEx.getObjTextView().getHeight());
        objTextObjectEx.getObjTextView().draw(canvas);
        objTextView.layout(originalLeft, originalTop, originalLeft + objTextView.getWidth(), originalTop + objTextView.getHeight());
        File folder = Common.getT_TextViewIMage(mContext);
        // mkdirs can fail, and the second exists check then skips the save, leaving
        // csTextBitmapPath unchanged.
        if (!folder.exists()) {
            folder.mkdirs();

        }
        if (folder.exists()) {
            String name = String.valueOf(textId);
            File canvasImagePath = new File(folder, name);
            // Any earlier file for the same textId is removed first, so each id keeps a single
            // image.
            if (canvasImagePath.exists()) {
                canvasImagePath.delete();
            }
            if (saveBitmapToFile(bitmap, canvasImagePath.getAbsolutePath())) {
                csTextBitmapPath = canvasImagePath.getAbsolutePath();
            }
        }

    }


    /**
     * try-with-resources closes the stream before true is returned; an IOException while opening
     * or closing is printed and gives false.
     */
    private boolean saveBitmapToFile(Bitmap resultImageBitmap, String outputPath) {
        try (FileOutputStream outputStream = new FileOutputStream(outputPath)) {
            resultImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int getId() {
        return this.id;
    }

    public Size getSize() {
        return new Size(wmSize.width, wmSize.height);
    }

    public Point getPoint() {
        return new Point(wmPoint.x, wmPoint.y);
    }

    /**
     * Returns a new view on each call; width and height come from the laid-out size in wmSize, and
     * setX and setY keep the float position.
     */
    public TextView getTextView(Context mContext) {
        TextView objTextView = new TextView(mContext);
        objTextView.setId(this.id);
        objTextView.setText(this.csText);
        objTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        objTextView.setTextColor(this.textColor);
        objTextView.setAlpha(this.alpha);
        objTextView.setWidth(this.wmSize.width);
        objTextView.setHeight(this.wmSize.height);
        objTextView.setScaleX(this.ScaleX);
        objTextView.setScaleY(this.ScaleY);
        objTextView.setRotation(this.Rotation);
        objTextView.setX(this.PositionX);
        objTextView.setY(this.PositionY);
        return objTextView;
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getBitmapForTextView() {
        return BitmapFactory.decodeFile(this.csTextBitmapPath);
    }

}
