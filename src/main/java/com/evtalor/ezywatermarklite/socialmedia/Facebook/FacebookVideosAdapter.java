/*
 * Adapter that shows one thumbnail per video from a list of video data. The thumbnail URL comes
 * from each entry's picture value and is loaded by the shared Universal Image Loader singleton.
 * Each row keeps its views in a ViewHolder set as the view's tag, and load callbacks switch the
 * row's spinner and image. Building the adapter with a context initialises the loader and clears
 * its memory cache.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezywatermark.R;

import java.util.List;

public class FacebookVideosAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<FacebookVideoData> facebookVideoDataList;
	Context context;
	ImageLoader imageLoader;

	DisplayImageOptions options;


	/**
	 * Only gets the loader. The list, context, inflater and options stay unset, so getCount and
	 * getView need the two-argument constructor.
	 */
	public FacebookVideosAdapter() {
		imageLoader = ImageLoader.getInstance();
	}

	public FacebookVideosAdapter(Context context, List<FacebookVideoData> facebookVideoDataList) {

		imageLoader = ImageLoader.getInstance();		

		this.context = context;
		this.facebookVideoDataList = facebookVideoDataList;

		/**Universal image loader**/
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		// Initialises the shared loader with the default configuration for this context, before
		// any row load starts.
		imageLoader.init(config);	
		imageLoader = ImageLoader.getInstance();	
		// Drops every bitmap held in the loader's memory cache each time this adapter is built, so
		// thumbnails are fetched again.
		imageLoader.clearMemoryCache();

		inflater = LayoutInflater.from(context);

		/** options for Universal Image loader **/
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(android.R.drawable.screen_background_dark_transparent)
			.cacheInMemory(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	}



	@Override

	public int getCount() {
		return facebookVideoDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			// Uses the same row layout as the album pictures grid, with only the image and the
			// spinner looked up.
			convertView = inflater.inflate(R.layout.list_row_album_pictures, null);
			viewHolder.ivFacebookAlbumCoverPhoto = (ImageView) convertView.findViewById(R.id.ivFacebookAlbumPicturesPhoto);
			viewHolder.progressBarX = (ProgressBar)convertView.findViewById(R.id.progressBarX);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FacebookVideoData facebookVideoDataObj = facebookVideoDataList.get(position);
		// Reads the picture before the null check below, so a null entry throws here instead of
		// being skipped.
		String picture  = facebookVideoDataObj.getPicture();

		if ((facebookVideoDataObj != null) && (viewHolder != null)) {

			ImageLoadingListener listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {					
					// Shows a transparent placeholder and the spinner, so a recycled row does not
					// keep showing the previous video's thumbnail.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
							android.R.drawable.screen_background_dark_transparent);
					viewHolder.ivFacebookAlbumCoverPhoto.setImageBitmap(bitmap);	
					viewHolder.progressBarX.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure only the spinner is hidden. The image is whatever the loader
					// shows on failure, set by the options.
					viewHolder.progressBarX.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap srcBmp) {
					viewHolder.progressBarX.setVisibility(View.GONE);
					viewHolder.ivFacebookAlbumCoverPhoto.setImageBitmap(srcBmp);
					// Crops the thumbnail to fill the view, set only after a successful load.
					viewHolder.ivFacebookAlbumCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);	
				}
			};
			ImageLoadingProgressListener progress_listener = new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			};

			// Starts the load. The progress listener passed here does nothing.
			imageLoader.displayImage(picture, viewHolder.ivFacebookAlbumCoverPhoto, options, listener, progress_listener);
		}
		return convertView;
	}

	static class ViewHolder {		
		ImageView ivFacebookAlbumCoverPhoto;
		ProgressBar progressBarX;
	}
}
