/*
 * Tests Downloader against a local GameServerStandIn whose only file is b/model.bin holding BODY.
 * downloadAndVerify runs on a worker thread and is awaited through TestSupport. download reports
 * through a CallbackForwarder whose calls TestSupport records as Object.Method(arg) lines.
 * ScreenSize's server order decides which base URL is tried, so the tests use it to force failing
 * servers before a working one, or only failing ones.
 */
package jp.evrabex.nativegame.core.adr.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import gameserver.GameServerStandIn;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;
import jp.evrabex.tsukumon3d.TestSupport;
import jp.evrabex.tsukumon3d.utils.CallbackForwarder;

/** Blocking download and download with server fallback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private static final byte[] BODY = "model data".getBytes();
    /**
     * The expected checksum, computed with the app's own helper.
     */
    private static final String MD5 = NativeAppHelper.md5Hex(BODY);
    private GameServerStandIn server;
    private Downloader downloader;
    private File target;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        File files = Files.createTempDirectory("files").toFile();
        new File(files, "b").mkdir();
        Files.write(new File(files, "b/model.bin").toPath(), BODY);
        server = new GameServerStandIn(files);
        downloader = new Downloader(app);
        target = new File(app.getFilesDir(), "model.bin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean downloadAndVerify(String url, String md5) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Boolean> result = worker.submit(() -> downloader.downloadAndVerify(url, target.getPath(), "cs", md5, ""));
        // The result is read only after the worker is done, so get below does not block.
        TestSupport.await(result::isDone);
        worker.shutdown();
        return result.get();
    }

    @Test
    public void downloadAndVerifyChecksTheBody() throws Exception {
        // A wrong checksum fails and leaves no file, and a missing file fails. Only the right
        // checksum writes BODY to the target.
        assertFalse(downloadAndVerify(server.getBaseUrl() + "/b/model.bin", "0123"));
        assertFalse(target.exists());
        assertFalse(downloadAndVerify(server.getBaseUrl() + "/b/none.bin", MD5));
        assertTrue(downloadAndVerify(server.getBaseUrl() + "/b/model.bin", MD5));
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    }

    private String download(String md5) throws Exception {
        TestSupport.reset();
        // model.bin is resolved against each server base URL, and cs is the value the success
        // callback carries.
        downloader.download("model.bin", target.getPath(), "cs", md5, "", new CallbackForwarder("Loader", "OnLoaded", "OnFailed"));
        TestSupport.await(() -> !TestSupport.unity().isEmpty());
        return TestSupport.unity();
    }

    @Test
    public void downloadFallsBackToTheNextServer() throws Exception {
        ScreenSize.serverUrls = new String[]{server.getBaseUrl() + "/b/", server.getBaseUrl() + "/a/"};
        // Positions are 1-based, so 2 tries serverUrls[1] first, the /a/ base without model.bin,
        // then 1, the /b/ base, which succeeds.
        ScreenSize.serverOrder = new int[]{2, 1};
        assertEquals("Loader.OnLoaded(cs)\n", download(MD5));
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));

        // already saved with the right MD5: nothing is fetched
        server.stop();
        // With the server stopped, success can come only from the saved file, and the callback
        // then carries the target path instead of cs.
        assertEquals("Loader.OnLoaded(" + target.getPath() + ")\n", download(MD5));
    }

    @Test
    public void downloadReportsAnErrorOnceNoServerIsLeft() throws Exception {
        ScreenSize.serverUrls = new String[]{server.getBaseUrl() + "/a/", server.getBaseUrl() + "/b/"};
        // Both positions point to /a/, so every attempt fails, and the single recorded line shows
        // the failure is reported once.
        ScreenSize.serverOrder = new int[]{1, 1};
        assertTrue(download(MD5).startsWith("Loader.OnFailed(cs_"));
        assertEquals(1, TestSupport.unity().split("\n").length);

        // every server gives a body with another MD5
        ScreenSize.serverOrder = new int[]{2, 2};
        // Both positions now point to /b/, whose body never matches 0123, so the failure carries
        // just cs_ and nothing stays at the target.
        assertEquals("Loader.OnFailed(cs_)\n", download("0123"));
        assertFalse(target.exists());
    }
}
