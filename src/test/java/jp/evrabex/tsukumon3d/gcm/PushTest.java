/*
 * Tests push handling. The gcm helper plays a GCM delivery: it sends the broadcast to the
 * manifest's receiver, then runs the GCMIntentService start that receiver made. Tests check the
 * notifications posted, the message history kept in the default shared preferences, local push
 * through AlarmReceiver, and the registration id sent to GameServerStandIn and stored in the
 * gcm_registration preferences. Each test gets its own server on a temp folder that holds a copy
 * of the app icon, and the server is stopped afterwards.
 */
package jp.evrabex.tsukumon3d.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServerStandIn;
import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;
import jp.evrabex.tsukumon3d.utils.AlarmReceiver;

/** Push message (after which web views and sharing still work), notification swiped away, local push, push registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private GameServerStandIn server;
    private ShadowNotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        File files = Files.createTempDirectory("files").toFile();
        // The icon is copied as big.png for the big-picture test. The relative source path means
        // the tests must run from the module folder.
        Files.copy(new File("src/main/res/drawable/app_icon.png").toPath(), new File(files, "big.png").toPath());
        server = new GameServerStandIn(files);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays GCM: the broadcast goes to the manifest's Receiver, and the service it starts is run. */
    private void gcm(Intent intent) {
        // The ordered broadcast is limited to the app's package. Idling runs the receiver, which
        // must start GCMIntentService with the same action.
        app.sendOrderedBroadcast(intent.setPackage(app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = TestSupport.startedService(intent.getAction());
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and given one start
        // command by hand.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    private Intent message(String msg) {
        // A null text is allowed here, and the first test relies on it.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "news").putExtra("msg", msg);
    }

    @Test
    public void messagesArePostedAsInboxThenClearedWhenSwipedAway() throws Exception {
        gcm(message(null));
        gcm(message("first"));
        // Awaited because posting can finish after startCommand returns.
        TestSupport.await(() -> notifications.size() == 1);
        // the message without text posted nothing and stored nothing
        assertEquals(1, prefs.getInt("prefPushNo", 0));
        assertEquals("first", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        gcm(message("second"));
        // The second message reuses id 1 and replaces the first, so the wait is on its text
        // changing.
        TestSupport.await(() -> "second".equals(String.valueOf(notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));
        Notification inbox = notifications.getNotification(1);
        // The inbox lists the newest message first. Its big title is the count, 2, followed by the
        // push_new_msg string.
        assertArrayEquals(new CharSequence[]{"second", "first"}, inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals("2" + app.getString(app.getResources().getIdentifier("push_new_msg", "string", app.getPackageName())),
                inbox.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());

        // Swiping it away sends its delete intent, which clears the history
        inbox.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Each key is removed, not set to zero.
        assertFalse(prefs.contains("prefPushNo"));
        assertFalse(prefs.contains("prefMsg1"));
        assertFalse(prefs.contains("prefMsg2"));
    }

    @Test
    public void messageWithBigImageIsPostedAsPicture() throws Exception {
        // The big image comes from the server's folder. The test expects a big-picture
        // notification whose message is left out of the history, so the count stays 0.
        gcm(message("look").putExtra("bigimg", server.getBaseUrl() + "/big.png"));
        TestSupport.await(() -> notifications.size() == 1);
        Notification picture = notifications.getAllNotifications().get(0);
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(0, prefs.getInt("prefPushNo", 0));
    }

    @Test
    public void afterAMessageWebViewsAndSharingStillUseTheActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity exists before the message arrives. The checks below show the serial code
        // page and sharing still work on it afterwards.
        gcm(message("news"));
        TestSupport.await(() -> notifications.size() == 1);

        activity.openSerialCodePage("http://127.0.0.1:8080/serial", 0.6f, 0.1f, 0.2f, 0.05f);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(activity.getResources().getIdentifier("wv_sample", "id", activity.getPackageName()));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://finishedSerialCode?code=AB12");
        assertEquals("CallbackReceiver.StartServerSync(app://finishedSerialCode?code=AB12)\n", TestSupport.unity());

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        assertTrue(NativeAppHelper.getInstance(activity).shareToApps("hello", "", "twitter", "com.twitter.android"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void localPushPostsItsMessage() {
        // The first broadcast uses the local push action. The second names AlarmReceiver
        // explicitly but with another action, and the test expects exactly one notification, from
        // the first.
        app.sendBroadcast(new Intent("jp.evrabex.tsukumon3dadr.LOCAL_PUSH").putExtra("alarm_message", "stamina full"));
        app.sendBroadcast(new Intent("other").setComponent(new ComponentName(app, AlarmReceiver.class)).putExtra("alarm_message", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals("stamina full", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void registrationIdGoesToTheServerAndIsStored() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // The gsf package is installed, so the start requests registration.
        Robolectric.buildActivity(MainActivity.class).setup();
        Logger.setDebugMode(true);
        ApiSettings.setBaseUrl(server.getBaseUrl());
        ApiSettings.setEncryptionKey(TestSupport.KEY);
        SharedPreferences stored = app.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);

        // a non-200 answer stores nothing
        ApiSettings.setBaseUrl(server.getBaseUrl() + "/down");
        // The "/down" base answers 404, which is logged by onResponseFailed, and no regId is
        // stored.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-0"));
        TestSupport.await(() -> TestSupport.logged("onResponseFailed msg = Response ErrorCode: 404"));
        assertNull(stored.getString("regId", null));

        ApiSettings.setBaseUrl(server.getBaseUrl());
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // With the normal base, the id reaches the server exactly once and is stored.
        TestSupport.await(() -> "reg-1".equals(stored.getString("regId", null)));
        assertEquals("[reg-1]", server.registrationIds.toString());

        // The unregistered extra removes the stored regId, and the success line for reg-1 is in
        // the log.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "jp.evrabex.tsukumon3d"));
        TestSupport.await(() -> !stored.contains("regId"));
        assertTrue(TestSupport.logged("onResponseSuccess regId = reg-1"));

        // GCM busy: a retry is scheduled, and when it fires the app registers again
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        // Awaits the alarm that schedules the retry.
        TestSupport.await(() -> !shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Robolectric's AlarmManager does not fire alarms by itself, so the alarm's PendingIntent
        // is sent by hand.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry action starts GCMIntentService, which is run by hand. Its REGISTER start is
        // then awaited; startedService skips any other starts along the way.
        Robolectric.buildService(GCMIntentService.class, TestSupport.startedService("com.google.android.gcm.intent.RETRY")).create().startCommand(0, 1);
        TestSupport.await(() -> TestSupport.startedService("com.google.android.c2dm.intent.REGISTER") != null);
    }
}
