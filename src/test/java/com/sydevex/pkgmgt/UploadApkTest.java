/*
 * Tests UploadApk's download-and-install flow against a local HttpServer with three paths: a full
 * APK sent with its length, the same bytes sent with no length, and a slow body sent in 1 KB
 * chunks. Downloads run off the test thread, so the tests poll with sleeps and main-looper idles
 * until the installer intent or the temporary file appears. A finished download must report valid
 * progress ending at 100, match the served bytes and leave no '<name>tem.apk' behind. It must also
 * start an installer for a content URI from the app's file provider.
 */
package com.sydevex.pkgmgt;

import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.scripts;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The APK is served by a small HTTP server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
public class UploadApkTest {

    /** One external storage for the whole process, as a device has, since UpdateConst keeps its path. */
    private static Path sdcard;
    /**
     * The game is told 100 when a download finishes and -1 when it fails.
     */
    private static final String DONE = "app.emitter.emit('uploadApkProgress',{a:'100'});";
    private static final String FAILED = "app.emitter.emit('uploadApkProgress',{a:'-1'});";
    /**
     * 20,000 zero bytes are enough, because the tests only compare the saved file with them byte
     * for byte.
     */
    private static final byte[] APK = new byte[20_000];
    /**
     * 64 chunks of 1024 bytes with a 30 ms pause after each take about two seconds to send, long
     * enough to stop the download midway.
     */
    private static final int SLOW_CHUNKS = 64;

    /**
     * Counted down when the slow handler ends, whether it finished or was interrupted, so the stop
     * test knows the server has stopped sending.
     */
    private final CountDownLatch slowSent = new CountDownLatch(1);
    private HttpServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws IOException {
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // Port 0 lets the system choose a free port, and url() reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.createContext("/chunked.apk", exchange -> {
            // A response length of 0 makes HttpServer use chunked encoding, so the client gets no
            // content length and must still reach 100.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, SLOW_CHUNKS * 1024L);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < SLOW_CHUNKS; i++) {
                    body.write(new byte[1024]);
                    body.flush();
                    Thread.sleep(30);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, so the
                // server thread can still see it.
                Thread.currentThread().interrupt();
            } finally {
                slowSent.countDown();
            }
        });
        server.start();
        activity = start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static File apk(String appname) {
        return new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk");
    }

    private void assertInstallerStartedFor(String appname) {
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.sydevex.colorful.fileProvider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().endsWith("/" + appname + ".apk"));
    }

    private void downloadAndAssertInstalled(String path, String appname) throws Exception {
        UploadApk.uploadApkFrom(url(path), appname);
        // Polls up to 100 times with 100 ms sleeps, about ten seconds, idling the main looper each
        // time so posted progress and the installer start can run.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idleMainLooper();
        }

        for (String script : scripts(activity)) {
            // Every progress script must carry a whole number from 0 to 100. The pattern accepts 0
            // to 9, 10 to 99 and 100 only, so -1 or 101 fails.
            assertTrue(script, script.matches("app\\.emitter\\.emit\\('uploadApkProgress',\\{a:'([0-9]|[1-9][0-9]|100)'\\}\\);"));
        }
        assertTrue(scripts(activity).contains(DONE));
        assertArrayEquals(APK, Files.readAllBytes(apk(appname).toPath()));
        // The download is first written to '<appname>tem.apk', and that file must be gone once the
        // APK is complete.
        assertFalse(apk(appname + "tem").exists());
        assertInstallerStartedFor(appname);
    }

    @Test
    public void uploadApkFrom_downloadsWithProgress_thenStartsTheInstaller() throws Exception {
        downloadAndAssertInstalled("/game.apk", "game");
    }

    @Test
    public void uploadApkFrom_aServerThatSendsNoLength_reportsProgressFrom0To100() throws Exception {
        downloadAndAssertInstalled("/chunked.apk", "chunked");
    }

    @Test
    public void uploadApkFrom_aUrlThatFails_tellsTheGameOnce() throws Exception {
        UploadApk.uploadApkFrom(url("/missing.apk"), "missing");
        Thread.sleep(1000);
        // Stopping the server makes the second download fail by refused connection, after the
        // first failed with a 404 for a path that has no handler. Each failure must add exactly
        // one FAILED script.
        server.stop(0);
        UploadApk.uploadApkFrom(url("/game.apk"), "missing");
        Thread.sleep(1000);
        idleMainLooper();

        assertEquals(Collections.nCopies(2, FAILED), scripts(activity));
        assertFalse(apk("missing").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stopUpLoad_duringADownload_deletesThePartialFile() throws Exception {
        UploadApk.uploadApkFromCreator(url("/slow.apk"), "slow");
        // Waits up to about two seconds for the temporary file, which shows the download has begun
        // writing.
        for (int i = 0; i < 100 && !apk("slowtem").exists(); i++) {
            Thread.sleep(20);
            idleMainLooper();
        }
        assertTrue(apk("slowtem").exists());

        UploadApk.stopUpLoad();
        // Waiting for the server to finish sending and then two more seconds gives the download
        // thread time to act on the stop before the checks.
        assertTrue(slowSent.await(10, TimeUnit.SECONDS));
        Thread.sleep(2000);
        idleMainLooper();

        assertFalse(apk("slowtem").exists());
        assertFalse(apk("slow").exists());
        assertFalse(scripts(activity).contains(DONE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void judgeIfInstallApk_tellsInstalledFromDownloadedFromNeither() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.sydevex.other";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // "1" means the package is installed, "-1" means it is neither installed nor downloaded,
        // and "0" means the APK is downloaded but not installed, in which case the installer is
        // started for it.
        assertEquals("1", UploadApk.judgeIfInstallApk("com.sydevex.other", "other"));

        assertEquals("-1", UploadApk.judgeIfInstallApk("com.sydevex.another", "another"));

        apk("another").getParentFile().mkdirs();
        Files.write(apk("another").toPath(), APK);
        assertEquals("0", UploadApk.judgeIfInstallApk("com.sydevex.another", "another"));
        assertInstallerStartedFor("another");
    }

    @Test
    public void deleAllFiles_deletesTheDownloadFolder() throws Exception {
        apk("old").getParentFile().mkdirs();
        Files.write(apk("old").toPath(), APK);

        UploadApk.deleAllFiles();

        assertFalse(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH).exists());
    }
}
