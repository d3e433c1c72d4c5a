// Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): there is no game here to take a result,
// so SetPostResult keeps each (call, result) in the order it came and logs it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxHelper {

    /** Each result handed back to the game, as {call, result}, oldest first. */
    public static final List<String[]> postResults = Collections.synchronizedList(new ArrayList<>());

    public static void SetPostResult(String call, String result) {
        postResults.add(new String[]{call, result});
        Log.i("Cocos2dxHelper", "SetPostResult " + call + " " + result);
    }
}
