package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.content.Intent;

import com.fenlavan.video.maker.activities.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Opens the app's start screen when the user taps a push notification.
 */
public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Started from the Application context, so the activity needs a task of its own.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
