/*
 * Shows Instagram media items as RecyclerView rows. Each row loads its picture with Glide, marks
 * videos with an icon and hides its progress bar once the image arrives. Binding the final row
 * calls onBottomReached, so the owner can fetch the next page and hand the new list back through
 * updateAlbumList. Row taps are forwarded to onItemClick. The ItemListener must be set before the
 * first row binds.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.ezywatermark.R;

import java.util.List;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.ViewHolder> {

    private List<InstaMedia> lAlbumsList;
    private LayoutInflater mInflater;
    private ItemListener mListener;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean showVideos = false;

    private Context context;


    InstagramAdapter(Context context, List<InstaMedia> albumsList, boolean showVideos) {
        this.context = context;
        this.lAlbumsList = albumsList;
        this.showVideos = showVideos;
        this.mInflater = LayoutInflater.from(context);

        // Initialises the process-wide ImageLoader singleton with a default configuration each
        // time an adapter is built; the following getInstance returns that same singleton.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = ImageLoader.getInstance();

        // Failed loads show a dark transparent drawable, bitmaps are cached in memory and EXIF
        // orientation is honoured. RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.drawable.screen_background_dark_transparent)
                .cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Keeps the caller's list reference and redraws every row, so later changes to that list
     * appear on the next bind.
     */
    public void updateAlbumList(List<InstaMedia> albumsList) {
        lAlbumsList = albumsList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list gives no rows, and so no onBottomReached call.
        return lAlbumsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_album_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InstaMedia album = lAlbumsList.get(position);

        String imageUrl = album.csThumbnailURL;

        // An entry with an empty thumbnail, such as one whose JSON had no thumbnail_url, loads its
        // full media URL instead; a null thumbnail would throw here.
        if(imageUrl.length() <= 0) {
            imageUrl = album.csImageURL;
        }

        if (holder != null) {
            if(album.eMediaType == InstaMedia.MediaType.eVideo) {
                holder.ivFacebookVideoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ivFacebookVideoIcon.setVisibility(View.GONE);
            }

            // With 20 rows, binding position 19 fires onBottomReached(19), and rebinding that row
            // fires it again. mListener is not null-checked here, so setClickListener must run
            // before rows bind.
            if (position == lAlbumsList.size() - 1) {
                // we reached the last album displayed on the screen
                mListener.onBottomReached(position);
            }


            try {
                // Glide ties the request to the ImageView target, so a recycled holder's earlier
                // request is replaced by this one.
                Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide run its normal failure handling; the progress
                        // bar stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The bar is hidden only on success. Returning false still lets Glide put
                        // the drawable into the ImageView.
                        holder.progressBarX.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.ivFacebookAlbumCoverPhoto);

            }  catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    void setClickListener(ItemListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    public interface ItemListener {
        void onItemClick(View albumView, int position);

        void onBottomReached(int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivFacebookVideoIcon;
        ImageView ivFacebookAlbumCoverPhoto;
        ProgressBar progressBarX;
        boolean isImageLoaded = false;

        ViewHolder(View itemView) {
            super(itemView);
            ivFacebookVideoIcon = (ImageView) itemView.findViewById(R.id.ivFacebookVideoIcon);
            ivFacebookAlbumCoverPhoto = (ImageView) itemView.findViewById(R.id.ivFacebookAlbumPicturesPhoto);
            progressBarX = (ProgressBar) itemView.findViewById(R.id.progressBarX);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed
            // or before layout, and that value is passed on unchanged.
            if (mListener != null)
                mListener.onItemClick(view, getAdapterPosition());
        }

    }

}
