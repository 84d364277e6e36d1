/*
 * Application that prepares multidex, loads the native libraries and sets up push messaging.
 * onCreate configures the push agent's notification flags and installs a handler that tracks
 * custom messages and chooses notification icons. It then registers for push and hands the device
 * token, or a failure flag, to NativeBindings for native code to read.
 */
package com.privera.android.horque;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class HorqueApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load by the time onCreate uses the push SDK.
        MultiDex.install(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Debug logging follows the build's DEBUG flag, which is false in this build config.
        mPushAgent.setDebugMode(BuildConfig.DEBUG);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(2);
        mPushAgent.setNotificationPlayVibrate(2);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {

                // The tracking is posted to a Handler bound to the thread that called
                // dealWithCustomMessage, so it runs after this callback returns.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(HorqueApplication.this.getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(HorqueApplication.this.getApplicationContext()).trackMsgDismissed(msg);
                        }
                    }
                });
            }

            /**
             * 通知栏大图标使用与小图标相同的资源
             */
            @Override
            public Bitmap getLargeIcon(Context context, UMessage msg) {
                // The large icon is decoded from the same resource id that getSmallIconId picks.
                int drawableId = getSmallIconId(context, msg);
                return BitmapFactory.decodeResource(context.getResources(), drawableId);

            }

            @Override
            public int getSmallIconId(Context context, UMessage msg) {
                // The id starts at -1, and a non-blank icon name is looked up as a drawable in the
                // app package. getIdentifier returns 0 when there is no such drawable, and any id
                // of 0 or less falls back to the application icon. For example, an icon of "  "
                // skips the lookup and gives the app icon; if the package lookup also fails, -1 or
                // 0 is returned.
                int id = -1;
                if (!TextUtils.isEmpty(msg.icon.trim())) {
                    //使用自定义设置的通知图标
                    id = getDrawableIdByName(context, msg.icon);
                }

                if (id <= 0) {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        id = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return id;
            }

            private int getDrawableIdByName(Context context, String name) {
                String packageName = context.getPackageName();
                return context.getResources().getIdentifier(name.trim(), "drawable", packageName);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);


        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                NativeBindings.gcmRegId = deviceToken;
                // The failure flag is cleared, so a success after an earlier failure resets it.
                NativeBindings.getTokenFailed = false;
                Log.d("push_log", "token:"+deviceToken);
            }

            // Only the flag is set here; gcmRegId keeps any token stored earlier.
            @Override
            public void onFailure(String s, String s1) {
                //注册失败会返回错误信息
                NativeBindings.getTokenFailed = true;
            }
        });
    }

    public static final String UPDATE_STATUS_ACTION = "com.privera.android.horque.action.UPDATE_STATUS";
    static {
        // The libraries load when the class is initialized, before any instance exists; a missing
        // library throws UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("horque");
    }
}
