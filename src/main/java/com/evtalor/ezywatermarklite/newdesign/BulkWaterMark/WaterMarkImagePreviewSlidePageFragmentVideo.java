/*
 * Shows one page of a video watermark preview: a still image that Glide loads from the video file,
 * sized to fit the screen, with a watermark template snapshot laid over it and, in the lite build,
 * an app logo. The create factory puts the thumbnail paths and template bitmaps into static fields
 * and only the video path into the fragment arguments, so every page shares the same template.
 * onCreateView builds the canvas view and starts the Glide load. When the image is ready,
 * addCanvasImageToView reads the video size on a background thread, then resizes the canvas, adds
 * the overlays, hides the progress bar and notifies the static listener.
 */
package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import java.io.File;
import java.util.EventListener;

public class WaterMarkImagePreviewSlidePageFragmentVideo extends Fragment {

    /**
     * Static, so each call to create or each state restore overwrites the paths for every page.
     * The landscape path starts as an empty string so that its length check in onCreateView can
     * run before any call sets it.
     */
    private static String csPortraitThumbnailPath;
    private static String csLandscapeThumbnailPath="";
    private ImageView imageViewCanvas;
    private RelativeLayout rlTemplateContainer;
    private RelativeLayout.LayoutParams snapShotParams;

    private String csBackgroundVideoPath;
    /**
     * Written by the background half of addCanvasImageToView and read by its onPostExecute on the
     * UI thread. They keep earlier values, which are zero on the first run, if the metadata read
     * fails.
     */
    private float windowWidth, windowHeight, videoWidth, videoHeight, newCanvasWidth, newCanvasHeight;
    private int nOriginalVideoWidth, nOriginalVideoHeight;
    /**
     * Stays null unless this is the lite video build with the remove-logo setting empty; a
     * non-null value is what turns on the logo overlay later.
     */
    private ImageView appLogoViewIfLiteVersion = null;
    private static FragmentClickListener fragmentClickListener;
    private ProgressBar progressBar;
    public static final String keyPortraitThumbnailPath = "PortraitThumb";
    public static final String keyLandscapeThuymbnailPath = "LandscapeThumb";
    public static final String keyBackgroundImagePth = "BackgroundImagePath";
    private ImageView templateSnapshotView;
    /**
     * Shared by all instances. A bitmap loaded from disk by one page is reused by later pages
     * until create replaces it.
     */
    private static Bitmap portraitBimap, landsCapeBitmap; //let these be static
    private String csSavedbackgroundImagePath;

    /**
     * The thumbnail paths and bitmaps go into static fields, so the latest call wins for every
     * page. Only the video path goes into this instance's arguments, under the key "csPath". The
     * context parameter is not used.
     */
    public static WaterMarkImagePreviewSlidePageFragmentVideo create(String backgroundImagePath,
                                                                     String csPortraitThumbnailPath,
                                                                     String csLandscapeThumbnailPath,
                                                                     Context context,
                                                                     Bitmap portraitTemplateBimap,
                                                                     Bitmap landsCapeTemplateBitmap) {
        WaterMarkImagePreviewSlidePageFragmentVideo fragment = new WaterMarkImagePreviewSlidePageFragmentVideo();
        WaterMarkImagePreviewSlidePageFragmentVideo.csPortraitThumbnailPath = csPortraitThumbnailPath;
        WaterMarkImagePreviewSlidePageFragmentVideo.csLandscapeThumbnailPath = csLandscapeThumbnailPath;
        //retrieve the static bitmaps from parent if possible
        WaterMarkImagePreviewSlidePageFragmentVideo.portraitBimap = portraitTemplateBimap;
        WaterMarkImagePreviewSlidePageFragmentVideo.landsCapeBitmap = landsCapeTemplateBitmap;
        Bundle args = new Bundle();
        args.putString("csPath", backgroundImagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the shared paths after the process is recreated. The saved video path becomes a
        // fallback that onCreateView uses when the arguments give an empty path.
        if (savedInstanceState != null) {
            //restore the data
            csPortraitThumbnailPath = savedInstanceState.getString(keyPortraitThumbnailPath);
            csLandscapeThumbnailPath = savedInstanceState.getString(keyLandscapeThuymbnailPath);
            csSavedbackgroundImagePath = savedInstanceState.getString(keyBackgroundImagePth);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save the data
        outState.putString(keyPortraitThumbnailPath, csPortraitThumbnailPath);
        outState.putString(keyLandscapeThuymbnailPath, csLandscapeThumbnailPath);
        // The live video path is saved under the background-image key, so onCreate can read it
        // back into csSavedbackgroundImagePath.
        outState.putString(keyBackgroundImagePth, csBackgroundVideoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_watermark_image_preview, container, false);

        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));

        // An empty or missing argument falls back to the path restored in onCreate.
        csBackgroundVideoPath = getArguments().getString("csPath", "");
        if (csBackgroundVideoPath == null || csBackgroundVideoPath.length() < 1)
            csBackgroundVideoPath = csSavedbackgroundImagePath;
        RelativeLayout rlMainCanvas = rootView.findViewById(R.id.rlMainCanvas);
        rlTemplateContainer = rootView.findViewById(R.id.rlTemplateContainer);
        progressBar = rootView.findViewById(R.id.progressBar);
        // These are the container's own layout params, cast to RelativeLayout.LayoutParams, so the
        // container must sit inside a RelativeLayout or the cast throws. The same params later
        // position the template snapshot.
        snapShotParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        templateSnapshotView = new ImageView(getContext());
        imageViewCanvas = new ImageView(getContext());
        RelativeLayout.LayoutParams imageViewCanvasLayoutParameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageViewCanvasLayoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewCanvas.setLayoutParams(imageViewCanvasLayoutParameters);
        imageViewCanvas.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 puts the canvas beneath every other child of rlMainCanvas, so overlays draw on
        // top of the video frame.
        rlMainCanvas.addView(imageViewCanvas, 0);
        if (CommonMethods.isVideoWatermarkLite(getContext())) {
            if (Settings.get().getRemoveLogo().isEmpty()) {
                appLogoViewIfLiteVersion = new ImageView(getContext());
            }
        }
        // When create received no landscape bitmap, it is loaded from the thumbnail file, but only
        // if the path is non-empty and the file exists. Otherwise it stays null and the portrait
        // bitmap is the fallback.
        if (landsCapeBitmap == null && csLandscapeThumbnailPath.length() > 0)
        {
            File landsCapelogoFile = new File(csLandscapeThumbnailPath);
            if (landsCapelogoFile.exists())
                landsCapeBitmap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), csLandscapeThumbnailPath);
        }

        // Same fallback for the portrait template; a missing file leaves the bitmap null.
        if (portraitBimap == null && csPortraitThumbnailPath.length() > 0) {
            File file = new File(csPortraitThumbnailPath);
            if (file.exists())
                portraitBimap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), csPortraitThumbnailPath);
        }
        // The listener is static and may be unset, so taps do nothing until
        // setFragmentClickListener is called.
        rootView.setOnClickListener(view -> {
            if (fragmentClickListener != null)
                fragmentClickListener.onFragmentClicked();
        });

        // Both callbacks return false, so Glide still puts the drawable into imageViewCanvas
        // itself. The success path then starts the sizing and overlay work; the failure path does
        // nothing further.
        Glide.with(getContext())
                .load(Uri.fromFile(new File(csBackgroundVideoPath)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Activity activity = getActivity();
                        // A null activity means the fragment is detached, so the overlay work is
                        // skipped. Otherwise the AsyncTask is started from the UI thread.
                        if (activity != null) {
                            activity.runOnUiThread(() -> addCanvasImageToView());

                        }
                        return false;
                    }
                })
                .into(imageViewCanvas);
        return rootView;
    }

    @Override
    public void onDetach() {
        onDestroy();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void addCanvasImageToView() {
        // doInBackground only computes sizes into fields; every view change happens in
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    windowWidth = CommonMethods.fScreenWidth;
                    windowHeight = CommonMethods.fScreenHeight;
                    retriever.setDataSource(csBackgroundVideoPath);
                    // With a rotation of 90 or 270 the stored width and height are swapped to
                    // describe the picture as shown. For example, 1920x1080 with rotation 90
                    // becomes 1080x1920. A missing metadata value makes Integer.valueOf throw
                    // NumberFormatException, which the catch below absorbs.
                    int rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    nOriginalVideoWidth = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                    nOriginalVideoHeight = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                    if (rotation == 90 || rotation == 270) {
                        int t = nOriginalVideoWidth;
                        nOriginalVideoWidth = nOriginalVideoHeight;
                        nOriginalVideoHeight = t;
                    }
                    videoWidth = nOriginalVideoWidth;
                    videoHeight = nOriginalVideoHeight;
                    float getVideoRatio = windowWidth / videoWidth;
                    float getVideoRatio2 = windowHeight / videoHeight;
                    // Landscape or square videos are first scaled to the screen width and portrait
                    // videos to the screen height. On a 1080x2000 screen, 1920x1080 scales by
                    // 0.5625 to 1080x607.5, and 1080x1920 scales by about 1.0417 to 1125x2000.
                    if (videoWidth >= videoHeight) {
                        newCanvasWidth = videoWidth * getVideoRatio;
                        newCanvasHeight = videoHeight * getVideoRatio;
                    } else {
                        newCanvasWidth = videoWidth * getVideoRatio2;
                        newCanvasHeight = videoHeight * getVideoRatio2;
                    }

                    // The first pass can overflow the other dimension, so a second uniform scale
                    // brings the canvas inside the screen and keeps the aspect ratio. The
                    // 1125x2000 case scales by 0.96 to 1080x1920.
                    if (newCanvasWidth > windowWidth) {
                        float getRatioW = (windowWidth / newCanvasWidth);
                        newCanvasHeight = newCanvasHeight * getRatioW;
                        newCanvasWidth = newCanvasWidth * getRatioW;
                    } else {
                        if (newCanvasHeight > windowHeight) {
                            float getRatioH = (windowHeight / newCanvasHeight);
                            newCanvasHeight = newCanvasHeight * getRatioH;
                            newCanvasWidth = newCanvasWidth * getRatioH;
                        }
                    }

                } catch (Exception ae) {
                    ae.printStackTrace();
                } finally {
                    try {
                        // release sits in finally so the retriever is freed on both the success
                        // path and the failure path.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The cast holds because the params were created as RelativeLayout.LayoutParams in
                // onCreateView. The int casts truncate, so 607.5 becomes 607.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewCanvas.getLayoutParams();
                layoutParams.width = (int) newCanvasWidth;
                layoutParams.height = (int) newCanvasHeight;
                imageViewCanvas.setLayoutParams(layoutParams);

                // The template matching the video orientation is preferred, and the other one is
                // used when it is null. If both are null the snapshot view shows nothing.
                if (CommonMethods.isPortraitVideo(nOriginalVideoWidth, nOriginalVideoHeight)) {
                    if (portraitBimap != null)
                        templateSnapshotView.setImageBitmap(portraitBimap);
                    else
                        templateSnapshotView.setImageBitmap(landsCapeBitmap);
                } else {
                    if (landsCapeBitmap != null)
                        templateSnapshotView.setImageBitmap(landsCapeBitmap);
                    else
                        templateSnapshotView.setImageBitmap(portraitBimap);
                }
                rlTemplateContainer.addView(templateSnapshotView, snapShotParams);

                // The view's context stays set after the fragment detaches. A size the metadata
                // could not give leaves no overlay to draw the logo on.
                Context context = imageViewCanvas.getContext();
                if (appLogoViewIfLiteVersion != null
                        && nOriginalVideoWidth > 0 && nOriginalVideoHeight > 0
                        && layoutParams.width > 0 && layoutParams.height > 0) {
                    // A blank ARGB_8888 bitmap at the original video size is scaled to the canvas
                    // size and becomes a transparent layer the logo is drawn onto.
                    Bitmap logoImageBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(nOriginalVideoWidth, nOriginalVideoHeight, Bitmap.Config.ARGB_8888), imageViewCanvas.getLayoutParams().width, imageViewCanvas.getLayoutParams().height, true);
                    Bitmap appLogoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_video_lite);
                    // The logo width is 28.3% of the canvas width; a 1080-pixel canvas gives (int)
                    // 305.64 = 305.
                    int nNewLogoWidth = (int) ((imageViewCanvas.getLayoutParams().width) * (0.283F));
                    appLogoBitmap = CommonMethods.resizeBitmap2(context, appLogoBitmap, nNewLogoWidth);
                    Canvas canvas = new Canvas(logoImageBitmap);
                    // Dividing by newCanvasHeight and then multiplying by it cancel out, so the
                    // top offset equals what dpToPx returns for 10. The logo is drawn at the
                    // top-right, with its x equal to the layer width minus the logo width.
                    float height1 = (float) CommonMethods.dpToPx(10, context) / newCanvasHeight;
                    float nBottomMargin = newCanvasHeight * height1;
                    canvas.drawBitmap(appLogoBitmap, logoImageBitmap.getWidth() - appLogoBitmap.getWidth(), nBottomMargin, new Paint());
                    RelativeLayout.LayoutParams appLogoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    appLogoViewIfLiteVersion.setLayoutParams(appLogoParams);
                    appLogoViewIfLiteVersion.setImageBitmap(logoImageBitmap);
                    rlTemplateContainer.addView(appLogoViewIfLiteVersion, appLogoParams);
                }
                // Loading counts as done only here, after the overlays are added; the Glide
                // failure path never reaches this line.
                progressBar.setVisibility(View.GONE);
                fragmentClickListener.onFragmentLoaded();

            }
        }.execute(null, null, null);

    }

    /**
     * Returns {x, y, canvas width, canvas height} for the logo in screen coordinates, or four
     * zeros when the canvas has no drawable or the fragment has no context. It reads the logo
     * view's layout params, so that view must be non-null and already laid out.
     */
    private float[] getAppLogoLocation(ImageView canvasImageView, ImageView appLogoViewIfLiteVersion,
                                       float newCanvasWidth, float newCanvasHeight) {
        float[] logoLocationCoordinates = new float[4];
        if (canvasImageView != null && canvasImageView.getDrawable() != null && getContext() != null) {
            int screenWidth = CommonMethods.fScreenWidth;
            int screenHeight = CommonMethods.fScreenHeight;
            float logoViewWidth = appLogoViewIfLiteVersion.getLayoutParams().width;
            float canvasRatio = CommonMethods.ratio(newCanvasWidth, newCanvasHeight);
            // When ratio reports exactly 1, the square branch below puts the canvas side equal to
            // the smaller screen dimension, with the logo at its right edge and vertically
            // centered.
            if (canvasRatio != 1.0) {
                float imageWidth = canvasImageView.getLayoutParams().width;
                float imageHeight = canvasImageView.getLayoutParams().height;
                // The image width is clamped to the screen width, so the horizontal letterbox used
                // for portrait is never negative.
                if (imageWidth > screenWidth) {
                    imageWidth = screenWidth;
                }
                // For a landscape canvas the logo is at the right edge of the screen; for portrait
                // it is moved left by half the unused horizontal space. In both cases y is half
                // the unused vertical space.
                if (newCanvasWidth > newCanvasHeight) {
                    logoLocationCoordinates[0] = screenWidth - logoViewWidth;
                    logoLocationCoordinates[1] = (screenHeight - imageHeight) / 2;
                } else {
                    CommonMethods.ratio(newCanvasWidth, screenWidth);
                    CommonMethods.ratio(newCanvasHeight, screenHeight);
                    logoLocationCoordinates[0] = screenWidth - (logoViewWidth + ((screenWidth - imageWidth) / 2));
                    logoLocationCoordinates[1] = (screenHeight - imageHeight) / 2;
                }
            } else {
                int smallerDimen = Math.min(screenWidth, screenHeight);
                logoLocationCoordinates[0] = smallerDimen - logoViewWidth;
                logoLocationCoordinates[1] = (screenHeight - smallerDimen) / 2.0F;

            }
            logoLocationCoordinates[2] = newCanvasWidth;
            logoLocationCoordinates[3] = newCanvasHeight;
        }
        return logoLocationCoordinates;
    }

    /**
     * Computes the on-screen width and height for a video of the given size.
     */
    private float[] onScreenImageResolution(Context context, int videoWidth, int videoHeight) {
        // A null context returns {0, 0}.
        float logoLocation[] = new float[2];
        if (context == null)
            return logoLocation;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float videoRatio = CommonMethods.ratio(videoWidth, videoHeight);

        float videoWidthFit = videoRatio * screenWidth;
        float videoHeightFit = videoRatio * screenHeight;
        float width, height;
        // Outside the square case, the width is the screen width whenever the height-based fit
        // would exceed it, and otherwise it is the fitted value.
        if (videoRatio != 1) {
            if (videoHeightFit > screenWidth)//it means it cannot fit horizontally height-wise
                width = screenWidth; // since width always fits, set width to the maximum fitted
            else
                width = videoHeightFit;
            // For portrait videos the smaller of the two reciprocal factors sets the height. In
            // the else branch the width is also recomputed from videoWidth, which replaces the
            // value chosen above.
            if (videoWidth < videoHeight)  //portrait
            {
                // re-scale the width and height variables to fit the screen
                float scaledWidth = 1 / CommonMethods.ratio(videoWidth, screenWidth);
                float scaledHeight = 1 / CommonMethods.ratio(videoHeight, screenHeight);
                if (scaledWidth < scaledHeight) {
                    height = videoHeight * scaledWidth; // width already set above
                } else {
                    height = videoHeight * scaledHeight;
                    width = videoWidth * scaledWidth;

                }
            } else // landscape
            {
                height = videoWidthFit;
            }
        } else {
            // In the square case the two fitted values are swapped into width and height.
            width = videoHeightFit;
            height = videoWidthFit;
        }
        logoLocation[0] = width;
        logoLocation[1] = height;
        return logoLocation;
    }

    /**
     * One static listener serves every page; each call replaces the previous one and it stays
     * referenced until replaced.
     */
    public static void setFragmentClickListener(FragmentClickListener mListener) {
        fragmentClickListener = mListener;
    }

    /**
     * onFragmentClicked fires on a tap on the page root, and onFragmentLoaded fires after the
     * canvas is sized and the overlays are added.
     */
    public interface FragmentClickListener extends EventListener {
        void onFragmentClicked();
        void onFragmentLoaded();
    }
}
