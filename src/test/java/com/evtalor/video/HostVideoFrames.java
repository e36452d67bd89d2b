package com.evtalor.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.evtalor.TestMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's MediaMetadataRetriever for a video opened by file descriptor, as Glide opens videos
 * for thumbnails: it finds the file behind the descriptor, answers the facts that TestMedia gave
 * for that path, and decodes the frames asked for from the file with ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class HostVideoFrames extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("no file behind " + fd, e);
        }
        setDataSource(DataSource.toDataSource(path));
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return path == null ? super.getFrameAtTime(timeUs, option) : frame(timeUs);
    }

    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        if (path == null) {
            return super.getScaledFrameAtTime(timeUs, option, width, height);
        }
        Bitmap frame = frame(timeUs);
        float scale = Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }

    private Bitmap frame(long timeUs) {
        try {
            return TestMedia.frame(new File(path), Math.max(0, timeUs) / 1e6);
        } catch (Exception e) {
            throw new IllegalStateException("no frame of " + path, e);
        }
    }
}
