/*
 * Shows a notification when the alarm broadcast fires, using the message text, id and optional
 * deep link from the intent extras. Tapping it opens HorqueActivity on top of its declared parent
 * stack, with the deep link attached when one is given.
 */
package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String   msg  = extras.getString( "message" );
        // Bundle.getInt returns 0 when "id" is absent, so every alarm without an id shares one
        // notification slot.
        int      id   = extras.getInt( "id" );
        String   deepLink = extras.getString("DeepLink");

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);

        // The vibrate pattern {0, 500} waits 0 ms and then vibrates for 500 ms.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification)
                        .setLargeIcon(bm)
                        .setSound(alarmSound)
                        .setVibrate(new long[] {0, 500})
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg));

        Intent resultIntent = new Intent(context, HorqueActivity.class);
        // The deep link is attached only when it is non-null and non-empty; otherwise the activity
        // opens with no extras.
        if (deepLink != null && !deepLink.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("DeepLink", deepLink);
            resultIntent.putExtras(bundle);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HorqueActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The same id is used as the request code and as the notification id. With
        // FLAG_UPDATE_CURRENT, a repeated id replaces the earlier extras and notification, while
        // different ids stay separate.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }
}
