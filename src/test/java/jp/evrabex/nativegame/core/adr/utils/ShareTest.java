/*
 * Tests NativeAppHelper's share helpers and the ShareFB and ShareTwitter posters on a MainActivity
 * built by Robolectric. Each test first calls TestSupport.reset, so the helper singleton is
 * fetched fresh. Installed apps are faked by adding resolve entries to the shadow package manager.
 * Shares that go through a chooser are read back as the next activity started for result and
 * unwrapped to their inner intent, while plain view intents are read as the next started activity.
 * The social test reads the static post list of SocialAuthAdapter and the shadow log instead.
 */
package jp.evrabex.nativegame.core.adr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;

/** Sharing to apps, LINE and the store, and Facebook and Twitter posts. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;
    private ShadowActivity screen;
    private NativeAppHelper helper;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = shadowOf(activity);
        // reset has already set NativeAppHelper's static instance to null, so this call cannot
        // return a helper left over from an earlier test's activity.
        helper = NativeAppHelper.getInstance(activity);
    }

    /**
     * Only a query that matches this exact intent finds the entry, so the action, type and data
     * must be the ones the helper builds. The activity name is the package plus ".Main".
     */
    private void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Each call consumes one started activity, so every chooser share must be followed by exactly
     * one call. The share itself is the intent wrapped in the chooser's EXTRA_INTENT.
     */
    private Intent chooserTarget() {
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareToAppsOffersTheMatchingAppWithTextAndImage() throws Exception {
        installHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android");
        // One app is registered for a plain-text send, so the share succeeds. The empty image path
        // makes it text only, pinned to the package that was found.
        assertTrue(helper.shareToApps("hello", "", "twitter", "com.twitter.android"));
        Intent text = chooserTarget();
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android", text.getPackage());
        assertEquals("text/plain", text.getType());

        File image = File.createTempFile("shot", ".png");
        assertTrue(helper.shareToApps("hello", image.getPath(), "twitter", "com.twitter.android"));
        Intent withImage = chooserTarget();
        assertEquals("image/*", withImage.getType());
        assertEquals(Uri.fromFile(image), withImage.getParcelableExtra(Intent.EXTRA_STREAM));

        // an asset of the expansion file is copied out first
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.evrabex.tsukumon3d/main.1.jp.evrabex.tsukumon3d.obb");
        // The expansion file sits under the obb folder named for the package and holds the asset
        // at the same path that follows the "!" in the jar URL below.
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/share/card.png"));
            zip.write(new byte[]{1, 2, 3});
        }
        // The jar URL names an asset inside the APK. The test expects the entry to be taken from
        // the expansion file and shared as a copy on disk.
        assertTrue(helper.shareToApps("hello", "jar:file:/data/app/base.apk!/assets/share/card.png", "twitter", "com.twitter.android"));
        // The shared Uri points at that copy, which keeps the entry's file name and all three of
        // its bytes.
        File copied = new File(((Uri) chooserTarget().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("card.png", copied.getName());
        assertEquals(3, Files.readAllBytes(copied.toPath()).length);
    }

    @Test
    public void shareWithoutMatchingAppOrNetworkFails() {
        // No app resolves the send intent, so the share returns false and the target package's
        // store page opens through the market scheme instead.
        assertFalse(helper.shareToApps("hello", "", "twitter", "com.twitter.android"));
        assertEquals("market://details?id=com.twitter.android", screen.getNextStartedActivity().getDataString());

        // Setting the active network to null makes the device look offline. Both helpers then
        // return false and start nothing, not even a store page; the null check also shows that
        // the earlier store page was the only start.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(helper.shareToApps("hello", "", "twitter", "com.twitter.android"));
        assertFalse(helper.shareToLine("hello", "/sdcard/a.png"));
        assertEquals(null, screen.getNextStartedActivity());
    }

    @Test
    public void lineAndStoreFallBackToTheWeb() {
        // With checkActivities on, starting an intent that nothing resolves throws. Every URL a
        // fallback uses must therefore be registered below.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Only a browser handles the LINE web URL and the store's web page, so these are the
        // routes taken while the LINE app is absent.
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.naver.jp/R/msg/text/?hello")), "browser");
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android")), "browser");
        // With no handler for the line scheme, an image share falls back to the web text URL,
        // which carries the text and not the image path.
        assertTrue(helper.shareToLine("hello", "/sdcard/a.png"));
        assertEquals("http://line.naver.jp/R/msg/text/?hello", screen.getNextStartedActivityForResult().intent.getDataString());
        // No market-scheme handler is registered, so the store page opens as its web URL.
        helper.openMarketPage("jp.naver.line.android");
        assertEquals("http://play.google.com/store/apps/details?id=jp.naver.line.android", screen.getNextStartedActivity().getDataString());

        // Once the LINE app handles the image URL, the path is appended after the image route, so
        // an absolute path gives a double slash.
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image//sdcard/a.png")), "jp.naver.line.android");
        assertTrue(helper.shareToLine("hello", "/sdcard/a.png"));
        assertEquals("line://msg/image//sdcard/a.png", screen.getNextStartedActivityForResult().intent.getDataString());

        // text only: the text scheme
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/ログインボーナス7日目")), "jp.naver.line.android");
        // An empty image path selects the text route, and the test expects the text to stay
        // unencoded, non-ASCII characters included.
        assertTrue(helper.shareToLine("ログインボーナス7日目", ""));
        assertEquals("line://msg/text/ログインボーナス7日目", screen.getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void facebookAndTwitterPostAndSignOut() throws Exception {
        // Turned on before any sign-out, because the checks below read the log.
        Logger.setDebugMode(true);
        // The post list is static, so it is emptied here to keep earlier tests' posts out of the
        // comparison below.
        SocialAuthAdapter.posts.clear();
        // sign-out in a new process, before any post
        ShareFB.adapter = null;
        ShareTwitter.adapter = null;
        new ShareTwitter().signOut(activity);
        new ShareFB().signOut(activity);
        assertTrue(TestSupport.logged("sign out = false"));
        // Cleared so that the later "sign out = false" check can only match lines logged after
        // this point.
        ShadowLog.clear();
        File image = File.createTempFile("shot", ".png");
        // Writes a real 4x4 PNG for the Twitter post to read. The expected record names the
        // attachment icon.png, not the temp file's name.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareFB facebook = new ShareFB();
        facebook.post(activity, "level up", "", null);
        ShareTwitter twitter = new ShareTwitter();
        twitter.post(activity, "new card", image.getPath(), null);
        // The list keeps the order of the calls: the Facebook text first, then the Twitter text
        // with its image.
        assertEquals("[facebook: level up, twitter: new card [icon.png]]", SocialAuthAdapter.posts.toString());

        // Twitter has posted, so its sign-out logs true.
        twitter.signOut(activity);
        assertTrue(TestSupport.logged("sign out = true"));
        facebook.post(activity, "again", "", null);
        // The first sign-out after another Facebook post succeeds. The second has nothing left to
        // sign out, so "sign out = false" is logged.
        facebook.signOut(activity);
        facebook.signOut(activity);
        assertTrue(TestSupport.logged("sign out = false"));
    }
}
