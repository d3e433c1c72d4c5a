/*
 * Hides the status and navigation bars in sticky immersive mode: a swipe shows them briefly, then
 * they hide again.
 */
package com.draneren.qkds.vivo;

import android.app.Activity;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Commfunc {

    /**
     * 隐藏状态栏和导航栏（沉浸式）
     */
    public static void hideSystemUi() {
        // Works only while the Cocos2d-x context is an Activity; the change is posted to its UI
        // thread because views may be touched only there.
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(() -> activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
}
