// Stand-in for GPUVideo-android's com.daasuu.gpuv.composer.GPUMp4Composer (a GPU video renderer): the system's ffmpeg does the work.
package com.daasuu.gpuv.composer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Re-encodes srcPath into destPath (H.264 at the bitrate asked for, audio kept as AAC), with the
 * watermark PNG stretched to the video's displayed size and laid over every frame.
 * start() runs ffmpeg on a background thread and reports through the Listener from that thread,
 * as the library does; callers post to the UI thread themselves.
 */
public class GPUMp4Composer {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String srcPath;
    private final String destPath;
    private String watermarkPath;
    private int bitrate = -1;
    private Listener listener;
    private volatile long durationUs = -1;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The PNG laid over the whole frame (the app hands one of the displayed frame's size). */
    public GPUMp4Composer watermark(String pngPath) {
        this.watermarkPath = pngPath;
        return this;
    }

    public GPUMp4Composer start() {
        new Thread(this::compose, "GPUMp4Composer").start();
        return this;
    }

    private void compose() {
        Exception failure;
        try {
            failure = runFfmpeg();
        } catch (Exception e) {
            failure = e;
        }
        if (listener == null)
            return;
        if (failure == null)
            listener.onCompleted();
        else
            listener.onFailed(failure);
    }

    /** Runs ffmpeg, reporting progress; returns null on success, otherwise why it failed. */
    private Exception runFfmpeg() throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-hide_banner");
        cmd.add("-nostdin");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(srcPath);
        if (watermarkPath != null) {
            cmd.add("-i");
            cmd.add(watermarkPath);
            cmd.add("-filter_complex");
            cmd.add("[1:v][0:v]scale2ref[wm][base];[base][wm]overlay=0:0[out]");
            cmd.add("-map");
            cmd.add("[out]");
        } else {
            cmd.add("-map");
            cmd.add("0:v:0");
        }
        cmd.add("-map");
        cmd.add("0:a?");
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("veryfast");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        if (bitrate > 0) {
            cmd.add("-b:v");
            cmd.add(String.valueOf(bitrate));
        }
        cmd.add("-c:a");
        cmd.add("aac");
        cmd.add("-progress");
        cmd.add("pipe:1");
        cmd.add("-nostats");
        cmd.add(destPath);

        Process process = new ProcessBuilder(cmd).start();
        // ffmpeg's log (stderr) gives the input's duration and, on failure, the reason.
        ArrayDeque<String> logTail = new ArrayDeque<>();
        Thread logReader = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) {
                    Matcher m = DURATION.matcher(line);
                    if (durationUs < 0 && m.find()) {
                        durationUs = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1_000_000);
                    }
                    synchronized (logTail) {
                        logTail.addLast(line);
                        if (logTail.size() > 5)
                            logTail.removeFirst();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        logReader.start();
        // -progress writes key=value blocks; out_time_us/out_time_ms (both in microseconds)
        // give the position reached, and each block ends with a progress= line.
        long outTimeUs = 0;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    try {
                        outTimeUs = Math.max(0, Long.parseLong(line.substring(line.indexOf('=') + 1).trim()));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (line.startsWith("progress=") && durationUs > 0 && listener != null) {
                    listener.onProgress(Math.min(1.0, (double) outTimeUs / durationUs));
                }
            }
        }
        int exit = process.waitFor();
        logReader.join();
        if (exit == 0)
            return null;
        synchronized (logTail) {
            return new IOException("ffmpeg exited with code " + exit + ": " + String.join(" | ", logTail));
        }
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
