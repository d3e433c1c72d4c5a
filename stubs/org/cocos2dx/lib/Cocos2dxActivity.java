// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib), written from AppActivity's calls only.
// The engine itself is not here: this activity keeps itself for getContext() and shows the GL surface view;
// the game's scripts call OnSendMessage_OnThread and OnPostMessage, which AppActivity overrides.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Unlike Cocos2d-x's activity, this loads no native library and sets no renderer on the
        // view.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** A script's synchronous call into the Java side; returns its answer. */
    public String OnSendMessage_OnThread(String cmd, String param) {
        return "";
    }

    /** A script's asynchronous call; the answer goes back through Cocos2dxHelper.SetPostResult(callback, ...). */
    public void OnPostMessage(String cmd, String param, String callback) {
    }
}
