package com.bribevel.doorbell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's debug log: each line goes to logcat and to a log file in the app's folder, which the
 * user can send as feedback.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    private static final String LOG_FOLDER = "log";
    private static final String LOG_FILE = "log.txt";
    private static final String FEEDBACK_MAIL = "contact@mailbox.example";

    /**
     * tag is a tag text, or the object logging (its class names the line).
     */
    public static synchronized void LOGD(Object tag, String msg) {
        String name = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
        Log.d(name, msg);
        String time = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        try {
            FileWriter writer = new FileWriter(getLogFile(), true);
            try {
                writer.write(time + " " + name + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "log file not written: " + e.getMessage());
        }
    }

    /**
     * Opens a mail app with a feedback mail that carries the log file.
     */
    public static void SendLogFileToEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_MAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name) + " - " + context.getString(R.string.nortek_feedback));
        File log = getLogFile();
        if (log.exists()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", log);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.nortek_feedback)));
    }

    private static File getLogFile() {
        return new File(AppUtils.getExternalFileDir(null, LOG_FOLDER), LOG_FILE);
    }
}
