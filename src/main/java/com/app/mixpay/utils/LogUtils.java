/*
 * Static logger in which every public overload fills in the default tag or a null throwable and
 * ends in writeLog. writeLog prefixes the message with the caller's thread, file and line, sends
 * it to android.util.Log and may also append it to a file. As the private flags are set here,
 * enabled is false, so nothing is logged. File output needs init to have set the directory and
 * file name first, because appendToFile builds its File from them; deleteOldLogs removes a log by
 * its date.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.app.mixpay.MyApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtils {

    private static Boolean enabled = false;
    /**
     * Copies the value enabled has when the class loads; later changes to enabled are not
     * followed.
     */
    private static Boolean fileLogEnabled = enabled;

    private static String defaultTag = "ETHWallet";
    private static String logDirectory;
    private static String logFileName;
    private static char logLevel =      'v';

    /**
     * how many days to keep logs
     */
    private static int retentionDays = 7;

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void init(Context context) {
        try {
            // Puts the log folder, named after the package, at the external storage root; if this
            // fails, both fields stay null.
            logDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator + MyApp.getInstance().getPackageName();
            logFileName = "Log.txt";
        } catch (Exception e) {
        }
    }


    public static void logVerbose(Object message) {
        logVerbose(defaultTag, message);
    }

    public static void logDebug(Object message) {
        logDebug(defaultTag, message);
    }

    public static void logInfo(Object message) {
        logInfo(defaultTag, message);
    }

    public static void logWarning(Object message) {
        logWarning(defaultTag, message);
    }

    public static void logError(Object message) {
        logError(defaultTag, message);
    }

    public static void logVerbose(String tag, Object message) {
        logVerbose(tag, message, null);
    }

    public static void logDebug(String tag, Object message) {
        logDebug(tag, message, null);
    }

    public static void logInfo(String tag, Object message) {
        logInfo(tag, message, null);
    }

    public static void logWarning(String tag, Object message) {
        logWarning(tag, message, null);
    }

    public static void logError(String tag, Object message) {
        logError(tag, message, null);
    }

    public static void logVerbose(String tag, Object message, Throwable throwable) {
        // message.toString() runs before any check, so a null message throws even while logging is
        // disabled.
        writeLog(tag, message.toString(), throwable, 'v');
    }

    public static void logDebug(String tag, Object message, Throwable throwable) {
        writeLog(tag, message.toString(), throwable, 'd');
    }

    public static void logInfo(String tag, Object message, Throwable throwable) {
        writeLog(tag, message.toString(), throwable, 'i');
    }

    public static void logWarning(String tag, Object message, Throwable throwable) {
        writeLog(tag, message.toString(), throwable, 'w');
    }

    public static void logError(String tag, Object message, Throwable throwable) {
        writeLog(tag, message.toString(), throwable, 'e');
    }

    private static void writeLog(String tag, String message, Throwable throwable, char level) {
        // A level goes to its own Log method only when logLevel admits it, e.g. 'w' needs logLevel
        // 'w' or 'v', and 'i' needs 'd' or 'v'. Every 'v' call, and any call that is not admitted,
        // goes to Log.v.
        if (enabled) {
            if (('d' == level) && (('d' == logLevel) || ('v' == logLevel)))
                Log.d(tag, withCallerLocation(message), throwable);

            else if (('i' == level) && (('d' == logLevel) || ('v' == logLevel)))
                Log.i(tag, withCallerLocation(message), throwable);

            else if (('w' == level) && (('w' == logLevel) || ('v' == logLevel)))
                Log.w(tag, withCallerLocation(message), throwable);

            else if (('e' == level) && (('e' == logLevel) || ('v' == logLevel)))
                Log.e(tag, withCallerLocation(message), throwable);
            else
                Log.v(tag, withCallerLocation(message), throwable);
            if (fileLogEnabled) {
                appendToFile(String.valueOf(level), tag, message + throwable == null ? "" : new StringBuilder(String.valueOf(message)).append("\n").append(Log.getStackTraceString(throwable)).toString());
            }
        }
    }

    /**
     * Prefixes the location, e.g. "[main(1): Foo.java:42] - text"; if no location is found, the
     * message stays bare.
     */
    private static String withCallerLocation(String message) {
        String location = getCallerLocation();
        return location != null ? location + " - " + message : message;
    }

    /**
     * Walks the current stack from the top and returns the first frame that is not native, not in
     * Thread and not from LogUtils.java, which is the code that called the logger.
     */
    private static String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return null;
        }

        for (StackTraceElement element : stackTrace) {
            if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName()) && !element.getFileName().equals("LogUtils.java")) {
                return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): " + element.getFileName() + ":" + element.getLineNumber() + "]";
            }
        }

        return null;
    }

    /**
     * synchronized serialises appends and the shared dateTimeFormat, which SimpleDateFormat needs
     * because it is not thread-safe. Each call opens the file in append mode, writes one
     * timestamp:level:tag:text line and closes it. An IOException is printed, and that line is
     * lost.
     */
    private static synchronized void appendToFile(String logLevel, String tag, String text) {
        Date curDate = new Date();
        String logString = dateTimeFormat.format(curDate) + ":" + logLevel + ":" + tag + ":" + text;

        File dir = new File(logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(logDirectory, logFileName);

        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            BufferedWriter bufferWritter = new BufferedWriter(writer);
            bufferWritter.write(logString);
            bufferWritter.newLine();
            bufferWritter.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtracts retentionDays from the day of the month; the lenient Calendar rolls a result below
     * 1 back into the previous month, e.g. the 3rd minus 7 days lands on the 27th after a 31-day
     * month.
     */
    private static Date getRetentionCutoff() {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - retentionDays);
        return calendar.getTime();
    }

    /**
     * Deletes only the one file named by the cutoff date in yyyy-MM-dd followed by logFileName, so
     * files for other days stay.
     */
    public static void deleteOldLogs() {
        Date cutoffDate = getRetentionCutoff();
        String logMonth = dateFormat.format(cutoffDate);
        File file = new File(logDirectory, logMonth + logFileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
