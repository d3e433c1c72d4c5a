package com.draneren.qkds.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VoiceTest extends GameTestBase {

    private void initVoice() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The parameter is the app id, the key and the server, split by |.
        activity.OnSendMessage_OnThread("INIT_GVOICE", "appid|key|udp://127.0.0.1:10001");
    }

    @Test
    public void recordUploadThenPlayDownloadsAndPlays() throws Exception {
        initVoice();
        // voiceReady is set later, so the test waits for it before recording.
        await(() -> activity.voiceReady);
        activity.OnPostMessage("RECBEGIN", "", "rec");
        assertEquals("{\"event\":\"mic_init_ok\"}", result("rec"));
        assertEquals("{\"miclevel\":0}", result("rec", 2));
        // A second RECBEGIN during a recording answers error -1.
        activity.OnPostMessage("RECBEGIN", "", "busy");
        assertEquals("{\"error\":-1}", result("busy"));

        activity.OnPostMessage("RECEND", "", "up");
        JSONObject uploaded = new JSONObject(result("up"));
        // 11 is the engine's UPLOAD_DONE code.
        assertEquals(11, uploaded.getInt("CompleteCode"));
        String fileId = uploaded.getString("fileID");

        activity.OnPostMessage("PLAYVOICE", fileId, "play");
        assertEquals(fileId, new JSONObject(result("play")).getString("fileID"));
        assertTrue(new JSONObject(result("play", 2)).has("CompleteCode"));
        // status is -1 once playing has finished, the same value RECEND cancel leaves.
        assertEquals(-1, activity.voiceListener.status);
    }

    @Test
    public void recendCancelStopsRecording() {
        initVoice();
        activity.OnPostMessage("RECBEGIN", "", "rec");
        result("rec");
        activity.OnPostMessage("RECEND", "cancel", "end");
        assertEquals(-1, activity.voiceListener.status);
        activity.OnPostMessage("RECBEGIN", "", "again");
        assertEquals("{\"event\":\"mic_init_ok\"}", result("again"));
    }

    @Test
    public void recbeginWithoutMicrophoneAsksAndGrantingStartsTheEngine() {
        activity.OnSendMessage_OnThread("INIT_GVOICE", "appid|key|udp://127.0.0.1:10001");
        activity.OnPostMessage("RECBEGIN", "", "rec");
        assertEquals("{\"error\":-1}", result("rec"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(106, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(106, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> activity.voiceReady);
    }
}
