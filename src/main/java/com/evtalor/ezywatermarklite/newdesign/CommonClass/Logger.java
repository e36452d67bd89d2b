package com.evtalor.ezywatermarklite.newdesign.CommonClass;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.evtalor.ezywatermarklite.Utils.AppConstants;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the app's log file (filesDir/.EzyWatermark/Logs/EzyWatermarkLog.txt) besides logcat.
 * The boolean argument of the log methods says whether the line also goes into the file; the
 * forms without it write to logcat only. Report-a-bug mails the file zipped by getLogFileInZip.
 */
public class Logger {

    private static final String DEFAULT_TAG = "ezyWM";
    private static final String LOG_FOLDER = ".EzyWatermark" + File.separator + "Logs";
    private static final String LOG_FILE_NAME = "EzyWatermarkLog.txt";
    private static final String LOG_ZIP_NAME = "EzyWatermarkLog.zip";

    private static Logger instance;
    private static File logFile;

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * Picks the log file under the app's files folder and starts it with a header of app and
     * device facts when it does not exist yet.
     */
    public static void init(Context context) {
        File file = getInstance().getLogFilePath(context);
        synchronized (Logger.class) {
            logFile = file;
            if (!file.exists()) {
                String versionName = "";
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }
                appendLine("Log created for " + context.getPackageName() + " " + versionName
                        + ", device " + Build.MANUFACTURER + " " + Build.MODEL
                        + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            }
        }
    }

    //region errorLog
    public static void errorLog(String message) {
        errorLog(DEFAULT_TAG, message, false);
    }

    public static void errorLog(String message, boolean bWriteToFile) {
        errorLog(DEFAULT_TAG, message, bWriteToFile);
    }

    public static void errorLog(String tag, String message) {
        errorLog(tag, message, false);
    }

    public static void errorLog(String tag, String message, boolean bWriteToFile) {
        log(Log.ERROR, tag, message, bWriteToFile);
    }
    //endregion

    //region debugLog
    public static void debugLog(String message) {
        debugLog(DEFAULT_TAG, message, false);
    }

    public static void debugLog(String message, boolean bWriteToFile) {
        debugLog(DEFAULT_TAG, message, bWriteToFile);
    }

    public static void debugLog(String tag, String message, boolean bWriteToFile) {
        log(Log.DEBUG, tag, message, bWriteToFile);
    }
    //endregion

    /**
     * One line naming the class and method, for the steps of a job.
     */
    public static void writeSummaryLog(String className, String methodName, String message, boolean bWriteToFile) {
        log(Log.INFO, DEFAULT_TAG, "SUMMARY " + className + "." + methodName + ": " + message, bWriteToFile);
    }

    /**
     * The message with the exception's stack trace.
     */
    public static void writeExceptionLog(String className, String methodName, String message, Throwable throwable, boolean bWriteToFile) {
        StringWriter stackTrace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(stackTrace));
        }
        log(Log.ERROR, DEFAULT_TAG, "EXCEPTION " + className + "." + methodName + ": " + message + "\n" + stackTrace, bWriteToFile);
    }

    private static void log(int priority, String tag, String message, boolean bWriteToFile) {
        if (AppConstants.CHECK_LOG_DISABLE)
            return;
        String text = String.valueOf(message);
        Log.println(priority, tag, text);
        if (bWriteToFile) {
            appendLine(levelLetter(priority) + "/" + tag + ": " + text);
        }
    }

    private static String levelLetter(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            default:
                return "E";
        }
    }

    /**
     * Appends a time-stamped line; does nothing before init has chosen the file.
     */
    private static synchronized void appendLine(String line) {
        if (logFile == null)
            return;
        File parent = logFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "Logger: cannot write the log file: " + e.getMessage());
        }
    }

    /**
     * The log file (it may not exist yet).
     */
    public File getLogFilePath(Context context) {
        return new File(new File(context.getFilesDir(), LOG_FOLDER), LOG_FILE_NAME);
    }

    /**
     * Zips the log file into the cache folder and returns the zip's path, or null when there is no
     * log or the zip cannot be written.
     */
    public String getLogFileInZip(Context context) {
        File file = getLogFilePath(context);
        if (!file.exists())
            return null;
        File zipFile = new File(context.getCacheDir(), LOG_ZIP_NAME);
        synchronized (Logger.class) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
                 InputStream in = new FileInputStream(file)) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                IOUtils.copy(in, zip);
                zip.closeEntry();
            } catch (IOException e) {
                Log.e(DEFAULT_TAG, "Logger: cannot zip the log file: " + e.getMessage());
                return null;
            }
        }
        return zipFile.getAbsolutePath();
    }

    /**
     * Writes the free and total space of the internal and external storage into the log file.
     */
    public void writeFreeStorageInFile(Context context) {
        File internal = context.getFilesDir();
        String line = "Storage: internal free " + toMB(internal.getUsableSpace()) + " MB of " + toMB(internal.getTotalSpace()) + " MB";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = Environment.getExternalStorageDirectory();
            line += ", external free " + toMB(external.getUsableSpace()) + " MB of " + toMB(external.getTotalSpace()) + " MB";
        }
        appendLine("I/" + DEFAULT_TAG + ": " + line);
    }

    private static long toMB(long bytes) {
        return bytes / (1024 * 1024);
    }
}
