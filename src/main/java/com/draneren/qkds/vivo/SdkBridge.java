/*
 * Static pass-through from game code to the SDK class t: each method hands its arguments unchanged
 * to the same-named method of t, so callers need no instance.
 */
package com.draneren.qkds.vivo;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.a0.e;
import com.vivo.unionsdk.a0.l;
import com.vivo.unionsdk.a0.n;
import com.vivo.unionsdk.a0.q;
import com.vivo.unionsdk.a0.t;

import java.util.List;

/**
 * 游戏到vivo SDK的静态桥接
 */
public class SdkBridge {

    public static void registerListener(Context context, e listener) {
        t.registerListener(context, listener);
    }

    public static void setTags(List<String> tags) {
        t.setTags(tags);
    }

    public static void setTag(String tag, boolean on) {
        t.setTag(tag, on);
    }

    public static void setAlias(String alias) {
        t.setAlias(alias);
    }

    public static void setConfig(q config) {
        t.setConfig(config);
    }

    // 支付，默认方式
    public static void paySimple(Activity activity, n order, l callback) {
        // Identical to pay with payType fixed at 0; use pay to pass another value.
        t.pay(activity, order, callback, 0);
    }

    // 支付，指定方式
    public static void pay(Activity activity, n order, l callback, int payType) {
        t.pay(activity, order, callback, payType);
    }
}
