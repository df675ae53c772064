/*
 * Wraps the NotificationManager for one context. On Android 8 or later, each sendNotification call
 * first registers the app's channel, then rebuilds a notification that has no channel onto it
 * before posting.
 */
package com.bribevel.doorbell.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bribevel.doorbell.R;

/**
 * Posts the app's notifications. From Android 8 a notification needs a channel, so one built
 * without a channel is posted on the app's own.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "doorbell";

    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtils(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so doing this on
            // every post still leaves one channel.
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            if (notification.getChannelId() == null) {
                // recoverBuilder rebuilds a builder from the given notification, so the copy keeps
                // its content and only gains the channel id.
                notification = Notification.Builder.recoverBuilder(mContext, notification)
                        .setChannelId(CHANNEL_ID).build();
            }
        }
        mManager.notify(id, notification);
    }
}
