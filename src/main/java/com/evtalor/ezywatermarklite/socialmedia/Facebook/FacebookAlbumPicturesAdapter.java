/*
 * Grid adapter that draws each album photo through the shared image loader singleton, showing a
 * spinner in each cell while its image loads. It keeps the activity's list by reference, so new
 * pages appear when the activity appends to that list and calls notifyDataSetChanged; getItem and
 * getItemId return no data.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezywatermark.R;

import java.util.List;

public class FacebookAlbumPicturesAdapter extends BaseAdapter {
	private List<FacebookAlbumPicturesData> lAlbumsList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each new adapter clears the loader's memory cache, so thumbnails are fetched again; images
	 * use RGB_565, two bytes per pixel instead of four for ARGB_8888, are cached in memory, and a
	 * failed load shows a dark transparent drawable.
	 */
	public FacebookAlbumPicturesAdapter(Context context,
										List<FacebookAlbumPicturesData> objResultLineList) {
		lAlbumsList = objResultLineList;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		inflater = LayoutInflater.from(context);
		options =  new DisplayImageOptions.Builder().showImageOnFail(android.R.drawable.screen_background_dark_transparent).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return lAlbumsList.size();
	}

	/**
	 * Always null; callers read items from the activity's list by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	private static class ViewHolder {
		ImageView ivFacebookAlbumCoverPhoto;
		ProgressBar progressBarX;
	}

	/**
	 * A recycled cell reuses the holder stored in its tag, so view lookups happen only when a new
	 * row is inflated.
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		final ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_row_album_pictures, viewgroup,
					false);
			holder.ivFacebookAlbumCoverPhoto = view.findViewById(R.id.ivFacebookAlbumPicturesPhoto);
			holder.progressBarX = view.findViewById(R.id.progressBarX);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final String albumPics = lAlbumsList.get(i).getAlbum_picture_link();
		// The spinner is shown when loading starts and hidden on both failure and success; on
		// success the bitmap is also set on the image view directly.
		if (holder != null) {
			imageLoader.displayImage(albumPics, holder.ivFacebookAlbumCoverPhoto,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBarX.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							holder.progressBarX.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {
							holder.progressBarX.setVisibility(View.GONE);
							holder.ivFacebookAlbumCoverPhoto.setImageBitmap(loadedImage);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
													 int current, int total) {
						}
					});
		}
		return view;
	}
}
