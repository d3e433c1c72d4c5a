// Stand-in for the GCloud voice-message engine's notify interface (com.tencent.gcloud.voice), written from
// this project's callers: GCloudVoiceEngine.Poll() reports through it.
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnRecordingStarted();

    void OnUploadFile(int code, String fileId);

    void OnDownloadFile(int code, String fileId);

    void OnPlayRecordedFile(int code, String filePath);

    void OnApplyMessageKey(int code);
}
