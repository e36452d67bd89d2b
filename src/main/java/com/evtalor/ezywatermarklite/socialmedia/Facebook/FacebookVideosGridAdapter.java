/*
 * Grid adapter that shows video thumbnails in square cells, with the screen width split evenly
 * across a given number of columns. Each cell is inflated once with a fixed size and a video icon,
 * then recycled through a ViewHolder kept in its tag. The shared Universal Image Loader fetches
 * each entry's picture into the cell, and listener callbacks switch the spinner, the placeholder
 * and the final bitmap. Building the adapter initialises the loader and clears its memory cache.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import java.util.List;

public class FacebookVideosGridAdapter extends BaseAdapter 
{
	/**Universal image loader**/	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private Context context;
	private List<FacebookVideoData> lAlbumsList;
	private LayoutInflater inflater;

	private int noOfColumns;

	/****************************************************************************************
	 * Constructor
	 ****************************************************************************************/
	FacebookVideosGridAdapter(Context context, List<FacebookVideoData> rowItem,int numOfColumns) 
	{
		this.context = context;
		this.lAlbumsList = rowItem;
		this.noOfColumns = numOfColumns;

		/**Universal image loader**/
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);	
		imageLoader = ImageLoader.getInstance();	
		// Empties the loader's shared memory cache each time a grid adapter is built.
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
	public int getCount() 
	{
		return lAlbumsList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Always null, so callers read entries by position from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// All cells report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder viewHolder;
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			// Inflated with the parent but not attached. Its layout params are then replaced with
			// the square size below.
			convertView = inflater.inflate(R.layout.list_row_album_pictures, parent, false);
			ImageView ivFacebookVideoIcon = (ImageView) convertView.findViewById(R.id.ivFacebookVideoIcon);
			
			// The video icon's visibility is decided only when a cell is first inflated. Recycled
			// cells keep whatever was chosen then.
			if (CommonMethods.isVideoWatermark(context))
				ivFacebookVideoIcon.setVisibility(View.VISIBLE);
			else
				ivFacebookVideoIcon.setVisibility(View.GONE);
			
			viewHolder.rootView = convertView.findViewById(R.id.rlFacebookAlbum);
			// square cells splitting the screen width between the columns
			int params_width = context.getResources().getDisplayMetrics().widthPixels / noOfColumns;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(params_width, params_width);
			viewHolder.rootView.setLayoutParams(params);
			
			viewHolder.ivFacebookAlbumCoverPhoto = (ImageView)convertView.findViewById(R.id.ivFacebookAlbumPicturesPhoto);
			viewHolder.progressBarX = (ProgressBar)convertView.findViewById(R.id.progressBarX);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FacebookVideoData img_data = lAlbumsList.get(position);		
		String album_picture_image_link = img_data.getPicture();		

		if (viewHolder != null)
		{
			ImageLoadingListener listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
					// Puts a transparent image in the cell and shows the spinner, so a recycled
					// cell does not keep the previous thumbnail.
					viewHolder.ivFacebookAlbumCoverPhoto.setImageResource(android.R.drawable.screen_background_dark_transparent);					
					viewHolder.progressBarX.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					viewHolder.progressBarX.setVisibility(View.GONE);
					// On failure the app's placeholder drawable replaces the transparent image.
					viewHolder.ivFacebookAlbumCoverPhoto.setImageResource(R.drawable.default_placeholder);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap srcBmp) 
				{
					viewHolder.progressBarX.setVisibility(View.GONE);
					viewHolder.ivFacebookAlbumCoverPhoto.setImageBitmap(srcBmp);
				}
			};

			ImageLoadingProgressListener progress_listener = new ImageLoadingProgressListener() 
			{
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) 
				{
				}
			};

			// Loads the entry's picture URL into this cell. The progress listener passed here does
			// nothing.
			imageLoader.displayImage(album_picture_image_link, viewHolder.ivFacebookAlbumCoverPhoto, options, listener, progress_listener);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the sized root view, the thumbnail image and the spinner of one cell.
	 */
	private class ViewHolder 
	{
		View rootView;
		ImageView ivFacebookAlbumCoverPhoto;
		ProgressBar progressBarX;
	}
}
