/*
 * Helpers shared by the Robolectric tests, each a static method with no state of its own. reset
 * must be called first in every test, because it nulls static singletons by reflection and clears
 * UnityPlayer's recorded messages and the shadow log. await polls a condition while idling the
 * main looper, for work done on other threads. The remaining helpers read back what the app
 * started, logged or sent to Unity.
 */
package jp.evrabex.tsukumon3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared test helpers: the process keeps statics between tests, so singletons are reset here. */
public final class TestSupport {
    /**
     * The encryption key the tests give ApiSettings when they talk to GameServerStandIn.
     */
    public static final String KEY = "0123456789abcdef";

    public static void reset() throws Exception {
        // Each pair is a class name and one of its static fields. A renamed class or field throws
        // here and fails every test's setup.
        for (String[] field : new String[][]{
                {"jp.evrabex.nativegame.core.adr.utils.NativeAppHelper", "instance"},
                {"jp.evrabex.nativegame.core.adr.download.RequestManager", "instance"},
                {"jp.evrabex.nativegame.core.adr.webview.DialogWebView", "instance"},
                {"jp.evrabex.nativegame.core.adr.webview.FullWebView", "instance"},
                {"jp.evrabex.nativegame.core.adr.utils.OverlayLayoutHolder", "instance"},
                {"jp.evrabex.nativegame.core.adr.push.gcm.GcmRegistrar", "retryReceiver"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            // The receiver argument is null because the field is static, and the value is null to
            // drop the held object.
            f.set(null, null);
        }
        UnityPlayer.sentMessages.clear();
        ShadowLog.clear();
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 15000 ms of wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling runs queued main-thread work, and the 20 ms sleep gives background threads
            // time between checks. A condition that throws ends the wait with that exception.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next service started with this action, passing over the others; null when none. */
    public static Intent startedService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedService call consumes one entry, so services passed over are lost to
        // later calls. A second search for the same action finds only a later start.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A substring match over every log entry since the last clear, at any tag or level.
            // String.valueOf turns a null message into "null".
            if (String.valueOf(item.msg).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The messages Unity was sent, each as "object.method(message)". */
    public static String unity() {
        StringBuilder all = new StringBuilder();
        // Holds the list's lock while iterating, because messages can be added from background
        // threads.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                // Every message ends with a newline, so split("\n").length counts messages. The
                // count is 1 when nothing was sent, because "".split("\n") yields one empty
                // string.
                all.append(m[0]).append('.').append(m[1]).append('(').append(m[2]).append(")\n");
            }
        }
        return all.toString();
    }
}
