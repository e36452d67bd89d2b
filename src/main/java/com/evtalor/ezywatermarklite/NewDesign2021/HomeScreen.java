/*
 * Runs the app's home screen. From here the user picks one image or video from the camera,
 * gallery, files, a cloud drive or social albums, or opens the batch and template screens; each
 * picked file is checked and then passed to the canvas editor. onCreate applies stored defaults,
 * builds the views, refreshes purchase flags and compares the app with a server-side minimum
 * version. It then calls moveToWatermarkProgress, which either reattaches progress dialogs for a
 * running video service or handles media shared into the activity. Results from every picker meet
 * in onActivityResult, keyed by request code. Broadcast receivers, registered in onResume and
 * removed in onPause, pass progress from background watermark services to dialogs or preview
 * screens.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezyvideowatermarklite.utils.DownloadManager;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.HelpAdapter;
import com.evtalor.ezywatermarklite.SettingsActivity;
import com.evtalor.ezywatermarklite.Utils.BatchWatermarkService;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.MyPreferences;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.dialog.BatchWatermarkVideoDialog;
import com.evtalor.ezywatermarklite.dialog.GeneratingVideoDialog;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.enums.FirebaseTopics;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;
import com.evtalor.ezywatermarklite.interfaces.TopicSubscriptionInterface;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.WaterMarkImagePreviewSlide;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.GoogleDriveImagesActivity;
import com.evtalor.ezywatermarklite.newdesign.Model.HelpScreenData;
import com.evtalor.ezywatermarklite.newdesign.PreviewActivity;
import com.evtalor.ezywatermarklite.newdesign.services.WatermarkVideoService;
import com.evtalor.ezywatermarklite.socialmedia.Facebook.FacebookAlbumActivity;
import com.evtalor.ezywatermarklite.socialmedia.instagram.InstagramActivity;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.iab.AppBillingClient;
import com.evtalor.iab.SkuItem;
import com.evtalor.iab.interfaces.ConnectResponse;
import com.evtalor.iab.interfaces.PurchaseResponse;
import com.evtalor.iab.onetime.OneTimePurchaseItem;
import com.evtalor.iab.subscription.SubscriptionItem;
import com.evtalor.utils.Events;
import com.evtalor.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single onClick method handles every home and slider
 * button by comparing view ids.
 */
public class HomeScreen extends BaseActivity implements View.OnClickListener {

    /**
     * The help walkthrough pager is visible only while the walkthrough runs; back press and the
     * skip callback both hide it and persist that it should not be shown again.
     */
    ViewPager helpPager;
    /**
     * All of these views are bound in uiInit. The slide animations toggle the clickability of the
     * slider buttons (camera through files) and of the three home selection buttons in opposite
     * directions, so only one group responds at a time.
     */
    private View btnCamera, btnLibrary, btnInstagram,
            btnFacebook, btnGoogleDrive, btnFiles, btnSettings, btnRateUs, btnShare, homeScreenMainLayout,
            btnSelectImageOrVideo, btnSelectMultipleImageVideo, btnSelectTemplate
    ,btnCloseSingleImageSelectionSlider, layoutSingleImageSelectionSlider,contestScreen,contestAnimationView;
    /**
     * Holds 95 dp converted to pixels for the current screen density, computed once in
     * codeInitPreUiInit.
     */
    private float nameContainerAnimationDistance = 0;
    private Context myContext = null;
    private BaseActivity baseActivity = null;
    /**
     * The background task in startCanvasActivity writes this flag, and the runnable that task
     * posts to the UI thread reads it. It decides between opening the canvas directly and falling
     * back to a URL download or a not-found toast.
     */
    private boolean go = false;
    /**
     * Absolute path reserved for the next camera capture. The image branch of onActivityResult and
     * the camera rewrite in startCanvasActivity both read it back, so it must keep its value until
     * the camera app returns.
     */
    private String sCameraImageOrVideoPath = null;
    private MyPreferences myPreferences = null;
    private ProgressBar progressBarCamera, progressBarLibrary;
    /**
     * Picasso holds a Target only weakly, so each pending BitmapTarget is kept here to stay
     * reachable; both of its load callbacks remove it again.
     */
    final Set<Target> protectedFromGarbageCollectorTargets = new HashSet<>();
    private GoogleApiClient client;

    /**
     * True while the single-selection slider is open; a tap on the main layout checks it to decide
     * whether to close the slider.
     */
    boolean isSingleImageMenuOpened;
    private Animation slideDownAnim,slideUpAnim;

    /**
     * Starts false and is never changed in this class.
     */
    boolean isAppSettingsDialogShown = false;
    /**
     * Holds the launch intent, replaced by any later intent from onNewIntent. openImageVideo and
     * openImageOrVideo read the shared media type and path from this field rather than from
     * getIntent().
     */
    private Intent intent = null;
    /**
     * Created only by initVideoDialog when a batch video job is running; mReceiverForMultipleVideo
     * checks it for null before each update, and onStart may dismiss it.
     */
    private BatchWatermarkVideoDialog batchWatermarkVideoDialog = null;
    /**
     * Created only by initVideoDialog for a single video job; mReceiverForSingleVideo pushes
     * progress, failure and completion into it.
     */
    private GeneratingVideoDialog generatingVideoDialog;
    View customToast;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the batch action of the current image flavor goes into this filter, so mReceiver
        // hears the Lite or the Pro action, never both.
        IntentFilter intentFilter = new IntentFilter();
        if (CommonMethods.isImageWatermarkLite(this))
            intentFilter.addAction("com.ezywatermark.batchwatermarkLite");
        else
            intentFilter.addAction("com.ezywatermark.batchwatermarkPro");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. Every registration
        // made in onResume is undone in onPause, so the register and unregister calls must stay
        // paired one to one.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Exactly one pair of single and multiple video actions is registered on each resume,
        // chosen by the video flavor.
        if (CommonMethods.isVideoWatermarkLite(this)){
            registerWatermarkVideoBroadCastReceiver(
                    "com.ezywatermark.singlewatermark.video", true);
            registerWatermarkVideoBroadCastReceiver(
                    "com.ezywatermark.multiplewatermark.video", false);
        }
        else {
            registerWatermarkVideoBroadCastReceiver(
                    "com.ezywatermark.singlewatermark.videoPro", true);
            registerWatermarkVideoBroadCastReceiver(
                    "com.ezywatermark.multiplewatermark.videoPro", false);
        }
        // The temporary recents directory is wiped on every resume. A failure is only printed, so
        // the rest of the resume still runs.
        try {
            CommonMethods.deleteDirectory(Common.getTemporaryRecentsDirectory(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one receiver for one action. isSingle picks which shared receiver object gets the
     * filter, so two calls per resume cover both the single and the batch channel.
     */
    private void registerWatermarkVideoBroadCastReceiver(String videoBroadcastReceiver, boolean isSingle) {
        IntentFilter filter = new IntentFilter(videoBroadcastReceiver);
        if (isSingle)
            ContextCompat.registerReceiver(this, mReceiverForSingleVideo, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(this, mReceiverForMultipleVideo, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reopens the batch image preview whenever the batch image service reports an unfinished step.
     * It forwards the attachment list and both orientation templates from the broadcast to
     * WaterMarkImagePreviewSlide.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action and the installed flavor must agree. For example, the Pro action is
            // ignored while CommonMethods reports the image Lite flavor.
            if ( (intent.getAction().equals("com.ezywatermark.batchwatermarkLite") && CommonMethods.isImageWatermarkLite(myContext))
                    || (intent.getAction().equals("com.ezywatermark.batchwatermarkPro") && CommonMethods.isImageWatermarkPro(myContext)) ) {
                boolean flag = intent.getExtras().getBoolean("isCompleted");
                // Only an unfinished batch opens the preview. A broadcast with isCompleted true is
                // received and ignored here.
                if (!flag) {
                    int index = intent.getExtras().getInt("index");
                    int total = intent.getExtras().getInt("total");
                    ArrayList attachments = (ArrayList) intent.getSerializableExtra("Attachments");
                    TempBean portraitTemp = (TempBean) intent.getSerializableExtra("PortraitTemp");
                    TempBean landScapeTemp = (TempBean) intent.getSerializableExtra("LandScapeTemp");
                    boolean isFromService = intent.getBooleanExtra("isFromService", false);
                    // The broadcast intent is replaced by a new activity intent; the forwarded
                    // intent always carries isFromService true, whatever the broadcast said.
                    intent = new Intent(myContext, WaterMarkImagePreviewSlide.class);
                    intent.putExtra("index", index);
                    intent.putExtra("Attachments", attachments);
                    intent.putExtra("PortraitTemp", portraitTemp);
                    intent.putExtra("LandScapeTemp", landScapeTemp);
                    intent.putExtra("isCompleted", flag);
                    intent.putExtra("isFromService", true);
                    // NEW_TASK together with CLEAR_TASK starts the preview in a fresh task, which
                    // removes this home screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Relays single-video service events into generatingVideoDialog. The Lite and Pro actions are
     * handled by identical branches.
     */
    private final BroadcastReceiver mReceiverForSingleVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.errorLog("BroadcastReceiver Action = "+intent.getAction());
            if (intent.getAction().equals("com.ezywatermark.singlewatermark.video")) {
                String listenerType = intent.getStringExtra("listenerType");
                // listenerType picks the dialog update. A type that matches no case leaves the
                // dialog unchanged.
                switch (listenerType) {
                    case "onProgress":
                        // When the broadcast carries no progress extra, the dialog is moved to 20.
                        int progress = intent.getIntExtra("progress", 20);
                        generatingVideoDialog.updateProgress(progress);
                        break;

                    case "onFailed":
                        generatingVideoDialog.dismissDialog();
                        CommonMethods.showAlertDialog(context, null, intent.getStringExtra("failedMsg") );
                        break;

                    case "onCompleted":
                        String resultVideoPath = intent.getStringExtra("resultVideoPath");
                        generatingVideoDialog.videoMergingCompleted();
                        // Scanning the finished file registers it with the media store, so gallery
                        // apps list the new video without waiting for a rescan.
                        MediaScannerConnection.scanFile(myContext, new String[]{resultVideoPath},
                                new String[]{"video"}, null);
                        break;
                }
            }
            else if (intent.getAction().equals("com.ezywatermark.singlewatermark.videoPro")) {
                String listenerType = intent.getStringExtra("listenerType");
                switch (listenerType) {
                    case "onProgress":
                        int progress = intent.getIntExtra("progress", 20);
                        generatingVideoDialog.updateProgress(progress);
                        break;

                    case "onFailed":
                        generatingVideoDialog.dismissDialog();
                        CommonMethods.showAlertDialog(context, null, intent.getStringExtra("failedMsg") );
                        break;

                    case "onCompleted":
                        String resultVideoPath = intent.getStringExtra("resultVideoPath");
                        generatingVideoDialog.videoMergingCompleted();
                        MediaScannerConnection.scanFile(myContext, new String[]{resultVideoPath},
                                new String[]{"video"}, null);
                        break;
                }
            }
        }
    };

    /**
     * Relays batch-video service events into batchWatermarkVideoDialog: per-video progress, the
     * count of finished videos, batch completion and failure. Events for the flavor that is not
     * installed are ignored.
     */
    private final BroadcastReceiver mReceiverForMultipleVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.errorLog("BroadcastReceiver Action = "+intent.getAction());
            if ((intent.getAction().equals("com.ezywatermark.multiplewatermark.video")&& CommonMethods.isVideoWatermarkLite(context))
                || ((intent.getAction().equals("com.ezywatermark.multiplewatermark.videoPro") && CommonMethods.isVideoWatermarkPro(context)))) {
                String listenerType = intent.getStringExtra("listenerType");
                Log.e("listenerType", "onReceive: "+listenerType);
                switch (listenerType) {
                    case "updateCurrentVideoMergingProgress":
                        // Without an open dialog there is nothing to update, so the whole
                        // broadcast is dropped.
                        if (batchWatermarkVideoDialog == null)
                            return;
                        // currentVideoProgress drives the bar for the current video, and
                        // currentVideoNum with totalVideosNum drive the counter. For example, 2
                        // and 5 mean the second of five videos.
                        int currentAddedWaterMarksToVideo = intent.getIntExtra("currentVideoProgress", 0);
                        batchWatermarkVideoDialog.updateCurrentVideoMergingProgress(currentAddedWaterMarksToVideo);
                        int currentVideoNum = intent.getIntExtra("currentVideoNum", 0);
                        int totalVideosNum = intent.getIntExtra("totalVideosNum", 0);
                        batchWatermarkVideoDialog.updateMergedVideos(currentVideoNum, totalVideosNum);
                        break;

                    case "onIndividualItemCompleted":
                        if (batchWatermarkVideoDialog == null)
                            return;
                        // When one video finishes, the same two updates are applied with the count
                        // first, so the counter moves before the per-video bar is refreshed.
                        currentVideoNum = intent.getIntExtra("currentVideoNum", 0);
                        totalVideosNum = intent.getIntExtra("totalVideosNum", 0);
                        batchWatermarkVideoDialog.updateMergedVideos(currentVideoNum, totalVideosNum);
                        currentAddedWaterMarksToVideo = intent.getIntExtra("currentVideoProgress", 0);
                        batchWatermarkVideoDialog.updateCurrentVideoMergingProgress(currentAddedWaterMarksToVideo);
                        break;

                    case "onBatchWatermarkCompleted":
                        // Completion is forwarded only if a dialog exists; otherwise the event is
                        // lost, because nothing here stores it.
                        if (batchWatermarkVideoDialog != null)
                            batchWatermarkVideoDialog.batchWatermarkCompleted();
                        break;

                    case "onFailed":
                        // A failure closes the dialog before showing the service's message, so the
                        // alert is not hidden behind the progress view.
                        if (batchWatermarkVideoDialog == null)
                            return;
                        batchWatermarkVideoDialog.dismissDialog();
                        String failedMsg = intent.getStringExtra("failedMsg");
                        CommonMethods.showAlertDialog(context, null, failedMsg);
                        break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes overlays in a fixed priority order: selection slider, then contest screen,
        // then help walkthrough. Only when none is visible does the activity itself close.
        if (layoutSingleImageSelectionSlider.getVisibility() == View.VISIBLE){
            closeSingleImageSelectionSlider();
        }else if(contestScreen.getVisibility() == View.VISIBLE){
            enableBehindViews();
            contestScreen.setVisibility(View.GONE);
        }else if(helpPager.getVisibility() == View.VISIBLE){
            helpPager.setVisibility(View.GONE);
            // Persisting false keeps uiInit from building the walkthrough again on later launches.
            Settings.get().setShouldShowHelpScreen(false);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch into the existing activity, such as a second share, replaces the stored
        // intent before moveToWatermarkProgress reads it.
        this.intent = intent;
        Logger.errorLog("ezyWM", "HomeActivity:onNewIntent:", true);
        moveToWatermarkProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app language is applied before super.onCreate so that resources inflated afterwards
        // use it.
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        myContext = this;
        // myPreferences is created here, before uiInit and codeInitPostUiInit, because
        // moveToWatermarkProgress reads it while onCreate is still running.
        codeInitPreUiInit();
        baseActivity = this;
        setContentView(R.layout.activity_home_screen);
        uiInit();
        setupIABPreferencesForLiteApp();
        codeInitPostUiInit();
        checkForForceUpdate();

        // The all-users topic subscription is attempted on each create until it succeeds once,
        // because the saved flag is set only in the success callback.
        if (!Settings.get().isAllUserTopicSubscribed()) {
            CommonMethods.subscribeFirebaseTopic(FirebaseTopics.ALL_USER_.getFirebaseTopic(), new TopicSubscriptionInterface() {
                @Override
                public void subscriptionSuccessful() {
                    Settings.get().setAllUserTopicSubscribed(true);
                }

                @Override
                public void unSubscribedSuccessful() {

                }
            });
        }
        // A launch carrying the extra type with value giveaway, in any letter case, opens the
        // contest screen. It does so only inside the same window that uiInit uses for the banner;
        // dividing milliseconds by 1000 puts the current time in seconds for the comparison.
        // performClick runs the listener installed by setupGiveAwayScreen, which uiInit has
        // already attached.
        if(getIntent().hasExtra("type")){
            String value = getIntent().getStringExtra("type");
            Log.d("FirebaseTopic", "Home type: "+value);
            if(value!=null && value.equalsIgnoreCase("giveaway")){
                long currentTimeStamp = Calendar.getInstance().getTimeInMillis()/1000;
                if(currentTimeStamp>=1671843601L && currentTimeStamp<=1672534801L) {
                    contestAnimationView.performClick();
                }
            }
        }
    }

    /**
     * Refreshes the locally stored one-time purchase flags from the billing service, so other
     * screens can read ownership from Settings without querying billing.
     */
    private void setupIABPreferencesForLiteApp() {
        // Pro builds and offline devices skip the query, so the stored purchase flags keep
        // whatever values they last had.
        if (!CommonMethods.isWatermarkPro(this) && Common.isConnectedWithInternet(this)) {
            AppBillingClient billingClient = new AppBillingClient();

            ConnectResponse connectResponse = new ConnectResponse() {
                @Override
                public void disconnected() {
                }

                @Override
                public void error() {

                }

                @Override
                public void ok(List<OneTimePurchaseItem> onetime, List<SubscriptionItem> subscriptions) {
                    // The connection is closed as soon as the purchase lists arrive, because this
                    // screen needs only that snapshot and never starts a purchase.
                    billingClient.endConnection();
                    // Each known one-time item counts as owned exactly when it has a purchased
                    // item. For example, a DisableAds entry without a purchase writes false and
                    // re-enables ads. The subscription list is not read.
                    for (OneTimePurchaseItem skuPr : onetime) {
                        switch (skuPr.getOneTimePurchaseSku()) {
                            case DisableAds:
                                Settings.get().setDisableAds(skuPr.getPurchasedItem() != null);
                                break;
                            case BatchWatermark:
                                Settings.get().setBatchPurchaseStatus(skuPr.getPurchasedItem() != null);
                                break;
                            case FontsPurchase:
                                Settings.get().setPurchaseFont(skuPr.getPurchasedItem() != null);
                                break;
                            case RemoveLogo:
                                // Remove-logo ownership is stored as the text Yes, and as an empty
                                // string otherwise.
                                Settings.get().setRemoveLogo(skuPr.getPurchasedItem() != null ? "Yes" : "");
                                break;
                        }
                    }
                }

                // This and the other failure callbacks are empty, so a billing error leaves the
                // saved flags unchanged.
                @Override
                public void billingUnavailable() {
                }

                @Override
                public void developerError() {
                }

                @Override
                public void featureNotSupported() {
                }

                @Override
                public void itemUnavailable() {
                }

                @Override
                public void serviceDisconnected() {
                }

                @Override
                public void serviceUnavailable() {
                }
            };
            // The purchase callbacks are empty, because this connection is made only to read
            // existing purchases.
            PurchaseResponse purchaseResponse = new PurchaseResponse() {
                @Override
                public void ok(SkuItem skuItem) {

                }

                @Override
                public void userCancelled() {

                }

                @Override
                public void error(String message) {

                }

                @Override
                public void isAlreadyOwned() {

                }
            };
            billingClient.connect(myContext, null, connectResponse, purchaseResponse);
        }
    }

    @Override
    protected void onPause() {
        // Removes the three receivers added in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this relies on
        // onResume having run before every onPause.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiverForSingleVideo);
        unregisterReceiver(mReceiverForMultipleVideo);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // client is built in codeInitPostUiInit during onCreate, which always runs before onStart.
        client.connect();

        // When the preferences say no video job is running, any progress dialog left over from an
        // earlier job is closed.
        if (!myPreferences.isVideoWatermarking()){
            if (batchWatermarkVideoDialog != null)
                batchWatermarkVideoDialog.dismissDialog();

            if (generatingVideoDialog != null)
                generatingVideoDialog.dismissDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This disconnect pairs with the connect in onStart.
        client.disconnect();
    }

    /**
     * Binds every view, wires the shared click listener, and sets up window insets, the rounded
     * background, the slide animations, the help walkthrough and the giveaway banner.
     */
    private void uiInit() {
        homeScreenMainLayout = findViewById(R.id.homeScreenMainLayout);
        btnSelectImageOrVideo = findViewById(R.id.btnSelectImageOrVideo);
        btnSelectMultipleImageVideo = findViewById(R.id.btnSelectMultipleImageVideo);
        btnSelectTemplate = findViewById(R.id.btnSelectTemplate);
        btnCloseSingleImageSelectionSlider = findViewById(R.id.btnCloseSingleImageSelectionSlider);
        layoutSingleImageSelectionSlider = findViewById(R.id.layoutSingleImageSelectionSlider);
        btnCamera = findViewById(R.id.btnCamera);
        btnLibrary = findViewById(R.id.btnLibrary);
        btnInstagram = findViewById(R.id.btnInstagram);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnGoogleDrive = findViewById(R.id.btnGoogleDrive);
        btnFiles = findViewById(R.id.btnFiles);
        btnSettings = findViewById(R.id.btnSettings);
        btnRateUs = findViewById(R.id.btnRateUs);
        btnShare = findViewById(R.id.btnShare);
        helpPager = (ViewPager) findViewById(R.id.help_pager);
        contestScreen = findViewById(R.id.contestScreen);
        contestAnimationView = findViewById(R.id.contestAnimationView);
        progressBarCamera = (ProgressBar) findViewById(R.id.progressBarCamera);
        progressBarLibrary = (ProgressBar) findViewById(R.id.progressBarLibrary);

        btnSelectImageOrVideo.setOnClickListener(this);
        btnSelectMultipleImageVideo.setOnClickListener(this);
        btnSelectTemplate.setOnClickListener(this);
        btnCloseSingleImageSelectionSlider.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnLibrary.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnGoogleDrive.setOnClickListener(this);
        btnFiles.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        homeScreenMainLayout.setOnClickListener(this);

        // Common.genericSelector is applied to the six always-visible home buttons, not to the
        // slider's source buttons.
        Common.genericSelector(btnSettings);
        Common.genericSelector(btnSelectImageOrVideo);
        Common.genericSelector(btnSelectMultipleImageVideo);
        Common.genericSelector(btnSelectTemplate);
        Common.genericSelector(btnRateUs);
        Common.genericSelector(btnShare);

        // Pushes the share and rate buttons below the status bar by setting their top margins to
        // the top system window inset. For example, an inset of 72 px gives both a 72 px margin.
        // The insets are returned unconsumed so other views still receive them.
        btnShare.setOnApplyWindowInsetsListener((v, insets) -> {
            ((LinearLayout.LayoutParams)btnShare.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
            ((LinearLayout.LayoutParams)btnRateUs.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
            return insets;
        });

        ImageView homeScreenBg = findViewById(R.id.homeScreenBg);

        homeScreenBg.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if(view != null && outline != null){
                    // The rounded rectangle starts one radius above the view's top edge, so its
                    // top corners fall outside the view and only the bottom corners show rounding.
                    // For example, 200 dp at a density of 3 gives 600 px, and the outline runs
                    // from y -600 to the view's height.
                    float radius = CommonMethods.convertDipToPixels(200, getActivity());
                    outline.setRoundRect(0,(int)-radius,view.getWidth(),view.getHeight(),radius);
                }
            }
        });

        // Without clipping to the outline, the outline would shape only the shadow and not the
        // drawn image.
        homeScreenBg.setClipToOutline(true);

        // Both animations are loaded once. The open and close methods replace their listeners
        // before every start, so the listeners never accumulate.
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.single_image_menu_slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.single_image_menu_slide_up);

        if (Settings.get().getShouldShowHelpScreen()) {
            setupHelpPageData();
        }

        // Give-away banner is only shown within the campaign period
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis()/1000;
        if(currentTimeStamp>=1671843601L && currentTimeStamp<=1672534801L) {
            contestAnimationView.setVisibility(View.VISIBLE);
        }else{
            contestAnimationView.setVisibility(View.GONE);
        }

        // The contest listeners are attached whether or not the banner is visible, so a giveaway
        // launch in onCreate can still open the contest screen with performClick.
        setupGiveAwayScreen();
    }

    /**
     * Prepares the contest overlay. Its controls are reached through the root view, so the ids are
     * looked up in the whole activity window rather than only inside contestScreen.
     */
    private void setupGiveAwayScreen() {
        // Users who already joined see the submit-entry controls instead of the join and decline
        // buttons.
        if(Settings.get().isGiveAwaySubscribed()) {
            contestScreen.getRootView().findViewById(R.id.btn_yes_im_in).setVisibility(View.GONE);
            contestScreen.getRootView().findViewById(R.id.btn_not_interested).setVisibility(View.GONE);
            contestScreen.getRootView().findViewById(R.id.submit_entry_desc).setVisibility(View.VISIBLE);
            contestScreen.getRootView().findViewById(R.id.btnSubmitEntry).setVisibility(View.VISIBLE);
        }

        ((TextView)contestScreen.getRootView().findViewById(R.id.index2Text)).setText
                (Html.fromHtml("<font color=#000000>" + getString(R.string.post_picture_on_instagram_by_tagging_our_handle)
                        + "</font>" +  "<font color=#1059C6>"+ "<b>"+" " + getString(R.string.insta_handle)+ "</b>" +"</font>"));
        ((TextView)contestScreen.getRootView().findViewById(R.id.index4_desc)).setText
                (Html.fromHtml("<font color=#000000>" + getString(R.string.send_us_your_instagram_handle_amp_screenshot_of_review_at)
                        + "</font>" +  "<font color=#1059C6>"+ "<b>"+" " + getString(R.string.contest_email)+"</b>" +"</font>"));

        // customToast is looked up once here and animated by the copy handler below.
        customToast = contestScreen.getRootView().findViewById(R.id.customToast);

        // Opening the overlay disables the home buttons behind it; each way of closing it
        // re-enables them.
        contestAnimationView.setOnClickListener(v->{
            disableBehindViews();
            contestScreen.setVisibility(View.VISIBLE);
        });
        contestScreen.getRootView().findViewById(R.id.btnSubmitEntry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMail();
            }
        });

        // Close and decline both hide the overlay without changing any stored state.
        contestScreen.getRootView().findViewById(R.id.btnClose).setOnClickListener(v->{
            enableBehindViews();
            contestScreen.setVisibility(View.GONE);
        });

        contestScreen.getRootView().findViewById(R.id.btn_not_interested).setOnClickListener(v->{
            enableBehindViews();
            contestScreen.setVisibility(View.GONE);
        });

        // Joining hides the overlay, re-enables the buttons and opens the single-selection slider
        // as if select had been tapped, while the topic subscription runs.
        contestScreen.getRootView().findViewById(R.id.btn_yes_im_in).setOnClickListener(v->{
            enableBehindViews();
            contestScreen.setVisibility(View.GONE);
            btnSelectImageOrVideo.performClick();
            CommonMethods.subscribeFirebaseTopic(FirebaseTopics.GIVEAWAY_2022_.getFirebaseTopic(), new TopicSubscriptionInterface() {
                @Override
                public void subscriptionSuccessful() {
                    // The state is persisted and the overlay switches to its submit state only
                    // after the subscription succeeds, so a failed subscription shows the join
                    // buttons again next time.
                    Settings.get().setGiveAwaySubscribed(true);
                    contestScreen.getRootView().findViewById(R.id.btn_yes_im_in).setVisibility(View.GONE);
                    contestScreen.getRootView().findViewById(R.id.btn_not_interested).setVisibility(View.GONE);
                    contestScreen.getRootView().findViewById(R.id.submit_entry_desc).setVisibility(View.VISIBLE);
                    contestScreen.getRootView().findViewById(R.id.btnSubmitEntry).setVisibility(View.VISIBLE);
                }

                @Override
                public void unSubscribedSuccessful() {

                }
            });
        });

        contestScreen.getRootView().findViewById(R.id.copy).setOnClickListener(v -> {
            // Copies the handle text to the clipboard and announces it with the in-layout toast
            // instead of a system toast.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label",getString(R.string.insta_handle));
            clipboard.setPrimaryClip(clip);
            customToast.bringToFront();
            customToast.setVisibility(View.VISIBLE);
            // Copy stays disabled until the hide animation ends, so a second tap cannot start
            // overlapping slide animations on the same view.
            contestScreen.getRootView().findViewById(R.id.copy).setEnabled(false);

            // The toast fades to full opacity while sliding down over 400 ms; 800 ms after that
            // animation ends, it slides back up over 300 ms and is then hidden.
            customToast.animate().alpha(1.0f).setDuration(400)
                    .translationY(customToast.getHeight()+250).translationYBy(250f)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            new Handler().postDelayed(() -> customToast.animate().alpha(1.0f).setDuration(300)
                                    .translationY(-(customToast.getHeight()+250)).translationYBy(-250f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            customToast.setVisibility(View.GONE);
                                            contestScreen.getRootView().findViewById(R.id.copy).setEnabled(true);
                                        }
                                    }), 800);
                        }
                    });

        });

    }

    /**
     * Opens a send-mail composer addressed to the contest address. The intent is limited to one
     * mail app package, so devices without that app get the not-installed alert instead of a
     * chooser.
     */
    private void openMail() {
        Intent intent_Gmail = new Intent(android.content.Intent.ACTION_SEND);
        intent_Gmail.setType("vnd.android.cursor.dir/rmail");
        intent_Gmail.setPackage("com.google.android.gm");
        intent_Gmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.contest_email)});
        // resolveActivity returns null when no installed activity matches the package-limited
        // intent; that is the case that leads to the alert.
        if (intent_Gmail.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent_Gmail, "Send email..."));
        else
            CommonMethods.showAlertDialog(this, null, "Email " + " " + getString(R.string.ID_NOT_INSTALLED));
    }

    /**
     * Joins desc in constant black with str in link blue; each span covers exactly its own part.
     * For example, a 10-character desc and a 5-character str give black over 0 to 10 and blue over
     * 10 to 15.
     */
    private SpannableStringBuilder getSpannableString(String desc, String str) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableDesc = new SpannableString(desc);
        spannableDesc.setSpan(new ForegroundColorSpan(getColor(R.color.constant_black)),
                0, spannableDesc.length(), 0);
        spannableStringBuilder.append(spannableDesc);

        SpannableString spannableStr = new SpannableString(str);
        spannableStr.setSpan(new ForegroundColorSpan(getColor(R.color.link_blue)),
                0, spannableStr.length(), 0);
        spannableStringBuilder.append(spannableStr);

        return spannableStringBuilder;
    }

    /**
     * Disables the six home buttons while the contest overlay covers them, so touches that pass
     * through the overlay cannot trigger them.
     */
    private void disableBehindViews() {
        btnRateUs.setEnabled(false);
        btnShare.setEnabled(false);
        btnSelectImageOrVideo.setEnabled(false);
        btnSelectMultipleImageVideo.setEnabled(false);
        btnSelectTemplate.setEnabled(false);
        btnSettings.setEnabled(false);
    }

    /**
     * Reverses disableBehindViews; every path that hides the contest overlay calls it.
     */
    private void enableBehindViews(){
        btnRateUs.setEnabled(true);
        btnShare.setEnabled(true);
        btnSelectImageOrVideo.setEnabled(true);
        btnSelectMultipleImageVideo.setEnabled(true);
        btnSelectTemplate.setEnabled(true);
        btnSettings.setEnabled(true);
    }

    /**
     * Builds the walkthrough with six pages every time. Pages 1, 2, 5 and 6 have separate
     * video-flavor text, and pages 1 and 5 also use video images, while pages 3 and 4 are shared
     * by both flavors.
     */
    private void setupHelpPageData(){
        ArrayList<HelpScreenData> helpScreenData = new ArrayList<>();
        if (CommonMethods.isVideoWatermark(this)) {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen1_header_video),
                    getString(R.string.screen1_desc),
                    AppCompatResources.getDrawable(this, R.drawable.screen1_menu_video),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_1)));
        } else {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen1_header),
                    getString(R.string.screen1_desc),
                    AppCompatResources.getDrawable(this, R.drawable.screen1_menu),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_1)));
        }
        if (CommonMethods.isVideoWatermark(this)) {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen2_header_video),
                    getString(R.string.screen2_desc_video),
                    AppCompatResources.getDrawable(this, R.drawable.screen2_canvas_menu),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_2)));
        } else {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen2_header),
                    getString(R.string.screen2_desc),
                    AppCompatResources.getDrawable(this, R.drawable.screen2_canvas_menu),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_2)));
        }
        helpScreenData.add(new HelpScreenData(
                getString(R.string.screen3_header),
                getString(R.string.screen3_desc),
                AppCompatResources.getDrawable(this, R.drawable.screen3_watermark_menu),
                AppCompatResources.getDrawable(this, R.drawable.help_bg_3)));

        helpScreenData.add(new HelpScreenData(
                getString(R.string.screen4_header),
                getString(R.string.screen4_desc),
                AppCompatResources.getDrawable(this, R.drawable.screen4_watermark_tap),
                AppCompatResources.getDrawable(this, R.drawable.help_bg_4)));

        if (CommonMethods.isVideoWatermark(this)) {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen5_header_video),
                    getString(R.string.screen5_desc_video),
                    AppCompatResources.getDrawable(this, R.drawable.screen5_bulk_select_video),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_5)));
        } else {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen5_header),
                    getString(R.string.screen5_desc),
                    AppCompatResources.getDrawable(this, R.drawable.screen5_bulk_select),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_5)));
        }
        if (CommonMethods.isVideoWatermark(this)) {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen6_header_video),
                    getString(R.string.screen6_desc_video),
                    AppCompatResources.getDrawable(this, R.drawable.screen6_export),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_6)));
        } else {
            helpScreenData.add(new HelpScreenData(
                    getString(R.string.screen6_header),
                    getString(R.string.screen6_desc),
                    AppCompatResources.getDrawable(this, R.drawable.screen6_export),
                    AppCompatResources.getDrawable(this, R.drawable.help_bg_6)));
        }

        // helpPagerInterface is an instance field initialized at construction, so it is already
        // set when the adapter receives it here.
        HelpAdapter helpAdapter = new HelpAdapter(this, helpScreenData, helpPagerInterface);
        helpPager.setAdapter(helpAdapter);
        helpPager.setVisibility(View.VISIBLE);
    }

    private void codeInitPreUiInit() {
        // MyPreferences is created first, because the later init steps and moveToWatermarkProgress
        // read it.
        myPreferences = new MyPreferences(this);
        CommonMethods.setLayoutDirection(getWindow());

        // The image loader is a process-wide singleton, so it is configured only the first time
        // any screen reaches this point.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        nameContainerAnimationDistance = CommonMethods.convertDipToPixels(95f, this);
    }

    /**
     * Stored defaults are written first, then the app-indexing client is built for onStart. The
     * launch intent is then kept and handled through moveToWatermarkProgress.
     */
    private void codeInitPostUiInit() {
        startUpPreferences();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        intent = getIntent();
        Logger.errorLog("ezyWM", "HomeActivity:onCreate:", true);
        moveToWatermarkProgress();
    }

    /**
     * Blocks outdated installs. Offline, it reuses the last saved outdated flag. Online, it
     * downloads force.json, compares the flavor's version code with the installed one and saves
     * the result for later offline launches.
     */
    private void checkForForceUpdate() {
        // The update dialog's button closes this activity and opens the app's store listing, first
        // with the market scheme and then with the web page when no app handles that scheme.
        Runnable doOnUpdateRequired = () -> CommonMethods.showAlertDialog(getActivity(),
                getString(R.string.update_available),
                getString(R.string.force_update_msg),
                getString(R.string.update_now),
                false, v -> {
                    finish();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                });

        // Offline, the stored outdated flag alone decides, and no request is made.
        if (!Common.isConnectedWithInternet(this)) {
            if (Settings.get().usingOutdatedVersion())
                doOnUpdateRequired.run();

            return;
        }

        String forceJSONUrl = CommonMethods.sBaseURLCatalogs + "force.json";
        // The Basic credentials are Base64-encoded with NO_WRAP so the header value has no line
        // breaks.
        String auth = "Basic " + new String(Base64.encode(CommonMethods.sBaseUrlCatalogsBasicAuthCredentials.getBytes(),
                Base64.NO_WRAP));
        try {
            DownloadManager dmForceJSON = new DownloadManager(false);
            dmForceJSON.startDownload(this,
                    forceJSONUrl,
                    FileUtils.getDefaultCachePath(this),
                    auth,
                    null,
                    downloadedFilePath -> {
                        // A null path means the download failed, so the stored flag is left as it
                        // was.
                        if (downloadedFilePath == null)
                            return;

                        try {
                            String fileContent = org.apache.commons.io.FileUtils.readFileToString(
                                    new File(downloadedFilePath),
                                    Charset.defaultCharset().name());
                            JSONObject jObject = new JSONObject(fileContent);
                            Log.d("ezyWM", fileContent);

                            // Photo and video builds are compared against separate server keys.
                            // For example, a server value of 45 against an installed 44 marks the
                            // app outdated and shows the dialog; 44 against 44 clears the flag.
                            int serverAndroidVersionCode = CommonMethods.isImageWatermark(this) ? jObject.getInt("AndroidPhotoVersion")
                                    : jObject.getInt("AndroidVideoVersion");

                            if (serverAndroidVersionCode > Settings.get().getAppVersionCode()) {
                                Settings.get().setUsingOutdatedVersion(true);
                                doOnUpdateRequired.run();
                            } else
                                Settings.get().setUsingOutdatedVersion(false);

                        } catch (IOException | JSONException e) {
                            // A missing key or unreadable file is only printed, so the stored flag
                            // keeps its previous value.
                            e.printStackTrace();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the selection slider down. When the animation starts, the source buttons become
     * unclickable; when it ends, the home buttons become clickable again.
     */
    private void closeSingleImageSelectionSlider(){
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The main layout and the slider are hidden as soon as the animation starts, and
                // the flag is cleared so main-layout taps stop trying to close it.
                homeScreenMainLayout.setVisibility(View.GONE);
                btnCloseSingleImageSelectionSlider.setClickable(false);
                isSingleImageMenuOpened = false;
                layoutSingleImageSelectionSlider.setVisibility(View.GONE);
                btnCamera.setClickable(false);
                btnLibrary.setClickable(false);
                btnInstagram.setClickable(false);
                btnFacebook.setClickable(false);
                btnGoogleDrive.setClickable(false);
                btnFiles.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enabling the close button and the three home buttons only at the end keeps a
                // tap during the animation from reopening the slider mid-slide.
                btnCloseSingleImageSelectionSlider.setClickable(true);
                btnSelectImageOrVideo.setClickable(true);
                btnSelectMultipleImageVideo.setClickable(true);
                btnSelectTemplate.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutSingleImageSelectionSlider.startAnimation(slideDownAnim);
    }

    /**
     * Slides the selection slider up. The home buttons are disabled at the start, and the source
     * buttons are enabled only when the animation has finished.
     */
    private void showSingleImageSelectionSlider(){
        isSingleImageMenuOpened = true;
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The main layout becomes visible so taps outside the slider reach onClick and
                // close it.
                homeScreenMainLayout.setVisibility(View.VISIBLE);
                layoutSingleImageSelectionSlider.setClickable(false);
                btnSelectImageOrVideo.setClickable(false);
                btnSelectMultipleImageVideo.setClickable(false);
                btnSelectTemplate.setClickable(false);
                layoutSingleImageSelectionSlider.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutSingleImageSelectionSlider.setClickable(true);
                btnCamera.setClickable(true);
                btnLibrary.setClickable(true);
                btnInstagram.setClickable(true);
                btnFacebook.setClickable(true);
                btnGoogleDrive.setClickable(true);
                btnFiles.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutSingleImageSelectionSlider.startAnimation(slideUpAnim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCloseSingleImageSelectionSlider){       //Close Single Image Menu
            closeSingleImageSelectionSlider();
        }
        else if(v.getId() == R.id.btnSelectImageOrVideo){ //Select Single Image or Video
            showSingleImageSelectionSlider();
        }
        else if(v.getId() == R.id.homeScreenMainLayout){ //When clicked on Home Screen
            // A tap on the main layout closes the slider only while it is open, and is ignored
            // otherwise.
            if (isSingleImageMenuOpened)
                closeSingleImageSelectionSlider();
        }
        else if(v.getId() == R.id.btnSelectMultipleImageVideo){ //Select Multiple Image or Video
            startActivity(new Intent(this, StartBatchWatermarkScreen.class));
        }
        else if(v.getId() == R.id.btnSelectTemplate){ //Select Template
            startActivity(new Intent(this, TemplateActivity.class));
        }
        else if(v.getId() == R.id.btnLibrary     //Pick Image Video from Gallery
                || v.getId() == R.id.btnCamera        //Take Image Video from Camera
                || v.getId() == R.id.btnInstagram     //Pick Video Image from Instagram
                || v.getId() == R.id.btnFacebook      //Pick Video Image from Facebook
                || v.getId() == R.id.btnFiles){       //Pick Video Image from Files
            // Gallery, camera, social and file sources all need read and write storage permission
            // before their pickers are opened.
            String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            PermissionHandler handler = new PermissionHandler();
            handler.permissions = permissions;
            // The handler gets a callback that repeats this same click, so the chosen source can
            // be opened again once permission is settled.
            handler.codeToExecuteOnResume = () -> onClick(v);
            handler.shouldShowPermanentlyDeniedDialog = false;
            requestPermission(handler, new PermissionCheckListener() {
                @Override
                public void onPermissionGranted() {
                    // v still refers to the tapped button when the grant arrives, so exactly one
                    // of these checks matches and opens its source.
                    if(v.getId() == R.id.btnLibrary){
                        getPhotoVideoFromLibrary();
                    }
                    if(v.getId() == R.id.btnCamera){
                        capturePhotoVideoFromCamera();
                    }
                    if(v.getId() == R.id.btnInstagram){
                        pickImageVideoFromInstagram();
                    }
                    if(v.getId() == R.id.btnFacebook){
                        pickImageVideoFromFacebook();
                    }
                    if(v.getId() == R.id.btnFiles){
                        pickImageVideoFromFiles();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(myContext, getString(R.string.ID_PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                }
            });
        }else if(v.getId() == R.id.btnGoogleDrive){ //Pick Image Video from GoogleDrive
            // Google Drive needs a network connection before its picker opens; its result returns
            // under request code 29814.
            if (!Common.isConnectedWithInternet(myContext)) {
                Toast.makeText(this, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            }else {
                Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                        FirebaseEvents.Selection_Option.label, FirebaseEvents.Google_Drive.label);
                Intent googleDriveIntent = new Intent(this, GoogleDriveImagesActivity.class);
                // The picker is told whether to list images or videos, based on the installed
                // flavor.
                googleDriveIntent.putExtra("OPEN_FOR_IMAGES", CommonMethods.isImageWatermark(this));
                startActivityForResult(googleDriveIntent, 29814);
            }
        }else if(v.getId() == R.id.btnSettings){ //Open Settings
            startActivity(new Intent(this, SettingsActivity.class));
        }else if(v.getId() == R.id.btnRateUs){
            CommonMethods.rateApp(myContext);
        }else if(v.getId() == R.id.btnShare){
            CommonMethods.shareIntent(this);
        }
    }

    /**
     * The event is logged before the connectivity check, so it is recorded even when the network
     * toast ends the flow.
     */
    private void pickImageVideoFromFacebook() {
        Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                FirebaseEvents.Selection_Option.label, FirebaseEvents.Facebook.label);
        if (Common.isConnectedWithInternet(myContext)) {
            Intent facebookIntent = new Intent(myContext, FacebookAlbumActivity.class);
            facebookIntent.putExtra("ImageType", 1);
            Logger.errorLog("ezyWM", "Home:FacebookAlbumActivity Started:", true);
            startActivity(facebookIntent);
        } else {
            Common.showNetworkToast(getApplicationContext());
        }
    }

    private void pickImageVideoFromInstagram() {
        Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                FirebaseEvents.Selection_Option.label, FirebaseEvents.Instagram.label);
        if (Common.isConnectedWithInternet(myContext)) {
            Intent instagramIntent = new Intent(myContext, InstagramActivity.class);
            // ImageType 1 is passed unchanged to the Instagram picker.
            instagramIntent.putExtra("ImageType", 1);
            Logger.errorLog("ezyWM", "Home:InstagramActivity Started:", true);
            startActivity(instagramIntent);
        } else {
            Common.showNetworkToast(getApplicationContext());
        }
    }

    /**
     * Opens the system content picker filtered to images or videos by flavor. The result returns
     * under request code 13846; if the build is neither flavor, nothing opens.
     */
    private void pickImageVideoFromFiles() {
        Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                FirebaseEvents.Selection_Option.label, FirebaseEvents.Files.label);
        if (CommonMethods.isImageWatermark(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 13846);
        } else if (CommonMethods.isVideoWatermark(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 13846);
        }
    }

    /**
     * Reserves the first free numbered file in the cache or camera-images directory and starts the
     * video (99) or photo (177) capture. Any exception is printed, and the camera event is still
     * logged.
     */
    public void capturePhotoVideoFromCamera() {
        try {
            Logger.errorLog("ezyWM", "Home:StartCapturePhoto:", true);
            if (CommonMethods.isVideoWatermark(this)) {
                progressBarCamera.setVisibility(View.VISIBLE);
                File t_EzyWaterMarCameraVideos = new File(FileUtils.getDefaultCachePath(this));
                t_EzyWaterMarCameraVideos.mkdirs();
                File fileT = null;
                if (t_EzyWaterMarCameraVideos.exists()) {
                    // Numbering starts at 1 and moves up while a file exists. For example, with
                    // copies 1 and 2 present, copy 3 is chosen.
                    int videoIndex = 1;
                    fileT = new File(t_EzyWaterMarCameraVideos, "EzyWatermarkCameraVideos" + videoIndex + ".mp4");
                    while (fileT.exists()) {
                        videoIndex++;
                        fileT = new File(t_EzyWaterMarCameraVideos, "EzyWatermarkCameraVideos" + videoIndex + ".mp4");
                    }
                    // For video the reserved path is stored but not passed to the camera app; the
                    // recorded file's location comes back through the result data instead.
                    sCameraImageOrVideoPath = fileT.getAbsolutePath();
                }
                if (fileT != null) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Per MediaStore, video quality 1 asks for high quality and 0 for low quality,
                    // following the HD-video setting.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Settings.get().getsHDVideo() ? 1 : 0);
                    startActivityForResult(intent, 99);
                }
            } else {
                File t_EzyWaterMarCameraImages = Common.getT_EzyWaterMarCameraImages(this);
                t_EzyWaterMarCameraImages.mkdirs();
                File fileT = null;
                if (t_EzyWaterMarCameraImages.exists()) {
                    int videoIndex = 1;
                    fileT = new File(t_EzyWaterMarCameraImages, "EzyWatermarkCameraImages" + videoIndex + ".jpg");
                    while (fileT.exists()) {
                        videoIndex++;
                        fileT = new File(t_EzyWaterMarCameraImages, "EzyWatermarkCameraImages" + videoIndex + ".jpg");
                    }
                    sCameraImageOrVideoPath = fileT.getAbsolutePath();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (fileT != null) {
                    // From API 24, a file URI passed to another app throws
                    // FileUriExposedException. A FileProvider content URI with a read grant is
                    // used instead, and its authority must match the provider declared for
                    // packageName.FileProvider.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", fileT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileT));
                    }
                    startActivityForResult(intent, 177);
                    // The camera spinner stays visible until the result handler or
                    // startCanvasActivity hides it.
                    progressBarCamera.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                FirebaseEvents.Selection_Option.label, FirebaseEvents.Camera.label);
    }

    /**
     * Picks the video or image gallery picker by flavor, then logs the library selection event.
     */
    private void getPhotoVideoFromLibrary() {
        if (CommonMethods.isVideoWatermark(this)) {
            getVideoPathFromLibrary();
        }else{
            getImagePathFromLibrary();
        }
        Events.get().eventClick(FirebaseEvents.SelectingSingleImageOrVideoForCanvas.label,
                FirebaseEvents.Selection_Option.label, FirebaseEvents.Library.label);
    }

    private void getVideoPathFromLibrary() {
        // The video picker returns under request code 112 and shows the library spinner until the
        // result arrives.
        Logger.writeSummaryLog(getClass().getSimpleName(), "getVideoPathFromLibrary()", "User getting video from library", true);
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 112);
        progressBarLibrary.setVisibility(View.VISIBLE);
    }

    private void getImagePathFromLibrary() {
        Logger.writeSummaryLog(getClass().getSimpleName(), "getImagePathFromLibrary()", "User getting image from library", true);
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // If no gallery app handles ACTION_PICK, the exception is caught before the spinner is
        // shown, and an alert explains it.
        try {
            startActivityForResult(intent, 123);
            progressBarLibrary.setVisibility(View.VISIBLE);
        } catch (ActivityNotFoundException ine) {
            CommonMethods.showAlertDialog(this, null, getString(R.string.application_not_installed));
        }
    }

    /**
     * Resets the log file once it is more than seven days old: it deletes the file, re-initializes
     * the logger and stores a new creation timestamp. For example, a difference of 8 days deletes
     * the file, while exactly 7 keeps it.
     */
    private void setUpLogFile() {
        try {
            Logger.errorLog("ezyWM", "Home:Setting Up Log File", true);
            if (!Settings.get().isContainsKeyLogCreationTimeStamp()) {
                Settings.get().getKeyLogCreationTimeStamp();
            }

            int DifferenceInDays = (int) CommonMethods.getDifferenceIndaysFromTimeStamps(
                    Settings.get().getKeyLogCreationTimeStamp(),
                    System.currentTimeMillis());
            Logger.errorLog("ezyWM", "Home:Days Difference = " + DifferenceInDays, true);
            if (DifferenceInDays > 7) {
                Logger.errorLog("ezyWM", "Home:Getting Log File Path", true);
                File logFile = Logger.getInstance().getLogFilePath(this);

                // If no log file exists, the timestamp is not renewed, so the age check passes
                // again on the next call.
                if (logFile.exists()) {
                    try {
                        Logger.errorLog("ezyWM", "Home:Log File Exists", true);
                        CommonMethods.deleteDirectory(logFile);
                        Logger.init(this);
                        Settings.get().setKeyLogCreationTimeStamp(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.errorLog("ezyWM", "Error Deleting Log File:" + e.getMessage(), true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog("ezyWM", "Error in setting up log file:" + e.getMessage(), true);
        }
    }

    /**
     * Writes a default only for keys that are not stored yet, so values the user has chosen
     * survive every launch.
     */
    private void startUpPreferences() {
        if (!Settings.get().isContainsFacebookLogin())
            Settings.get().setFaceBookLogin("");

        if (!Settings.get().isContainsPenThickness())
            Settings.get().setPenThickness(15);

        if (!Settings.get().isContainsSaveImageFormat()) {
            Settings.get().setFileFormat(PreserveFileFormat.PRESERVE);
        }

        // Image Lite builds default to the 1600 resolution setting; all other builds keep the
        // original resolution.
        if (!Settings.get().isContainsSaveImageResolution()) {
            if (CommonMethods.isImageWatermarkLite(this)) {
                Settings.get().setSaveImageResolution(MaintainImageResolution.RES1600);
            }else {
                Settings.get().setSaveImageResolution(MaintainImageResolution.MAINTAIN);
            }
        }

        if (!Settings.get().isContainsShadowTextColor())
            Settings.get().setShadowTextColor(Color.BLACK);

        if (!Settings.get().isContainsSHDVideo())
            Settings.get().setsHDVideo(true);

        // One missing key sets both the text shadow and the date shadow defaults.
        if (!Settings.get().isContainsKeyIsShadowEnabled()) {
            Settings.get().setShadowEnabled(false);
            Settings.get().setDateShadowEnabled(false);
        }

        if (!Settings.get().isContainsKeyPurchaseBatch())
            Settings.get().setBatchPurchaseStatus(false);

        if (!Settings.get().isContainsKeyTextPositionY())
            Settings.get().setTextPositionY(-5);

        if (!Settings.get().isContainsKeyTextPositionX())
            Settings.get().setTextPositionX(-5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera photo: cancel hides the spinner. On success the reserved file must exist and is
        // passed on with isFromCamera true, which makes startCanvasActivity rewrite it. Only the
        // image flavor acts on this code.
        if (requestCode == 177) {
            if (resultCode != RESULT_OK) {
                progressBarCamera.setVisibility(View.GONE);
            } else {
                Logger.errorLog("ezyWM", "Home:ImageTakenFromCamera = ", true);

                if (CommonMethods.isImageWatermark(this)) {
                    File f = new File(sCameraImageOrVideoPath);
                    if (!f.exists()) {
                        CommonMethods.showAlertDialog(this, null, getString(R.string.id_gallery_image_path_error));
                        return;
                    }

                    Logger.errorLog("ezyWM", "HomeActivity:User Shared Image from sCameraImagePath:", true);
                    proceedToNextActivity(sCameraImageOrVideoPath, true);
                }
            }
        }
        else if (requestCode == 99) {
            // Camera video: the recorded location comes from the result URI, and missing data
            // simply ends the flow.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    resetSpinners();
                    return;
                }

                Logger.errorLog("ezyWM", "Home:VideoTakenFromCamera = ", true);
                Logger.errorLog("ezyWM", "HomeActivity:User Shared Video from sCameraImagePath:", true);

                String csVideoFilePath = CommonMethods.getRealPathFromURI(getClass(), this, data.getData());
                resetSpinners();

                // The support check shows its own dialog when the file type is rejected; returning
                // false tells this branch to stop.
                if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(this,
                        csVideoFilePath, true, false)) {
                    resetSpinners();
                    return;
                }

                openNextActivityForVideo(csVideoFilePath);
            } else {
                resetSpinners();
            }
        }
        else if (requestCode == 112) {
            // Gallery video: the path must resolve, the file must exist and the type must be
            // supported, in that order, before the canvas opens. Each failure hides the spinners
            // and returns.
            if (resultCode == RESULT_OK && data != null) {
                if (data.getExtras() != null && data.getExtras().keySet().size() > 0) {
                    for (String key : data.getExtras().keySet()) {
                        Logger.errorLog("ezyWM", "data.getExtras().keySet():Key = " + key, true);
                        Logger.errorLog("ezyWM", "data.getExtras().keySet():Value = " + data.getExtras().get(key).toString(), true);
                    }
                }

                Uri uri = data.getData();
                Logger.errorLog("ezyWM", "Home:VideoTakenfromLibrary:", true);
                String selectedVideoPath;
                selectedVideoPath = CommonMethods.getRealPathFromURI(getClass(), this, uri);
                Logger.errorLog("ezyWM", "Home:VideoTakenfromLibrary:VideoPath = " + selectedVideoPath, true);
                if (selectedVideoPath == null) {
                    CommonMethods.showAlertDialog(this, null, "Incorrect Video Path");
                    resetSpinners();
                    return;
                }

                File f=new File(selectedVideoPath);

                if (!f.exists()) {
                    CommonMethods.showAlertDialog(this, null, getString(R.string.id_gallery_image_path_error));
                    resetSpinners();
                    return;
                }

                if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(this,
                                                selectedVideoPath, true, false)) {
                    resetSpinners();
                    return;
                }

                Logger.errorLog("ezyWM", "HomeActivity:User Shared Video from STORAGE:", true);
                openNextActivityForVideo(selectedVideoPath);
            }
            else {
                progressBarLibrary.setVisibility(View.GONE);
            }
        }
        else if (requestCode == 123) {
            // Gallery image: the same checks as for video, except that the type check comes before
            // the existence check.
            if (resultCode == RESULT_OK && data != null) {
                if (data.getExtras() != null && data.getExtras().keySet().size() > 0) {
                    for (String key : data.getExtras().keySet()) {
                        Logger.errorLog("ezyWM", "data.getExtras().keySet():Key = " + key, true);
                        Logger.errorLog("ezyWM", "data.getExtras().keySet():Value = " + data.getExtras().get(key).toString(), true);
                    }
                }

                Uri uri = data.getData();
                Logger.errorLog("ezyWM", "Home:ImageTakenfromLibrary:", true);
                String selectedImagePath;
                selectedImagePath = CommonMethods.getRealPathFromURI(getClass(), this, uri);
                Logger.errorLog("ezyWM", "Home:ImageTakenfromLibrary:ImagePath = " + selectedImagePath, true);
                if (selectedImagePath == null) {
                    CommonMethods.showAlertDialog(this, null, getString(R.string.incorrect_image_path));
                    resetSpinners();
                    return;
                }

                if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(this,
                        selectedImagePath, true, false)) {
                    resetSpinners();
                    return;
                }

                File f=new File(selectedImagePath);

                if (!f.exists()) {
                    CommonMethods.showAlertDialog(this, null, getString(R.string.id_gallery_image_path_error));
                    resetSpinners();
                    return;
                }

                Logger.errorLog("ezyWM", "HomeActivity:User Shared Image from STORAGE:", true);
                // Gallery images go through proceedToNextActivity with isFromCamera false, so the
                // picked file is never rewritten.
                proceedToNextActivity(selectedImagePath, false);
            } else {
                progressBarLibrary.setVisibility(View.GONE);
            }
        }
        else if (requestCode == 29815){
            // Returning from the preview screen: its possibly edited path and camera flag go
            // straight to the canvas, skipping a second preview.
            if (resultCode == RESULT_OK){
                String csFilePath = data.getStringExtra("RET_EDITED_IMAGE_FILE_PATH");
                boolean isFromCamera = data.getBooleanExtra("RET_FROM_CAMERA", false);
                startCanvasActivity(csFilePath, isFromCamera);
            } else {
                resetSpinners();
            }
        }
        else if(requestCode == 29814){
            // Drive result: no spinner was shown for this source, so failures return without
            // calling resetSpinners.
            if(resultCode == RESULT_OK){
                String filePath = data.getStringExtra("GOOGLE_DRIVE_DOWNLOADED_FILE");
                if(!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(this,
                        filePath, true, false)) {
                    return;
                }

                File f=new File(filePath);

                if (!f.exists()) {
                    CommonMethods.showAlertDialog(this, null, getString(R.string.id_google_image_path_error));
                    return;
                }

                if(CommonMethods.isVideoWatermark(this)){
                    Logger.errorLog("ezyWM", "HomeActivity:Video from GOOGLE DRIVE:", true);
                    openNextActivityForVideo(filePath);
                }else{
                    Logger.errorLog("ezyWM", "HomeActivity:Image from GOOGLE DRIVE:", true);
                    proceedToNextActivity(filePath, false);
                }
            }
        } else if (requestCode == 13846) {
            // Files result: the content stream is copied into the cache under a fixed name plus
            // the source's extension, so each import replaces the previous one. For example, a
            // picked png becomes imported_from_files.png.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                try {
                    String extension = CommonMethods.getExtensionFromUri(this, uri);
                    File copiedFile = new File(FileUtils.getDefaultCachePath(this),
                            "imported_from_files." + extension);

                    copiedFile.createNewFile();
                    CommonMethods.copyInputStreamToOutputStream(getContentResolver().openInputStream(uri),
                            new FileOutputStream(copiedFile));

                    Logger.writeSummaryLog(getClass().getSimpleName(), "onActivityResult()",
                            "Image taken using Files and copied to: " + copiedFile, true);

                    // The support check receives only the copied file's name, so the decision
                    // rests on the extension taken from the URI.
                    if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(this,
                            copiedFile.getName(), true, false)) {
                        resetSpinners();
                        return;
                    }

                    if (!copiedFile.exists()) {
                        CommonMethods.showAlertDialog(this, null, getString(R.string.id_gallery_image_path_error));
                        resetSpinners();
                        return;
                    }

                    if(CommonMethods.isVideoWatermark(this)) {
                        openNextActivityForVideo(copiedFile.getAbsolutePath());
                    } else if (CommonMethods.isImageWatermark(this)) {
                        proceedToNextActivity(copiedFile.getAbsolutePath(), false);
                    }

                } catch (IOException | IllegalStateException e) {
                    Logger.writeExceptionLog(getClass().getSimpleName(), "onActivityResult()", "Exception occurred", e, true);
                    CommonMethods.showAlertDialog(this, getString(R.string.ERROR), getString(R.string.id_gallery_image_path_error));
                }
            }
        }
    }

    /**
     * Hides both source spinners; all canvas and failure paths call it.
     */
    private void resetSpinners(){
        progressBarCamera.setVisibility(View.GONE);
        progressBarLibrary.setVisibility(View.GONE);
    }

    /**
     * Sends an image path either to the optional preview screen (result code 29815) or straight to
     * the canvas, depending on the stored preview setting. A null or empty path stops with an
     * alert.
     */
    private void proceedToNextActivity(String imagePath,boolean isFromCamera){
        if (imagePath == null || imagePath.length() <= 0){
            CommonMethods.showAlertDialog(this, null, getString(R.string.UNABLE_GET_MEDIA_MSG));
            return;
        }
        if (Settings.get().getShouldShowPreviewActivity()){
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("ARG_IMAGE_FILE_PATH",imagePath);
            intent.putExtra("ARG_FROM_CAMERA",isFromCamera);
            startActivityForResult(intent, 29815);
        } else {
            startCanvasActivity(imagePath, isFromCamera);
        }
    }

    /**
     * The two-argument form always opens as a non-template canvas.
     */
    private void startCanvasActivity(final String csTempImagePath, final boolean cam) {
        startCanvasActivity(csTempImagePath, false, cam);
    }

    /**
     * Runs the slow bitmap work on the shared AsyncTask thread pool, then returns to the UI thread
     * to open the canvas, download a URL or report a missing image.
     */
    private void startCanvasActivity(final String csTempImagePath, final boolean isTemplate, final boolean cam) {
        Executor myExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
        myExecutor.execute(() -> {
            // A camera photo is deleted and rewritten in place from the scaled bitmap, at JPEG
            // quality 90, before the canvas opens. When the scaled load fails, the camera's
            // original file is kept and opened instead.
            if (cam) {
                Logger.errorLog("ezyWM", "Home:CameraImageOrientation = " + Common.getCameraPhotoOrientation(sCameraImageOrVideoPath), true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bit = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), sCameraImageOrVideoPath);
                File fileCameraImg = new File(sCameraImageOrVideoPath);
                if (bit != null) {
                    fileCameraImg.delete();
                    try (FileOutputStream fileout = new FileOutputStream(fileCameraImg)) {
                        Logger.errorLog("ezyWM", "Home:CamraImage:Width=" + bit.getWidth() + " Height=" + bit.getHeight(), true);
                        bit.compress(Bitmap.CompressFormat.JPEG, 90, fileout);
                        fileout.flush();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // A path containing http: is never opened directly. Any other non-null path opens the
            // canvas in a non-video build; everything else falls through to the URL check on the
            // UI thread.
            if ( (csTempImagePath != null && csTempImagePath.contains("http:")) )
                go = false;
            else if (csTempImagePath != null && !CommonMethods.isVideoWatermark(this))
                go = true;
            else
                go = false;

            // Views and activity starts must run on the UI thread, so the decision made on the
            // pool thread is applied here.
            runOnUiThread(() -> {
                resetSpinners();
                if (go) {
                    Intent intent = new Intent(myContext, CanvasActivity.class);
                    intent.putExtra("canvasPicturePath", csTempImagePath);
                    intent.putExtra("isTemplate", isTemplate);
                    Logger.errorLog("ezyWM", "Home:MainActivityStarting", true);
                    startActivity(intent);
                } else {
                    // A rejected path that is still a valid URL is fetched by Picasso and comes
                    // back through BitmapTarget; anything else shows the not-found toast.
                    if (URLUtil.isValidUrl(csTempImagePath)) {
                        Logger.errorLog("ezyWM", "Home:DownloadImageFromUrl", true);
                        downloadImageFromServer(csTempImagePath);
                    } else {
                        Toast.makeText(myContext, getResources().getString(R.string.IMAGE_NOT_FOUND), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    /**
     * Starts an asynchronous Picasso load into a new target. The target is held in the protection
     * set first, so it stays reachable until a callback fires.
     */
    public void downloadImageFromServer(final String csURL) {
        BitmapTarget bitmapTarget = new BitmapTarget();

        protectedFromGarbageCollectorTargets.add(bitmapTarget);

        Picasso.with(this)
                .load(csURL)
                .into(bitmapTarget);

    }

    /**
     * Saves a downloaded bitmap into the app's private .EzyWatermark/temp folder and opens it in
     * the canvas as a non-camera image.
     */
    class BitmapTarget implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                String TempParentFolder = HomeScreen.this.getFilesDir().getAbsolutePath() + "/.EzyWatermark";
                File fEzyWaterMarkTemp = new File(TempParentFolder + "/" + "temp");
                if (!fEzyWaterMarkTemp.exists())
                    fEzyWaterMarkTemp.mkdirs();

                String imageName = CommonMethods.getImageFileNameWithoutExtension() + ".png";
                File file = new File(fEzyWaterMarkTemp, imageName);

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 does not affect the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                if (file.exists()) {
                    String csTempImagePath = file.getAbsolutePath();
                    // The local copy goes back through startCanvasActivity, where a path without
                    // http: can now open the canvas.
                    startCanvasActivity(csTempImagePath, false);
                } else {
                    Toast.makeText(myContext, getResources().getString(R.string.IMAGE_NOT_FOUND), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(myContext, getResources().getString(R.string.IMAGE_NOT_FOUND), Toast.LENGTH_SHORT).show();
            }
            // The target removes itself after handling the load, success or failure, which ends
            // its protection from collection.
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed download is dropped silently; only the reference is released.
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Without a running batch image service, it opens media shared into the app when the intent
     * has an action, an image or video type and write permission is granted. With the service
     * running, it resumes the service's last unfinished batch preview instead.
     */
    private void openImageVideo(){

        if (!CommonMethods.isServiceRunning(this,BatchWatermarkService.class)) {
            if (intent != null && intent.getAction() != null && intent.getType() != null
                    && (intent.getType().startsWith("video/") || intent.getType().startsWith("image/"))
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openImageOrVideo();

            }
        } else {
            // The service keeps its most recent broadcast, so the preview can be rebuilt even if
            // that broadcast arrived while no receiver was registered.
            Intent lastSentIntent = BatchWatermarkService.getLastSentIntent();

            if (lastSentIntent != null) {
                boolean flag = lastSentIntent.getExtras().getBoolean("isCompleted");

                // Only an unfinished batch reopens the preview, forwarding the same extras that
                // mReceiver forwards.
                if (!flag) {
                    int index = lastSentIntent.getExtras().getInt("index");
                    int total = lastSentIntent.getExtras().getInt("total");
                    ArrayList attachments = (ArrayList) lastSentIntent.getSerializableExtra("Attachments");
                    TempBean portraitTemp = (TempBean) lastSentIntent.getSerializableExtra("PortraitTemp");
                    TempBean landScapeTemp = (TempBean) lastSentIntent.getSerializableExtra("LandScapeTemp");
                    boolean isFromService = lastSentIntent.getBooleanExtra("isFromService", false);
                    Intent intent = new Intent(myContext, WaterMarkImagePreviewSlide.class);
                    intent.putExtra("index", index);
                    intent.putExtra("Attachments", attachments);
                    intent.putExtra("PortraitTemp", portraitTemp);
                    intent.putExtra("LandScapeTemp", landScapeTemp);
                    intent.putExtra("isCompleted", flag);
                    intent.putExtra("isFromService", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * Called from onCreate and onNewIntent. A video job recorded in preferences takes precedence
     * over handling a newly shared file.
     */
    public void moveToWatermarkProgress() {
        if (myPreferences.getIsSingleVideoWatermarking() || myPreferences.getIsBatchVideoWatermarking()) {
            initVideoDialog();
        } else {
            openImageVideo();
        }
    }

    private void initVideoDialog(){
        // Dialogs are shown only while the video service really runs. Otherwise both flags are
        // cleared, so stale flags from a job that ended without clearing them cannot keep
        // reopening dialogs.
        if (CommonMethods.isServiceRunning(this, WatermarkVideoService.class)) {
            // If both flags are set, the single-video dialog wins and the batch dialog is not
            // created.
            if (myPreferences.getIsSingleVideoWatermarking()) {
                generatingVideoDialog = new GeneratingVideoDialog(this);
                generatingVideoDialog.show();
            } else if (myPreferences.getIsBatchVideoWatermarking()) {
                batchWatermarkVideoDialog = new BatchWatermarkVideoDialog(this);
                // The batch dialog's listener dismisses that same dialog.
                batchWatermarkVideoDialog.setListener(() -> batchWatermarkVideoDialog.dismissDialog());
                batchWatermarkVideoDialog.show();
            }
        } else {
            myPreferences.setIsSingleVideoWatermarking(false);
            myPreferences.setIsBatchVideoWatermarking(false);
        }
    }

    /**
     * Opens media shared into the app after a 100 ms delay, reading the path and type from the
     * stored intent when the delay ends rather than when it was posted.
     */
    private void openImageOrVideo(){
        new Handler().postDelayed(() -> {
            Logger.errorLog("ezyWM", "HomeActivity:User Shared Image from Gallery:SENDINTENT:", true);
            String sharingPath = CommonMethods.getSharedFilePath(intent, myContext);
            // Image types go to the preview or canvas flow, and video types straight to the
            // canvas.
            if (intent.getType().startsWith("image/")) {
                proceedToNextActivity(sharingPath, false);
            } else if (intent.getType().startsWith("video/")) {
                openNextActivityForVideo(sharingPath);
            }
        }, 100);
    }

    /**
     * Opens the canvas for a video path as a non-template project. Clearing the task removes this
     * home screen, so back from the canvas does not return here.
     */
    private void openNextActivityForVideo(String csVideoPath) {
        Intent intent = new Intent(this, CanvasActivity.class);
        intent.putExtra("videoPath", csVideoPath);
        intent.putExtra("isTemplate", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Paints a color-filled bitmap the size of the view with only the top-left corner rounded.
     * After the full rounded rectangle, plain rectangles cover the top-right quarter and the
     * bottom half, which squares every other corner. For example, a 200 by 100 view fills 100 to
     * 200 by 0 to 50, and 0 to 200 by 50 to 100.
     */
    private Bitmap getRoundedTopLeftCornerBitmap(ImageView imageView, int pixels){
        Bitmap output = Bitmap.createBitmap(imageView.getWidth(),
                imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = myContext.getResources()
                .getColor(R.color.new_design_home_background);
        Paint paint = new Paint();

        Rect fullRect = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
        RectF rectF = new RectF(fullRect);
        Rect rightTopRect = new Rect(imageView.getWidth()/2, 0,
                imageView.getWidth(), imageView.getHeight()/2);
        Rect bottomRect = new Rect(0, imageView.getHeight()/2,
                imageView.getWidth(), imageView.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawRoundRect(rectF,pixels,pixels, paint);

        canvas.drawRect(rightTopRect, paint);
        canvas.drawRect(bottomRect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output,fullRect,fullRect, paint);
        return output;
    }

    /**
     * Draws a filled shape whose path follows an elliptical arc above its bounds. The inverse fill
     * type paints everything outside the closed path.
     */
    class CurveBottomDrawable extends Drawable {
        private Paint paint;
        private Path path;

        public CurveBottomDrawable(int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            path = new Path();
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            path.reset();
            Rect bounds = getBounds();
            // The arc's oval spans from x 0 to 1.8 times the width, and from 0.8 times the height
            // above the top edge down to the top edge. For example, 100 by 100 bounds give an oval
            // of 0, -80, 180, 0.
            float left = bounds.width()*0.80f;
            float top = -bounds.height()*0.80f;
            RectF rectF1 = new RectF(0f,top,
                    bounds.width()+left, 0);
            // The path runs from the origin up to the oval's top-left corner. arcTo then starts at
            // the oval's leftmost point (180 degrees) and sweeps 100 degrees; with forceMoveTo
            // false, a straight segment joins the two.
            path.lineTo(rectF1.left,top);
            path.arcTo(rectF1, -180, 100, false);
            // INVERSE_EVEN_ODD fills the area outside the path, so the region around the curve is
            // painted while the enclosed sliver stays clear.
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawPath(path,paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }
    }

    /**
     * Connects the walkthrough's buttons to the pager. Skip hides it for good by persisting the
     * flag, and next and back each move one page with animation.
     */
    HelpAdapter.HelpPagerInterface helpPagerInterface = new HelpAdapter.HelpPagerInterface() {
        @Override
        public void onSkip() {
            helpPager.setVisibility(View.GONE);
            Settings.get().setShouldShowHelpScreen(false);
        }

        @Override
        public void onNext() {
            // ViewPager clamps the index to the adapter range, so next on the last page and back
            // on the first leave the page unchanged.
            helpPager.setCurrentItem(helpPager.getCurrentItem()+1, true);
        }

        @Override
        public void onBack() {
            helpPager.setCurrentItem(helpPager.getCurrentItem()-1, true);
        }
    };
}
