package com.selmeza.sinaga2.Utilities;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.selmeza.sinaga2.Notif.NotifActivity;
import com.selmeza.sinaga2.R;

public class NotificationHelper {
    /*
     * class utilities for notification, displaying and managing the notification message
     * */
    public static void displayNotification(Context context, String title, String message){
        /*
        * this method for displaying notification and open the appropriate activity
        * accepting several value : context from the calling class (and for contexting we need an activity or other that can give the context)
        *                           title is for set the title from the notification
        *                           message is for the notification message
        * */
        Intent intent = new Intent(context, NotifActivity.class); //top notification activity when the user click the notification (open for the notification page activity)
        // A fixed request code together with FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent from this method.
        int requestID = 100;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // "ucitech_id" is the notification channel id; on systems that use channels, that channel
        // must exist or nothing is shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"ucitech_id")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT);
        // Gets an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Builds the notification and issues it.
        notificationManager.notify(1, mBuilder.build());


    }

}
