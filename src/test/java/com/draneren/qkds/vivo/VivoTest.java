/*
 * Exercises the vivo messages of AppActivity: sign-in, buying, real-name checks, role info, order
 * tags, the update page, the back key and the package list. Posted messages answer through
 * result() as JSON with an error field. Messages sent with OnSendMessage_OnThread are checked
 * through the fields of t they change. login() is the shared first step, since buying and
 * verifying depend on the account it gives.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.vivo.unionsdk.a0.t;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class VivoTest extends GameTestBase {

    /**
     * Ten comma-separated fields. The buy tests read cpOrderNumber back from the second,
     * orderAmount 600 from the sixth and orderNumber from the eighth. The first field is 0, and
     * replaceFirst below turns only that one into 2.
     */
    private static final String ORDER = "0,cp001,http://127.0.0.1/notify,uid,store001,600,desc,trans001,Gold,ext";

    /**
     * Runs after every test, so a test that calls t.setPayCode leaves t.UNPAID for the next one.
     */
    @After
    public void unpaid() {
        t.setPayCode(t.UNPAID);
    }

    /**
     * Signs in and returns the account JSON that the vivologin answer carries.
     */
    private JSONObject login() throws Exception {
        activity.OnPostMessage("vivologin", "", "login");
        return new JSONObject(result("login"));
    }

    @Test
    public void vivologinAnswersTheAccountAndVivouidKeepsIt() throws Exception {
        JSONObject account = login();
        assertEquals(0, account.getInt("error"));
        assertFalse(account.getString("token").isEmpty());
        assertFalse(account.getString("username").isEmpty());
        assertEquals("vendor", account.getString("plat"));
        assertEquals(account.getString("uid"), activity.OnSendMessage_OnThread("vivouid", ""));
        assertEquals(account.getString("uid"), t.alias);
    }

    @Test
    public void vivobuyNeedsSignInAndTenFieldsAndAnswersUnpaid() throws Exception {
        // Before any sign-in, and with only three fields, vivobuy answers error -1. A full order
        // while t is at UNPAID answers 4004.
        activity.OnPostMessage("vivobuy", ORDER, "early");
        assertEquals(-1, new JSONObject(result("early")).getInt("error"));

        login();
        activity.OnPostMessage("vivobuy", "0,cp001,http://127.0.0.1/notify", "short");
        assertEquals(-1, new JSONObject(result("short")).getInt("error"));
        activity.OnPostMessage("vivobuy", ORDER, "buy");
        assertEquals(4004, new JSONObject(result("buy")).getInt("error"));
    }

    @Test
    public void vivobuyPaidAnswersTheOrder() throws Exception {
        String uid = login().getString("uid");
        // Pay code 0 makes the order come back paid, with the signed-in uid as vivouid.
        t.setPayCode(0);
        activity.OnPostMessage("vivobuy", ORDER.replaceFirst("0", "2"), "buy");
        JSONObject paid = new JSONObject(result("buy"));
        assertEquals(0, paid.getInt("error"));
        assertEquals("cp001", paid.getString("cpOrderNumber"));
        assertEquals("trans001", paid.getString("orderNumber"));
        assertEquals("600", paid.getString("orderAmount"));
        assertEquals(uid, paid.getString("vivouid"));
    }

    @Test
    public void vivogetverifiedAndVivoverifiedAnswer() throws Exception {
        // Before sign-in, vivogetverified answers 4003 and vivoverified answers 5 on the default
        // manufacturer. After sign-in on a vivo device, vivoverified answers error 0 with realname
        // 0.
        activity.OnPostMessage("vivogetverified", "", "before");
        assertEquals(4003, new JSONObject(result("before")).getInt("error"));
        activity.OnPostMessage("vivoverified", "", "other");
        assertEquals(5, new JSONObject(result("other")).getInt("error"));

        login();
        ShadowBuild.setManufacturer("vivo");
        activity.OnPostMessage("vivoverified", "", "vivo");
        JSONObject verified = new JSONObject(result("vivo"));
        assertEquals(0, verified.getInt("error"));
        assertEquals(0, verified.getInt("realname"));
    }

    @Test
    public void vivosendinfoHandsOnFiveFieldsOnly() {
        // Only a value of five fields leaves t.config set; four fields leave it null.
        t.config = null;
        activity.OnSendMessage_OnThread("vivosendinfo", "role1,1,name,server1,party");
        assertTrue(t.config != null);
        t.config = null;
        activity.OnSendMessage_OnThread("vivosendinfo", "role1,1,name,server1");
        assertNull(t.config);
    }

    @Test
    public void vivobuysuccTagsTheOrder() throws Exception {
        String uid = login().getString("uid");
        // alias is cleared first. That shows a first field of 0 tags the order false and leaves
        // alias alone, while 1 tags it true and sets alias to the uid.
        t.alias = null;
        activity.OnSendMessage_OnThread("vivobuysucc", "0,ORDER0");
        assertEquals(false, t.orderTags.get("ORDER0"));
        assertNull(t.alias);
        activity.OnSendMessage_OnThread("vivobuysucc", "1,ORDER1");
        assertEquals(true, t.orderTags.get("ORDER1"));
        assertEquals(uid, t.alias);
    }

    @Test
    public void vivoupdateOpensTheUpdatePage() throws Exception {
        // The page opens through an ACTION_VIEW Intent on a vivogame Uri that carries the
        // parameter as downloadToken.
        activity.OnPostMessage("vivoupdate", "TOKEN", "update");
        assertEquals(0, new JSONObject(result("update")).getInt("error"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("vivogame", view.getData().getScheme());
        assertEquals("TOKEN", view.getData().getQueryParameter("downloadToken"));
    }

    @Test
    public void backKeyAsksAndStayKeepsTheGame() {
        // onKeyDown answers false and shows a dialog. Its negative button closes the dialog and
        // leaves the activity running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uploadPackageListHandsOnTheInstalledPackages() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Both the added package and the game's own package must reach t.tags.
        AppActivity.uploadPackageList(activity);
        assertTrue(t.tags.contains("com.example.other"));
        assertTrue(t.tags.contains(activity.getPackageName()));
    }
}
