/*
 * Pairs key strings for template values with per-view fields that hold those values. The static
 * LBL_ and KEY_ constants are the key names, while the instance fields hold one view's settings.
 * Several numeric fields start at -1.0 and every array is allocated at a fixed size. Nothing here
 * reads or writes storage; it only defines names and holds values.
 */
package com.evtalor.ezywatermarklite.templates;

public class TempCommon {
    public static final String LBL_VIEW_TEMP_VERSION = "view_template_version";
    public static final String LBL_KEY_TEMP_FONTSTYLE = "font";
    public static final String LBL_KEY_TEMP_VIEW_NAME ="view_name";
    public static final String LBL_KEY_TEMP_VIEW_TYPE = "type";
    public static final String LBL_KEY_TEMP_VIEW_IMGWATERMARKTYPE = "imgwatermarktype";
    public static final String LBL_KEY_TEMP_Folder_PATH = "folderpath";
    public static final String LBL_KEY_TEMP_TAG = "tag";
    public static final String LBL_KEY_TEXT_SHADOW_COLOR = "shadow_color";
    public static final String LBL_KEY_TEMP_IMG_SCALE = "img_scale";
    public static final String LBL_KEY_TEMP_RECT_SCALE ="rect_scale";
    public static final String LBL_KEY_TEMP_OPACITY = "opacity";
    public static final String LBL_KEY_TEMP_TEXT = "text";
    public static final String LBL_KEY_TEMP_ROTATION = "rotation";
    public static final String LBL_KEY_TEMP_WIDTH = "view_width";
    public static final String LBL_KEY_TEMP_HEIGHT = "view_height";
    public static final String LBL_KEY_TEMP_POSITION = "imgposition";
    public static final String LBL_KEY_TEMP_POINTXY = "pointxy";
    public static final String LBL_KEY_TEMP_RECT_WH = "rect_wh";
    public static final String LBL_KEY_TEMP_SCALEX=  "x_scale";
    public static final String LBL_KEY_TEMP_SCALEY = "y_scale";
    public static final String LBL_KEY_TEMP_TXTCOLOR = "textcolor";
    public static final String LBL_KEY_TEMP_TXT_SIZE = "textsize";
    public static final String LBL_KEY_TEMP_X_POSITION ="x_position";
    public static final String LBL_KEY_TEMP_Y_POSITION = "y_position";
    public static final String LBL_KEY_TEMP_SHADOW = "shadow";
    /**
     * Has the same text as LBL_KEY_TEMP_RECT_SCALE, so values stored under either constant use one
     * key.
     */
    public static final String LBL_KEY_TEMP_RECT_MAP = "rect_scale";
    /**
     * The text is "imgposition_map", whatever the constant name suggests.
     */
    public static final String LBL_KEY_TEMP_Rect_WHMAP = "imgposition_map";
    public static final String LBL_KEY_TEMP_MAT_TRANSLATE = "mat_translate";
    public static final String LBL_KEY_TEMP_MAT_SCALE = "mat_scale";
    public static final String LBL_KEY_TEMP_TRANSFORMATION = "transform";
    public static final String LBL_KEY_TEMP_MATRIX = "matrix";
    public static final String LBL_KEY_TEMP_DATE = "date";
    public static final String LBL_KEY_TEMPLATE_NAME = "templateName";
    public static final String LBL_KEY_TEMPLATE_VERSION = "templateVersion";
    public static final String KEY_IS_OLD_TEMP_VIEW = "is_oldtemp_view";
    public static final String IS_QR_IMAGE = "qr_image";

    /**
     * An instance field rather than a constant: each new object starts at version 1 and can be
     * changed per object.
     */
    public int KEY_VIEW_TEMPLATE_VERSION = 1;
    public String KEY_TEMP_FONTSTYLE;
    public String KEY_TEMP_VIEW_NAME;
    public String KEY_TEMP_NAME;
    public String KEY_TEMP_VIEW_TYPE;
    public int KEY_TEMP_TAG;
    public String KEY_TEMP_VIEW_waterMarkImgType;
    public int KEY_TEMP_SHADOW_COLOR_CODE;
    public String KEY_TEMP_Folder_PATH;
    /**
     * Opacity starts at 1.0. Rotation, text size, text colour and both scale factors start at -1.0
     * instead of 0.
     */
    public float KEY_TEMP_OPACITY = (float) 1.0;
    public float KEY_TEMP_ROTATION = (float) -1.0;
    public int KEY_TEMP_WIDTH = 0;
    public int KEY_TEMP_HEIGHT = 0;
    public float KEY_TEMP_X_POSITION = (float) 0.0;
    public float KEY_TEMP_Y_POSITION = (float) 0.0;
    public float KEY_TEMP_TXTSIZE = (float) -1.0;
    /**
     * Text colour is kept as a float here, while TemplateData keeps it as an int.
     */
    public float KEY_TEMP_TXTCOLOR = (float) -1.0;
    public float KEY_TEMP_SCALEX = (float) -1.0;
    public float KEY_TEMP_SCALEY = (float) -1.0;
    public float KEY_TEMP_Img_Scale = (float) 0.0;

    public boolean KEY_TEMP_SHADOW = false;
    public String KEY_TEMP_TEXT;
    public String DATE;
    /**
     * Array lengths are fixed here at 3, 4, 2, 2, 2, 2, 4, 4, 9 and 11. Writing past those lengths
     * throws ArrayIndexOutOfBoundsException.
     */
    public float[] KEY_TEMP_rotation = new float[3];
    public float[] KEY_TEMP_rect_WH = new float[4];
    public float[] KEY_TEMP_matrix_translate_view = new float[2];
    public float[] KEY_TEMP_matrix_position=new float[2];
    public float[] KEY_TEMP_PointXY=new float[2];
    public float[] KEY_TEMP_matrix_RECT_WH=new float[2];
    public float[] KEY_TEMP_postScale_view=new float[4];
    public float[] KEY_TEMP_postMAP_view=new float[4];
    /**
     * Nine values, the element count of a 3 by 3 matrix.
     */
    public float[] KEY_TEMP_Matrix=new float[9];
    public float[] KEY_TEMP_TRANSFORMATION =new float[11];

}
