/*
 * Bundles the canvas image path, template data, the watermark list and one bitmap into a
 * Serializable object for passing. The bitmap is held as PNG bytes and decoded again on read, so
 * setBitmap must be called before getBitmap.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Converts bitmap into serializable object
 */
public class IntentImageParcelable implements Serializable {

    public boolean isOldTemplate = false;
    public String strCanvasImagePath = "";
    public String templateImageImage = "";
    public List<WatermarkParcelable> watermarksList = new ArrayList<>();
    public List<File> templateJsonFile = new ArrayList<>();
    public HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    public TempBean oldTempBean = null;
    public WMRect canvasViewRect = null;
    private byte[] bitmapInByteArray = null;

    public void setBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the stored bytes keep every
        // pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmapInByteArray = stream.toByteArray();
    }

    public Bitmap getBitmap() throws Exception {
        // A null or empty array means no bitmap was stored, and getBitmap then throws instead of
        // returning null.
        if (bitmapInByteArray != null && bitmapInByteArray.length > 0) {
            return BitmapFactory.decodeByteArray(bitmapInByteArray, 0, bitmapInByteArray.length);
        } else {
            throw new Exception("You need to call setBitmap() first, before trying to get it.");
        }
    }
}
