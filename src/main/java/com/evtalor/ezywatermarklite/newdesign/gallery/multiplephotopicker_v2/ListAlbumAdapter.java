/*
 * Grid adapter that shows ImageModel entries as square thumbnails, each one third of the screen
 * width, with a selection overlay and a video badge. getView reuses rows through a RecordHolder,
 * probes video entries with MediaMetadataRetriever to flag corrupt files, and loads the thumbnail
 * with Glide. Each row gets a click handler that toggles the item's selection and reports it to
 * the OnListAlbum listener. Selection overlays stay visible only while
 * updateMultiSelectionStart(true) is in effect; otherwise a selected item is cleared when its row
 * is drawn. The context must be an Activity.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import java.util.List;

public class ListAlbumAdapter extends ArrayAdapter<ImageModel> {
    /**
     * Decides whether selected flags survive a redraw; it is set through updateMultiSelectionStart
     * and read in getView.
     */
    private boolean isMultiSelectionStart = false;
    private Context context;
    private int layoutResourceId;
    private List<ImageModel> data = null;
    private OnListAlbum onListAlbum;
    /**
     * Side length in pixels of every cell, computed once in the constructor.
     */
    private int pHeightItem;
    private boolean bMultiSelectEnabled = false;

    public ListAlbumAdapter(Context context, int layoutResourceId, List<ImageModel> data, boolean bMultiSelectEnabled) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.bMultiSelectEnabled = bMultiSelectEnabled;
        // Casting to Activity means any other Context throws ClassCastException. For example, a
        // display 1080 px wide gives 360 px cells, three to a row.
        pHeightItem = getDisplayInfo((Activity) context).widthPixels / 3;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        RecordHolder holder;
        // Only freshly inflated rows are sized and tagged. Recycled rows reuse the holder stored
        // in their tag, so sizing happens once per view.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);


            holder = new RecordHolder();
            holder.imageItem = row.findViewById(R.id.imageItem);
            holder.click = row.findViewById(R.id.click);
            holder.selectionLayout = (RelativeLayout) row.findViewById(R.id.selectionLayout);
            holder.layoutRoot = (RelativeLayout) row.findViewById(R.id.layoutRoot);

            // Setting the root, image and click overlay to the same value makes every cell square.
            holder.layoutRoot.getLayoutParams().height = pHeightItem;

            holder.imageItem.getLayoutParams().width = pHeightItem;
            holder.imageItem.getLayoutParams().height = pHeightItem;
            holder.click.getLayoutParams().width = pHeightItem;
            holder.click.getLayoutParams().height = pHeightItem;

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (RecordHolder) row.getTag();
        }


        final ImageModel albumPhoto = data.get(position);

        // The badge is looked up on each bind rather than kept in the holder. It is hidden for
        // non-video paths so a recycled row does not keep a stale badge.
        row.findViewById(R.id.imgVideoIcon).setVisibility(CommonMethods.isVideoFile(albumPhoto.getPathFile()) ? View.VISIBLE : View.GONE);

        if (CommonMethods.isVideoFile(albumPhoto.getPathFile())) {
            // A video without a readable video track is treated as corrupt
            try {

                Uri selectedImage = Uri.parse(albumPhoto.getPathFile());
                // The retriever is released in the finally block whether or not reading the
                // metadata succeeds.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(context, selectedImage);
                    String hasVideo = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    // Any value other than "yes" (compared case-insensitively), including a
                    // missing key, marks the item corrupt. The flag is only ever set here, never
                    // cleared.
                    if (hasVideo == null || !hasVideo.equalsIgnoreCase("yes")) {
                        albumPhoto.setIsCorruptFile(true);
                    }
                } finally {
                    try {
                        metaRetriever.release();
                    } catch (Exception ignored) {
                    }
                }

            } catch (Exception e) {
                // Failures while parsing the path or opening the data source also mark the item
                // corrupt.
                albumPhoto.setIsCorruptFile(true);
            }
        }

        // When multi-selection is off, drawing a selected row clears its flag. Selections
        // therefore disappear row by row as rows are redrawn, not all at once.
        if (albumPhoto.getIsSelected()) {
            if (isMultiSelectionStart) {
                holder.selectionLayout.setVisibility(View.VISIBLE);

            } else {
                albumPhoto.setIsSelected(false);
                holder.selectionLayout.setVisibility(View.GONE);
            }
        } else {
            holder.selectionLayout.setVisibility(View.GONE);
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.piclist_icon_default);


        // Glide shows the placeholder until this file's thumbnail loads into the holder's image
        // view.
        Glide.with(context)
                .load(albumPhoto.getPathFile())

                .apply(requestOptions)
                .into(holder.imageItem);


        // Every bind replaces the row's listener with one capturing this position's item. A tap
        // flips that item's selection, reports it through onItemLongClick, and then redraws all
        // rows so the overlays match the new state. onListAlbum must be set before any row is
        // tapped.
        row.setOnClickListener(v -> {
            albumPhoto.setIsSelected(!albumPhoto.getIsSelected());
            onListAlbum.onItemLongClick(albumPhoto);
            notifyDataSetChanged();
        });
        return row;

    }

    /**
     * This does not redraw anything by itself; visible rows reflect the change only after
     * notifyDataSetChanged.
     */
    public void updateMultiSelectionStart(boolean isMultiSelectionStart) {
        this.isMultiSelectionStart = isMultiSelectionStart;
    }

    static class RecordHolder {
        ImageView imageItem;
        ImageView click;
        RelativeLayout selectionLayout;
        RelativeLayout layoutRoot;
    }

    /**
     * Fills a DisplayMetrics from the activity window's default display. The constructor reads
     * only widthPixels from it.
     */
    private static DisplayMetrics getDisplayInfo(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindow()
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics;
    }

    public OnListAlbum getOnListAlbum() {
        return onListAlbum;
    }

    public void setOnListAlbum(OnListAlbum onListAlbum) {
        this.onListAlbum = onListAlbum;
    }
}
