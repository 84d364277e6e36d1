/*
 * Stand-in for Umeng push (com.umeng.message), which needs Umeng's servers and Android-only
 * native libraries: only the members that this app calls. handleMessage is where the push
 * service hands over a message: a custom message goes to dealWithCustomMessage, any other is
 * posted as the notification that getNotification builds.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(msg.msg_id.hashCode(), getNotification(context, msg));
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    @SuppressWarnings("deprecation")
    public Notification getNotification(Context context, UMessage msg) {
        PushAgent agent = PushAgent.getInstance(context);
        int defaults = (agent.playSound == PushAgent.ENABLE ? Notification.DEFAULT_SOUND : 0)
                | (agent.playLights == PushAgent.ENABLE ? Notification.DEFAULT_LIGHTS : 0)
                | (agent.playVibrate == PushAgent.ENABLE ? Notification.DEFAULT_VIBRATE : 0);
        return new Notification.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .build();
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }
}
