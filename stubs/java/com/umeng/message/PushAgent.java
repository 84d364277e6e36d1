/*
 * Stand-in for Umeng push (com.umeng.message), which needs Umeng's servers and Android-only
 * native libraries: only the members that this app calls. register hands out a device token for
 * this install, kept in the app's preferences, when the device has a network. A message that the
 * push service delivers goes to getMessageHandler().handleMessage.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    /** Notification settings: 0 leaves it to the server, 1 plays, 2 does not. */
    public static final int SERVER = 0, ENABLE = 1;

    private static PushAgent sInstance;

    private final Context context;
    private boolean debugMode = false;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    int playSound = SERVER, playLights = SERVER, playVibrate = SERVER;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public void setNotificationPlayLights(int mode) {
        playLights = mode;
    }

    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void register(IUmengRegisterCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onFailure("-1", "no network");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        if (debugMode) {
            Log.d("PushAgent", "registered " + token);
        }
        callback.onSuccess(token);
    }
}
