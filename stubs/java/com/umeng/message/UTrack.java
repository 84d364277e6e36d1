/*
 * Stand-in for Umeng push (com.umeng.message), which needs Umeng's servers and Android-only
 * native libraries: only the members that this app calls. Umeng's statistics are not here, so a
 * tracked message is written to the log under the tag UTrack.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack sInstance = new UTrack();

    public static UTrack getInstance(Context context) {
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i("UTrack", "dismiss " + msg.msg_id);
    }
}
