/*
 * Control runs from onCreate through InstagramApp's callbacks to a download, then to the next
 * screen. onCreate reads the intent first, because isVideoSelection decides both the adapter's
 * mode and the media type passed to InstagramApp. Each delivered page is appended to
 * instaMediaList, the same list the adapter draws from, while isLoadingNextPage keeps at most one
 * next-page request in flight. A tap picks downloadVideo or downloadImage by the item's type, and
 * both end in onMediaDownloaded, which branches on iTypeMethod. Of the successful paths, only the
 * preview step keeps this screen open, waiting in onActivityResult.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezyvideowatermarklite.utils.DownloadManager;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Instagram media will be shown here. It logs in through InstagramApp (the login dialog, or the
 * stored session), lists the user's pictures, or videos in a video build, in a grid that loads the
 * next page at its end, and downloads the tapped item.
 * "ImageType" 1 opens the download as the canvas (through the preview step when it is on); 2
 * returns it to the caller as "imagePath", unless "from" is "temp".
 */
public class InstagramActivity extends BaseBackButtonActivity {
    private static final String TAG = "EVTALOR_LOG";
    /**
     * Request code of the preview step; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int PREVIEW_ACTIVITY_REQUEST = 29815;

    /**
     * Value of the "ImageType" extra: 1 sends the download to the canvas, and any other value
     * returns it to the caller.
     */
    private int iTypeMethod;
    private boolean checkTemp = false;
    private InstagramApp instagramApp;
    private InstagramAdapter instagramAdapter;
    /**
     * InstagramApp clears its page list after each delivery, so the pages are copied in here.
     */
    private final ArrayList<InstaMedia> instaMediaList = new ArrayList<>();
    /**
     * Set when a next page is requested and cleared when a page is delivered, so a repeated bottom
     * signal cannot start a second request.
     */
    private boolean isLoadingNextPage = false;
    private TextView tvNoMedia;
    /**
     * Dialog of the image download under way; each outcome of downloadImage dismisses it before
     * anything else is shown.
     */
    private ProgressDialog progDailog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        // downloadImage uses the shared loader, so it is initialised here with defaults only when
        // nothing has initialised it yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // Must run before isVideoSelection is first called below, since that method reads
        // iTypeMethod.
        getIntentData();
        setContentView(R.layout.activity_instagram);
        setTitle("Instagram");
        CommonMethods.setLayoutDirection(getWindow());

        tvNoMedia = findViewById(R.id.tvInstagramNoMedia);
        RecyclerView rvInstagramMedia = findViewById(R.id.rvInstagramMedia);
        // 4 columns on tablets and 3 otherwise, as in the Facebook grid.
        rvInstagramMedia.setLayoutManager(new GridLayoutManager(this, CommonMethods.isTablet(this) ? 4 : 3));
        // The adapter holds this same list object, so pages appended in onGetMediaList appear
        // after notifyDataSetChanged.
        instagramAdapter = new InstagramAdapter(this, instaMediaList, isVideoSelection());
        instagramAdapter.setClickListener(itemListener);
        rvInstagramMedia.setAdapter(instagramAdapter);

        instagramApp = new InstagramApp(this, getString(R.string.instagram_client_id), getString(R.string.instagram_client_secret),
                getString(R.string.instagram_redirect_uri), isVideoSelection() ? InstaMedia.MediaType.eVideo : InstaMedia.MediaType.eImage);
        // Set before authorize or getMedia so that their callbacks reach this activity.
        instagramApp.setListener(authenticationListener);
        // A stored session skips the login dialog.
        if (instagramApp.hasAccessToken()) {
            // getMedia(false) is the initial listing; onBottomReached later calls getMedia(true)
            // for the following pages.
            instagramApp.getMedia(false);
        } else {
            instagramApp.authorize();
        }
    }

    private void getIntentData() {
        // A missing "ImageType" means 2, a watermark image.
        iTypeMethod = getIntent().getIntExtra("ImageType", 2);
        String sFrom = getIntent().getStringExtra("from");
        // A missing extra leaves checkTemp false, and the match ignores case.
        checkTemp = sFrom != null && sFrom.equalsIgnoreCase("temp");
    }

    /**
     * Videos only for a canvas pick in a video build; pictures otherwise.
     */
    private boolean isVideoSelection() {
        // For example, "ImageType" 1 in a video build gives true, while "ImageType" 2 gives false
        // in any build.
        return !CommonMethods.isImageWatermark(this) && iTypeMethod != 2;
    }

    private final InstagramApp.OAuthAuthenticationListener authenticationListener = new InstagramApp.OAuthAuthenticationListener() {
        @Override
        public void onSuccess() {
            // After a fresh login the initial listing is fetched, just as onCreate does for a
            // stored session.
            instagramApp.getMedia(false);
        }

        @Override
        public void onFail(String error) {
            Log.e(TAG, "Instagram: " + error);
            Toast.makeText(InstagramActivity.this, error, Toast.LENGTH_LONG).show();
            // No result has been set, so the caller receives RESULT_CANCELED.
            finish();
        }

        @Override
        public void onDialogCancle() {
            // Closing the login dialog also closes this screen without a result.
            finish();
        }

        @Override
        public void onGetMediaList(ArrayList<InstaMedia> posts) {
            // Pages are appended, never replaced, so the grid grows in the order the pages arrive.
            instaMediaList.addAll(posts);
            // Cleared here so the next bottom signal may request another page.
            isLoadingNextPage = false;
            instagramAdapter.notifyDataSetChanged();
            // The empty message shows only while no page has brought any item, for example when
            // the first page is empty.
            tvNoMedia.setVisibility(instaMediaList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    private final InstagramAdapter.ItemListener itemListener = new InstagramAdapter.ItemListener() {
        @Override
        public void onItemClick(View albumView, int position) {
            // Ignores a tap reported for a position that is not in the list.
            if (position < 0 || position >= instaMediaList.size()) {
                return;
            }
            InstaMedia instaMedia = instaMediaList.get(position);
            // Only eVideo goes to the video download; every other type is fetched as a picture.
            if (instaMedia.eMediaType == InstaMedia.MediaType.eVideo) {
                downloadVideo(instaMedia.csImageURL);
            } else {
                downloadImage(instaMedia.csImageURL);
            }
        }

        @Override
        public void onBottomReached(int position) {
            // The adapter asks again on every rebind of the last row; one page at a time.
            if (!isLoadingNextPage && !instagramApp.getNextURL().isEmpty()) {
                isLoadingNextPage = true;
                instagramApp.getMedia(true);
            }
        }
    };

    /**
     * Saves the picture as a JPEG in the app cache, then opens it on the canvas or returns it.
     */
    private void downloadImage(String imageUrl) {
        progDailog = ProgressDialog.show(this, null, getString(R.string.LOAD));
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progDailog.dismiss();
                // Nothing is written, and the grid stays open for another tap.
                Common.showNetworkToast(InstagramActivity.this);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The time stamp has one-second resolution; the prefix records whether the file is
                // meant for the canvas (type 1) or as a watermark image.
                String sFileName = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
                File outFile = new File(Common.getCacheDirectory(InstagramActivity.this),
                        (iTypeMethod == 1 ? "EzyWatermarkInstagramImageCanvas_" : "EzyWatermarkInstagramImageWatermark_") + sFileName + ".jpg");
                // The stream is closed before the path is handed on; a false result from compress
                // becomes an IOException so the same catch handles it.
                try (FileOutputStream fOut = new FileOutputStream(outFile)) {
                    if (!loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
                        throw new IOException("JPEG not written");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dismissed on failure too, and the screen stays open for another tap.
                    progDailog.dismiss();
                    Toast.makeText(InstagramActivity.this, R.string.UNABLE_GET_MEDIA_MSG, Toast.LENGTH_LONG).show();
                    return;
                }
                progDailog.dismiss();
                onMediaDownloaded(outFile.getAbsolutePath(), false);
            }
        });
    }

    private void downloadVideo(String videoUrl) {
        try {
            // The video goes to the same cache folder as the pictures; the callback acts only on a
            // non-empty path, so a failed download leaves this screen as it is.
            new DownloadManager().startDownload(this, videoUrl, Common.getCacheDirectory(this).getAbsolutePath(), null,
                    "Downloading from Instagram", path -> {
                        if (path != null && !path.isEmpty()) {
                            onMediaDownloaded(path, true);
                        }
                    });
        } catch (Exception e) {
            // A failure to start the download is only logged.
            e.printStackTrace();
        }
    }

    private void onMediaDownloaded(String csPath, boolean isVideo) {
        if (iTypeMethod == 1) {
            if (isVideo) {
                Intent intent = new Intent(this, CanvasActivity.class);
                intent.putExtra("videoPath", csPath);
                intent.putExtra("isTemplate", false);
                startActivity(intent);
                // finish removes the grid from the back stack once the canvas is open.
                finish();
            } else if (CommonMethods.isImageWatermark(this) && Settings.get().getShouldShowPreviewActivity()) {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra(PreviewActivity.ARG_IMAGE_FILE_PATH, csPath);
                intent.putExtra(PreviewActivity.ARG_FROM_CAMERA, false);
                startActivityForResult(intent, PREVIEW_ACTIVITY_REQUEST);
            } else {
                openCanvasWithImage(csPath);
            }
        } else {
            // With "from" set to "temp", no result is set, so the caller receives RESULT_CANCELED.
            if (!checkTemp) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("imagePath", csPath);
                setResult(Activity.RESULT_OK, returnIntent);
            }
            finish();
        }
    }

    private void openCanvasWithImage(String csPath) {
        Intent canvas = new Intent(this, CanvasActivity.class);
        canvas.putExtra("canvasPicturePath", csPath);
        canvas.putExtra("isTemplate", false);
        startActivity(canvas);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview leaves the user on the grid to pick again; an OK result must carry
        // the edited image path in data.
        if (requestCode == PREVIEW_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            openCanvasWithImage(data.getStringExtra(PreviewActivity.RET_EDITED_IMAGE_FILE_PATH));
        }
    }
}
