/*
 * Shows one page of a bulk watermark preview: an image file scaled to fit the screen, with a
 * watermark snapshot bitmap laid over it. create puts the file path in the arguments and stores
 * the two snapshot bitmaps in static fields that all pages share. onCreateView inflates the
 * layout, then addCanvasImageToView measures the file off the UI thread, sizes the canvas view and
 * loads the bitmap through Glide unless this instance already holds it. setBackgroundImage then
 * stacks the canvas and the snapshot, hides the progress bar and calls onImageLoaded on the static
 * listener, so that listener should be set before any page finishes loading.
 */
package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;
import java.util.EventListener;

public class WaterMarkImagePreviewSlidePageFragment extends Fragment {

    private RelativeLayout rlMainCanvas;
    private RelativeLayout.LayoutParams snapShotParams;
    private ImageView templateSnapshotView;
    private ImageView imageViewCanvas;
    private ProgressBar progressBar;

    private String csBackgroundImagePath;
    /**
     * Static, so every call to create replaces the snapshots seen by all pages, including ones
     * already created.
     */
    private static Bitmap portraitBitmap, landscapeBitmap;

    /**
     * Written in doInBackground and read afterwards in onPostExecute and in the Glide size
     * override.
     */
    private float windowHeight, windowWidth, ImageWidth, ImageHeight, ratioWidth, ratioHeight, newCanvasHeight, newCanvasWidth, canvasHeight, canvasWidth;

    /**
     * Held per instance so that a later run of addCanvasImageToView reuses the decoded image
     * instead of asking Glide again.
     */
    private Bitmap backgroundBitmap;
    private static FragmentClickListener fragmentClickListener;

    public WaterMarkImagePreviewSlidePageFragment() {

    }

    public static WaterMarkImagePreviewSlidePageFragment create(String path, Bitmap portraitTextSnapshot, Bitmap landscapeTextSnapshot, Context context) {
        WaterMarkImagePreviewSlidePageFragment waterMarkImagePreviewSlidePageFragment = new WaterMarkImagePreviewSlidePageFragment();
        portraitBitmap = portraitTextSnapshot;
        landscapeBitmap = landscapeTextSnapshot;
        Bundle args = new Bundle();
        args.putString("csPath", path);
        waterMarkImagePreviewSlidePageFragment.setArguments(args);
        return waterMarkImagePreviewSlidePageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_watermark_image_preview, container, false);

        // A missing path falls back to an empty string, which then reaches the decode and Glide
        // steps as a file path.
        csBackgroundImagePath = getArguments().getString("csPath", "");

        rlMainCanvas = (RelativeLayout) rootView.findViewById(R.id.rlMainCanvas);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The snapshot is later added with the container's own layout params, so the container
        // must be non-null with RelativeLayout params or the cast fails.
        snapShotParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // Both views are built in code and only enter the layout in setBackgroundImage, once the
        // background bitmap is available.
        templateSnapshotView = new ImageView(getContext());
        imageViewCanvas = new ImageView(getContext());

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
        }

        rootView.setOnClickListener(v -> {
            if (fragmentClickListener != null) {
                fragmentClickListener.onFragmentClicked();
            }
        });

        addCanvasImageToView();
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private void addCanvasImageToView() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                Context context_Async = getContext();

                // A detached fragment stops here, leaving the size fields at their previous values
                // for onPostExecute.
                if (context_Async == null) {
                    return null;
                }

                //Clear Cache
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();

                DisplayMetrics displaymetrics = context_Async.getResources().getDisplayMetrics();
                windowWidth = displaymetrics.widthPixels;
                windowHeight = displaymetrics.heightPixels;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions into options, without allocating pixels for the full
                // image.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(csBackgroundImagePath, options);

                ImageWidth = options.outWidth;
                ImageHeight = options.outHeight;

                int orientation = CommonMethods.getOrientationOfImage(csBackgroundImagePath);

                // Rotated images have their width and height swapped
                if (orientation == 90 || orientation == 270) {
                    float tempWidth = ImageWidth;
                    ImageWidth = ImageHeight;
                    ImageHeight = tempWidth;
                }

                // For a 1080x1920 screen and a 4000x3000 image, ratioWidth is 0.27, giving a
                // 1080x810 canvas that needs no further clamp.
                ratioWidth = windowWidth / ImageWidth;
                ratioHeight = windowHeight / ImageHeight;

                // Landscape or square images fit to the screen width and portrait images fit to
                // the screen height.
                if (ImageWidth >= ImageHeight) {
                    newCanvasHeight = ratioWidth * ImageHeight;
                    newCanvasWidth = ratioWidth * ImageWidth;
                } else {
                    newCanvasHeight = ratioHeight * ImageHeight;
                    newCanvasWidth = ratioHeight * ImageWidth;
                }

                // Only one clamp runs. For a 3000x4000 image on 1080x1920, fitting the height
                // gives 1440x1920, so the width branch scales by 0.75 to 1080x1440.
                if (newCanvasWidth > windowWidth) {
                    float ratio = windowWidth / newCanvasWidth;
                    newCanvasHeight = ratio * newCanvasHeight;
                    newCanvasWidth = ratio * newCanvasWidth;
                } else if (newCanvasHeight > windowHeight) {
                    float ratio = windowHeight / newCanvasHeight;
                    newCanvasHeight = ratio * newCanvasHeight;
                    newCanvasWidth = ratio * newCanvasWidth;
                }

                canvasWidth = newCanvasWidth;
                canvasHeight = newCanvasHeight;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Sizes are truncated to whole pixels, and the canvas is centred inside
                // rlMainCanvas.
                RelativeLayout.LayoutParams imageCanvasParams = new RelativeLayout.LayoutParams((int) newCanvasWidth, (int) newCanvasHeight);
                imageCanvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageViewCanvas.setLayoutParams(imageCanvasParams);

                // Glide runs only the first time. Later runs reuse the kept bitmap and go straight
                // to setBackgroundImage.
                if (backgroundBitmap == null) {
                    loadBackgroundImageWithGlide();
                } else {
                    imageViewCanvas.setImageBitmap(backgroundBitmap);
                    setBackgroundImage();
                }

            }
        }.execute(null, null, null);

    }

    static void setFragmentClickListener(FragmentClickListener fragmentClickListener_) {
        fragmentClickListener = fragmentClickListener_;
    }

    public interface FragmentClickListener extends EventListener {
        void onFragmentClicked();

        void onImageLoaded();
    }

    private void loadBackgroundImageWithGlide() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        Logger.debugLog(csBackgroundImagePath);

        // Decodes at the computed canvas size and skips the disk cache. submit() loads
        // asynchronously, so both listener callbacks post their UI work to the activity's main
        // thread.
        Glide.with(context)
                .asBitmap()
                .load(new File(csBackgroundImagePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override((int) newCanvasWidth, (int) newCanvasHeight)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        FragmentActivity activity = getActivity();

                        if (activity == null) {
                            // Returning false leaves Glide's own failure handling in place. No
                            // page state is changed on failure, so the progress bar stays visible.
                            return false;
                        }

                        activity.runOnUiThread(() -> {
                            // Reports the failure to the hosting preview activity only when it is
                            // a WaterMarkImagePreviewSlide.
                            if (activity instanceof WaterMarkImagePreviewSlide) {
                                ((WaterMarkImagePreviewSlide) activity).oneTimeErrorInLoadingSomePictures();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        FragmentActivity activity = getActivity();

                        if (activity == null) {
                            return false;
                        }

                        activity.runOnUiThread(() -> {
                            // Stored before display so that setBackgroundImage can test the
                            // bitmap's orientation and a later run can skip loading.
                            backgroundBitmap = resource;
                            imageViewCanvas.setImageBitmap(backgroundBitmap);
                            setBackgroundImage();
                        });
                        return false;
                    }
                })
                .submit();
    }

    /**
     * The canvas is added before the snapshot, so the snapshot is drawn on top of the image.
     */
    private void setBackgroundImage() {
        rlMainCanvas.addView(imageViewCanvas);

        // Picks the snapshot that matches the image's orientation and falls back to the other one
        // when that snapshot is null.
        if (CommonMethods.isPortraitImage(backgroundBitmap)) {
            if (portraitBitmap != null) {
                templateSnapshotView.setImageBitmap(portraitBitmap);
            } else {
                templateSnapshotView.setImageBitmap(landscapeBitmap);
            }
        } else {
            if (landscapeBitmap != null) {
                templateSnapshotView.setImageBitmap(landscapeBitmap);
            } else {
                templateSnapshotView.setImageBitmap(portraitBitmap);
            }
        }
        rlMainCanvas.addView(templateSnapshotView, snapShotParams);
        progressBar.setVisibility(View.GONE);
        // Tells the listener that this page has finished displaying its image.
        fragmentClickListener.onImageLoaded();
    }
}
