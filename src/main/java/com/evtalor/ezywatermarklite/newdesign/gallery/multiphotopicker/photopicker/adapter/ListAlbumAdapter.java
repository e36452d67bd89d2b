/*
 * Grid adapter that shows each ImageModel path as a square Glide thumbnail, one third of the
 * screen width wide, and reports taps to an OnListAlbum listener. getView reuses rows through
 * RecordHolder tags, drops entries whose file fails the image or video check chosen by setIsImage,
 * and toggles selection on click, and on long click when enabled. Selection highlights only stay
 * while updateMultiSelectionStart(true) is in effect, and setOnListAlbum must be called before the
 * first tap.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.ImageModel;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.myinterface.OnListAlbum;

import java.io.File;
import java.util.List;

/**
 * The type List album adapter.
 */
public class ListAlbumAdapter extends ArrayAdapter<ImageModel> {
    private int layoutResourceId;
    private Context context;
    /**
     * Same list handed to ArrayAdapter, so remove() in getView also shrinks this list and shifts
     * later positions.
     */
    private List<ImageModel> data;
    /**
     * While false, getView clears any selected flag it meets, so selections vanish on the next
     * redraw.
     */
    private boolean isMultiSelectionStart = false;
    private OnListAlbum onListAlbum;
    private int pHeightItem;
    private boolean isImage = true;
    private boolean bMultiSelectEnabled ;

    /**
     * Instantiates a new List album adapter.
     *
     * @param context             the context
     * @param layoutResourceId    the layout resource id
     * @param data                the data
     * @param bMultiSelectEnabled whether long click selection is enabled
     */
    public ListAlbumAdapter(Context context, int layoutResourceId, List<ImageModel> data, boolean bMultiSelectEnabled) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.bMultiSelectEnabled = bMultiSelectEnabled;
        // The cast requires an Activity context; another Context type throws ClassCastException
        // here and in getView.
        DisplayMetrics displayInfo = getDisplayInfo((Activity) context);
        // Cell side length: a 1080 px wide screen gives 360 px, so three square cells fill a row.
        pHeightItem = displayInfo.widthPixels / 3;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordHolder holder;
        View row;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.imageItem = (ImageView) row.findViewById(R.id.imageItem);
            holder.click = (ImageView) row.findViewById(R.id.click);
            holder.selectionLayout = (RelativeLayout) row.findViewById(R.id.selectionLayout);
            holder.layoutRoot = (RelativeLayout) row.findViewById(R.id.layoutRoot);
            // Root, image and overlay are all set to the same square side once, when the row is
            // first inflated; recycled rows keep those sizes.
            holder.layoutRoot.getLayoutParams().height = pHeightItem;
            holder.imageItem.getLayoutParams().width = pHeightItem;
            holder.imageItem.getLayoutParams().height = pHeightItem;
            holder.click.getLayoutParams().width = pHeightItem;
            holder.click.getLayoutParams().height = pHeightItem;
            row.setTag(holder);

            // New rows start hidden and are only shown once the file check below passes.
            row.setVisibility(View.GONE);
        } else {
            row = convertView;
            holder = (RecordHolder) row.getTag();
        }

        final ImageModel item = data.get(position);

        // The video badge is hidden for every item, images and videos alike.
        row.findViewById(R.id.imgVideoIcon).setVisibility(View.GONE);

        if (item.getIsSelected()) {

            if (isMultiSelectionStart) {
                holder.selectionLayout.setVisibility(View.VISIBLE);

            } else {
                item.setIsSelected(false);
                holder.selectionLayout.setVisibility(View.GONE);
            }
        } else {
            holder.selectionLayout.setVisibility(View.GONE);
        }


        // A file that fails the check is removed from the adapter during its own getView call, and
        // the list is redrawn without it.
        if (CommonMethods.checkFileIfIsImageOrVideo(new File(item.getPathFile()), isImage)) {
            row.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getPathFile())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.imageItem);
        } else {
            row.setVisibility(View.GONE);
            remove(item);
            notifyDataSetChanged();
        }

        // A short tap toggles selection and is reported through OnItemLongClick too; onListAlbum
        // must be set first or the call throws NullPointerException.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Items flagged corrupt only show a toast and keep their selection state.
                if(item.getIsCorruptFile()){
                    getThisAdapter().showCorruptFileMessage();
                    return;
                }

                item.setIsSelected(!item.getIsSelected());
                getThisAdapter().onListAlbum.OnItemLongClick(item);
                getThisAdapter().notifyDataSetChanged();
            }
        });

        // Long-press handling is only attached when multi-select was enabled at construction; it
        // mirrors the tap handler.
        if (bMultiSelectEnabled) {
            row.setLongClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(item.getIsCorruptFile()){
                        getThisAdapter().showCorruptFileMessage();
                        // Returning true consumes the long press so the click listener does not
                        // also toggle the item.
                        return true;
                    }

                    item.setIsSelected(!item.getIsSelected());
                    getThisAdapter().onListAlbum.OnItemLongClick(item);
                    getThisAdapter().notifyDataSetChanged();
                    return true;
                }
            });
        }



        return row;
    }


    private void showCorruptFileMessage(){

        Toast.makeText(context,R.string.corrupt_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * Update multi selection start.
     *
     * @param value the value
     */
    public void updateMultiSelectionStart(boolean value) {
        // Only stores the flag; rows change on their next getView, such as after
        // notifyDataSetChanged.
        if (value) {
            isMultiSelectionStart = true;
        } else {
            isMultiSelectionStart = false;
        }
    }

    /**
     * Cached child views stored in each row's tag so recycled rows skip findViewById.
     */
    static class RecordHolder {

        ImageView imageItem;
        RelativeLayout selectionLayout;
        ImageView click;
        RelativeLayout layoutRoot;
    }

    /**
     * Gets on list album.
     *
     * @return the on list album
     */
    public OnListAlbum getOnListAlbum() {
        return onListAlbum;
    }

    /**
     * Sets on list album.
     *
     * @param onListAlbum the on list album
     */
    public void setOnListAlbum(OnListAlbum onListAlbum) {
        this.onListAlbum = onListAlbum;
    }

    /*
     Calculate DisplayMetrics
     */
    private static DisplayMetrics getDisplayInfo(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }


    /**
     * Lets the anonymous listeners reach the adapter, since this inside them refers to the
     * listener.
     */
    private ListAlbumAdapter getThisAdapter() {
        return this;
    }

}
