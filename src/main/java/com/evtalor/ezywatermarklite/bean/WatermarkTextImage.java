/*
 * Plain holder pairing a text watermark's integer id and text with its TextView and an integer
 * stroke value. All four are set together in the constructor, and each has a getter and setter
 * that store or return the value with no checks or copying.
 */
package com.evtalor.ezywatermarklite.bean;

import android.widget.TextView;

public class WatermarkTextImage {
    private int img_Textid;
    private String img_TEXT;
    private TextView img_objTextView;
    /**
     * No range is enforced; callers decide what values mean.
     */
    private int img_text_Stroke;


    public WatermarkTextImage(int img_Textid, String img_TEXT, TextView img_objTextView, int img_text_Stroke) {
        this.img_Textid = img_Textid;
        this.img_TEXT = img_TEXT;
        this.img_objTextView = img_objTextView;
        this.img_text_Stroke = img_text_Stroke;
    }

    public int getImg_Textid() {
        return img_Textid;
    }

    public void setImg_Textid(int img_Textid) {
        this.img_Textid = img_Textid;
    }

    public String getImg_TEXT() {
        return img_TEXT;
    }

    public void setImg_TEXT(String img_TEXT) {
        this.img_TEXT = img_TEXT;
    }

    public TextView getImg_objTextView() {
        return img_objTextView;
    }

    public void setImg_objTextView(TextView img_objTextView) {
        this.img_objTextView = img_objTextView;
    }

    public int getImg_text_Stroke() {
        return img_text_Stroke;
    }

    public void setImg_text_Stroke(int img_text_Stroke) {
        this.img_text_Stroke = img_text_Stroke;
    }
}
