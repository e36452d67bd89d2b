/*
 * Lists saved templates in a RecyclerView, each row showing the name, the date and a thumbnail
 * read from thumb.png in the template's folder. Thumbnails load through the shared Universal Image
 * Loader singleton, which the constructor initialises and whose memory cache it clears. Taps and
 * long presses are reported by position through TemplatesClickListener, which must be set with
 * setListener before the list is touched. When the adapter is opened for batch watermarking, long
 * presses are consumed without any callback.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.templates.TempBean;

import java.io.File;
import java.util.EventListener;
import java.util.List;

public class TemplatesListAdapter extends RecyclerView.Adapter<TemplatesListAdapter.MyViewHolder> {

    /**
     * Fixed at construction; when true, long presses are swallowed so that only plain taps reach
     * the listener.
     */
    private final boolean isFromBatchWaterMark;

    /**
     * onTemplateLongClicked fires only when the adapter was not opened for batch watermarking.
     */
    public interface TemplatesClickListener extends EventListener {
        void onTemplateClicked(int position);
        void onTemplateLongClicked(int position);
    }

    private final List<TempBean> itemList;
    private TemplatesClickListener templatesClickListener;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public TemplatesListAdapter(Context templateActivity, boolean isFromBatchWaterMark, List<TempBean> itemList) {
        imageLoader = ImageLoader.getInstance();

        this.isFromBatchWaterMark = isFromBatchWaterMark;
        this.itemList = itemList;
        imageLoader.init(ImageLoaderConfiguration.createDefault(templateActivity));
        imageLoader = ImageLoader.getInstance();
        // The singleton is shared, so clearing its memory cache drops bitmaps any other user had
        // cached, and thumbnails are decoded again after each construction.
        imageLoader.clearMemoryCache();

        // RGB_565 stores two bytes per pixel, half of ARGB_8888; EXIF orientation is honoured, and
        // a failed load shows the dark transparent system background.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.drawable.screen_background_dark_transparent)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_row_2021, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        TempBean item = itemList.get(position);
        holder.item_name.setText(item.name);
        // The date is shown exactly as it is stored on the TempBean, with no formatting.
        holder.item_date.setText(item.date);

        String imageUri = Uri.fromFile(new File(item.path + "/" + "thumb.png")).toString();

        // The loading listener and the trailing progress callback are both empty, so neither
        // progress nor failure is reported beyond the fail drawable.
        imageLoader.displayImage(imageUri, holder.item_image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap srcBmp) {
            }
        }, (imageUri1, view, current, total) -> {
        });

        // Long press is ignored when picking a template for batch watermarking
        holder.templatesRootView.setOnLongClickListener(view -> {
            if (!isFromBatchWaterMark) {
                templatesClickListener.onTemplateLongClicked(position);
            }
            // Returning true consumes the long press in both modes, so it never also fires the
            // click listener below.
            return true;
        });

        holder.templatesRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, and a tap before setListener
                // dereferences a null listener.
                templatesClickListener.onTemplateClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setListener(TemplatesClickListener eventListener) {
        this.templatesClickListener = eventListener;

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView item_image;
        ImageView item_Block;
        TextView item_name;
        TextView item_date;
        LinearLayout templatesRootView;
        LinearLayout btnDeleteTemplate;
        LinearLayout btnEditName;

        MyViewHolder(View view) {
            super(view);
            item_image = view.findViewById(R.id.WM_TemplateListViewItems_LeftImageView);
            item_Block = view.findViewById(R.id.WM_TemplateListViewItems_Block);
            item_name = view.findViewById(R.id.WM_TemplateListViewItems_MiddleTextView);
            item_date = view.findViewById(R.id.WM_TemplateListViewItems_MiddleSubTextView);
            // The row layout must use a LinearLayout for this id, since the found view is assigned
            // to a LinearLayout field.
            templatesRootView = view.findViewById(R.id.WM_TemplateListViewItems_MainLayout);
            btnDeleteTemplate = view.findViewById(R.id.deleteLayout);
            btnEditName = view.findViewById(R.id.editLayout);
        }
    }
}
