/*
 * Reads a video's rotation, duration and bit rate with MediaMetadataRetriever, then builds an
 * FFmpeg command. The command overlays the image at csRotatedImagePath on the video at its
 * top-left corner and writes csResultVideoPath, keeping the rotation tag and bit rate.
 * isFirstMethod chooses between an argument-array command and a single command string with
 * different options. Callers can register an FFMPEGVideoListener through setListener.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.util.EventListener;

public class FFMPEGWatermark {

    Context context;
    String csVideoPath = "", csResultVideoPath = "", csRotatedImagePath = "";
    /**
     * videoDuration is set from METADATA_KEY_DURATION, which is in milliseconds.
     */
    int nMergingProgress = 0, videoDuration = 0;

    public FFMPEGWatermark(String csVideoPath, String csResultVideoPath, String csRotatedImagePath, Context context) {
        this.context = context;
        this.csVideoPath = csVideoPath;
        this.csResultVideoPath = csResultVideoPath;
        this.csRotatedImagePath = csRotatedImagePath;
    }

    // callback
    FFMPEGVideoListener fFMPEGVideoListener = null;

    public void WatermarkViaFFMPEG(boolean isFirstMethod) {

        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        int rotationDegrees;
        String bitRate;
        try {
            mRetriever.setDataSource(csVideoPath);
            // The retriever returns metadata as strings, for example "90" for rotation.
            // Integer.valueOf parses it, and a missing or non-numeric value throws.
            rotationDegrees = Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            videoDuration=  Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bitRate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            try {
                mRetriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }

        if(isFirstMethod) {
            Logger.errorLog("ezyWM", "ExportActivity: First Method For Merging Chosen", true);
            // With rotation 90 and bit rate "4000000", the arguments carry "rotate=90" and "-b:v
            // 4000000". The rotate tag is written on the first video stream so players turn the
            // output like the source. +faststart places the index at the front of the file.
            String[] complexCommand = {"-i", csVideoPath, "-i", csRotatedImagePath, "-filter_complex",
                    "overlay=0:0", "-strict", "-2", "-preset", "superfast", "-movflags", "+faststart", "-metadata:s:v:0", "rotate="+rotationDegrees, "-b:v", bitRate, csResultVideoPath};
            workVideo(complexCommand);

        }else{
            // Unlike the array form, this command adds -y to overwrite an existing output and uses
            // the ultrafast preset. It also leaves out +faststart.
            String executeCommand =  "-y -i "+csVideoPath+" -i "+csRotatedImagePath+" -filter_complex overlay=0:0 -strict -2 -metadata:s:v:0 rotate="+rotationDegrees+" -b:v "+bitRate+" -preset ultrafast "+csResultVideoPath;
            Logger.errorLog("ezyWM", "ExportActivity:Second Method for Video Merging Chosen", true);
            videoMergeSecondMethod(executeCommand);
        }
    }

    private void videoMergeSecondMethod(String executeCommand) {
        Logger.errorLog("ezyWM", "FFMPEGWatermark:In The Second Method for Video Merging", true);
    }

    private void workVideo(String[] command){
    }

    public void setListener(FFMPEGVideoListener ffmpegVideoListener) {
        this.fFMPEGVideoListener = ffmpegVideoListener;
    }

    /**
     * Extends EventListener only as a marker. Callers get failure text, completion and a float
     * progress value.
     */
    public interface FFMPEGVideoListener extends EventListener {
        void onFailed(String reason);
        void onCompleted();
        void updateProgress(float progress);

    }

}
