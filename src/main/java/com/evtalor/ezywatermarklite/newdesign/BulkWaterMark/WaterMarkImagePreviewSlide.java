/*
 * Shows a swipeable preview of each picked image or video with the chosen portrait and landscape
 * watermark templates. The user can step through the items or drop them, then hand the remaining
 * list to a background service that applies the watermark. onCreate runs init, which reads the
 * attachments and templates from the launching intent, loads the template thumbnails, builds the
 * pager adapter and registers the video receiver; onCreate itself registers the image receiver.
 * Progress comes back as broadcasts: mReceiver drives the image progress dialog and
 * mReceiverForMultipleVideo drives the video dialog. Both flows end in a success dialog that
 * returns to the home screen, or in a failure dialog. attachmentList, NUM_PAGES and
 * nCurrentPosition are read together by the adapter, the navigation buttons and the skip action,
 * so they must be changed together.
 */
package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.BatchWatermarkService;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.MyPreferences;
import com.evtalor.ezywatermarklite.dialog.BatchWatermarkProgressDialog;
import com.evtalor.ezywatermarklite.dialog.BatchWatermarkVideoDialog;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.newdesign.services.WatermarkVideoService;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that hosts the preview pager and both broadcast receivers, and handles clicks for every
 * button wired in init.
 */
public class WaterMarkImagePreviewSlide extends BaseActivity implements View.OnClickListener{

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private View btnPreviousImage, btnNextImage, btnSkip, btnSaveImages;

     private TextView textImagesCounter;

    /**
     * nLayoutWidth and nLayoutHeight are filled only by prepareTemplateSnaps, so they stay 0
     * outside image mode. NUM_PAGES is the count shown in the counter and is lowered by skipImage.
     * nCurrentIndex is the "index" extra used as the starting progress of the image dialog.
     * nCurrentPosition follows the pager's selected page.
     */
    private int nLayoutWidth = 0, nLayoutHeight = 0, NUM_PAGES, nCurrentIndex = 0, nCurrentPosition = 0;
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
    /**
     * Read from the launching intent; either may be null, and then its bitmap snapshot stays null
     * and its thumbnail path stays empty.
     */
    private TempBean PotraitTemplate = null, LandScapeTemplate = null;

    private Bitmap portraitTemplateSnap, landscapeTemplateSnap;
    /**
     * Set only by prepareTemplateSnapsForVideo; passed to the video page fragments and to the
     * video service.
     */
    private String csPortraitTemplateThumbnailPath = "", csLandscapeTemplateThumbnailPath = "";
    private ProgressDialog progressDialog = null;
    private BatchWatermarkProgressDialog batchWatermarkProgressDialog;
    private BatchWatermarkVideoDialog batchWatermarkVideoDialog = null;
    /**
     * Both come from the launching intent and decide in init whether the success dialog or the
     * image progress dialog is shown straight away.
     */
    private boolean isCompleted = false;
    private boolean isFromService = false;
     /**
      * Set in onResume and cleared in onPause; the receiver uses it to tell whether a completion
      * can be shown now.
      */
     private boolean isActivityInFront;
     /**
      * Records a video completion that arrived while the activity was in the background, so
      * onResume can show it later.
      */
     private boolean isWatermarkActionLeft;

    MyPreferences myPreferences = null;

    private Bitmap loadScaledImageUsingImageLoaderSynchronously(String strPath) {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + strPath, new DisplayImageOptions.Builder()
                .cacheInMemory(false).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc(false).
                        imageScaleType(ImageScaleType.NONE).build());
        return bitmap;
    }

    /**
     * Handles image batch broadcasts. The condition groups as (Lite action and Lite mode) or (Pro
     * action and Pro mode), so each build only reacts to its own action.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.errorLog("BroadcastReceiver Action = " + intent.getAction());
            if ((intent.getAction().equals("com.ezywatermark.batchwatermarkLite") && CommonMethods.isImageWatermarkLite(WaterMarkImagePreviewSlide.this)) ||
                    intent.getAction().equals("com.ezywatermark.batchwatermarkPro") && CommonMethods.isImageWatermarkPro(WaterMarkImagePreviewSlide.this)) {

                // Reads from getExtras(), so the broadcast must carry an extras bundle.
                int index = intent.getExtras().getInt("index");
                int total = intent.getExtras().getInt("total");
                boolean isCompleted = intent.getExtras().getBoolean("isCompleted");
                boolean isFailed = intent.getExtras().getBoolean("isFailed", false);
                String message = intent.getStringExtra("message");
                // A failure is checked before progress. Without an open progress dialog the
                // activity shows its own error dialog instead.
                if (isFailed) {
                    if (batchWatermarkProgressDialog != null)
                        batchWatermarkProgressDialog.batchWatermarkCompleted(false, "");
                    else
                        showFailMessage();
                } else {
                    // Intermediate progress, for example index 3 of total 10, only reaches the
                    // dialog when one exists. A completion with no dialog open falls through to
                    // the else branch and does nothing.
                    if (isCompleted == false && batchWatermarkProgressDialog != null) {
                        batchWatermarkProgressDialog.updateProgress(index, total);
                    } else {
                        if (batchWatermarkProgressDialog != null) {
                            // The successful-watermark count is raised only here, once per
                            // completion broadcast that finds the dialog open.
                            Settings.get().incrementSuccessfulWatermarkCount();
                            batchWatermarkProgressDialog.batchWatermarkCompleted(true, message);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles video batch broadcasts and dispatches on the "listenerType" extra. The progress
     * cases call batchWatermarkVideoDialog directly, which showBatchWatermarkDialog creates when
     * saving videos or on relaunch with isWaterMarkingInProgress.
     */
    private final BroadcastReceiver mReceiverForMultipleVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.errorLog("BroadcastReceiver Action = " + intent.getAction());
            if ((intent.getAction().equals("com.ezywatermark.multiplewatermark.video") && CommonMethods.isVideoWatermarkLite(context)) ||
                    intent.getAction().equals("com.ezywatermark.multiplewatermark.videoPro") && CommonMethods.isVideoWatermarkPro(context)) {

                String listenerType = intent.getStringExtra("listenerType");
                Log.e("listenerType", "onReceive: "+listenerType);

                switch (listenerType) {

                    // Merging progress and per-item completion update the same two dialog values,
                    // only in the opposite order.
                    case "updateCurrentVideoMergingProgress":
                        int currentVideoProgress = intent.getIntExtra("currentVideoProgress", 0);
                        batchWatermarkVideoDialog.updateCurrentVideoMergingProgress(currentVideoProgress);
                        int currentVideoNum = intent.getIntExtra("currentVideoNum", 0);
                        int totalVideosNum = intent.getIntExtra("totalVideosNum", 0);
                        batchWatermarkVideoDialog.updateMergedVideos(currentVideoNum, totalVideosNum);
                        break;

                    case "onIndividualItemCompleted":
                        int currentVideoNum1 = intent.getIntExtra("currentVideoNum", 0);
                        int totalVideosNum1 = intent.getIntExtra("totalVideosNum", 0);
                        batchWatermarkVideoDialog.updateMergedVideos(currentVideoNum1, totalVideosNum1);
                        int currentVideoProgress1 = intent.getIntExtra("currentVideoProgress", 0);
                        batchWatermarkVideoDialog.updateCurrentVideoMergingProgress(currentVideoProgress1);
                        break;


                    // When the activity is in the background, the completion is only flagged, and
                    // onResume passes it to the dialog once the user returns.
                    case "onBatchWatermarkCompleted":
                        if (isActivityInFront) {
                            batchWatermarkVideoDialog.batchWatermarkCompleted();
                            isWatermarkActionLeft = false;
                        } else {
                            isWatermarkActionLeft = true;
                        }
                        break;

                    // Dismisses the progress dialog first, then shows the service-supplied
                    // message, whose OK button goes to the home screen.
                    case "onFailed":
                        if (batchWatermarkVideoDialog != null)
                            batchWatermarkVideoDialog.dismissDialog();
                        String failedMsg = intent.getStringExtra("failedMsg");
                        showFailMessage(failedMsg);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate and setContentView, so the inflated views
        // use its resources.
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_preview_slide);
        // Preloads the full-screen ad so it may already be ready when Save is tapped.
        getApp().loadFullScreenAd();

        // Delete all cached files/images
        CommonMethods.deleteDirectory(new File(FileUtils.getDefaultCachePath(getActivity())));

        // An intent carrying isWaterMarkingInProgress, like the one stored in saveWatermarkVideos,
        // means a video batch is already running. The video dialog is then recreated before init,
        // so the receiver has a dialog to update.
        if (getIntent().getBooleanExtra("isWaterMarkingInProgress", false)) {
            showBatchWatermarkDialog();
        } else {
            isWatermarkActionLeft = false;
        }
        CommonMethods.setLayoutDirection(getWindow());
        myPreferences = new MyPreferences(this);
        init();
        IntentFilter intentFilter = new IntentFilter();
        // Only one image action is registered, matching the Lite/Pro check inside mReceiver.
        // onDestroy unregisters it together with the video receiver registered in init.
        if (CommonMethods.isImageWatermarkLite(this))
            intentFilter.addAction("com.ezywatermark.batchwatermarkLite");
        else
            intentFilter.addAction("com.ezywatermark.batchwatermarkPro");

        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityInFront = true;
        // Replays a completion that arrived while paused, but only in video mode and only if a
        // video dialog exists.
        if(CommonMethods.isVideoWatermark(this)){
            if(isWatermarkActionLeft){
                if(batchWatermarkVideoDialog!=null){
                    batchWatermarkVideoDialog.batchWatermarkCompleted();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityInFront = false;
    }

    @Override
    protected void onDestroy() {
        // Each receiver is registered exactly once per instance, in onCreate and init, so both are
        // unregistered here.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiverForMultipleVideo);
        super.onDestroy();
    }

    /**
     * Method for initalization
     */
    private void init() {
        // The loader singleton must be initialised before prepareTemplateSnaps calls
        // loadImageSync; the check keeps it from being initialised twice in one process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        }

        // A blocking, non-cancelable loading dialog. The fragment listener set in
        // setFragmentsClickListeners dismisses it when a page reports that it has loaded.
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getActivity().getString(R.string.LOAD));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        View btnBack = (View) findViewById(R.id.btnBack);

        textImagesCounter = (TextView) findViewById(R.id.textImagesCounter);

        btnSkip = (View) findViewById(R.id.btnSkip);
        btnSaveImages = (View) findViewById(R.id.btnSaveImages);
        btnPreviousImage = (View)findViewById(R.id.btnPreviousImage);
        btnNextImage = (View)findViewById(R.id.btnNextImage);


        mPager = (ViewPager) findViewById(R.id.pager);

        btnBack.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        Common.genericSelector(btnSkip);
        btnSaveImages.setOnClickListener(this);
        Common.genericSelector(btnSaveImages);

        btnPreviousImage.setOnClickListener(this);
        btnNextImage.setOnClickListener(this);

        changeFonts();
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // built.
        mPager.setOffscreenPageLimit(0);
        // setWaterMarkPreviews must run first: the snapshot step needs the templates, and the
        // adapter needs attachmentList. The fragment listener is installed before the adapter
        // exists, so the first page's loaded callback can dismiss the loading dialog.
        setWaterMarkPreviews(getIntent());
        setFragmentsClickListeners();
        // Image mode measures the canvas and decodes the template thumbnails here. Every other
        // mode only records the thumbnail paths and loads them through CommonMethods.
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isImageWatermarkPro(this))
            prepareTemplateSnaps();
        else
            prepareTemplateSnapsForVideo();

        // The adapter is created after the snapshots because getItem hands them to every page
        // fragment it builds.
        mPagerAdapter = new WaterMarkImagePreviewSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        nCurrentPosition = 0;
        updateImagesIndicator(nCurrentPosition);
        setImagesViewPagerListener();

        updateNextAndPreviousButtonsVisibility();
        mPagerAdapter.notifyDataSetChanged();

        // On relaunch, a finished job goes straight to the success dialog, and a job started by
        // the service reopens the progress dialog.
        if (isCompleted)
            saveSuccessMessage("Completed");
        else if (isFromService) {
            showImageProgressDialog();
        }

        // The video receiver is registered in every mode, with the Lite action in video Lite mode
        // and the Pro action otherwise; its own mode check filters what it acts on.
        if(CommonMethods.isVideoWatermarkLite(this)){
            registerWatermarkVideoBroadCastReciver("com.ezywatermark.multiplewatermark.video");
        }
        else {
            registerWatermarkVideoBroadCastReciver("com.ezywatermark.multiplewatermark.videoPro");
        }
    }

    private void registerWatermarkVideoBroadCastReciver(String videoFilterType){
        IntentFilter videoFilter;
        videoFilter = new IntentFilter(videoFilterType);
        registerReceiver(mReceiverForMultipleVideo, videoFilter);
    }

    private void setWaterMarkPreviews(Intent intentAttachments) {
        // The "Attachments" extra is required: without it attachmentList is null and the size call
        // below throws.
        attachmentList = (ArrayList<Attachment>) intentAttachments.getSerializableExtra("Attachments");
        Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:TotalImages=" + attachmentList.size(), true);
        NUM_PAGES = attachmentList.size();
        PotraitTemplate = (TempBean) intentAttachments.getSerializableExtra("PortraitTemp");
        LandScapeTemplate = (TempBean) intentAttachments.getSerializableExtra("LandScapeTemp");
        isCompleted = intentAttachments.getBooleanExtra("isCompleted", false);
        isFromService = intentAttachments.getBooleanExtra("isFromService", false);
        // The "index" extra is where the image service had got to; it becomes the starting value
        // of the progress dialog.
        nCurrentIndex = intentAttachments.getIntExtra("index", 0);
        mPager.setOffscreenPageLimit(0);

    }

    /**
     * To UpdateImages counter
     * @param nCurrentIndext 0-based index of the current image
     * to show, for example, image "1" of "5"
     */
    private void updateImagesIndicator(int nCurrentIndext) {
        // Turns the 0-based position into a 1-based label: position 0 with 5 pages gives the image
        // label, then 1, the "of" string and 5.
        nCurrentIndext = nCurrentIndext + 1;

        String caption;
        try {
            String imageLabel = getActivity().getString(R.string.IMAGE);
            if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
                imageLabel = getActivity().getString(R.string.id_video);
            }
            caption = imageLabel + " " + nCurrentIndext + " " + getActivity().getString(R.string.id_of) + " " + NUM_PAGES;
        }catch (Exception e){
            if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isImageWatermarkPro(this))
                caption = "Image" + " " + nCurrentIndext + " " + "Of" + " " + NUM_PAGES;
            else
                caption = "Video" + " " + nCurrentIndext + " " + "Of" + " " + NUM_PAGES;
        }
        textImagesCounter.setText(caption);
    }

    /**
     * Set by skipImage when the last remaining item is skipped, so leaving skips the warning.
     */
    boolean isOnSkip;

    @Override
    public void onBackPressed() {
        // With work still on screen, leaving asks for confirmation, and only the Yes button calls
        // the default back handling.
        if(!isOnSkip) {
            new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                    .setTitle(getString(R.string.ID_WARNING))
                    .setMessage(getString(R.string.ID_CHANGES_LOST_ALERT))
                    .setPositiveButton(R.string.YES, (dialog, which) -> {
                        super.onBackPressed();
                    })
                    .setNegativeButton(R.string.NO, null).show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnSaveImages) {
            showAdOrSave();
        } else if (id == R.id.btnSkip) {
            skipImage();
        } else if (id == R.id.btnPreviousImage) {
            showPreviousImage();
        } else if (id == R.id.btnNextImage) {
            showNextImage();
        }
    }

    private void showAdOrSave() {
        // Pro builds and users with ads disabled save at once. Everyone else sees the full-screen
        // ad first, and the save runs in the ad's callback after another ad has been requested.
        if(CommonMethods.isWatermarkPro(this) || Settings.get().areAdsDisabled()) {
            saveWatermark();
        } else {
            startFullScreenAd(() -> {
                getApp().loadFullScreenAd();
                saveWatermark();
            });
        }
    }

    private void startFullScreenAd(Runnable codeToExecute) {
        // With no ad loaded, the action runs immediately and a new ad is requested. Otherwise the
        // action is passed to showFullScreenAd as its callback.
        if (!getApp().isFullScreenAdLoaded()) {
            codeToExecute.run();
            getApp().loadFullScreenAd();
        } else {
            getApp().showFullScreenAd(this, codeToExecute);
        }
    }

    private void saveWatermark() {
        // Image mode starts the image service; any other mode starts the video batch.
        if (CommonMethods.isImageWatermark(this))
            saveWaterMarkImages();
        else
            saveWatermarkVideos();
    }

    private void saveWaterMarkImages(){
        // Sends the list as it stands after any skips, both templates, and the canvas size
        // measured in prepareTemplateSnaps. The progress dialog is shown before the service
        // starts, so early broadcasts find it open.
        Intent serviceIntent = new Intent(this, BatchWatermarkService.class);
        serviceIntent.putExtra("Attachments", attachmentList);
        serviceIntent.putExtra("PortraitTemp", PotraitTemplate);
        serviceIntent.putExtra("LandScapeTemp", LandScapeTemplate);
        serviceIntent.putExtra("nLayoutHeight", nLayoutHeight);
        serviceIntent.putExtra("nLayoutWidth", nLayoutWidth);
        showImageProgressDialog();
        startService(serviceIntent);
    }

    /**
     * Called for a new save and from init when the activity is reopened from the service. The
     * dialog starts at nCurrentIndex out of the current list size.
     */
    public void showImageProgressDialog(){
        batchWatermarkProgressDialog = new BatchWatermarkProgressDialog(this);
        batchWatermarkProgressDialog.setListener(new BatchWatermarkProgressDialog.BatchProgressListener() {
            @Override
            public void onWatermarkCompleted(String msg) {
                saveSuccessMessage(msg);
                batchWatermarkProgressDialog.dismiss();
            }

            @Override
            public void onWatermarkFail() {
                showFailMessage();
                batchWatermarkProgressDialog.dismiss();
            }
        });

        batchWatermarkProgressDialog.show();
        batchWatermarkProgressDialog.updateProgress(nCurrentIndex, attachmentList.size()
        );
    }


    public void saveSuccessMessage(String msg) {
        // No dialog is shown once the activity is finishing or destroyed.
        if (isActivityFinishingOrDestroyed())
            return;

        if (batchWatermarkProgressDialog != null)
            batchWatermarkProgressDialog.dismiss();

        String message = msg;
        // In any mode other than image, the incoming text is replaced by the fixed video success
        // string.
        if (!CommonMethods.isImageWatermark(this)) {
            message = getResources().getString(R.string.id_batch_watermark_success_msg_for_video);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom).setTitle("")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> moveToHomeScreen())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .create();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears only the FLAG_DIM_BEHIND bit, so the screen behind the centred dialog is not
        // darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        alertDialog.show();
        // The in-app review flow is started right after the success dialog appears.
        CommonMethods.startReviewFlowIfNecessary(getActivity());
    }

    private void moveToHomeScreen() {
        // Clears this app's notifications before restarting HomeScreen in a cleared task, then
        // closes this activity.
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        Intent i = new Intent(this, HomeScreen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * With more than one item, the current one is dropped; for example, 3 pages at position 1
     * leave 2 pages. With only one item left, skipping leaves the screen without the warning.
     */
    private void skipImage() {
        if (NUM_PAGES > 1) {
            // The count is lowered before removal so the counter and button state already read the
            // new total.
            NUM_PAGES = NUM_PAGES - 1;
            removeCurrentImage();
        } else {
            isOnSkip=true;
            onBackPressed();
        }
    }

    private void setImagesViewPagerListener() {
        // Keeps nCurrentPosition, the counter and the buttons in step with swipes as well as
        // button presses.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                nCurrentPosition = pos;
                updateImagesIndicator(pos);
                updateNextAndPreviousButtonsVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showNextImage() {
        if (nCurrentPosition < NUM_PAGES){
            // The stored position is raised before arrowScroll, and onPageSelected then sets it
            // again from the page the pager actually reaches.
            nCurrentPosition = nCurrentPosition + 1;
            mPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    private void showPreviousImage() {
        if (nCurrentPosition > 0){
            nCurrentPosition = nCurrentPosition - 1;
            mPager.arrowScroll(View.FOCUS_LEFT);
        }
    }

    private void updateNextAndPreviousButtonsVisibility() {
        // With 3 pages, position 0 disables Previous, position 2 disables Next, and position 1
        // enables both.
        if (nCurrentPosition == 0) {
            btnPreviousImage.setEnabled(false);
            btnNextImage.setEnabled(true);
        } else if (nCurrentPosition == NUM_PAGES - 1) {
            btnPreviousImage.setEnabled(true);
            btnNextImage.setEnabled(false);
        } else {
            btnPreviousImage.setEnabled(true);
            btnNextImage.setEnabled(true);
        }

        // With one page both buttons are hidden; nothing in this class makes them visible again.
        if (NUM_PAGES == 1) {
            btnPreviousImage.setVisibility(View.GONE);
            btnNextImage.setVisibility(View.GONE);
        }
    }

    private void removeCurrentImage() {
        // Removing from the list and notifying the adapter rebuilds every page, because
        // getItemPosition returns POSITION_NONE. The same position then shows the item that
        // followed the removed one.
        attachmentList.remove(nCurrentPosition);

        mPagerAdapter.notifyDataSetChanged();
        updateImagesIndicator(nCurrentPosition);
        updateNextAndPreviousButtonsVisibility();
    }

    public void prepareTemplateSnaps() {
        Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:prepareTemplateSnaps()", true);

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        // The page layout is inflated off-screen only to learn the size of rlMainCanvas; it is
        // never attached to the window.
        ViewGroup vTempMainCanvas = (ViewGroup) inflater.inflate(R.layout.fragment_watermark_image_preview, null, false);
        RelativeLayout tempView = (RelativeLayout) vTempMainCanvas.findViewById(R.id.rlMainCanvas);
        // Laid out at the screen-size canvas that templates are placed on, so it has a size to read.
        vTempMainCanvas.measure(View.MeasureSpec.makeMeasureSpec(CommonMethods.fScreenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(CommonMethods.fScreenHeight, View.MeasureSpec.EXACTLY));
        vTempMainCanvas.layout(0, 0, vTempMainCanvas.getMeasuredWidth(), vTempMainCanvas.getMeasuredHeight());
        // The inner canvas size can differ from the screen size the parent was measured with, and
        // it is this inner size that goes to the service.
        nLayoutWidth = tempView.getWidth();
        nLayoutHeight = tempView.getHeight();

        if (PotraitTemplate != null) {
            // Each template's thumb.png is decoded at full size on the main thread, inside the
            // loading dialog started by init.
            portraitTemplateSnap = loadScaledImageUsingImageLoaderSynchronously(PotraitTemplate.path + "/thumb.png");
            Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:portraitTemplateSnapTaken", true);
        }
        if (LandScapeTemplate != null) {
            landscapeTemplateSnap = loadScaledImageUsingImageLoaderSynchronously(LandScapeTemplate.path + "/thumb.png");
            Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:LandScapeTemplateSnapTaken", true);
        }
    }

    private void changeFonts() {
        // The typeface is loaded from assets for the counter text only.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        textImagesCounter.setTypeface(tf);
    }

    public void prepareTemplateSnapsForVideo() {
        // A missing template leaves its path empty and its bitmap null. The paths go to both the
        // video fragments and WatermarkVideoService.
        if (PotraitTemplate != null) {
            csPortraitTemplateThumbnailPath = PotraitTemplate.path + "/thumb.png";
            portraitTemplateSnap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), csPortraitTemplateThumbnailPath);
        }
        if (LandScapeTemplate != null) {
            csLandscapeTemplateThumbnailPath = LandScapeTemplate.path + "/thumb.png";
            landscapeTemplateSnap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), csLandscapeTemplateThumbnailPath);
        }
    }

    private void saveWatermarkVideos() {
        // The Save button is disabled so a second tap cannot start another batch.
        btnSaveImages.setEnabled(false);
        btnSaveImages.setClickable(false);
        // File paths are collected in list order, so skipped items are not sent.
        String[] inputVideoArray = new String[attachmentList.size()];
        for (int iterator = 0; iterator < attachmentList.size(); iterator++)
            inputVideoArray[iterator] = attachmentList.get(iterator).csFilePath;

        showBatchWatermarkDialog();
        // The launching intent, now marked as in progress, is kept on the application object. A
        // relaunch with it recreates the video dialog in onCreate.
        Intent intent = getIntent();
        intent.putExtra("isWaterMarkingInProgress", true);
        getApp().watermarkImagePreviewSlideIntentDuringWatermarkingProcess = intent;

        // The preference records that a batch video job has started.
        myPreferences.setIsBatchVideoWatermarking(true);

        WatermarkVideoService.forMultipleVideos(
                this,
                inputVideoArray,
                csPortraitTemplateThumbnailPath,
                csLandscapeTemplateThumbnailPath);
    }

    private void showBatchWatermarkDialog() {
        // A new dialog replaces any earlier reference. Its listener shows the shared success
        // dialog.
        batchWatermarkVideoDialog = new BatchWatermarkVideoDialog(this);
        batchWatermarkVideoDialog.setListener(() -> {
            saveSuccessMessage("Completed");
        });
        batchWatermarkVideoDialog.show();
    }

    private void setFragmentsClickListeners() {
        // The listener is set through a static method on the fragment class, so it serves every
        // page of that type. The isShowing check makes repeated loaded callbacks harmless.
        if (CommonMethods.isImageWatermark(this)) {
            WaterMarkImagePreviewSlidePageFragment.setFragmentClickListener(new WaterMarkImagePreviewSlidePageFragment.FragmentClickListener() {
                @Override
                public void onImageLoaded() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onFragmentClicked() {

                }
            });
        } else {
            WaterMarkImagePreviewSlidePageFragmentVideo.setFragmentClickListener(new WaterMarkImagePreviewSlidePageFragmentVideo.FragmentClickListener() {
                @Override
                public void onFragmentLoaded() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onFragmentClicked() {

                }
            });
        }
    }

    /**
     * Generic failure dialog. Report bug shows a loading dialog, writes free-storage info and zips
     * the log on a pool thread, then returns to the UI thread to open the bug-report email with
     * that file.
     */
    private void showFailMessage() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog));

        alertDialogBuilder.setMessage(getResources().getString(R.string.id_an_error_occured_during_watermark));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.report_bug), (dialog, which) -> {
            dialog.dismiss();

            final ProgressDialog LDialog = ProgressDialog.show(getActivity(), null, getString(R.string.LOAD));
            // File work runs off the main thread; only dismissing the dialog and starting the
            // email go back through runOnUiThread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

                Logger.errorLog("ezyWM", "WaterMarkImagePreviewSlide:Report bug Clicked", true);
                Logger.getInstance().writeFreeStorageInFile(this);
                final String csFilePath = Logger.getInstance().getLogFileInZip(getActivity());
                runOnUiThread(() -> {
                    LDialog.dismiss();
                    CommonMethods.sendEmailReportBug(getActivity(), csFilePath);
                });
            });
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.OK), (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Video failure dialog with the service's message; its only button goes to the home screen.
     */
    private void showFailMessage(String csFailMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog));

        alertDialogBuilder.setMessage(csFailMessage);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok), (dialog, which) -> {
            moveToHomeScreen();
            dialog.dismiss();
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    /**
     * Makes the warning below appear at most once for the life of this activity instance.
     */
    private boolean isErrorInLoadingSomePicturesDialogShown = false;

    public void oneTimeErrorInLoadingSomePictures() {
        if (isErrorInLoadingSomePicturesDialogShown) return;
        isErrorInLoadingSomePicturesDialogShown = true;
        CommonMethods.showAlertDialog(getActivity(), null, getString(R.string.ID_SOME_PICTURES_FAILED));
    }

    /**
     * Builds one page per remaining attachment. Image mode gives each page the two template
     * bitmaps; other modes give both the thumbnail paths and the bitmaps.
     */
    public class WaterMarkImagePreviewSlidePagerAdapter extends FragmentStatePagerAdapter {

        WaterMarkImagePreviewSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (CommonMethods.isImageWatermark(WaterMarkImagePreviewSlide.this)) {
                return WaterMarkImagePreviewSlidePageFragment.create(
                        (attachmentList.get(position)).csFilePath,
                        portraitTemplateSnap,
                        landscapeTemplateSnap, getActivity());
            } else {
                return WaterMarkImagePreviewSlidePageFragmentVideo.create(
                        (attachmentList.get(position)).csFilePath,
                        csPortraitTemplateThumbnailPath,
                        csLandscapeTemplateThumbnailPath, getActivity(), portraitTemplateSnap, landscapeTemplateSnap);
            }
        }

        @Override
        public int getCount() {
            // The count comes from the live list rather than NUM_PAGES, so it always matches what
            // getItem can index.
            return attachmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page on each
            // notifyDataSetChanged. This is what makes a removed item disappear, at the cost of
            // reloading the visible pages.
            return POSITION_NONE;
        }
    }
}
