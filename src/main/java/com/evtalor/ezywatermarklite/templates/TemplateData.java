/*
 * Serializable value object for one template element. The constructor sets only TYPE, so the other
 * numbers start at zero, strings at null, and arrays zero-filled at sizes 3, 4, 2, 11 and 9.
 */
package com.evtalor.ezywatermarklite.templates;

import java.io.Serializable;

public class TemplateData implements Serializable {

    public float[] img_rotation = new float[3];
    public float[] img_rect_map2 = new float[4];
    public float[] img_PointXY=new float[2];
    public float[] Transformations =new float[11];
    public float[] MatrixView =new float[9];
    public float imgAlpha, textAlpha;
    public float X_pos, Y_pos;
    public float textSize;
    public int ColorText;
    public int shadowColor;
    public int rotation;
    public boolean shadow;
    public String img_Name;
    public String img_Folder_Path;
    public String fontPath;
    public String TYPE;
    public String textStr;

    public TemplateData(String mTYPE) {
        TYPE = mTYPE;
    }
}
