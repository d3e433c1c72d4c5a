/*
 * Tests of the package commands: upgrade, which downloads an APK and opens the installer, and
 * OpenOrDownloadPackage, which launches an installed app or offers to download it, with and
 * without permission to install from unknown sources.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class InstallTest extends GameTestBase {

    @Test
    public void withoutTheInstallPermissionAsksForUnknownSources() {
        // Without that permission both commands answer "fail", and upgrade shows a dialog whose
        // positive button opens the system setting for unknown sources.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.OnPostMessage("upgrade", "http://127.0.0.1:1/game.apk", "upgrade");
        assertEquals("fail", result("upgrade"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper so the click's started activity is recorded before it is peeked.
        answered("");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).peekNextStartedActivity().getAction());

        activity.OnPostMessage("OpenOrDownloadPackage", "Game,com.example.game,http://127.0.0.1:1/game.apk", "open");
        assertEquals("fail", result("open"));
    }

    @Test
    public void upgradeDownloadsTheApkAndInstallsIt() throws Exception {
        // The bytes need not be a real package; the test checks only that they arrive unchanged in
        // the saved file.
        byte[] apk = "not really an apk".getBytes();
        String url = serve("game.apk", apk);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Creates the vendor/cache folder first, as the storage test shows; the saved download is
        // looked for there below.
        activity.OnSendMessage_OnThread("ANDROID_CACHE", "");
        activity.OnPostMessage("upgrade", url, "upgrade");
        // "succ" comes with a progress dialog; the install intent comes later, so the test waits
        // for it.
        assertEquals("succ", result("upgrade"));
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer as a content URI of the app's FileProvider, and its last
        // path segment is the saved file's name in vendor/cache.
        assertEquals("com.draneren.qkds.vivo.fileprovider", install.getData().getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory() + "/vendor/cache", install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void openOrDownloadLaunchesAnInstalledPackageAndAsksForAnother() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        activity.OnPostMessage("OpenOrDownloadPackage", "Game,com.example.game,http://127.0.0.1:1/game.apk", "open");
        // An installed package with a launcher activity answers "1" exactly once and starts that
        // activity.
        assertEquals("1", result("open"));
        assertNull(find("open", 2));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        activity.OnPostMessage("OpenOrDownloadPackage", "Other,com.example.other,http://127.0.0.1:1/other.apk", "other");
        // An uninstalled package answers "succ" and shows a plain question dialog, not the
        // progress dialog of a download.
        assertEquals("succ", result("other"));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(ask instanceof ProgressDialog);
    }
}
