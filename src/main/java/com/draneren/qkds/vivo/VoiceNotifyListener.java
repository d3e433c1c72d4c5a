/*
 * Turns the voice engine's callbacks into Messages on the given Handler, so they are handled on
 * that handler's thread. Each message carries the event code as what, the engine's result code as
 * arg1, the current callback name as obj and a fileId in its data bundle. status and callback are
 * public state set by the code that starts a voice operation.
 */
package com.draneren.qkds.vivo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

/**
 * 语音引擎回调，转成消息交给AppActivity.VoiceHandler
 */
public class VoiceNotifyListener implements IGCloudVoiceNotify {
    // 语音状态: -1空闲 0录音中 1上传中 2下载中 3播放中
    public int status = -1;
    public String callback = "";

    private final Handler handler;

    public VoiceNotifyListener(Context context, Handler handler) {
        this.handler = handler;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    private void send(int what, int code, String fileId) {
        // callback is read when the event arrives, so it must be set before the operation starts;
        // a later setCallback changes the name sent.
        Message msg = handler.obtainMessage(what, code, 0, callback);
        Bundle data = new Bundle();
        data.putString("fileId", fileId);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void OnRecordingStarted() {
        send(1009, 0, "");
    }

    @Override
    public void OnUploadFile(int code, String fileId) {
        send(1003, code, fileId);
    }

    @Override
    public void OnDownloadFile(int code, String fileId) {
        send(1004, code, fileId);
    }

    @Override
    public void OnPlayRecordedFile(int code, String filePath) {
        // The played file's path is not passed on; the bundle gets an empty fileId.
        send(1005, code, "");
    }

    @Override
    public void OnApplyMessageKey(int code) {
        send(1006, code, "");
    }
}
