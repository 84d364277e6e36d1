/*
 * Hosts a native game engine on a SurfaceView whose size changes go to the engine. Before the
 * engine's OnCreate, it fills NativeBindings' static fields with device and app facts. It forwards
 * each lifecycle step to both the engine and an MRBInterface SDK object. The engine calls back
 * through static methods that go through sActivity: its messages are queued on the activity's
 * handler, where the SDK may claim them before SKUProcessBundle sees them. HTTP posts run on
 * threads of their own and report through NativeBindings callbacks.
 */
package com.privera.android.horque;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The game's main activity: it shows the engine's surface, gives the engine the device and app
 * state and every lifecycle step, and carries out what the engine asks of the Java side.
 */
public class HorqueActivity extends HorqueSKUActivity implements SurfaceHolder.Callback {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
     * newer activity created before an older one is destroyed stays registered. The static entry
     * points copy it into a local first, so a clear cannot happen between their null check and the
     * use.
     */
    private static HorqueActivity sActivity = null;

    /**
     * Used without a null check by the lifecycle methods, handleMessage and onBackPressed, so
     * these rely on onCreate having run.
     */
    private MRBInterface mSDK;
    private HorqueMessageHandler mHandler;

    /**
     * Engine messages reach the main thread as a Bundle: "what" is the name and "arg0", "arg1",
     * ... the arguments as strings. The vendor SDK answers first.
     */
    protected class HorqueMessageHandler extends SKUMessageHandler {

        @Override
        public void PostMessage(String whatWasPosted, long delayMS, Object... data) {
            Bundle bundle = new Bundle();
            bundle.putString("what", whatWasPosted);
            for (int i = 0; i < data.length; i++) {
                bundle.putString("arg" + i, String.valueOf(data[i]));
            }
            // obtainMessage targets this handler, so the message comes back to handleMessage after
            // delayMS milliseconds.
            Message msg = obtainMessage();
            msg.setData(bundle);
            sendMessageDelayed(msg, delayMS);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The SDK sees each message first; the activity's own processing runs only when the
            // SDK returns false.
            if (!mSDK.RespondToMessage(data)) {
                SKUProcessBundle(data);
            }
        }
    }

    public static HorqueActivity GetActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so static entry points reached during the rest of onCreate already find this
        // instance.
        sActivity = this;
        // Created before NativeBindings.OnCreate, so messages the engine posts from its start on
        // have a handler to go to.
        mHandler = new HorqueMessageHandler();

        // All the NativeBindings fields below are filled before NativeBindings.OnCreate is called
        // further down, so the engine can read them when it starts.
        NativeBindings.internalDir = getFilesDir().getAbsolutePath();
        File externalDir = getExternalFilesDir(null);
        // Both external directory calls return null when shared storage is not available; the
        // fields then keep whatever value they had.
        if (externalDir != null) {
            NativeBindings.externalDir = externalDir.getAbsolutePath();
        }
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            NativeBindings.externalCacheDir = externalCacheDir.getAbsolutePath();
        }
        NativeBindings.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id reuses the ANDROID_ID value.
        NativeBindings.deviceId = NativeBindings.androidID;
        NativeBindings.language = Locale.getDefault().getLanguage();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version code is passed as decimal text, so 57 becomes "57".
            NativeBindings.appVersion = String.valueOf(info.versionCode);
            NativeBindings.appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HorqueLog.e(e.toString());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        NativeBindings.displayWidth = metrics.widthPixels;
        // These are read once here, in pixels. The surface's own drawable size reaches the engine
        // separately, through surfaceChanged.
        NativeBindings.displayHeight = metrics.heightPixels;
        NativeBindings.dpiWidth = metrics.xdpi;
        NativeBindings.dpiHeight = metrics.ydpi;

        SurfaceView surfaceView = new SurfaceView(this);
        // The activity is the surface callback, but only surfaceChanged does any work.
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);

        NativeBindings.SetAssetManager(getAssets());
        NativeBindings.OnCreate(this);
        mSDK = new HorqueSDKStub();
        // The SDK is created after the engine's OnCreate and receives the saved instance state.
        mSDK.OnCreate(this, savedInstanceState);

        StaticInit();
        vendorInit();
        vendorInitOver();
        // A deep link in the launching intent is queued the same way as one that arrives later
        // through onNewIntent.
        addDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see this newer intent rather than the one that created the
        // activity.
        setIntent(intent);
        addDeepLink(intent);
    }

    private static void addDeepLink(Intent intent) {
        String deepLink = intent.getStringExtra("DeepLink");
        if (deepLink != null) {
            // Appended, not replaced, so links from several intents that arrive before the engine
            // reads the buffer end up joined.
            NativeBindings.deepLinkString.append(deepLink);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeBindings.OnStart();
        mSDK.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeBindings.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBindings.OnResume();
        mSDK.OnResume();
    }

    @Override
    protected void onPause() {
        // On the way down, the engine and the SDK are told before super runs; on the way up, super
        // runs first.
        NativeBindings.OnPause();
        mSDK.OnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NativeBindings.OnStop();
        mSDK.OnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NativeBindings.OnDestroy();
        mSDK.OnDestroy();
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only sets a flag for the engine to act on; no memory is freed here.
        NativeBindings.shouldPurge.set(true);
    }

    @Override
    public void onBackPressed() {
        // The SDK gets the first chance. The default back action, which finishes the activity,
        // runs only when the SDK returns false.
        if (!mSDK.OnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Android calls this at least once after surfaceCreated, so the engine gets the first
        // surface and its size here too.
        NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // Messages from the engine

    @Override
    protected void PostMessage(String whatWasPosted, long delayMS, Object... data) {
        mHandler.PostMessage(whatWasPosted, delayMS, data);
    }

    /**
     * The static entry point for the engine. With no current activity, for example after
     * onDestroy, the message is dropped.
     */
    public static void SendMessage(String name, long delayMS, Object[] data) {
        HorqueActivity activity = sActivity;
        if (activity != null) {
            activity.PostMessage(name, delayMS, data);
        }
    }

    public static void FlushMessageHandler() {
        HorqueActivity activity = sActivity;
        if (activity != null) {
            // A null token removes every pending message and callback on the handler, including
            // delayed ones not yet delivered.
            activity.mHandler.removeCallbacksAndMessages(null);
        }
    }

    // Device and app queries

    /**
     * The app's string resource of that name, "" where there is none.
     */
    public static String getLocal(String key) {
        // Needs a current activity in sActivity. getIdentifier returns 0 when no string resource
        // has the name, and that maps to "".
        int id = sActivity.getResources().getIdentifier(key, "string", sActivity.getPackageName());
        return id == 0 ? "" : sActivity.getString(id);
    }

    /**
     * A fresh MemoryInfo is filled on each call, so each query reflects the system's state at that
     * moment.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public boolean IsAvailableMemoryLow() {
        return getMemoryInfo().lowMemory;
    }

    public long GetAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    public long GetAllocatedMemory() {
        // This measures only the native heap of this process, not the Java heap or system-wide
        // use.
        return Debug.getNativeHeapAllocatedSize();
    }

    public boolean IsTablet() {
        // Keeps only the size bits of screenLayout: large and xlarge count as tablets, small and
        // normal do not.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isWifi() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only a connected, active Wi-Fi network counts; with no active network the result is
        // false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // HTTP requests for the engine

    /**
     * POSTs data (JSON) to hostAddress + uriPath off the main thread. Each header is a
     * "Name: value" line. The reply body reaches the engine in chunks through HTTPPostData, then
     * HTTPPostComplete tells how it ended.
     */
    public static void HTTPSendJSONRequest(final int messageId, final String hostAddress, final String uriPath,
                                           final String commandName, final byte[] data, final String[] headers) {
        // Each request gets a new thread with no limit on how many run at once. The NativeBindings
        // callbacks are made from that thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                int responseCode = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(hostAddress + uriPath).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Set before the custom headers, so a Content-Type line among them replaces
                    // this value.
                    conn.setRequestProperty("Content-Type", "application/json");
                    for (int i = 0; headers != null && i < headers.length; i++) {
                        int colon = headers[i].indexOf(':');
                        // Lines with no colon, or starting with one, are skipped. "X-Team: 42"
                        // becomes the name X-Team and the value 42 after trimming.
                        if (colon > 0) {
                            conn.setRequestProperty(headers[i].substring(0, colon).trim(), headers[i].substring(colon + 1).trim());
                        }
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();

                    // Read before getInputStream, which throws for statuses of 400 and up. An
                    // error status therefore still reaches HTTPPostComplete, along with success
                    // false.
                    responseCode = conn.getResponseCode();
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    for (int count; (count = in.read(buffer)) > 0; ) {
                        // The same buffer is reused for every chunk, with count giving the number
                        // of valid bytes. A reply longer than 4096 bytes arrives in several calls.
                        NativeBindings.HTTPPostData(messageId, buffer, count);
                    }
                    in.close();
                    conn.disconnect();
                    success = true;
                } catch (IOException e) {
                    HorqueLog.e(commandName + ": " + e);
                }
                // Runs after both the success path and the IOException path. A refused connection
                // never sets responseCode, so it reports false and 0.
                NativeBindings.HTTPPostComplete(messageId, success, responseCode);
            }
        }).start();
    }
}
