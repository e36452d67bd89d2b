package com.evtalor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real media files for the tests: photos drawn with Android's graphics (native graphics mode),
 * videos made with Debian's ffmpeg, and the video facts that the host's MediaPlayer and
 * MediaMetadataRetriever report (Robolectric's shadows: the host's part).
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * Writes a photo of the given size, filled with one colour, with a black top-left quarter so
     * that its orientation shows. JPEG or PNG by the file's extension.
     */
    public static File photo(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width / 2f, height / 2f, black);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Sets the EXIF orientation tag, for example ExifInterface.ORIENTATION_ROTATE_90. */
    public static void exifOrientation(File jpeg, int orientation) throws IOException {
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** Decodes an image file, or fails the test. */
    public static Bitmap decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new AssertionError("Not an image: " + file);
        }
        return bitmap;
    }

    /**
     * Makes a video with sound (ffmpeg's test pattern and a sine tone) and gives the host's
     * MediaPlayer and MediaMetadataRetriever its facts.
     */
    public static File video(File file, int width, int height, int seconds) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-b:v", "400k",
                "-c:a", "aac", "-shortest", file.getAbsolutePath());
        hostKnowsVideo(file.getAbsolutePath(), width, height, 0, seconds * 1000, 400_000);
        return file;
    }

    /** The video facts that the host reports for a path: size, rotation, duration and bitrate. */
    public static void hostKnowsVideo(String path, int width, int height, int rotation, int durationMs, int bitrate) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
    }

    /** Extracts the frame at the given second of a video as a bitmap. */
    public static Bitmap frame(File video, double second) throws IOException, InterruptedException {
        File png = new File(video.getParentFile(), video.getName() + "-" + second + ".png");
        ffmpeg("-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-frames:v", "1", png.getAbsolutePath());
        return decode(png);
    }

    /** Runs ffmpeg with the given arguments, or fails with its output. */
    public static void ffmpeg(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + output);
        }
    }
}
