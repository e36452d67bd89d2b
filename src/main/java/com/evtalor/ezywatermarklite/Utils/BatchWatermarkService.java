/*
 * Runs a batch watermark job in the background. A start command reads the attachments and the
 * portrait and landscape templates from its intent. Each template is applied to an off-screen
 * layout of the passed size to get a watermark list. The lists and attachments then go to
 * BulkWatermarkInBackground on a single worker thread. Each progress, completion or failure
 * callback from that job broadcasts an update intent to the preview screen and posts a
 * notification that opens WaterMarkImagePreviewSlide. Progress uses foreground notification id 1,
 * and the final result goes to id 2 after id 1 is cancelled.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evtalor.App;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.ApplyTemplate;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.BackgroundWorking.BulkWatermarkInBackground;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.WaterMarkImagePreviewSlide;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.templates.TempBean;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Service for processing the watermark in the background.
 * While the background task is running, a watermark notification is shown in the notification bar. Clicking it opens the preview activity.
 */
public class BatchWatermarkService extends Service {
    Handler handler;
    int checkForToast = 0;
    IBinder mBinder;
    boolean mAllowRebind;
    /**
     * Either template may be missing from the start intent. Its watermark list is then not rebuilt
     * and keeps its earlier value, which is empty on a fresh instance.
     */
    private TempBean portraitTemplate, landscapeTemplate;
    /**
     * Replaced by each start intent that has extras. Its size is the total shown in the progress
     * text and sent as "total" in the broadcast.
     */
    private ArrayList<Attachment> attachmentList = new ArrayList<>();
    private ArrayList<WatermarkImageText> portraitTemplateList = new ArrayList<>();
    private ArrayList<WatermarkImageText> landscapeTemplateList = new ArrayList<>();
    int mStartMode;
    /**
     * Shared by the progress, completion and failure notifications. The channel is created in
     * createNotificationChannel before the first notification of each start.
     */
    private static final String CHANNEL_ID = "BatchWatermark2";



    /**
     * Static so getLastSentIntent can read it without a service instance. It holds the start
     * intent at first, and each sendNotification call then overwrites it with the preview activity
     * intent. sendFailNotification leaves it unchanged.
     */
    private static Intent lastSentIntent;
    @Override
    public void onCreate() {
        // Applies the app language before any notification strings are read through getString.
        CommonMethods.updateAppLanguage(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        checkForToast = 0;
        startProcess(intent);
        return START_NOT_STICKY;  //if service destroyed from system or app is killed , don't recreate the service again
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Posts to the main looper, so it can be called from a thread that has no looper, such as the
     * worker thread. Toast.show needs a looper thread.
     */
    public void ShowToast(final Context context, final String message) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    void startProcess(Intent intent) {
        createNotificationChannel();
        // A start intent without extras keeps the attachments and lists from the previous start.
        // On a fresh instance that list is empty, so the service stops at the size check below.
        if (intent.getExtras() != null) {

            lastSentIntent = intent;
            attachmentList = (ArrayList<Attachment>) intent.getSerializableExtra("Attachments");
            portraitTemplate = (TempBean) intent.getSerializableExtra("PortraitTemp");
            landscapeTemplate = (TempBean) intent.getSerializableExtra("LandScapeTemp");
            // Both sizes default to 0 when the extra is missing, which gives a zero-sized layout.
            int nLayoutHeight = intent.getIntExtra("nLayoutHeight", 0);
            int nLayoutWidth = intent.getIntExtra("nLayoutWidth", 0);
            // Layout with the passed size on which the templates are applied
            RelativeLayout mainLayout = new RelativeLayout(this);
            // LayoutParams takes width first, then height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nLayoutWidth, nLayoutHeight);
            mainLayout.setLayoutParams(params);
            if (portraitTemplate != null) {
                // The portrait pass gets null for the landscape slot, and the landscape pass below
                // gets null for the portrait slot. Both use the first attachment's file path and
                // the same layout.
                ApplyTemplate portraitAT = new ApplyTemplate(this, mainLayout, attachmentList.get(0).csFilePath, portraitTemplate, null);
                portraitTemplateList = portraitAT.getWatermarksListForCurrentTemplate();
                Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:portraitTemplateSnapTaken", true);
            }

            if (landscapeTemplate != null) {
                ApplyTemplate landScapeAT = new ApplyTemplate(this, mainLayout, attachmentList.get(0).csFilePath, null, landscapeTemplate);
                landscapeTemplateList = landScapeAT.getWatermarksListForCurrentTemplate();
                Logger.errorLog("ezyWM", "BatchWatermarkImagesPreview:LandScapeTemplateSnapTaken", true);
            }
        }

        //If Attachments size is 0 avoid starting background task
        if (attachmentList.size() > 0) {
            //Send first default notification
            sendNotification(0, false, -1);

            //Start the watermark process here
            BulkWatermarkInBackground bulkWatermarkInBackground = new BulkWatermarkInBackground(this);
            bulkWatermarkInBackground.setBulkListener(new BulkWatermarkInBackground.BulkListener() {
                        @Override
                        public void onWatermarkCompleted(int successCount) {
                            // Completion reuses index 0 with isCompleted true. For example, 8
                            // successes out of 10 attachments go into the success message as 8 and
                            // 10. The service then stops itself.
                            sendNotification(0, true, successCount);
                            BatchWatermarkService.this.stopSelf();
                        }

                        @Override
                        public void onUpdateProgress(int nWatermarkedImage) {
                            // For example, 3 finished images with 10 attachments show "(3/10)".
                            // startForeground with id 1 then updates the same notification in
                            // place.
                            sendNotification(nWatermarkedImage, false, -1);
                        }

                        @Override
                        public void onFail(String csReason) {
                            // sendFailNotification also stops the service, so no stopSelf is
                            // needed here.
                            sendFailNotification();
                        }
                    }
            );
            // Each start command gets its own single-thread executor. Calling shutdown right after
            // execute still lets the queued job run to the end. After that the thread ends and no
            // further tasks are accepted.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                bulkWatermarkInBackground.startBatchWatermark(portraitTemplateList, landscapeTemplateList, attachmentList);
            });
            executor.shutdown();
        } else {
            // With nothing to watermark, the service stops without posting any notification or
            // broadcast.
            stopSelf();
        }
    }



    /**
     * successCount is used only when isCompleted is true, so progress calls pass -1. nIndex is
     * both the count shown in the text and the "index" extra.
     */
    private void sendNotification(int nIndex, boolean isCompleted,int successCount) {
        String csNotificationTitle = getResources().getString(R.string.app_name_splash);
        String csConnectMessage = getResources().getString(R.string.id_saving_photos) + " (" + nIndex + "/" + attachmentList.size() + ")";

        if (isCompleted) {
            csNotificationTitle = getResources().getString(R.string.id_image_watermark_success_title);
            // The format string gets successCount and the attachment total as its two arguments.
            csConnectMessage = getString(R.string.id_batch_watermark_success_msg,successCount,attachmentList.size());
        }

        // This intent has no component and is matched only by its action. When neither flavor
        // check below matches, it is sent with no action at all.
        Intent updatePreview = new Intent();
        updatePreview.putExtra("index", nIndex);
        updatePreview.putExtra("total", attachmentList.size());
        updatePreview.putExtra("Attachments", attachmentList);
        updatePreview.putExtra("isCompleted", isCompleted);
        updatePreview.putExtra("PortraitTemp", portraitTemplate);
        updatePreview.putExtra("LandScapeTemp", landscapeTemplate);
        updatePreview.putExtra("isFromService", true);
        if (isCompleted) {
            updatePreview.putExtra("message", csConnectMessage);
        }
        if(CommonMethods.isImageWatermarkLite(this)) {
            updatePreview.setAction("com.ezywatermark.batchwatermarkLite");
        }else if(CommonMethods.isImageWatermarkPro(this)) {
            updatePreview.setAction("com.ezywatermark.batchwatermarkPro");
        }
        sendBroadcast(updatePreview);

        // This is the tap target of the notification. It carries the same attachments and
        // templates, so the preview can be rebuilt from the notification alone.
        Intent notificationIntent = new Intent(getApplicationContext(), WaterMarkImagePreviewSlide.class);
        notificationIntent.putExtra("index", nIndex);
        notificationIntent.putExtra("Attachments", attachmentList);
        notificationIntent.putExtra("PortraitTemp", portraitTemplate);
        notificationIntent.putExtra("LandScapeTemp", landscapeTemplate);
        notificationIntent.putExtra("isCompleted", isCompleted);
        notificationIntent.putExtra("isFromService", true);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(notificationIntent);

        // A fixed request code of 1001 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its extras. A tap therefore opens the preview with the latest index and
        // completion state. FLAG_IMMUTABLE meets the mutability flag that Android 12 and later
        // require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder_Notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        int nLeftSideIcon=R.drawable.photo_big;
        int nRightSideIcon=R.drawable.photo_big;
        // Video variants of the app swap both icons for video artwork.
        if(CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)){
            nLeftSideIcon=R.drawable.watermark_video_push;
            nRightSideIcon=R.drawable.video_big;
        }

        // setSound(null) keeps the notification silent on versions without channels. On newer
        // versions the channel is silenced in createNotificationChannel.
        builder_Notification.setSmallIcon(nLeftSideIcon).setColor(0).setContentTitle(csNotificationTitle).setContentText(csConnectMessage).setContentIntent(pendingIntent).setSound(null);

        // The large icon is set only when the drawable could be turned into a bitmap.
        Bitmap originalBitmap = CommonMethods.getBitmapForSVG(this, nRightSideIcon);
        if (originalBitmap != null) {
            builder_Notification.setLargeIcon(originalBitmap);
        }
        builder_Notification.setAutoCancel(true);
        Notification notification = builder_Notification.build();
        lastSentIntent = notificationIntent;
        // On completion, the result is posted as id 2 and progress id 1 is cancelled, so one final
        // notification remains. Until then, every call renews the foreground notification with id
        // 1.
        if (isCompleted) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(2, notification);
            notificationManager.cancel(1);
        } else {
            startForeground(1, notification);
        }
    }

    public static Intent getLastSentIntent(){
        return lastSentIntent;
    }
    private void createNotificationChannel() {
        // When hasO is false, the method returns before touching NotificationChannel, a class that
        // exists only from API 26.
        if (!CommonMethods.hasO()) {
            //skip creating channel here , return immediately it is pointless
            return;
        }
        // The package name serves as the channel's visible name. Creating a channel with an
        // existing id does not add a second channel, so calling this on every start is harmless.
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, this.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        mChannel.setSound(null, null);

        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(mChannel);
        return;
    }

    private void sendFailNotification() {
        String csNotificationTitle = getResources().getString(R.string.app_name);
        String csConnectMessage = getResources().getString(R.string.id_an_error_occured_during_watermark);

        Intent updatePreview = new Intent();
        // Only flags are sent here, with no index, total or attachments, so receivers must check
        // isFailed before reading those.
        updatePreview.putExtra("isFailed", true);
        updatePreview.putExtra("isFromService", true);
        if(CommonMethods.isImageWatermarkLite(this)) {
            updatePreview.setAction("com.ezywatermark.batchwatermarkLite");
        }else if(CommonMethods.isImageWatermarkPro(this)) {
            updatePreview.setAction("com.ezywatermark.batchwatermarkPro");
        }
        sendBroadcast(updatePreview);

        Intent notificationIntent = new Intent(getApplicationContext(), WaterMarkImagePreviewSlide.class);
        notificationIntent.putExtra("isFailed", true);
        notificationIntent.putExtra("isFromService", true);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addParentStack(HomeScreen.class);
        builder.addNextIntent(notificationIntent);

        // Same request code and flags as in sendNotification, so this replaces the extras of the
        // progress PendingIntent with the failure flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder_Notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        int nLeftSideIcon=R.drawable.photo_big;
        int nRightSideIcon=R.drawable.photo_big;
        if(CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)){
            nLeftSideIcon=R.drawable.watermark_video_push;
            nRightSideIcon=R.drawable.video_big;
        }

        builder_Notification.setSmallIcon(nLeftSideIcon).setColor(0).setContentTitle(csNotificationTitle).setContentText(csConnectMessage).setContentIntent(pendingIntent).setSound(null);

        Bitmap originalBitmap = CommonMethods.getBitmapForSVG(this, nRightSideIcon);

        if (originalBitmap != null) {
            builder_Notification.setLargeIcon(originalBitmap);
        }
        builder_Notification.setAutoCancel(true);
        Notification notification = builder_Notification.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the foreground progress notification before the failure result is shown.
        notificationManager.cancel(1);

        // Only post the failure notification while the app is in the background
        if (((App) getApplication()).isAppInBackground) {
            notificationManager.notify(2, notification);
        } else {
            // In the foreground the failure is reported only through the broadcast. cancelAll also
            // clears any earlier id 2 result notification.
            notificationManager.cancelAll();
        }

        // stop the service
        this.stopSelf();
    }
}
