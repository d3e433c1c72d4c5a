package com.draneren.qkds.vivo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/** Starts AppActivity as Android does, on a phone whose external storage is mounted, and reads the game's results. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /** The phone's external storage: one folder, as on a phone (FileProvider keeps its first root), emptied for each test. */
    private static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();

    AppActivity activity;

    @Before
    public void startGame() throws IOException {
        Cocos2dxHelper.postResults.clear();
        AppActivity.vivoUid = null;
        if (Files.exists(SDCARD)) {
            try (Stream<Path> files = Files.walk(SDCARD)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(SDCARD);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main looper until the n-th result for the callback has come back, and returns it. */
    String result(String callback, int n) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            synchronized (Cocos2dxHelper.postResults) {
                for (String[] r : Cocos2dxHelper.postResults) {
                    if (callback.equals(r[0]) && ++seen == n) {
                        return r[1];
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no result " + n + " for " + callback + " in " + Cocos2dxHelper.postResults.size() + " results");
        return null;
    }

    String result(String callback) {
        return result(callback, 1);
    }

    /** Whether any result came back for the callback. */
    boolean answered(String callback) {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (Cocos2dxHelper.postResults) {
            return Cocos2dxHelper.postResults.stream().anyMatch(r -> callback.equals(r[0]));
        }
    }
}
