package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtalor.ezywatermark.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Album grid of the gallery picker: each cell shows the album's cover (its first file) and the
 * folder name with the number of files, for example "Camera (12)". A tap on a cell reports its
 * position to the OnAlbum listener, which must be set before the first tap.
 */
public class AlbumAdapter extends ArrayAdapter<ImageModel> {
    private final Activity activity;
    private final int layoutResourceId;
    private final ArrayList<ImageModel> data;
    private OnAlbum onItem;

    public AlbumAdapter(Activity activity, int layoutResourceId, ArrayList<ImageModel> data) {
        super(activity, layoutResourceId, data);
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    public void setOnItem(OnAlbum onItem) {
        this.onItem = onItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        ImageModel album = data.get(position);
        // Album names hold the folder's absolute path; only its last segment is shown.
        ((TextView) row.findViewById(R.id.textAlbumName)).setText(
                new File(album.getName()).getName() + " (" + album.getNoOFFilesinFolder() + ")");
        Glide.with(activity)
                .load(album.getPathFile())
                .apply(new RequestOptions().placeholder(R.drawable.piclist_icon_default))
                .into((ImageView) row.findViewById(R.id.imageAlbumCover));
        row.setOnClickListener(v -> onItem.OnItemAlbumClick(position));
        return row;
    }
}
