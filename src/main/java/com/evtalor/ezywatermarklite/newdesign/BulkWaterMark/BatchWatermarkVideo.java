/*
 * Watermarks a list of videos one at a time and reports to a listener that must be set before
 * startWatermark runs. For each video, createCommand checks free storage, copies the file if its
 * path holds spaces, and reads size, rotation, duration and bitrate. It then crops the template
 * thumbnail to the on-screen video canvas, scales it to the frame, may add the app logo, and hands
 * the result to the GPU composer. A failed GPU run is retried after two seconds, and once the
 * retry count passes two the FFmpeg path is used instead. Both completion paths go through
 * sendComplete, which advances the position and calls startWatermark again until the list runs
 * out.
 */
package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.FFMPEGWatermark;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils;
import com.evtalor.sticker.StickerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatchWatermarkVideo {

    /**
     * startWatermark calls these from its own worker thread, and the composer, FFmpeg and
     * retry-timer callbacks reach them through sendProgress and sendComplete, so none of them is
     * promised to run on the main thread.
     */
    public interface BatchWatermarkVideoListener extends EventListener {
        /**
         * progress is the stored fraction times 100, truncated, and currentVideoNumber counts from
         * 1.
         */
        void updateCurrentVideoMergingProgress(int progress, int currentVideoNumber,int totalVideos);
        void onIndividualVideoCompleted(int currentVideoNumber, String csCurrentVideoSavedPath, int totalVideos,int finalProgress);
        void onBatchWatermarkCompleted();
        void onFailed(String csMessage);
        void onMemoryIssue();
    }
    private Context mContext;
    /**
     * An empty string means no template for that orientation, and createCommand then falls back to
     * the other path.
     */
    private String csPortraitTemplateThumbnailPath = "",csLandscapeTemplateThumbnailPath = "";

    private List<Attachment> listVideoAttachments = new ArrayList<>();

    private String csOutputPathForCurrentVideo = "";
    /**
     * Holds the highest progress fraction seen for the current video, so sendProgress never
     * reports a drop; sendComplete resets it to 0.
     */
    private float nCurrentVideoMergingProgress = 0;
    /**
     * Indexes the video now being processed. Only sendComplete advances it, so a failure or a
     * memory stop leaves it pointing at the failed video.
     */
    private int nCurrentVideoPosition = 0;


    private String csCurrentVideoOriginalPath = "";
    private BatchWatermarkVideoListener batchWatermarkVideoListener = null;
    /**
     * Starts as the chosen template thumbnail and is replaced first by the cropped, frame-sized
     * copy and then by the logo version when one is made.
     */
    private String csWatermarkImagePath;

    private int nCurrentVideoDuration = 0;

    /**
     * Counts GPU retries for the current video and is reset to 0 in sendComplete.
     */
    private int nRetryCount = 0;

    /**
     * Give the size of the video's canvas in screen pixels, as fitted by claclulateCanvasHeight.
     */
    private float newcanvasWidth,newCanvasHeight;
    /**
     * Hold the raw metadata frame size, before any swap for rotation.
     */
    private float VideoHeight,VideoWidth;
    private float windowHeight,windowWidth;
    /**
     * Hold the frame size as displayed, with width and height swapped for 90 or 270 degree
     * rotation.
     */
    private float nOriginalVideoWidth,nOriginalVideoHeight;
    public BatchWatermarkVideo(Context context, List<Attachment> listVideoAttachments, String csPortraitTemplateThumbnailPath, String csLandscapeTemplateThumbnailPath) {

        mContext = context;

        this.listVideoAttachments = listVideoAttachments;
        this.csLandscapeTemplateThumbnailPath = csLandscapeTemplateThumbnailPath;
        this.csPortraitTemplateThumbnailPath = csPortraitTemplateThumbnailPath;

    }

    /**
     * Each call handles only the video at nCurrentVideoPosition; sendComplete calls it again for
     * the next one. The listener is used without a null check.
     */
    public void startWatermark(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (nCurrentVideoPosition < listVideoAttachments.size()){

                    // Only the first video gets an explicit 0% report. Later videos follow the
                    // final report that sendComplete sends for the previous one.
                    if (nCurrentVideoPosition == 0)
                        batchWatermarkVideoListener.updateCurrentVideoMergingProgress(0,nCurrentVideoPosition+1, listVideoAttachments.size());


                    Logger.errorLog("ezyWM","BatchWatermark:Watermark Video="+(nCurrentVideoPosition+1),true);
                    createCommand();




                }else {

                    batchWatermarkVideoListener.onBatchWatermarkCompleted();
                    Logger.errorLog("ezyWM","BatchWatermark:Watermark Watermark Completed Successfully",true);
                }

            }
        }).start();


    }


    private void createCommand(){
        if (nCurrentVideoPosition < listVideoAttachments.size())
        {

            csCurrentVideoOriginalPath = listVideoAttachments.get(nCurrentVideoPosition).csFilePath;
            csWatermarkImagePath = "";
            // If the source file is larger than free external storage, the listener gets
            // onMemoryIssue and processing ends here without advancing the position.
            long memory = new File(csCurrentVideoOriginalPath).length();
            if (memory > CommonMethods.getAvailableExternalMemorySize()){

                batchWatermarkVideoListener.onMemoryIssue();
                return;
            }

            generateVideoOutputPath();

            Logger.errorLog("ezyWM","BatchWatermark:Video Output Path generated",true);

            // The file is copied into the app's files folder with the spaces removed from its
            // name. If that copy throws, CommonMethods.copyFileOrDirectory copies it into the same
            // folder instead.
            if (csCurrentVideoOriginalPath.contains(" "))
            {
                try {
                    csCurrentVideoOriginalPath = copyVideoToNewPathAndGetPathBack();
                }catch (Exception e){
                    csCurrentVideoOriginalPath = CommonMethods.copyFileOrDirectory(csCurrentVideoOriginalPath, mContext.getFilesDir()+"/.EzyWatermark/eZywatermarkVideo");
                }
            }


            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(csCurrentVideoOriginalPath);

            String StringVideoWidth = retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_WIDTH);

            String StringVideoHeight = retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_HEIGHT);
            String VideoRotationRaw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String strDuration = retriever.extractMetadata(retriever.METADATA_KEY_DURATION);
            String VideoBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            int videoWidth = Integer.valueOf(StringVideoWidth);
            int videoHeight = Integer.valueOf(StringVideoHeight);


            int videorotation = Integer.valueOf(VideoRotationRaw);


            nCurrentVideoDuration = Integer.valueOf(strDuration);


            VideoWidth = videoWidth;
            VideoHeight = videoHeight;

            Logger.errorLog("ezyWM","Batch Watermark:Current Video Dimensions:Width="+VideoWidth+" Height="+VideoHeight,true);



            // Fills the nOriginalVideo and canvas fields that prepareWatermarkImage, addAppLogo
            // and putOverlay read later, so it must run before them.
            claclulateCanvasHeight(videorotation);


            Logger.errorLog("ezyWM","Batch Watermark:canvas Dimensions Calculated:Width="+newcanvasWidth+" Height="+newCanvasHeight,true);

            int nNewVideoWidth=videoWidth, nNewVideoHeight=videoHeight;


            // Example: a 1920x1080 frame stored with rotation 90 displays as 1080x1920, so it is
            // judged as portrait below.
            if (videorotation == 90 || videorotation == 270){

                 nNewVideoWidth = videoHeight;
                 nNewVideoHeight = videoWidth;
            }


            // Picks the thumbnail matching the displayed orientation and falls back to the other
            // one when the matching path is empty.
            if (CommonMethods.isPortraitVideo(nNewVideoWidth, nNewVideoHeight)){
                if (csPortraitTemplateThumbnailPath.length() > 0){
                    csWatermarkImagePath = csPortraitTemplateThumbnailPath;
                }else {
                    csWatermarkImagePath = csLandscapeTemplateThumbnailPath;
                }
            }else {

                if (csLandscapeTemplateThumbnailPath.length() > 0){
                    csWatermarkImagePath = csLandscapeTemplateThumbnailPath;
                }else {
                    csWatermarkImagePath = csPortraitTemplateThumbnailPath;
                }
            }
            prepareWatermarkImage(videorotation);


            //adding EzyWatermark Logo

            if(CommonMethods.isVideoWatermarkLite(mContext) && Settings.get().getRemoveLogo().isEmpty()){
                String path = addAppLogo(mContext, csWatermarkImagePath);
                if (path != null && !path.isEmpty()){
                    csWatermarkImagePath = path;
                }
            }

            Logger.errorLog("ezyWM","Batch Watermark:Watermark Image Prepared and saved on path",true);
            // Starts the composer and returns at once; the rest of this video's work continues in
            // the callbacks below.
            CommonMethods.workVideoByGPU(csCurrentVideoOriginalPath,csWatermarkImagePath,csOutputPathForCurrentVideo,VideoBitrate, new GPUMp4Composer.Listener() {
                @Override
                public void onProgress(double v) {
                    sendProgress((float) v);
                }

                @Override
                public void onCompleted() {
                    Logger.errorLog("ezyWM","Batch Watermark:Video Number "+(nCurrentVideoPosition+1)+" watermarked successfully with  GPU",true);
                    sendComplete();
                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onFailed(Exception e) {
                    Logger.errorLog("ezyWM","Batch Watermark:Gpu Failed at="+nCurrentVideoMergingProgress,true);
                    Logger.errorLog("ezyWM","csCurrentVideoOriginalPath ="+csCurrentVideoOriginalPath,true);
                    Logger.errorLog("ezyWM","csWatermarkImagePath ="+csWatermarkImagePath,true);
                    Logger.errorLog("ezyWM","csOutputPathForCurrentVideo ="+csOutputPathForCurrentVideo,true);

                    Logger.errorLog("ezyWM","Exception in GPU Method -= "+e.getMessage(),true);
                    Logger.errorLog("ezyWM","nRetryCount = "+nRetryCount,true);
                    // nRetryCount starts at 0 and is raised before each retry, so the first three
                    // failures are retried two seconds apart and the fourth switches to FFmpeg.
                    if (nRetryCount > 2){
                        WatermarkFFMPEGMethod(true);
                    }else {
                        Timer phase = new Timer();
                        phase.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The one-shot timer cancels itself so its thread ends.
                                // createCommand then rebuilds everything for the same video from
                                // its original list path.
                                phase.cancel();
                                nRetryCount++;
                                createCommand();
                            }
                        },2000);
                    }

                    return;

                }
            });

            Logger.errorLog("ezyWM","Batch Watermark: GPU Method Started",true);
            nCurrentVideoMergingProgress = 0;
        }


    }

    /**
     * Runs the FFmpeg fallback on the same input, output and watermark paths. Success continues
     * the batch through sendComplete.
     */
    private void WatermarkFFMPEGMethod(boolean gpu){

        FFMPEGWatermark ffmpegWatermark = new FFMPEGWatermark(csCurrentVideoOriginalPath,csOutputPathForCurrentVideo,csWatermarkImagePath,mContext);
        ffmpegWatermark.setListener(new FFMPEGWatermark.FFMPEGVideoListener() {
            @Override
            public void onCompleted() {
                sendComplete();
            }

            @Override
            public void updateProgress(float progress) {
                sendProgress(progress);
            }

            @Override
            public void onFailed(String csMessage) {


                // On failure only the listener is told; the position is not advanced and
                // startWatermark is not called again, so the batch stops here.
                batchWatermarkVideoListener.onFailed(csMessage);


            }
        });

        ffmpegWatermark.WatermarkViaFFMPEG(true);

    }

    /**
     * Draws the app logo on the top-right of the template image and saves the result as a temp
     * file named temp with the same extension. It returns the new path, or null if decoding or
     * writing fails.
     */
    private String addAppLogo(Context context, String path) {

        Bitmap templateBitmap = CommonMethods.decodeImageFile(path);
        if (templateBitmap == null)
            return null;

        String exten = FileUtils.getExtension(path);
        if (exten == null || exten.length() <= 0)
            exten = ".png";

        File file = new File(Common.getT_EzyWaterMark(context), "temp" + exten);
        try {

            try {
                // If the file cannot be created in the app's folder, it goes in the cache folder
                // instead; a second failure throws IOException and the method returns null.
                file.createNewFile();
            } catch (Exception e) {
                file = new File(mContext.getCacheDir(), "temp" + exten);
                file.createNewFile();
            }


            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_video_lite);
            // The logo width is 28.3% of the displayed video width, so a 1080 wide video gives
            // (int)(1080*0.283) = 305 px.
            int width =  (int)(nOriginalVideoWidth* .283f);
            Bitmap bitmap1 = CommonMethods.resizeBitmap2(mContext,drawable,width);

            // putOverlay draws on the template bitmap itself and returns it, and that composite is
            // what gets saved.
            StickerUtils.saveImageToGallery(file, putOverlay(templateBitmap,bitmap1), true);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap putOverlay(Bitmap bitmap, Bitmap overlay) {
        int padding = CommonMethods.dpToPx(10,mContext)/overlay.getHeight() ;

        Canvas canvas = new Canvas(bitmap);
        // Aligns the logo's right edge with the image's right edge.
        int x = bitmap.getWidth() - overlay.getWidth();

        float y = CommonMethods.dpToPx(10,mContext);
        // This equals y * H / canvas height, which turns a 10dp screen offset into video pixels.
        // Example: 30 px, a 1920 high video and a 960 high canvas give y = 30 * 1920 / 960 = 60.
        y = y / nOriginalVideoHeight * (nOriginalVideoHeight / newCanvasHeight) * nOriginalVideoHeight;
        canvas.drawBitmap(overlay, x, y, new Paint());
        return bitmap;
    }

    private void generateVideoOutputPath(){

        csOutputPathForCurrentVideo = Common.getT_EzyWaterMarkVideoPath(mContext);

    }

    /**
     * Adds the finished file to the media index and then clears the path, so it must run after the
     * listener has received that path.
     */
    private void scanMergedVideo(){
        MediaScannerConnection.scanFile(mContext, new String[] {csOutputPathForCurrentVideo}, new String[] {"video"},
                null);
        csOutputPathForCurrentVideo = "";

    }

    private String copyVideoToNewPathAndGetPathBack() throws IOException {
        File source = new File(csCurrentVideoOriginalPath);
        // The copy keeps the original file name with its spaces removed and goes into the app's
        // private files folder.
        File destination = new File(mContext.getFilesDir()+"/.EzyWatermark/eZywatermarkVideo",source.getName().replace(" ",""));
        CommonMethods.copyFile(source,destination);
        return destination.getAbsolutePath();
    }


    public void setBatchWatermarkVideoListener(BatchWatermarkVideoListener listener){
        this.batchWatermarkVideoListener = listener;
    }


    /**
     * Decodes the chosen thumbnail and replaces csWatermarkImagePath with a copy cropped and
     * scaled for this video.
     */
    private void prepareWatermarkImage(int videoRotation){

        Bitmap bitmap = BitmapFactory.decodeFile(csWatermarkImagePath);

        createAndSaveScaledBitmapForWatermark(bitmap,videoRotation);

    }

    /**
     * Scales the source to the given size and then applies the rotation; the one caller passes 0,
     * so here it only scales.
     */
    private Bitmap rotateBitmap(Bitmap source, int videoWidth, int videoHeight, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bit2 = Bitmap.createScaledBitmap(source, videoWidth, videoHeight, true);
        return Bitmap.createBitmap(bit2, 0, 0, bit2.getWidth(), bit2.getHeight(), matrix, true);
    }
    /**
     * Fits the displayed video into the screen while keeping its aspect ratio. Example on a
     * 1080x2160 screen: a 1080x1920 portrait video is first scaled by 2160/1920 to 1215x2160,
     * which is too wide, so it is scaled by 1080/1215 to 1080x1920. A 1920x1080 video scales by
     * 0.5625 to 1080x607.5 and needs no second pass.
     */
    private void claclulateCanvasHeight(int videoRotation){

        windowWidth = CommonMethods.fScreenWidth;
        windowHeight = CommonMethods.fScreenHeight;


        nOriginalVideoWidth = VideoWidth;
        nOriginalVideoHeight = VideoHeight;



        float scaleFactorOriginalVideoTowindow;

        if (videoRotation == 90 || videoRotation == 270) {
            nOriginalVideoWidth = VideoHeight;
            nOriginalVideoHeight = VideoWidth;
        }
        scaleFactorOriginalVideoTowindow = 1.0F;
        float scaleFactorWidth = windowWidth / nOriginalVideoWidth;
        float scaleFactorHeight = windowHeight / nOriginalVideoHeight;



        // Landscape or square videos are fitted to the screen width, and portrait ones to the
        // screen height.
        if (nOriginalVideoWidth >= nOriginalVideoHeight) {
            newCanvasHeight = scaleFactorWidth * nOriginalVideoHeight;
            newcanvasWidth = scaleFactorWidth * nOriginalVideoWidth;




        } else {
            newCanvasHeight = scaleFactorHeight * nOriginalVideoHeight;
            newcanvasWidth = scaleFactorHeight * nOriginalVideoWidth;




        }


        // Only one of the two checks is applied, and it shrinks both sides by the same factor.
        if (newcanvasWidth > windowWidth) {
            scaleFactorOriginalVideoTowindow = windowWidth / newcanvasWidth;
            newCanvasHeight *= scaleFactorOriginalVideoTowindow;
            newcanvasWidth *= scaleFactorOriginalVideoTowindow;


        } else if (newCanvasHeight > windowHeight) {
            scaleFactorOriginalVideoTowindow = windowHeight / newCanvasHeight;
            newCanvasHeight *= scaleFactorOriginalVideoTowindow;
            newcanvasWidth *= scaleFactorOriginalVideoTowindow;



        }




    }


    /**
     * Crops the template to the canvas rectangle centred on the screen, then scales that crop to
     * the video frame size. The bitmap must cover the whole rectangle, or createBitmap throws.
     */
    private void createAndSaveScaledBitmapForWatermark(Bitmap bitmap,int videorotation){



        // Example: a 2160 high screen and a 607.5 high canvas give top = 776.25, which becomes 776
        // in the crop.
        float top = (CommonMethods.fScreenHeight - newCanvasHeight) / 2;
        float left = (CommonMethods.fScreenWidth - newcanvasWidth) / 2;

        Logger.errorLog("ezyWM","Batch Watermark:Scaling Watermark Image:Original:Width="+bitmap.getWidth()+" Height="+bitmap.getHeight(),true);
        // A zero or negative canvas size is replaced by 100 so createBitmap gets a positive size.
        if(newcanvasWidth<=0f)
            newcanvasWidth =100;
        if(newCanvasHeight<=0f)
            newCanvasHeight =100;
        bitmap = Bitmap.createBitmap(bitmap,(int) (left), (int) (top),(int)newcanvasWidth,(int) newCanvasHeight);
        Bitmap scaledBitmap;
        // Rotated videos get a target of VideoHeight x VideoWidth, which matches the displayed
        // orientation; a 1920x1080 frame at 90 degrees gives 1080x1920.
        if (videorotation == 90||videorotation==270){
            scaledBitmap = rotateBitmap(bitmap,(int) VideoHeight, (int) VideoWidth,0);
        }else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap,(int) VideoWidth,(int) VideoHeight,true);
        }

        Logger.errorLog("ezyWM","Batch Watermark:Scaling Watermark Image:Dimensions After Scaling:Width="+bitmap.getWidth()+" Height="+bitmap.getHeight(),true);

        // Later steps read csWatermarkImagePath, so they use this frame-sized image and not the
        // original thumbnail.
        csWatermarkImagePath = Common.saveImage(this.getClass(),scaledBitmap,mContext.getFilesDir()+"/.EzyWatermark/"+".watermark");

    }

    /**
     * Keeps reported progress from going down: after 0.40, a report of 0.35 is still sent as 40.
     */
    private void sendProgress(float progress){
        if (progress > nCurrentVideoMergingProgress){
            nCurrentVideoMergingProgress = progress;
            batchWatermarkVideoListener.updateCurrentVideoMergingProgress((int) (progress*100), nCurrentVideoPosition+1,listVideoAttachments.size());
        }else {
            batchWatermarkVideoListener.updateCurrentVideoMergingProgress((int) (nCurrentVideoMergingProgress*100), nCurrentVideoPosition+1,listVideoAttachments.size());
        }
    }

    /**
     * The listener is told first, because scanMergedVideo clears the output path. The position
     * then advances, progress and retry count are reset, and the next video starts.
     */
    private void sendComplete(){
        batchWatermarkVideoListener.onIndividualVideoCompleted(nCurrentVideoPosition+1,csOutputPathForCurrentVideo,listVideoAttachments.size(),(int)(nCurrentVideoMergingProgress*100));
        scanMergedVideo();
        nCurrentVideoPosition++;
        nCurrentVideoMergingProgress = 0;
        nRetryCount = 0;
        startWatermark();
    }
}
