// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only. It signs in a local account, answers payments unpaid (only a
// test may set another code), and keeps what it is handed in memory.
package com.vivo.unionsdk.a0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class t {

    /** The payment answer: nothing is ever paid here. */
    public static final int UNPAID = -1;

    private static g accountCallback;
    private static boolean signedIn;
    private static int payCode = UNPAID;

    /** What the game handed on, kept in memory. */
    public static q config;
    public static String alias;
    public static List<String> tags;
    public static final Map<String, Boolean> orderTags = new HashMap<>();

    private t() {
    }

    /** Keeps the account callback of a newly started game: nobody is signed in yet. */
    public static void j(Activity activity, g callback) {
        accountCallback = callback;
        signedIn = false;
    }

    /** Signs in the local account: its uid stays on this install, its token is new each time. */
    public static void f(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("vivo_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        signedIn = true;
        if (accountCallback != null) {
            accountCallback.a("vivo_" + uid.substring(0, 8), uid, UUID.randomUUID().toString());
        }
    }

    /** Whether the real-name service is there: 0 on a vivo phone, 5 elsewhere. */
    public static void b(Activity activity, m callback) {
        callback.a("vivo".equalsIgnoreCase(Build.MANUFACTURER) ? 0 : 5);
    }

    /** Real-name state of the signed-in account; the local account has none. */
    public static void c(Activity activity, o callback) {
        if (!signedIn) {
            callback.b();
        } else {
            callback.a(false, 0);
        }
    }

    /** The exit dialog. */
    public static void a(Activity activity, k callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> callback.a())
                .setNegativeButton("继续游戏", (dialog, which) -> callback.b())
                .create().show();
    }

    /** Answers the order with the payment code: unpaid unless a test set another. */
    public static void pay(Activity activity, n order, l callback, int payType) {
        callback.a(payCode, new p(order.cpOrderNumber, order.orderNumber, order.price));
    }

    /** For tests only: the code the next payments answer. */
    public static void setPayCode(int code) {
        payCode = code;
    }

    /** Hands the installed packages to the listener, one d_2 each. */
    public static void registerListener(Context context, e listener) {
        List<d_2> list = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(new d_2(info.packageName));
        }
        listener.a(list);
    }

    public static void setConfig(q info) {
        config = info;
    }

    public static void setAlias(String uid) {
        alias = uid;
    }

    public static void setTag(String tag, boolean on) {
        orderTags.put(tag, on);
    }

    public static void setTags(List<String> list) {
        tags = new ArrayList<>(list);
    }
}
