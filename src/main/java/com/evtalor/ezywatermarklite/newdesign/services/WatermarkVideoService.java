/*
 * Runs video watermarking as a foreground service, either for one video or for a batch, and
 * reports results to the app through broadcasts. Each broadcast uses the "filterActionType" string
 * from the start intent as its action and carries a "listenerType" extra naming the event. A start
 * goes from forSingleVideo or forMultipleVideos to onStartCommand, then to startProcess.
 * startProcess either runs watermarkSingleVideo on the GPU composer, with an FFMPEG fallback after
 * a GPU failure, or hands the paths to BatchWatermarkVideo and relays its listener calls. Progress
 * keeps a notification with id 1 in the foreground, while success or failure posts a separate
 * notification with id 2 and stops the service. The state in nMergingProgress, nRetryCount and
 * isForSingleVideo lives on the service instance and is shared by these callbacks; the
 * preferences' video watermark state is reset on success, on failure and again in onDestroy.
 */
package com.evtalor.ezywatermarklite.newdesign.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.evtalor.App;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.FFMPEGWatermark;
import com.evtalor.ezywatermarklite.Utils.MyPreferences;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.BatchWatermarkVideo;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WatermarkVideoService extends Service {

    /**
     * One channel serves both the progress and the completion notifications, so its silent setting
     * applies to both.
     */
    private static final String CHANNEL_ID = "BatchWatermarkSingleVideo";
    /**
     * Highest progress fraction reported so far; sendProgressMessage never lets the shown
     * percentage drop below it, and nothing in this class sets it back to zero.
     */
    float nMergingProgress = 0;
    private String TAG = "WatermarkVideoService";
    /**
     * Read by sendCompleteNotification to pick the batch success text; startProcess overwrites it
     * from each start intent, defaulting to true.
     */
    boolean isForSingleVideo = true;
    /**
     * Counts FFMPEG fallbacks scheduled after GPU failures; only a completed GPU run sets it back
     * to zero, so the count carries over between starts handled by the same instance.
     */
    int nRetryCount = 0;

    /**
     * Builds the start intent for one video, wrapping the path in a one-element array so
     * startProcess reads "videoPath" the same way in both modes. The broadcast action depends on
     * whether the lite video variant is active, so receivers must register for the matching
     * string. Starting through startForegroundService obliges the service to call startForeground
     * shortly afterwards, which watermarkSingleVideo does through its first progress message.
     */
    public static void forSingleVideo(Context context, String csVideoPath, String csWatermarkImagePath, String csResultantVideoFile, String csBitRate) {
        Intent serviceIntent = new Intent(context, WatermarkVideoService.class);
        serviceIntent.putExtra("isForSingleVideo", true);
        serviceIntent.putExtra("videoPath", new String[]{csVideoPath});
        serviceIntent.putExtra("watermarkImagePath", csWatermarkImagePath);
        serviceIntent.putExtra("resultVideoPath", csResultantVideoFile);
        serviceIntent.putExtra("bitrate", csBitRate);
        serviceIntent.putExtra("filterActionType", CommonMethods.isVideoWatermarkLite(context) ? "com.ezywatermark.singlewatermark.video" : "com.ezywatermark.singlewatermark.videoPro");
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Builds the batch start intent with the full path array and separate portrait and landscape
     * watermark images, which BatchWatermarkVideo receives unchanged; no output path or bitrate is
     * passed in this mode.
     */
    public static void forMultipleVideos(Context context, String[] csVideoPath, String csWatermarkImagePath1, String csWatermarkImagePath2) {
        Intent serviceIntent = new Intent(context, WatermarkVideoService.class);
        serviceIntent.putExtra("isForSingleVideo", false);
        serviceIntent.putExtra("videoPath", csVideoPath);
        serviceIntent.putExtra("portraitImagePath", csWatermarkImagePath1);
        serviceIntent.putExtra("landscapeImagePath", csWatermarkImagePath2);
        serviceIntent.putExtra("filterActionType", CommonMethods.isVideoWatermarkLite(context) ? "com.ezywatermark.multiplewatermark.video" : "com.ezywatermark.multiplewatermark.videoPro");
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    private static Intent lastIntent;

    /**
     * Created in onStartCommand, so onDestroy and the callbacks assume a start command has run
     * before they use it.
     */
    MyPreferences myPreferences=null;

    /**
     * Each start creates the channel, records the intent in lastIntent and begins the work at
     * once. START_NOT_STICKY means a service killed by the system is not restarted, so an
     * interrupted watermark is not resumed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        myPreferences = new MyPreferences(WatermarkVideoService.this);
        Log.e(TAG, "onStartCommand: service started");
        createNotificationChannel();
        lastIntent = intent;
        startProcess(intent);
        return START_NOT_STICKY;
    }

    /**
     * Resets the video watermark state on every stop, which also covers onMemoryIssue, since that
     * path calls stopSelf without resetting the state itself.
     */
    @Override
    public void onDestroy() {
        myPreferences.resetVideoWatermark();
        super.onDestroy();
    }

    /**
     * Dispatches on "isForSingleVideo". The single path uses only the first entry of "videoPath"
     * and returns, while the batch path wraps each path in an Attachment.
     */
    void startProcess(Intent intent) {
        isForSingleVideo = intent.getBooleanExtra("isForSingleVideo", true);
        String[] videoPath = intent.getStringArrayExtra("videoPath");
        String action = intent.getStringExtra("filterActionType");

        if (isForSingleVideo) {
            String csWatermarkImagePath = intent.getStringExtra("watermarkImagePath");
            String csResultantVideoFile = intent.getStringExtra("resultVideoPath");
            String csBitRate = intent.getStringExtra("bitrate");
            watermarkSingleVideo(videoPath[0], csWatermarkImagePath, csResultantVideoFile, csBitRate, action);
            return;
        }

        String portraitImagePath = intent.getStringExtra("portraitImagePath");
        String landscapeImagePath = intent.getStringExtra("landscapeImagePath");
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (String s : videoPath) {
            attachmentList.add(new Attachment(s));
        }

        // Putting the service in the foreground before the batch starts meets the
        // startForegroundService deadline even if the first batch callback is slow.
        sendNotificationForMultipleVideos(getResources().getString(R.string.id_saving_videos));
        final BatchWatermarkVideo batchWatermarkVideo = new BatchWatermarkVideo(this, attachmentList, portraitImagePath, landscapeImagePath);
        batchWatermarkVideo.setBatchWatermarkVideoListener(new BatchWatermarkVideo.BatchWatermarkVideoListener() {

            // Final batch success: resets state, tells receivers the batch is done, clears the
            // preview-slide intent kept on App, posts the success notification and stops.
            @Override
            public void onBatchWatermarkCompleted() {

                myPreferences.resetVideoWatermark();

                Intent intent = new Intent(action);
                intent.putExtra("listenerType", "onBatchWatermarkCompleted");
                intent.putExtra("isCompleted", true);
                sendBroadcast(intent);

                getApp().watermarkImagePreviewSlideIntentDuringWatermarkingProcess = null;
                sendCompleteNotification(true, "");
                stopSelf();
            }

            // Broadcasts the finished index, the total and the current progress, then scans the
            // output so it appears in the gallery and updates the counter text. For example,
            // videoNumCompleted 1 with three attachments shows "(2/3)".
            @Override
            public void onIndividualVideoCompleted(int videoNumCompleted, String csOutputVideoPath, int totalVideos, int currentVideoMergingProgress) {
                Log.d("logTag", " onIndividualVideoCompleted - videoNumCompleted :" + videoNumCompleted + " totalVideos : " + totalVideos);
                Intent intent = new Intent(action);
                intent.putExtra("listenerType", "onIndividualItemCompleted");
                intent.putExtra("currentVideoNum", videoNumCompleted);
                intent.putExtra("totalVideosNum", totalVideos);
                intent.putExtra("currentVideoProgress", currentVideoMergingProgress);
                sendBroadcast(intent);
                CommonMethods.runScannerForViewingLastFileInGallery(WatermarkVideoService.this, new File(csOutputVideoPath));

                String notificationText = getResources().getString(R.string.id_saving_videos) + " (" + String.valueOf(videoNumCompleted + 1) + "/" + String.valueOf(attachmentList.size()) + ")";
                sendNotificationForMultipleVideos(notificationText);
            }

            // Only relays progress to receivers; the notification keeps the last counter text.
            @Override
            public void updateCurrentVideoMergingProgress(int currentVideoMergingProgress, int videoNumCompleted, int totalVideos) {
                Intent intent = new Intent(action);
                intent.putExtra("listenerType", "updateCurrentVideoMergingProgress");
                intent.putExtra("currentVideoProgress", currentVideoMergingProgress);
                intent.putExtra("currentVideoNum", videoNumCompleted);
                intent.putExtra("totalVideosNum", totalVideos);
                sendBroadcast(intent);
            }

            // Resets state, broadcasts the message as "onFailed", posts a failure notification
            // with an empty title and stops.
            @Override
            public void onFailed(String csMessage) {

                myPreferences.resetVideoWatermark();

                Log.e(TAG, "onFailed: " + csMessage);
                Intent intent = new Intent(action);
                intent.putExtra("listenerType", "onFailed");
                intent.putExtra("failedMsg", csMessage);
                sendBroadcast(intent);
                sendCompleteNotification(false, csMessage);
                stopSelf();
            }

            // Reported to receivers as an ordinary "onFailed" carrying the memory error text, so
            // they need no separate listener type for it.
            @Override
            public void onMemoryIssue() {
                Intent intent = new Intent(action);
                intent.putExtra("listenerType", "onFailed");
                intent.putExtra("failedMsg", getResources().getString(R.string.id_watermark_memory_error));
                sendBroadcast(intent);
                sendCompleteNotification(false, getResources().getString(R.string.id_watermark_memory_error));
                stopSelf();
            }
        });
        batchWatermarkVideo.startWatermark();

        // Shows "(1/N)" once the batch has started, replacing the plain text posted before; with
        // four videos it reads "(1/4)".
        sendNotificationForMultipleVideos(getResources().getString(R.string.id_saving_videos) + " (" + String.valueOf(0 + 1) + "/" + String.valueOf(attachmentList.size()) + ")");
    }

    /**
     * Sends a zero progress message first, which also calls startForeground, then runs the GPU
     * composer. A GPU success, a failure past the retry limit, or the FFMPEG fallback's own result
     * ends in sendSuccessMessage or sendFailMessage.
     */
    private void watermarkSingleVideo(final String csCurrentVideoOriginalPath, final String csWatermarkImagePath, final String csOutputPathForCurrentVideo, final String csBitRate, final String action) {
        sendProgressMessage(0, action);
        CommonMethods.workVideoByGPU(
                csCurrentVideoOriginalPath,
                csWatermarkImagePath,
                csOutputPathForCurrentVideo,
                csBitRate,
                new GPUMp4Composer.Listener() {
                    // The composer's double progress is narrowed to float and passed through the
                    // monotonic filter in sendProgressMessage.
                    @Override
                    public void onProgress(double progress) {
                        Log.e("GPUProject", "onProgress = " + progress);
                        sendProgressMessage((float) progress, action);
                    }

                    @Override
                    public void onCompleted() {
                        nRetryCount = 0;
                        Log.e("GPUProject", "onCompleted()");
                        sendSuccessMessage(csOutputPathForCurrentVideo, action);
                    }

                    // A cancel only resets the preferences; it sends no broadcast and does not
                    // stop the service.
                    @Override
                    public void onCanceled() {
                        myPreferences.resetVideoWatermark();
                        Log.e("GPUProject", "onCanceled: ");
                    }

                    // Logs the paths and the retry count, then either reports failure once
                    // nRetryCount is above 2 or retries the same input and output through FFMPEG.
                    // The FFMPEG listener reports its own failure directly and does not come back
                    // to this method.
                    @Override
                    public void onFailed(Exception exception) {

                        myPreferences.resetVideoWatermark();

                        Log.e("GPUProject", "onFailed: " + exception.getMessage());

                        Logger.errorLog("GPUProject", "GPU Failed, Exception message = " + exception.getMessage(), true);
                        Logger.errorLog("ezyWM", "csCurrentVideoOriginalPath =" + csCurrentVideoOriginalPath, true);
                        Logger.errorLog("ezyWM", "csWatermarkImagePath =" + csWatermarkImagePath, true);
                        Logger.errorLog("ezyWM", "csOutputPathForCurrentVideo =" + csOutputPathForCurrentVideo, true);
                        Logger.errorLog("ezyWM", "Exception in GPU Method -= " + exception.getMessage(), true);
                        Logger.errorLog("ezyWM", "nRetryCount = " + nRetryCount, true);

                        if (nRetryCount > 2) {
                            sendFailMessage(exception.getMessage(), action);
                            return;
                        }

                        // Fall back to FFMPEG after a short delay
                        final Timer fallbackTimer = new Timer();
                        // The Timer is cancelled from inside its only task so its thread does not
                        // linger, and the counter is raised before FFMPEG starts. With nRetryCount
                        // at 2 this runs once more, raising it to 3, so a further GPU failure
                        // would go straight to sendFailMessage.
                        fallbackTimer.schedule(new TimerTask() {
                            public void run() {
                                fallbackTimer.cancel();
                                nRetryCount++;
                                WatermarkViaFFMPEG(
                                        csCurrentVideoOriginalPath,
                                        csOutputPathForCurrentVideo,
                                        csWatermarkImagePath, true, getApplicationContext(), action);
                            }
                        }, 2000);
                    }
                });
    }

    /**
     * Notification channels exist only from Android 8.0, so older versions skip this step; the
     * sound is cleared so repeated progress updates stay silent.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            serviceChannel.setSound(null, null);
            ((NotificationManager) getSystemService(NotificationManager.class)).createNotificationChannel(serviceChannel);
        }
    }

    /**
     * On success, the title and text come from resources and the passed message is discarded, with
     * the batch text chosen when isForSingleVideo is false. On failure the title stays empty and
     * the message is shown as given. Id 2 keeps this notification apart from the foreground one
     * with id 1, and auto-cancel removes it when tapped.
     */
    private void sendCompleteNotification(boolean isSuccess, String csMessage) {
        int notificationId = 2;
        String csTitle = "";
        if (isSuccess) {
            csTitle = getResources().getString(R.string.id_image_watermark_success_title);
            csMessage = getResources().getString(R.string.id_video_watermark_success_msg);
            if (!isForSingleVideo) {
                csMessage = getResources().getString(R.string.id_batch_watermark_success_msg_for_video);
            }
        }

        Intent notificationIntent = new Intent(getApplicationContext(), HomeScreen.class);
        // Recent Android releases require a mutability flag on PendingIntents. Every notification
        // in this class uses request code 1001 with an intent to HomeScreen, so
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        int nSmallNotificationIconID = R.drawable.photo_big;
        int nWatermarkIconID = R.drawable.photo_big;
        // Video variants get the video icons; any other variant keeps the photo icons.
        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
            nSmallNotificationIconID = R.drawable.watermark_video_push;
            nWatermarkIconID = R.drawable.video_big;
        }
        builder.setSmallIcon(nSmallNotificationIconID)
                .setColor(0)
                .setContentTitle(csTitle)
                .setContentText(csMessage)
                .setContentIntent(pendingIntent);

        Bitmap mLargeAppIcon = CommonMethods.getBitmapForSVG(this, nWatermarkIconID);

        // getBitmapForSVG can return null, and in that case the notification is shown without a
        // large icon.
        if (mLargeAppIcon != null) {
            builder.setLargeIcon(mLargeAppIcon);
        }

        builder.setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts single-video progress under id 1, both as a determinate bar out of 100 and as "N%"
     * text. Calling startForeground each time refreshes the notification and keeps the service in
     * the foreground.
     */
    private void sendNotificationForSingleViceo(int progress) {

        String notificationTitle = getResources().getString(R.string.id_watermark_in_progress);

        final int NOTIFICATION_ID = 1;
        Intent extraIntent = new Intent(getApplicationContext(), HomeScreen.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(extraIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, extraIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        int nSmallNotificationIconID = R.drawable.photo_big;
        int nWatermarkIconID = R.drawable.photo_big;

        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
            nSmallNotificationIconID = R.drawable.watermark_video_push;
            nWatermarkIconID = R.drawable.video_big;
        }
        builder.setSmallIcon(nSmallNotificationIconID)
                .setColor(0)
                .setContentTitle(notificationTitle)
                .setContentText(progress + "%")
                .setContentIntent(pendingIntent)
                .setProgress(100, progress, false);

        Bitmap mLargeAppIcon = CommonMethods.getBitmapForSVG(this, nWatermarkIconID);
        if (mLargeAppIcon != null) {
            builder.setLargeIcon(mLargeAppIcon);
        }
        builder.setAutoCancel(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Uses the same foreground id 1 as the single-video notification, but with the app name as
     * title, free text instead of a bar, and no sound.
     */
    private void sendNotificationForMultipleVideos(String csNotificationText) {
        final int NOTIFICATION_ID = 1;
        Intent extraIntent = new Intent(getApplicationContext(), HomeScreen.class);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(HomeScreen.class);

        taskStackBuilder.addNextIntent(extraIntent);
        taskStackBuilder.addNextIntent(new Intent(this, ExportOrSaveActivity.class));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, extraIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        int nSmallNotificationIconID = R.drawable.photo_big;
        int nWatermarkIconID = R.drawable.photo_big;

        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
            nSmallNotificationIconID = R.drawable.watermark_video_push;
            nWatermarkIconID = R.drawable.video_big;
        }
        builder.setSmallIcon(nSmallNotificationIconID)
                .setColor(0)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(csNotificationText)
                .setContentIntent(pendingIntent)
                .setSound(null);

        Bitmap mLargeAppIcon = CommonMethods.getBitmapForSVG(this, nWatermarkIconID);
        if (mLargeAppIcon != null) {
            builder.setLargeIcon(mLargeAppIcon);
        }
        builder.setAutoCancel(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Casts the application to App to reach the intent fields it keeps during watermarking.
     */
    private App getApp() {
        return (App) getApplication();
    }

    /**
     * Wraps FFMPEGWatermark and maps its three callbacks onto the same success, progress and
     * failure messages the GPU path uses, so receivers see one event stream whichever engine ran.
     */
    private void WatermarkViaFFMPEG(
            String csCurrentVideoOriginalPath,
            String csOutputPathForCurrentVideo,
            String csWatermarkImagePath,
            boolean isFirstMethod, Context context, String action) {
        FFMPEGWatermark ffmpegWatermark = new FFMPEGWatermark(csCurrentVideoOriginalPath, csOutputPathForCurrentVideo, csWatermarkImagePath, context);

        ffmpegWatermark.setListener(new FFMPEGWatermark.FFMPEGVideoListener() {
            @Override
            public void onCompleted() {
                sendSuccessMessage(csOutputPathForCurrentVideo, action);
            }

            @Override
            public void updateProgress(float progress) {
                sendProgressMessage(progress, action);
            }

            @Override
            public void onFailed(String csMessage) {
                sendFailMessage(csMessage, action);
            }
        });
        ffmpegWatermark.WatermarkViaFFMPEG(true);
    }


    /**
     * Treats value as a fraction and keeps the highest one seen. With nMergingProgress at 0.5, a
     * value of 0.62 reports 62 and is stored, while a later 0.4 still reports 62. Each call
     * broadcasts "onProgress" and refreshes the foreground notification.
     */
    private void sendProgressMessage(float value, String action) {
        int percentage = 0;
        Intent intent = new Intent();
        intent.putExtra("listenerType", "onProgress");
        if (value > nMergingProgress) {
            nMergingProgress = value;
            percentage = (int) (value * 100);
        } else {
            percentage = (int) (nMergingProgress * 100);
        }
        intent.putExtra("progress", percentage);
        intent.setAction(action);
        sendBroadcast(intent);
        sendNotificationForSingleViceo(percentage);
    }

    /**
     * Ends the single-video path on failure: resets state, broadcasts "onFailed" with the message,
     * posts the failure notification and stops.
     */
    private void sendFailMessage(String message, String action) {
        myPreferences.resetVideoWatermark();
        Intent intent = new Intent(action);
        intent.putExtra("listenerType", "onFailed");
        intent.putExtra("failedMsg", message);
        sendBroadcast(intent);
        sendCompleteNotification(false, message);
        stopSelf();
    }

    /**
     * Ends the single-video path on success: broadcasts the output path, scans the file into the
     * gallery, clears the export intent kept on App, then stops. The completion notification is
     * posted after stopSelf, within the same call.
     */
    private void sendSuccessMessage(String path, String action) {
        myPreferences.resetVideoWatermark();
        Intent intent = new Intent(action);
        intent.putExtra("listenerType", "onCompleted");
        intent.putExtra("resultVideoPath", path);
        sendBroadcast(intent);
        CommonMethods.runScannerForViewingLastFileInGallery(this, new File(path));
        getApp().watermarkExportOrSaveActivityIntentDuringWatermarkingProcess = null;
        stopSelf();
        sendCompleteNotification(true, "");
    }
}
