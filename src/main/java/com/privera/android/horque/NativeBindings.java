/*
 * Passes lifecycle events, the surface, the asset manager, results and messages into native code
 * through the native methods, and hands out device and app values through static getters. Those
 * values live in public static fields that code outside this file assigns; each getter returns its
 * field as it stands, so null or zero means not yet set. Calls that need the running app fetch it
 * with HorqueActivity.GetActivity() and fall back to false, zero or an empty string when it is
 * null. The rest forward to HorqueActivity or Utils unchanged.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NativeBindings is the java side of the native/java binding.
 */
public class NativeBindings {

    // Native methods.
    public static native void OnCreate(Activity activity);
    public static native void OnStart();
    public static native void OnRestart();
    public static native void OnResume();
    public static native void OnPause();
    public static native void OnStop();
    public static native void OnDestroy();
    public static native void PostNativeResult(Object obj);
    public static native void SetAssetManager(AssetManager assetManager);
    public static native void OnSurfaceChanged(Surface surface, int width, int height);


    // Shared device and app state.
    public static String internalDir       = null;
    /**
     * Each of these fields starts null and stays so until assigned elsewhere, so callers of the
     * matching getters must handle null.
     */
    public static String externalDir       = null;
    public static String externalCacheDir  = null;
    public static String deviceId          = null;
    public static String deviceMAC         = null;
    public static String deviceSerial      = null;
    public static String androidID         = null;
    public static String imei              = null;
    public static String language          = null;
    public static String appVersion        = null;
    public static String userName          = null;

    /**
     * Display size and density start at 0; their getters return them boxed as Integer and Float.
     */
    public static int displayWidth         = 0;
    public static int displayHeight        = 0;
    public static float dpiWidth           = 0;
    public static float dpiHeight          = 0;

    /**
     * Collects deep-link text by appends; StringBuffer synchronizes each call, and
     * GetDeepLinkString empties it after reading.
     */
    public static StringBuffer deepLinkString = new StringBuffer();
    public static String gcmRegId    = null;
    public static boolean getTokenFailed = false;

    /**
     * An atomic flag, so one thread can set it and another read it without a lock.
     */
    public static AtomicBoolean shouldPurge = new AtomicBoolean( false );

    // Device routines.
    public static String GetOS()                       { return Build.VERSION.RELEASE; }
    public static String GetDeviceType()               { return Build.MODEL; }
    public static String GetDeviceId()                 { return deviceId; }
    public static Integer GetDisplayWidth()            { return displayWidth; }
    public static Integer GetDisplayHeight()           { return displayHeight; }
    public static Float GetDpiWidth()                  { return dpiWidth; }
    public static Float GetDpiHeight()                 { return dpiHeight; }
    public static String GetDeviceMAC()                { return deviceMAC; }
    public static String GetDeviceSerial()             { return deviceSerial; }
    public static String GetAndroidID()                { return androidID; }
    public static String GetIMEI()                     { return imei; }
    public static String GetInternalDir()              { return internalDir; }
    public static String GetExternalDir()              { return externalDir; }
    public static String GetExternalCacheDir()         { return externalCacheDir; }
    public static String GetLanguage()                 { return language; }
    public static String GetAppVersion()               { return appVersion; }
    public static String GetUserName()                 { return userName; }
    public static String GetGcmRegId()                 { return gcmRegId; }
    /**
     * With no current activity there is no context for the check, so false comes back, the same
     * answer as when no network is found.
     */
    public static Boolean IsNetworkAvailable()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null) {
            return Utils.IsNetworkAvailable(activity);
        }
        return false;
    }

    public static native boolean IsDevServer();    

    /**
     * Like the device fields, these app values stay null until assigned.
     */
    public static String appVersionName    = null;
    public static String appKeyCode        = null;
    public static String appChannelCode    = null;
    public static String appSecretString   = null;
    public static String appVendorName     = null;

    public static String GetAppSecretString()         { return appSecretString; }

    /**
     * Hashes the bytes of str in the platform default charset; a null str throws
     * NullPointerException. If MD5 is not available, the stack trace is printed and the empty
     * string set above is returned.
     */
    public static String GetMD5(String str)
    {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            // Padded to the full 32 hex digits, leading zeros kept.
            result = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns an empty string when there is no activity; otherwise the lookup goes through the
     * static HorqueActivity.getLocal, not through the activity instance.
     */
    public static String GetLocal(String key)
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
        return HorqueActivity.getLocal(key);
        else
            return "";
    }

    /**
     * A new random UUID on each call, in the 36-character hyphenated form.
     */
    public static String GetUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads, then clears the buffer, so each deep link is handed out once; a second call returns
     * an empty string until more text is appended.
     */
    public static String GetDeepLinkString()
    {
        String deepLink = deepLinkString.toString();
        // StringBuffer.delete clamps an end index past the length, so length()+1 clears the whole
        // buffer without throwing.
        deepLinkString.delete(0,deepLinkString.length()+1);
        return deepLink;
    }

    public static native String CreateOrderID();
    public static native boolean IsConsumable(String sku);

    /**
     * Passes name and the array to HorqueActivity.SendMessage with 0L as its second argument.
     */
    public static void SendJavaMessage(final String name, Object obj[])
    {
        HorqueActivity.SendMessage(name, 0L, obj);
    }
    public static native void SendNativeMessage(final String name, Object ...obj);
    /**
     * Forwards every argument unchanged to HorqueActivity.HTTPSendJSONRequest.
     */
    public static void HTTPSendJSONRequest(int messageId, String hostAddress, String uriPath, String commandName, byte[] data, String headers[])
    {
        HorqueActivity.HTTPSendJSONRequest(messageId, hostAddress, uriPath, commandName, data, headers);
    }
    public static native boolean HTTPPostData(int tag, byte data[], int upto);
    public static native void HTTPPostComplete(int tag, boolean success, int serverResponseCode);

    // Memory stuff

    public static Boolean IsAvailableMemoryLow()
    {
        // As with the other activity-backed calls, a missing activity gives false here and 0L in
        // the memory getters below, so a 0 can mean either no activity or a real reading of zero.
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.IsAvailableMemoryLow();
        return false;
    }

    public static Boolean IsTablet()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.IsTablet();
        return false;
    }

    public static Long GetAvailableMemory()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.GetAvailableMemory();
        return 0L;
    }

    public static Long GetAllocatedMemory()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.GetAllocatedMemory();
        return 0L;
    }

    /**
     * Synchronized on the NativeBindings class, so concurrent callers run it one at a time.
     */
    public static synchronized String GetTimeZoneAbbreviation()
    {
        // TimeZone.getDefault() is read on every call, so a change of the default zone shows in
        // the next result.
        TimeZone tz = TimeZone.getDefault();
        // The short name of the zone as it stands now, daylight saving or not. An empty string is
        // returned when no default zone is found.
        if (tz != null)
            return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        return "";
    }

    // Plat flush stuff
    public static void FlushMessageHandler()
    {
        // Forwards to HorqueActivity.FlushMessageHandler with nothing added.
        HorqueActivity.FlushMessageHandler();
    }



    public static String GetAppKeyCode()
    {
        return appKeyCode;
    }

    public static String GetChannelCode()
    {
        return appChannelCode;
    }

    public static String GetAppVersionName()
    {
        return appVersionName;
    }

    // Google Game Services Stuff
    public static native void GoogleGameServicesSignedOut();
    public static native void GoogleGameServicesSignedIn(String id, String name);
    public static native void GoogleGameServicesPic(long requestId, String playerId, String title, String urlPath);
    public static native void GoogleGameServicesFriendsList(long requestId, String playerId, String playerName, String[] friendIds, String[] friendNames, String[] friendUrlPaths);
    public static native void GoogleGameServicesQuestComplete(String questId, String appMessage);
    public static native String GetCurrentHostAddress();
    public static native String GetCurrentTeamID();

    public static native String GetScriptKey(String cloudHostname);
    public static native String At(int unixTime);



    /**
     * False when there is no activity, so no activity reads the same as a non-Wi-Fi connection.
     */
    public static boolean isWifi() {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity !=null)
        return activity.isWifi();
        else
            return false;
    }



    /**
     * Both team ID calls delegate straight to Utils, reading and saving with no change to the
     * value.
     */
    public static String getTeamIDFromExFile() {
        return Utils.getTeamIDFromExFile();
    }

    public static void saveTeamIDtoExFile(String teamid) {
        Utils.saveTeamIDtoExFile(teamid);
    }

}
