/*
 * Runs the game activity under Robolectric and checks the engine-facing services through
 * NativeBindings: message delivery, device queries, team-id storage, HTTP requests, alarm
 * notifications with deep links, and push handling. Most tests begin with Host.launch, which
 * brings HorqueActivity up with its surface and clears what was printed before. Results are read
 * from Host.engine's text or from Robolectric shadows. Work posted to the main looper runs only
 * when a test idles it, which is how the tests tell queued effects from immediate ones.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import gameserver.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    /**
     * The text expected in Host.engine once the availability check has been answered.
     */
    private static final String CHECKED = "SendNativeMessage COMMERCE_CHECK_AVAILABLE_COMPLETED [true]";

    @Test
    public void engineMessagesAreAnsweredOnTheMainThread() throws Exception {
        Host.launch();
        NativeBindings.SendJavaMessage("COMMERCE_CHECK_AVAILABLE", new Object[0]);
        // Sending only queues the message, so no answer may appear until the main looper idles.
        assertFalse(Host.engine().contains(CHECKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.engine(), Host.engine().contains(CHECKED));
    }

    @Test
    public void unknownFlushedOrUnhostedMessagesChangeNothing() throws Exception {
        ActivityController<HorqueActivity> game = Host.launch();
        // An unknown name and a null name must both pass without an answer.
        NativeBindings.SendJavaMessage("NO_SUCH_MESSAGE", new Object[] {1});
        NativeBindings.SendJavaMessage(null, new Object[0]);
        // Delayed by one second and then removed by the flush, before the two-second idle could
        // deliver it.
        HorqueActivity.SendMessage("COMMERCE_CHECK_AVAILABLE", 1000, new Object[0]);
        NativeBindings.FlushMessageHandler();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // After destroy there is no current activity, so the send and the flush below must do
        // nothing and GetLocal must fall back to "".
        game.pause().stop().destroy();
        NativeBindings.SendJavaMessage("COMMERCE_CHECK_AVAILABLE", new Object[0]);
        NativeBindings.FlushMessageHandler();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.engine(), Host.engine().contains("SendNativeMessage"));
        assertEquals("", NativeBindings.GetLocal("app_name"));
    }

    @Test
    public void deviceQueriesAskAndroid() throws Exception {
        HorqueActivity game = Host.launch().get();
        assertEquals("Horque", NativeBindings.GetLocal("app_name"));
        assertEquals("", NativeBindings.GetLocal("no_such_string"));
        // Expected lowercase hex digests for an ASCII input and a non-ASCII input.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", NativeBindings.GetMD5("a"));
        assertEquals("fb7d59ada703048358a70859f82954a8", NativeBindings.GetMD5("队伍"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.lowMemory = true;
        memory.availMem = 1234;
        // The shadowed ActivityManager makes the memory queries return these values rather than
        // the host machine's.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertTrue(NativeBindings.IsAvailableMemoryLow());
        assertEquals(1234L, (long) NativeBindings.GetAvailableMemory());

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeBindings.isWifi());
        // With no active network, both network checks must report false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NativeBindings.IsNetworkAvailable());
        assertFalse(NativeBindings.isWifi());
    }

    @Test
    public void teamIdIsKeptOnExternalStorage() {
        // Nothing has been saved yet, so the read fails and falls back to "".
        assertEquals("", NativeBindings.getTeamIDFromExFile());
        NativeBindings.saveTeamIDtoExFile("team-42");
        assertEquals("team-42", NativeBindings.getTeamIDFromExFile());
        // The file lies directly in shared external storage, not in the app's own directory.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".horque_teamid").exists());
    }

    @Test
    public void httpRequestsHandTheReplyToTheEngine() throws Exception {
        Host.launch();
        // Port 0 lets the system pick a free port; the port actually used is read back from
        // server.getAddress().
        HttpServer server = GameServer.start(0);
        int closedPort;
        // The port was bound and then released, so connecting to it is refused and request 8 takes
        // the failure path.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            String json = "{\"team\":42}";
            NativeBindings.HTTPSendJSONRequest(7, "http://127.0.0.1:" + server.getAddress().getPort(), "/api/team",
                    "team", json.getBytes("UTF-8"), new String[] {"X-Team: 42"});
            NativeBindings.HTTPSendJSONRequest(8, "http://127.0.0.1:" + closedPort, "/api/team",
                    "team", json.getBytes("UTF-8"), new String[0]);
            // Both requests finish on background threads, so this idles the main looper and polls
            // until both completion lines appear or ten seconds pass.
            Host.waitFor(() -> Host.engine().contains("HTTPPostComplete 7 true 200\n")
                    && Host.engine().contains("HTTPPostComplete 8 false 0\n"));
            // The reply, here the same 11-byte JSON, arrives in one chunk; the refused request
            // must send no data at all.
            assertTrue(Host.engine().contains("HTTPPostData 7 11 " + json + "\n"));
            assertFalse(Host.engine().contains("HTTPPostData 8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void alarmNotificationOpensTheGameAtItsDeepLink() throws Exception {
        ActivityController<HorqueActivity> game = Host.launch();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Alarm 4 has no DeepLink extra and alarm 3 has one; each id becomes its notification's
        // id.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("message", "Come back").putExtra("id", 4));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra("message", "Energy is full").putExtra("id", 3).putExtra("DeepLink", "arena/5"));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the notification that has no link must leave the deep link string empty.
        game.newIntent(shadowOf(shadowOf(notifications).getNotification(4).contentIntent).getSavedIntent());
        assertEquals("", NativeBindings.GetDeepLinkString());

        Notification alarm = shadowOf(notifications).getNotification(3);
        assertEquals("Horque", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", alarm.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, alarm.getSmallIcon().getResId());

        Intent opened = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(HorqueActivity.class.getName(), opened.getComponent().getClassName());
        game.newIntent(opened);
        assertEquals("arena/5", NativeBindings.GetDeepLinkString());
        // Reading the deep link string empties it, so a second read gives "".
        assertEquals("", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void pushMessagesReachTheAppsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent agent = PushAgent.getInstance(app);

        // A custom-display message must lead to a "click m1" entry under the UTrack log tag once
        // the looper idles.
        UMessage custom = new UMessage();
        custom.msg_id = "m1";
        custom.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        agent.getMessageHandler().handleMessage(app, custom);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click m1", ShadowLog.getLogsForTag("UTrack").get(0).msg);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A known drawable name must be used as the small icon, while an unknown name and a blank
        // one fall back to the app's own icon.
        for (String icon : new String[] {"wxpay_icon", "no_such_icon", " "}) {
            UMessage message = new UMessage();
            message.msg_id = "m-" + icon;
            message.icon = icon;
            message.title = "Arena";
            agent.getMessageHandler().handleMessage(app, message);
            // Each notification is looked up by the hash code of its message id.
            Notification shown = shadowOf(notifications).getNotification(message.msg_id.hashCode());
            assertEquals("Arena", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(icon.equals("wxpay_icon") ? R.drawable.wxpay_icon : app.getApplicationInfo().icon,
                    shown.getSmallIcon().getResId());
        }
    }

    @Test
    public void pushRegistrationFailsWithoutNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(NativeBindings.getTokenFailed);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Running onCreate again with no active network must set getTokenFailed, which starts out
        // false.
        app.onCreate();
        assertTrue(NativeBindings.getTokenFailed);
    }
}
