/*
 * Shows templates as cells in a RecyclerView row, each with the template name, a thumbnail read
 * from thumb.png in the template's folder, a tick for selected items and an optional lock icon.
 * Thumbnails go through the process-wide Universal Image Loader singleton, which the constructor
 * initialises and whose memory cache it clears, using display options that show a system drawable
 * when a load fails. Taps are reported by adapter position through TemplatesClickListener, so
 * setListener must be called before the first tap. When keepIconsAdaptive is set, each view holder
 * sizes its cell from the screen width so that about three cells fit across.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.templates.TempBean;

import java.io.File;
import java.util.EventListener;
import java.util.List;

public class HorizontalTemplatesListAdapter extends RecyclerView.Adapter<HorizontalTemplatesListAdapter.MyViewHolder>
{
    private final List<TempBean> item_list;
    /**
     * When true, each view holder resizes its cell from the screen width instead of keeping the
     * size set in the layout.
     */
    private final boolean keepIconsAdaptive;
    private TemplatesClickListener templatesClickListener;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    /**
     * Lock overlay switch; when true, every position after 0 shows the lock icon.
     */
    private boolean blockEveryItemExceptFirst = false;


    public HorizontalTemplatesListAdapter(Context templateActivity, List<TempBean> item_list, boolean keepIconsAdaptive)
    {
        imageLoader = ImageLoader.getInstance();
        this.item_list = item_list;
        this.keepIconsAdaptive = keepIconsAdaptive;
        imageLoader.init(ImageLoaderConfiguration.createDefault(templateActivity));
        imageLoader = ImageLoader.getInstance();
        // The loader is a shared singleton, so clearing its memory cache here also drops bitmaps
        // cached by any other user of it.
        imageLoader.clearMemoryCache();

            // RGB_565 stores two bytes per pixel against four for ARGB_8888, halving thumbnail
            // memory; considerExifParams honours EXIF orientation, and failed loads show the dark
            // transparent system background.
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(android.R.drawable.screen_background_dark_transparent)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    }

    /**
     * Only cells bound after this call pick up the change, so visible cells need the caller to
     * notify the adapter before they update.
     */
    public void setBlockEveryItemExceptFirst(boolean blockEveryItemExceptFirst) {
        this.blockEveryItemExceptFirst = blockEveryItemExceptFirst;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_templates_list_item, parent, false);
        Common.genericSelector(itemView);
        return new MyViewHolder(itemView, keepIconsAdaptive);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        TempBean item = item_list.get(position);
        // The name must not be null, since trim is called on it; leading and trailing spaces are
        // dropped for display.
        holder.textTemplateName.setText(item.name.trim());

        String imageUri = Uri.fromFile(new File(item.path + "/" + "thumb.png")).toString();

           // The listener callbacks are empty, so loading progress and failures are not tracked
           // beyond the fail drawable in the options.
           imageLoader.displayImage(imageUri, holder.imageTemplateThumbnail, options, new SimpleImageLoadingListener( ) {
               @Override
               public void onLoadingStarted(String imageUri, View view) {}
               @Override
               public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
               @Override
               public void onLoadingComplete(String imageUri, View view, Bitmap srcBmp) {}
           });


            // Both branches set the tick and the selected state, because a recycled holder
            // otherwise keeps the previous item's state.
            if(item.isSelected)
            {
                holder.imageTick.setVisibility(View.VISIBLE);
                holder.imageTemplateThumbnail.setSelected(true);
            }
            else
            {
                holder.imageTick.setVisibility(View.GONE);
                holder.imageTemplateThumbnail.setSelected(false);
            }

            // Position 0 always stays unlocked; with blocking on, positions 1, 2 and 3 all show
            // the lock.
            if(blockEveryItemExceptFirst && position > 0) {
                holder.imageBlock.setImageResource(R.drawable.main_recent_lock_icon);
                holder.imageBlock.setVisibility(View.VISIBLE);
            } else {
                holder.imageBlock.setVisibility(View.GONE);
            }

        // The lambda captures the position at bind time, and clicking before setListener
        // dereferences a null listener.
        holder.rootView.setOnClickListener(v -> templatesClickListener.onTemplateClicked(position));
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    public void setListener(TemplatesClickListener eventListener) {
        this.templatesClickListener= eventListener;

    }

    public interface TemplatesClickListener extends EventListener
    {
        void onTemplateClicked(int position);

    }

    static class MyViewHolder extends RecyclerView.ViewHolder
    {
        View imageLayout;
        ImageView imageTemplateThumbnail;
        ImageView imageTick;
        ImageView imageBlock;
        TextView textTemplateName;
        View rootView;

        /**
         * The flag comes from the adapter and is applied once per holder, not on every bind.
         */
        MyViewHolder(View view, boolean keepIconsAdaptive) {
            super(view);

            imageLayout = view.findViewById(R.id.imageLayout);
            imageTemplateThumbnail = view.findViewById(R.id.imageTemplateThumbnail);
            imageTick = view.findViewById(R.id.imageTick);
            textTemplateName = view.findViewById(R.id.textTemplateName);
            rootView = view.findViewById(R.id.rootView);
            imageBlock = view.findViewById(R.id.imageBlock);


            if(keepIconsAdaptive) {
                // The cell width is the screen width divided by 3.1, so a 1080-pixel screen gives
                // about 348.4 pixels per cell and three cells take about 1045 pixels.
                float width = CommonMethods.getScreenWidth(view.getContext()) / 3.1f;

                // imageLayout's parent must be a RelativeLayout, or this cast throws
                // ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageLayout.getLayoutParams();
                params.width = (int)width;
                float padding = view.getContext().getResources().getDimension(R.dimen.template_cell_horizontal_padding);
                // The height subtracts the horizontal padding twice, so a width of 348.4 with 16
                // pixels of padding gives (int) 316.4, which is 316.
                params.height = (int) (width - padding - padding);
                imageLayout.setLayoutParams(params);

                // The cast requires rootView to be the inflated item root, whose layout params
                // come from the RecyclerView parent.
                RecyclerView.LayoutParams params3 = (RecyclerView.LayoutParams)rootView.getLayoutParams();
                params3.width = (int) width;
                rootView.setLayoutParams(params3);
            }

        }
    }
}
