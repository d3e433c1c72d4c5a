/*
 * Writes a message to the Android log at info level under the tag "VoiceLog".
 */
package com.draneren.qkds.vivo;

import android.util.Log;

/**
 * 语音日志
 */
public class VoiceLog {
    public static void info(String msg) {
        Log.i("VoiceLog", msg);
    }
}
