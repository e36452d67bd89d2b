/*
 * Adapter that fills a list with one row per album, showing its name, its count text and a cover
 * image. The cover image is loaded asynchronously from the album's cover photo path by the shared
 * Universal Image Loader instance, using the display options built in the constructor. Each row
 * keeps its child views in a ViewHolder stored as the view's tag, so recycled rows skip the
 * inflate and lookups. Listener callbacks switch the row's progress bar and cover image as the
 * load starts, fails or completes.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.custom.CircularImageView;

import java.util.List;

public class FacebookAlbumsAdapter extends BaseAdapter {
	
	private Context context;
	private List<FacebookAlbumData> lAlbumsList;
	private LayoutInflater inflater;
	
	private DisplayImageOptions options;
	/**
	 * Process-wide loader singleton. The constructor initialises it with the default configuration
	 * for this context before any row asks for an image.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public FacebookAlbumsAdapter(Context context, List<FacebookAlbumData> rowItem) {
		this.context = context;
		this.lAlbumsList = rowItem;
		
		/**Universal image loader**/
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);	
		// Fetches the singleton again after init, which gives the same shared instance held in the
		// field.
		imageLoader = ImageLoader.getInstance();
		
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
		return lAlbumsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read the album from their own list using the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so an id only holds while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle. A recycled view already
		// carries its ViewHolder as its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_row_albums_info, null);
			viewHolder.ivFacebookAlbumCoverPhoto = (CircularImageView)convertView.findViewById(R.id.ivFacebookAlbumCoverPhoto);		
			viewHolder.tvFacebookAlbumCount =(TextView)convertView.findViewById(R.id.tvFacebookAlbumCount);
			viewHolder.tvFacebookAlbumName =(TextView)convertView.findViewById(R.id.tvFacebookAlbumName);
			viewHolder.progressBarX = (ProgressBar)convertView.findViewById(R.id.progressBarX);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Throws if position is outside the list. getCount keeps the list view inside its size.
		final FacebookAlbumData album_info = lAlbumsList.get(position);
		
		String album_id = album_info.getAlbum_id();
		String album_cover_photo = album_info.getAlbum_cover_photo();
		String album_count = album_info.getAlbum_count();
		String album_link = album_info.getAlbum_link();
		String album_name = album_info.getAlbum_name();		
		String album_cover_photo_path = album_info.getAlbum_cover_photo_path();
		
		viewHolder.tvFacebookAlbumName.setText(album_name);
		viewHolder.tvFacebookAlbumCount.setText(album_count);

		//setting the Font
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
		viewHolder.tvFacebookAlbumName.setTypeface(font);
		viewHolder.tvFacebookAlbumCount.setTypeface(font);
		
		// Holds onto this row's holder. Because views are recycled, a callback from an older load
		// can still reach a row that now shows another album.
		ImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Shows the spinner and blanks the cover to a transparent bitmap, so a recycled
				// row does not keep showing the previous album's image while the new one loads.
				viewHolder.progressBarX.setVisibility(View.VISIBLE);
				Bitmap image = BitmapFactory.decodeResource(context
						.getResources(), android.R.drawable.screen_background_dark_transparent);
				viewHolder.ivFacebookAlbumCoverPhoto.setImageBitmap(image);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				viewHolder.progressBarX.setVisibility(View.GONE);
				// On failure the app's own placeholder replaces the transparent image set at
				// start.
				viewHolder.ivFacebookAlbumCoverPhoto.setImageResource(R.drawable.default_placeholder);				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				viewHolder.progressBarX.setVisibility(View.GONE);
				// The loaded bitmap is redrawn with rounded corners of radius 100 before it is
				// shown, on top of the circular view.
				viewHolder.ivFacebookAlbumCoverPhoto.setImageBitmap(Common.getRoundedCornerBitmap(loadedImage, 100));	
			}
		};
		ImageLoadingProgressListener progress_listener = new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		};

		// Starts the load for this row's cover photo path. The progress listener passed here does
		// nothing.
		imageLoader.displayImage(album_cover_photo_path, viewHolder.ivFacebookAlbumCoverPhoto, options, listener, progress_listener);
		return convertView;
	}
	/**
	 * Caches the four child views of one inflated row layout.
	 */
	class ViewHolder {
		
		TextView tvFacebookAlbumName;
		CircularImageView ivFacebookAlbumCoverPhoto;
		TextView tvFacebookAlbumCount;
		ProgressBar progressBarX;
	}
}
