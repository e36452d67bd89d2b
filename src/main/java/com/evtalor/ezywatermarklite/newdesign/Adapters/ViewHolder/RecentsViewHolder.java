/*
 * Shows one row of the recents list. RecentRowInit must run once after construction to find the
 * two image views, and updateRow then decodes the file at the given path into the main image. In
 * the lite image or video builds, every row after the first gets a dimmed lock icon on its overlay
 * view, and the first row's overlay is hidden.
 */
package com.evtalor.ezywatermarklite.newdesign.Adapters.ViewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

public class RecentsViewHolder {

    Context myContext;
    View parentView=null;

    ImageView item_image,item_image_block;

    public RecentsViewHolder(View view, Context context) {
        parentView=view;
        myContext=context;
    }

    public void RecentRowInit(){

        item_image=parentView.findViewById(R.id.item_image);
        item_image_block=parentView.findViewById(R.id.item_image_block);
    }

    public void updateRow(int Position, String csPath){

        if (CommonMethods.isImageWatermarkLite(myContext) || CommonMethods.isVideoWatermarkLite(myContext)){

            if (Position>0)
            {
                Drawable d = myContext.getResources().getDrawable(R.drawable.main_recent_lock_icon);
                // Alpha runs from 0 to 255, so 200 leaves the lock icon about 78% opaque and the
                // thumbnail below it partly visible.
                d.setAlpha(200);
                item_image_block.setImageDrawable(d);
            }
            else
                item_image_block.setVisibility(View.GONE);
        }

        Bitmap   bitmap = BitmapFactory.decodeFile(csPath);
        item_image.setImageBitmap(bitmap);
    }
}
