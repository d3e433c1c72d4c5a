/*
 * Base for AppActivity tests. Before each test it clears the static state a previous game left,
 * empties the folder used as external storage and starts the activity through its full lifecycle.
 * Tests read answers from Cocos2dxHelper.postResults by callback name, running the main looper
 * until they appear. They can also serve bytes from a local HTTP server that is stopped after the
 * test.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Starts AppActivity as Android does, on a phone whose external storage is mounted, and reads the game's results. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /** The phone's external storage: one folder, as on a phone (FileProvider keeps its first root), emptied for each test. */
    private static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();

    AppActivity activity;
    private HttpServer server;

    @Before
    public void startGame() throws IOException {
        // Results and vivoUid are static and outlive a test, so they are cleared before the next
        // activity starts.
        Cocos2dxHelper.postResults.clear();
        AppActivity.vivoUid = null;
        if (Files.exists(SDCARD)) {
            try (Stream<Path> files = Files.walk(SDCARD)) {
                // Reverse path order deletes files before the folders that contain them, since a
                // folder can only be deleted when empty.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(SDCARD);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup runs create, start and resume, so the activity is ready for commands.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Serves the body on this machine until the test ends; returns its URL, ending with the name. */
    String serve(String name, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, read back for the URL; only one server per test
        // is kept, in server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/" + name, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    void await(BooleanSupplier condition) {
        // Idles the main looper and sleeps 10 ms between checks so work on other threads can
        // finish and post back.
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; results: " + Cocos2dxHelper.postResults.size());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The n-th result that came back for the callback, or null. */
    static String find(String callback, int n) {
        // Locks the list while streaming it, so appends made under the same lock cannot
        // interleave.
        synchronized (Cocos2dxHelper.postResults) {
            // n counts from 1: n = 2 skips the first match for the callback and returns the
            // second; results of other callbacks are ignored.
            return Cocos2dxHelper.postResults.stream().filter(r -> callback.equals(r[0]))
                    .skip(n - 1).findFirst().map(r -> r[1]).orElse(null);
        }
    }

    /** Runs the main looper until the n-th result for the callback has come back, and returns it. */
    String result(String callback, int n) {
        await(() -> find(callback, n) != null);
        return find(callback, n);
    }

    String result(String callback) {
        return result(callback, 1);
    }

    /** Whether any result came back for the callback. */
    boolean answered(String callback) {
        // Idles once and checks without waiting, so it cannot tell a slow answer from none; tests
        // also call it just to run the looper.
        shadowOf(Looper.getMainLooper()).idle();
        return find(callback, 1) != null;
    }
}
