/*
 * Watermarks a batch of image attachments one at a time, in order. startBatchWatermark stores the
 * portrait and landscape template lists and the attachments, then prepares the image at
 * currentImageIndex: it shrinks or rotates it into a new file if needed, sizes an off-screen
 * ImageView to fit the screen, and hands it to ApplyTemplate with the template list that matches
 * its orientation. ApplyTemplate's callback moves the index on, reports progress and starts the
 * next image, so each image begins only after the previous one reports back. The listener must be
 * set before startBatchWatermark, because it is called without a null check.
 */
package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.BackgroundWorking;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.ApplyTemplate;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class BulkWatermarkInBackground {

    private final Context activity;
    private final ImageView backGroundImageView;
    private BulkListener bulkListener;
    private String csBackgroundImagePath = "";
    /**
     * Counts finished images, whether they succeeded or failed; moveProgressToNextImage compares
     * it with nTotalImagesToWatermark to detect the end of the batch.
     */
    private int nImagesWatermarked = 0;
    private int nTotalImagesToWatermark = 0;
    /**
     * Index into attachmentList of the image being processed; it only grows, so an instance walks
     * one batch from the start.
     */
    private int currentImageIndex = 0;
    /**
     * Counts only images whose template was applied successfully; it is the value passed to
     * onWatermarkCompleted.
     */
    private int successImageCount = 0;
    /**
     * Reused for every image; with inJustDecodeBounds set in the constructor, decodeFile fills
     * only outWidth and outHeight and loads no pixels.
     */
    private final BitmapFactory.Options bounds = new  BitmapFactory.Options();

    private ArrayList<WatermarkImageText> portaraitWatermarksList;
    private ArrayList<WatermarkImageText> landscapeWatermarksList;
    private ArrayList<Attachment> attachmentList;

    /**
     * onUpdateProgress receives the number of finished images, onFail receives an empty path from
     * this class, and onWatermarkCompleted receives the success count.
     */
    public interface BulkListener extends EventListener {
        void onUpdateProgress(int progress);
        void onFail(String csFailedImagePath);
        void onWatermarkCompleted(int successCount);
    }

    public BulkWatermarkInBackground(Context _activity) {
        this.activity = _activity;
        // Never added to a layout here; it carries the fitted canvas size to ApplyTemplate through
        // its layout params.
        backGroundImageView = new ImageView(activity);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();

        bounds.inJustDecodeBounds = true;

    }

    public void setBulkListener(BulkListener bulkListener) {
        this.bulkListener = bulkListener;
    }

    public void startBatchWatermark(ArrayList<WatermarkImageText> portraitWatermarksList,
                                    ArrayList<WatermarkImageText> landscapeWatermarksList,
                                    ArrayList<Attachment> attachmentList) {
        //initialize the variables
        Logger.errorLog("ezyWM","Batch Images Watermark:BulkWatermarkInBackgroundInitStart",true);
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        CommonMethods.clearMemory();
        // An empty list sets the total to zero, and the attachmentList.get(0) in
        // watermarkCurrentImage then throws IndexOutOfBoundsException.
        nTotalImagesToWatermark = attachmentList.size();
        this.portaraitWatermarksList = portraitWatermarksList;
        this.landscapeWatermarksList = landscapeWatermarksList;
        this.attachmentList = attachmentList;
        // Reports zero progress before any image is processed.
        bulkListener.onUpdateProgress(nImagesWatermarked);
        Logger.writeSummaryLog(
                this.getClass().getSimpleName(),
                "startBatchWatermark()",
                "TotalImagesToWatermark = " + attachmentList.size(),
                true);
        //watermark the first image, the rest follow from the template listener
        if(!watermarkCurrentImage(portraitWatermarksList,landscapeWatermarksList,attachmentList)) {
            // Reached only when the first image cannot be resized or rotated; no later image is
            // attempted and onWatermarkCompleted is not called.
            bulkListener.onFail("");
        }
    }

    private boolean watermarkCurrentImage(ArrayList<WatermarkImageText> portraitWatermarksList,
                                          ArrayList<WatermarkImageText> landscapeWatermarksList,
                                          List<Attachment> attachmentList) {
        // The path may be replaced below by a resized or rotated copy, and csBackgroundImagePath
        // always holds the file that is finally watermarked.
        csBackgroundImagePath = attachmentList.get(currentImageIndex).csFilePath;
        Settings.get().setLastCanvasPathForAttachment(csBackgroundImagePath);
        Logger.writeSummaryLog(
                this.getClass().getSimpleName(),
                "startBatchWatermark()",
                "Start Watermarking Image Number = " + (currentImageIndex + 1),
                true);
        Logger.writeSummaryLog(
                this.getClass().getSimpleName(),
                "watermarkCurrentImage()",
                "Current image path: " + csBackgroundImagePath,
                true);

        //first check for rotation and size

        int nImageRotation = CommonMethods.getOrientationOfImage(csBackgroundImagePath);
        boolean bIsImageResized = false;
        BitmapFactory.Options imageBitmapOptions = CommonMethods.getBitmapOptions(csBackgroundImagePath);

        //Check For image size
    if(!CommonMethods.isImageIsOfTargetSize(imageBitmapOptions)){
        // Runs when the image is not at the target size; the resize writes a new file and keeps
        // the original untouched.
        Logger.errorLog("ezyWM","Batch Images Watermark:About To start Image Resizing",true);

        //perform image Resize Operation
        String backgroundImageInMaxSizePath = CommonMethods.getBackgroundImageInMaxSizePath(csBackgroundImagePath, activity, imageBitmapOptions);
        // A null path means the resize produced nothing, so the method returns false and the batch
        // stops.
        if (backgroundImageInMaxSizePath != null) {
            try {
                // A failure to copy EXIF data is only logged; the resized file is still used.
                CommonMethods.copyExifDataFromFileAToFileB(
                        csBackgroundImagePath,
                        backgroundImageInMaxSizePath);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.writeSummaryLog(
                        BulkWatermarkInBackground.class.getSimpleName(),
                        "watermarkCurrentImage()",
                        "Batch Images Watermark: Couldn't copy EXIF data. Error message: " + e.getMessage(),
                        true);
            }
            //Image is resized successfully
            csBackgroundImagePath = backgroundImageInMaxSizePath;
            // Writes the new path back into the caller's attachment list, so the list ends up
            // pointing at the processed files.
            attachmentList.get(currentImageIndex).csFilePath = backgroundImageInMaxSizePath;
            bIsImageResized = true;
            Logger.errorLog("ezyWM","Batch Images Watermark:Image Resized",true);
        }
        else {
            return false;
        }
    }
    //rotation is only applied when the image was not resized
        Logger.errorLog("ezyWM","Batch Images Watermark:Image Rotation="+nImageRotation,true);
        // Example: 90 keeps ROTATE_90_CLOCKWISE, 180 switches to ROTATE_180, and 270 first rotates
        // by 180 and then by 90 clockwise, which is 270 in total. Any other non-zero value falls
        // through with the default 90 clockwise turn.
        if (nImageRotation != 0 && !bIsImageResized) {
            Logger.errorLog("ezyWM","Batch Images Watermark:Loading Image In Mat for rotation",true);
            // IMREAD_UNCHANGED keeps the file's channels, alpha included, and its bit depth.
            Mat matImage = Imgcodecs.imread(new File(csBackgroundImagePath).getAbsolutePath(), Imgcodecs.IMREAD_UNCHANGED);
            Logger.errorLog("ezyWM","Batch Images Watermark:Image Loaded In Mat",true);
            String csExt = FilenameUtils.getExtension(csBackgroundImagePath);

            // Default rotation, used as is for the 90 case.
            int code = Core.ROTATE_90_CLOCKWISE;
            try {

                switch (nImageRotation) {
                    case 270:
                        Core.rotate(matImage, matImage, Core.ROTATE_180);
                        code = Core.ROTATE_90_CLOCKWISE;
                        break;
                    case 180:
                        code = Core.ROTATE_180;
                        break;
                    case 90:
                        break;
                }
                Logger.errorLog("ezyWM","Batch Images Watermark:Rotating Image",true);
                Core.rotate(matImage, matImage, code);
                Logger.errorLog("ezyWM","Batch Images Watermark:Image Rotated",true);
                String cacheStorageRoot = Common.getCacheDirectory(activity).getAbsolutePath();
                // The file name is fixed, so each rotated image overwrites the copy made for the
                // image before it, keeping only the original extension.
                File imageFile = new File(cacheStorageRoot, "Canvas." + csExt);
                Logger.errorLog("ezyWM","Batch Images Watermark:Saving Rotated Image",true);
                Imgcodecs.imwrite(imageFile.getAbsolutePath(), matImage);
                Logger.errorLog("ezyWM","Batch Images Watermark:Rotated Image Saved",true);
                String csSavedImagePath = imageFile.getAbsolutePath();

                //copy all the exifdata from original to rotated copy
                try {
                    CommonMethods.copyExifDataFromFileAToFileB(
                            csBackgroundImagePath,
                            csSavedImagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.writeSummaryLog(
                            BulkWatermarkInBackground.class.getSimpleName(),
                            "watermarkCurrentImage()",
                            "Batch Images Watermark: Couldn't copy EXIF data. Error message: " + e.getMessage(),
                            true);
                }

                // From here on, both the attachment and this run use the rotated copy.
                attachmentList.get(currentImageIndex).csFilePath = csSavedImagePath;
                csBackgroundImagePath = csSavedImagePath;
                //Release the matimage
               matImage.release();

            } catch (Exception e) {
                Logger.writeExceptionLog(
                        this.getClass().getSimpleName(),
                        "watermarkCurrentImage()",
                        "Exception while watermarking image no. " + (currentImageIndex + 1),
                        e,
                        true);
                matImage.release();
                return false;
            } catch (OutOfMemoryError e) {
                Logger.writeExceptionLog(
                        this.getClass().getSimpleName(),
                        "watermarkCurrentImage()",
                        "OOM error while watermarking image no. " + (currentImageIndex + 1),
                        e,
                        true);
                matImage.release();
                return false;
            }
        }

        boolean bIsPortrait ;


        Logger.errorLog("ezyWM","Batch Images Watermark:Image Bounds Decode",true);
        try{
            // A decode failure is only logged and processing continues with whatever values bounds
            // holds.
            BitmapFactory.decodeFile(csBackgroundImagePath, bounds);
        }catch (Exception e){
            Logger.errorLog("ezyWM","Exception = " + e.getMessage() ,true);
            Logger.errorLog("ezyWM","ImagePath = " + csBackgroundImagePath ,true);

        }


        // Sizes backGroundImageView before saveImage receives it.
        calculateCanvasDimensions(bounds.outWidth,bounds.outHeight);
        Logger.errorLog("ezyWM","Batch Images Watermark:Image Dimensions:Width="+bounds.outWidth+" Height="+bounds.outHeight,true);
        bIsPortrait = CommonMethods.isPortraitImage(bounds);


        // check height and width to identify portrait or landscape image
        if(bIsPortrait) {
            Logger.errorLog("ezyWM","Batch Images Watermark:Image is Portrait",true);
            // When the matching template list is empty, the other orientation's list is used
            // instead.
            if (portraitWatermarksList.size() > 0 ) {
                Logger.errorLog("ezyWM","Batch Images Watermark:Applying Portrait Template",true);
                startWatermarkProcess(portraitWatermarksList);
            }else {
                Logger.errorLog("ezyWM","Batch Images Watermark:Applying Landscape Template Because Portrait Template was not selected",true);
                startWatermarkProcess(landscapeWatermarksList);
            }
        }else
        {
            Logger.errorLog("ezyWM","Batch Images Watermark:Image is Landscape",true);
            if(landscapeWatermarksList.size() > 0 ) {
                Logger.errorLog("ezyWM","Batch Images Watermark:Applying Landscape Template ",true);
                startWatermarkProcess(landscapeWatermarksList);
            }else {
                Logger.errorLog("ezyWM","Batch Images Watermark:Applying Landscape Portrait Template Because Landscape Template was not selected",true);
                startWatermarkProcess(portraitWatermarksList);
            }
        }
        // True means the image was handed to ApplyTemplate; whether the watermark succeeded is
        // reported later through the callback.
        return true;

    }

    private void startWatermarkProcess(ArrayList<WatermarkImageText> watermarkImageTextList) {
        Logger.errorLog("ezyWM","Batch Images Watermark:Starting Watermark Process",true);
        ApplyTemplate applyTemplate = new ApplyTemplate(activity);
        // Success and failure both advance to the next image, so one failed image never halts the
        // batch; only success adds to successImageCount.
        applyTemplate.setBulkWatermarkListener(new ApplyTemplate.BulkWatermarkListener() {
            @Override
            public void onImageWaterMarked() {
                successImageCount++;
                Logger.writeSummaryLog(
                        BulkWatermarkInBackground.class.getSimpleName(),
                        "startWatermarkProcess()",
                        "Image Number " + (currentImageIndex + 1) + " watermarked successfully",
                        true);
                moveToNextImage();
            }

            @Override
            public void onImageWatermarkFailed() {
                Logger.writeSummaryLog(
                        BulkWatermarkInBackground.class.getSimpleName(),
                        "startWatermarkProcess()",
                        "Image Number " + (currentImageIndex + 1) + " watermark failed",
                        true);
                // Logged before moveToNextImage, so currentImageIndex + 1 still names the image
                // that failed.
                moveToNextImage();

            }


            private void moveToNextImage() {
                // The index is raised before the progress call, so completion fires before the
                // loop checks whether more images remain. After the last image, currentImageIndex
                // equals the list size and no further image is started.
                currentImageIndex++;
                moveProgressToNextImage();
                if(currentImageIndex < attachmentList.size()){
                    // Starts the next image from inside the previous image's callback. A false
                    // result reports onFail and ends the chain without reaching completion.
                    if (!watermarkCurrentImage(portaraitWatermarksList,landscapeWatermarksList,attachmentList)) {
                        bulkListener.onFail("");
                    }
                }
            }
        });
        // Applies the chosen templates to the current image; the listener set above is called when
        // this image is done.
        applyTemplate.saveImage(watermarkImageTextList, csBackgroundImagePath, backGroundImageView);

    }

    /**
     * Scales the image to fit the screen while keeping its aspect ratio. Example with a 1080x1920
     * screen: a 4000x3000 image is wide, so the X ratio 0.27 gives 1080x810, which fits. A
     * 3000x4000 image uses the Y ratio 0.48, giving 1440x1920; since 1440 is wider than 1080, it
     * is scaled by 0.75 to 1080x1440.
     */
    private void calculateCanvasDimensions(int ImageWidth,int ImageHeight){

        // check orientation of image: 1. Landscape 2. Portrait
        float faspectheight = 0,faspectwidth = 0;
        float ImgSizefWidth = ImageWidth;
        float ImgSizefHeight = ImageHeight;

        float fXRatio = CommonMethods.fScreenWidth  / (float)ImgSizefWidth;
        float fYRatio = CommonMethods.fScreenHeight / (float)ImgSizefHeight;

        // Wide and square images scale to the screen width; tall images scale to the screen
        // height.
        if (ImageWidth >= ImageHeight){
            faspectheight = (float)ImgSizefHeight *  fXRatio;
            faspectwidth = (float)ImgSizefWidth * fXRatio;
        } else {
            faspectheight = (float)ImgSizefHeight *  fYRatio;
            faspectwidth = (float)ImgSizefWidth * fYRatio;
        }


        // A second pass shrinks along whichever axis still overflows the screen.
        if(faspectwidth > CommonMethods.fScreenWidth){
            float fWidthRatio = (float)CommonMethods.fScreenWidth /  faspectwidth;
            faspectheight = faspectheight * fWidthRatio;
            faspectwidth = faspectwidth * fWidthRatio;
        }else if(faspectheight > CommonMethods.fScreenHeight) {
            float fHeightRatio = (float)CommonMethods.fScreenHeight /  faspectheight;
            faspectheight = faspectheight * fHeightRatio;
            faspectwidth = faspectwidth * fHeightRatio;
        }

        // The view first gets MATCH_PARENT params centred in the parent; the width and height are
        // then replaced with the fitted size, cast down to whole pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backGroundImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)backGroundImageView.getLayoutParams();
        relativeLayoutParams.width = (int) faspectwidth;
        relativeLayoutParams.height = (int) faspectheight;
        backGroundImageView.setLayoutParams(relativeLayoutParams);
    }





    /**
     * Example with three images where the second fails: progress is reported as 1, 2 and 3, then
     * onWatermarkCompleted receives 2. The >= check fires completion once the finished count
     * reaches the total.
     */
    private void moveProgressToNextImage(){
        nImagesWatermarked++;
        bulkListener.onUpdateProgress(nImagesWatermarked);
        if(nImagesWatermarked >= nTotalImagesToWatermark) {
            bulkListener.onWatermarkCompleted(successImageCount);
        }
    }



}
