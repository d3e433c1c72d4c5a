/*
 * Robolectric tests of AppActivity's command interface. Commands go through
 * OnSendMessage_OnThread, which answers at once, or OnPostMessage, whose answer arrives later
 * under a callback name and is read with result. They cover app and device facts, the game
 * folders, the phone state string, the wake lock and battery receiver across pause and resume,
 * hidden system bars, the contacts listing, and the fallback answers.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.util.Collections;

public class AppActivityTest extends GameTestBase {

    /**
     * Synchronous path: the command's answer is the return value; commands that need no param get
     * an empty one.
     */
    private String send(String cmd, String param) {
        return activity.OnSendMessage_OnThread(cmd, param);
    }

    @Test
    public void appAndDeviceCommandsAnswer() {
        assertEquals("phone", send("FEATURE", ""));
        assertEquals("com.draneren.qkds.vivo", send("PLAT", ""));
        assertEquals("1", send("AREAID", ""));
        assertEquals("1.0.0", send("VERSION", ""));
        assertEquals("1", send("VERSION_CODE", ""));
        assertEquals(Build.MODEL + "&" + Build.VERSION.RELEASE, send("model", ""));
        assertEquals(activity.getString(R.string.app_name), send("gameName", ""));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), send("DEVICEUUID", ""));
        assertEquals("vendor", send("appchannel", ""));
        assertEquals("a", send("isp", ""));
        assertEquals(String.valueOf(activity.getStatusBarHeight(activity)), send("pheight", ""));

        // With a non-empty param CFG_URL stores the URL, and with an empty one it reads back the
        // stored value, so the default must be read before storing.
        String defaultUrl = send("CFG_URL", "");
        assertEquals("http://127.0.0.1:8080/app.txt", send("CFG_URL", "http://127.0.0.1:8080/app.txt"));
        assertEquals("http://127.0.0.1:8080/app.txt", send("CFG_URL", ""));
        assertFalse(defaultUrl.isEmpty());

        send("COPY", "room 1234");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("room 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        send("vibrate", "");
        // In a vibration pattern index 0 is the delay before starting and index 1 the first
        // on-time, so the game vibrates for 75 ms.
        assertEquals(75, shadowOf(activity.getSystemService(Vibrator.class)).getPattern()[1]);
    }

    @Test
    public void storageCommandsMakeTheGameFolders() {
        // The folders live under a vendor folder of the mocked external storage; ANDROID_CACHE
        // answers with a trailing slash, ANDROID_SD without one.
        String root = Environment.getExternalStorageDirectory() + "/vendor/";
        assertEquals(root, send("ANDROID_CACHE", ""));
        // After the query the cache folder and a .nomedia file exist; that marker keeps Android's
        // media scanner out of the folder.
        assertTrue(new File(root, "cache").isDirectory());
        assertTrue(new File(root, ".nomedia").isFile());
        assertEquals(Environment.getExternalStorageDirectory() + "/vendor", send("ANDROID_SD", ""));

        // With storage unmounted both commands fall back to the fixed /sdcard path instead of
        // failing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("/sdcard/", send("ANDROID_CACHE", ""));
        assertEquals("/sdcard", send("ANDROID_SD", ""));
    }

    @Test
    public void phoneStateReadsNetworkSignalBatteryAndTime() {
        // Mocks a connected LTE mobile network, a GSM signal of -101 dBm, Wi-Fi at -60 dBm and a
        // battery broadcast of level 40 on scale 50.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).build();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-60);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Only runs the main looper once so the sticky battery broadcast reaches the activity; the
        // empty callback name has no results.
        answered("");

        // 80 is level 40 of scale 50 as a percentage, and the last field is a two-digit
        // hours:minutes time; the actual answer is the failure message.
        assertTrue(send("phoneState", ""), send("phoneState", "").matches("1,3,0,2,3,80,\\d\\d:\\d\\d"));
    }

    @Test
    public void pauseAndResumeTakeAndGiveBackTheWakeLockAndListeners() {
        // setup has already resumed the activity, so the wake lock is held at the start; onPause
        // must release it and unregister batteryReceiver, and onResume must take both back.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        activity.onPause();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver == activity.batteryReceiver));
        activity.onResume();
        assertTrue(wakeLock.isHeld());
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == activity.batteryReceiver));
    }

    @Test
    public void hidesTheSystemBars() {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masks out all other bits, so extra flags such as the layout ones don't affect the
        // comparison; only the three hiding flags are required.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    /** The phone's address book: Zhang San with two numbers, Li Si with none. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact list is queried by CONTENT_URI; any other URI is treated as a phone
            // query whose first selection argument is a contact _ID, and only _ID 1 has numbers.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                people.addRow(new Object[]{"1", "Zhang San", "1"});
                people.addRow(new Object[]{"2", "Li Si", "0"});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (args[0].equals("1")) {
                phones.addRow(new Object[]{"+86 138-0013-8000"});
                // This number holds a comma and a space, which must be stripped before numbers are
                // joined with commas.
                phones.addRow(new Object[]{"010,6552 2222"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addressBookNeedsThePermissionThenListsNumbersAndNames() {
        // Without READ_CONTACTS the synchronous check answers "fail", and the posted listing also
        // answers "fail" while requesting the permission.
        assertEquals("fail", send("AddressBookPermission", ""));
        activity.OnPostMessage("getAdderssBook", "", "none");
        assertEquals("fail", result("none"));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the system contacts authority, so the activity's resolver
        // queries land in this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("succ", send("AddressBookPermission", ""));
        activity.OnPostMessage("getAdderssBook", "", "book");
        // Each number is followed by its contact's name and a comma. The prefix "+86", hyphens,
        // spaces and commas are dropped from numbers and spaces from names. The contact with
        // HAS_PHONE_NUMBER 0 yields nothing.
        assertEquals("13800138000,ZhangSan,01065522222,ZhangSan,", result("book"));
    }

    @Test
    public void chargeWeishareAndUnknownCommandsAnswerTheirCallback() {
        // Payment with no param answers JSON error 0 and sharing with a "$"-separated param
        // answers error 1. An unknown command still answers its callback, with "FAIL".
        activity.OnPostMessage("CHARGE", "", "charge");
        assertEquals("{\"error\":0}", result("charge"));
        activity.OnPostMessage("WEISHARE", "a$b$c", "share");
        assertEquals("{\"error\":1}", result("share"));
        activity.OnPostMessage("NOSUCH", "", "other");
        assertEquals("FAIL", result("other"));
    }
}
