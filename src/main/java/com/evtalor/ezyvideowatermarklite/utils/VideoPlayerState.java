/*
 * Plain mutable holder for a video's size, its file name, a message text, the playback position
 * and a start/stop range. Setters store values as given; getDuration and isValid derive their
 * results from start and stop only.
 */
package com.evtalor.ezyvideowatermarklite.utils;

/**
 * Hold the current state of the video player
 */
public class VideoPlayerState {
    private int videoWidth;
    private int videoHeight;
    private String filename;
    private String messageText;
    private int currentTime = 0;

    private int start = 0;
    private int stop = 0;

    // -- getters & setters
    public int getVideoWidth() {
        return videoWidth;
    }
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }
    public int getVideoHeight() {
        return videoHeight;
    }
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
    public int getCurrentTime() {
        return currentTime;
    }
    /**
     * Can be negative: start 5 and stop 3 give -2, which isValid rejects.
     */
    public int getDuration() {
        return stop - start;
    }
    public String getFilename() {
        return filename;
    }
    public String getMessageText() {
        return messageText;
    }
    public int getStart() {
        return start;
    }
    public int getStop() {
        return stop;
    }
    // -- end getters & setters

    public boolean isValid() {
        // Strictly greater, so equal values, including the 0/0 left by reset, count as invalid.
        return  stop > start;
    }

    // Reset start and stop
    public void reset() {
        stop = 0;
        start = 0;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
