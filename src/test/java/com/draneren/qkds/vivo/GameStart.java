/*
 * Runs the real AppActivity under Robolectric from a script file, playing both the game and the
 * phone, and prints a transcript. run creates the activity, then handles each non-blank line not
 * starting with "#": send and post go to the activity, every other verb to device, and report runs
 * after each. The fields keep state between lines: top for "reply", started for "open", asking for
 * "answer", printed and dialog for what is already shown.
 */
package com.draneren.qkds.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start. Android (Robolectric) creates AppActivity; this plays the game's part, reading the commands of the
 * file named by -Dcommands, one a line:
 *   send CMD [PARAM]          the game calls OnSendMessage_OnThread and prints its answer
 *   post CMD [PARAM] CALLBACK the game calls OnPostMessage
 * and the phone's part where a job waits on its user or hardware:
 *   grant PERMISSION...       the user grants permissions in the settings
 *   answer                    the user answers the last permission request, allowing what is granted
 *   fix LAT LON               the GPS has a fix
 *   back                      the back key
 *   click positive|negative   a button of the latest dialog
 *   allowinstall              the user allows installing from unknown sources
 *   open                      Android opens the activity of this app that was last started
 *   reply FILE|cancel         the camera or gallery answers the opened activity with the picture FILE
 * After each line the main looper runs a while; then the results that came back through
 * Cocos2dxHelper.SetPostResult, the activities started, the permissions asked and a new dialog are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Extra key of the permission request intent, used both to read the asked names and to build
     * the answer the activity receives.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private Activity top;
    private Intent started;
    private Intent asking;
    private int printed;
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        top = activity;
        // Reports once before any line, so results and dialogs from start-up are not mixed into
        // the first command's output.
        report(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            // Words are split on single spaces; w[0] is the verb, w[1] usually the command, and
            // the words from w[2] on are joined back into rest.
            String[] w = line.trim().split(" ");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Math.min keeps the range valid for one-word lines: for "back" w.length is 1, so the
            // start becomes 1 and rest is empty.
            String rest = String.join(" ", Arrays.copyOfRange(w, Math.min(2, w.length), w.length));
            switch (w[0]) {
                case "send":
                    System.out.println("  returns: " + activity.OnSendMessage_OnThread(w[1], rest));
                    break;
                case "post":
                    // The last word is the callback and rest without it is the param: "post
                    // upgrade URL cb" gives param "URL" and callback "cb"; "post CHARGE cb" has no
                    // space in rest, so the param is empty.
                    activity.OnPostMessage(w[1], rest.contains(" ") ? rest.substring(0, rest.lastIndexOf(' ')) : "", w[w.length - 1]);
                    break;
                default:
                    device(activity, w);
            }
            report(activity);
        }
    }

    /** Runs the main looper a while, then prints the new results, started activities, permission requests and dialog. */
    private void report(AppActivity activity) throws InterruptedException {
        // Idles the main looper every 20 ms for 400 ms, giving background threads time to post
        // their work back before results are read.
        for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // printed persists across calls, so each result is printed once, in the order
        // Cocos2dxHelper.postResults received it.
        for (; printed < Cocos2dxHelper.postResults.size(); printed++) {
            String[] r = Cocos2dxHelper.postResults.get(printed);
            System.out.println("  result " + r[0] + ": " + r[1]);
        }
        // Drains every intent started since the last report; permission requests are kept in
        // asking for "answer", all others in started for "open".
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                asking = next;
                System.out.println("  asks, request " + shadowOf(activity).getLastRequestedPermission().requestCode + ": "
                        + Arrays.toString(next.getStringArrayExtra(PERMISSION_NAMES)));
            } else {
                started = next;
                System.out.println("  started: " + next + " " + (next.getData() == null ? "" : next.getData()));
            }
        }
        // Compared by identity, so a dialog is printed once, when a different one becomes the
        // latest; it is cast to AlertDialog for its title and message.
        if (ShadowDialog.getLatestDialog() != dialog) {
            dialog = ShadowDialog.getLatestDialog();
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    /** The phone's part: its user, its system dialogs, its GPS, the camera or gallery. */
    private void device(AppActivity activity, String[] w) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        switch (w[0]) {
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOfRange(w, 1, w.length));
                break;
            case "answer":
                String[] names = asking.getStringArrayExtra(PERMISSION_NAMES);
                // Each result is checkSelfPermission of that name, so the answer allows only what
                // an earlier "grant" line granted.
                int[] results = Arrays.stream(names).mapToInt(activity::checkSelfPermission).toArray();
                System.out.println("  answers: " + Arrays.toString(results));
                // Delivered as the result of the recorded request intent, with names and results
                // in the extras Android's permission screen uses, so the activity's permission
                // callback runs.
                shadow.receiveResult(asking, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                break;
            case "fix":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1]));
                fix.setLongitude(Double.parseDouble(w[2]));
                fix.setTime(System.currentTimeMillis());
                // Only the last known GPS location is set, carrying the current time.
                shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
                break;
            case "back":
                activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
                break;
            case "click":
                AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
                // "positive" clicks the positive button and any other word the negative one; the
                // looper is then idled so the click's work runs before the state is printed.
                shown.getButton(w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  dialog showing: " + shown.isShowing() + ", game finishing: " + activity.isFinishing());
                break;
            case "allowinstall":
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
                break;
            case "open":
                // Creates and fully sets up the activity named by the last started intent, passing
                // that intent, as Android would when opening it. An earlier line must have started
                // one, and the new activity becomes top.
                top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                break;
            case "reply":
                ShadowActivity.IntentForResult asked = shadowOf(top).getNextStartedActivityForResult();
                Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
                // A camera request carries EXTRA_OUTPUT, so the picture is copied there, where
                // TakePhoto reads its capture file; a gallery request has none and gets the file
                // only as the result's data URI.
                if (output != null && !w[1].equals("cancel")) {
                    try (OutputStream out = top.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(w[1]), out);
                    }
                }
                Intent data = new Intent().setData(Uri.fromFile(new File(w[1])));
                // "cancel" answers RESULT_CANCELED; any other word answers RESULT_OK with the
                // file's URI as data.
                shadowOf(top).receiveResult(asked.intent, w[1].equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            default:
                System.out.println("  unknown line");
        }
    }
}
