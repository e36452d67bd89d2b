/*
 * Shows one cell of the templates grid. Init must be called after construction to find the image
 * views, then updateRow keeps the bean and has Glide load the thumb.png inside the template's
 * folder. In the lite image or video builds, the lock overlay is shown for every position above
 * zero and hidden at position zero, so only the first template appears unlocked.
 */
package com.evtalor.ezywatermarklite.newdesign.Adapters.ViewHolder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.templates.TempBean;

import java.io.File;

public class TemplatesViewHolder {

    Context myContext;
    View parentView=null;

    ImageView item_image,imageBlock;
    /**
     * Holds the bean from the most recent updateRow call and stays null until the first bind.
     */
    TempBean tempBean=null;
    public TemplatesViewHolder(View view, Context context) {
        parentView=view;
        myContext=context;
    }

    public void Init(){

        item_image=parentView.findViewById(R.id.item_template_image);
        imageBlock=parentView.findViewById(R.id.imageBlock);
    }

    public void updateRow(int Position, TempBean tempBean){
        this.tempBean = tempBean;

        Glide.with(myContext).asBitmap().load(Uri.fromFile(new File(tempBean.path+"/thumb.png"))).into(item_image);
        Glide.with(myContext).asBitmap().load(Uri.fromFile(new File(tempBean.path+"/thumb.png"))).into(item_image);
        if (CommonMethods.isImageWatermarkLite(myContext) || CommonMethods.isVideoWatermarkLite(myContext)){

            if (Position>0)
                imageBlock.setVisibility(View.VISIBLE);
            else
                imageBlock.setVisibility(View.GONE);
        }
    }



}
