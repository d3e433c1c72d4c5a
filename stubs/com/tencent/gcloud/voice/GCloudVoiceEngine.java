// Stand-in for the GCloud voice-message engine (com.tencent.gcloud.voice): its server, the microphone and the
// speaker are not on this machine. It does the round trip here: recording writes a silent WAV file, upload
// keeps a copy under a new file id in a folder that stands in for the server, download copies it back, and
// playing plays nothing but reports its end. Reports go to the notify interface only from Poll().
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GCloudVoiceEngine {

    // Codes the game checks: 11 upload done, 7 message key applied; the others are this stand-in's own.
    public static final int UPLOAD_DONE = 11;
    public static final int MESSAGE_KEY_APPLIED = 7;
    public static final int DOWNLOAD_DONE = 13;
    public static final int PLAY_DONE = 21;
    public static final int ERROR_NOT_INIT = 0x1001;
    public static final int ERROR_FILE = 0x1002;
    public static final int ERROR_UNKNOWN_FILE_ID = 0x1003;

    private static final int SAMPLE_RATE = 8000;
    private static GCloudVoiceEngine instance;

    private final Queue<Runnable> reports = new ConcurrentLinkedQueue<>();
    private volatile IGCloudVoiceNotify notify;
    private File serverDir;
    private boolean initialized;
    private String recordPath;
    private long recordStart;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int init(Context context, Activity activity) {
        serverDir = new File(context.getFilesDir(), "gcloudvoice-server");
        return 0;
    }

    public int SetAppInfo(String appId, String appKey, String server) {
        return 0;
    }

    public int Init() {
        if (serverDir == null) {
            return ERROR_NOT_INIT;
        }
        initialized = serverDir.isDirectory() || serverDir.mkdirs();
        return initialized ? 0 : ERROR_FILE;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return 0;
    }

    /**
     * The mode is ignored here; the real engine switches with it between real-time voice and voice
     * messages.
     */
    public int SetMode(int mode) {
        return 0;
    }

    public int ApplyMessageKey(int timeoutMs) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        reports.add(() -> notify.OnApplyMessageKey(MESSAGE_KEY_APPLIED));
        return 0;
    }

    /** Hands every report that came since the last call to the notify interface, on the calling thread. */
    public int Poll() {
        if (notify == null) {
            return 0;
        }
        for (Runnable report; (report = reports.poll()) != null; ) {
            report.run();
        }
        return 0;
    }

    /** There is no microphone here: the level is silence. */
    public int GetMicLevel() {
        return 0;
    }

    public synchronized int StartRecording(String filePath) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        if (!writeSilence(filePath, 0)) {
            return ERROR_FILE;
        }
        recordPath = filePath;
        recordStart = System.currentTimeMillis();
        reports.add(() -> notify.OnRecordingStarted());
        return 0;
    }

    public synchronized int StopRecording() {
        if (recordPath == null) {
            return 0;
        }
        // The file gets silence as long as the recording lasted, at 8000 samples per second: 1.5 s
        // gives 12000 samples, or 24000 data bytes.
        long samples = (System.currentTimeMillis() - recordStart) * SAMPLE_RATE / 1000;
        boolean written = writeSilence(recordPath, (int) samples);
        recordPath = null;
        return written ? 0 : ERROR_FILE;
    }

    public int UploadRecordedFile(String filePath, int timeoutMs) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        // The id is made here from a random UUID without dashes, 32 hex characters, not assigned
        // by a server.
        String fileId = UUID.randomUUID().toString().replace("-", "");
        if (!copy(new File(filePath), new File(serverDir, fileId))) {
            return ERROR_FILE;
        }
        reports.add(() -> notify.OnUploadFile(UPLOAD_DONE, fileId));
        return 0;
    }

    public int DownloadRecordedFile(String fileId, String filePath, int timeoutMs) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        // The server answers an unknown file id with an error code, like any other download result.
        File kept = new File(serverDir, fileId);
        int code = !kept.isFile() ? ERROR_UNKNOWN_FILE_ID : copy(kept, new File(filePath)) ? DOWNLOAD_DONE : ERROR_FILE;
        reports.add(() -> notify.OnDownloadFile(code, fileId));
        return 0;
    }

    public int PlayRecordedFile(String filePath) {
        if (!new File(filePath).isFile()) {
            return ERROR_FILE;
        }
        reports.add(() -> notify.OnPlayRecordedFile(PLAY_DONE, filePath));
        return 0;
    }

    /**
     * Does nothing, since playing has already reported its end; the real engine stops playback
     * here.
     */
    public int StopPlayFile() {
        return 0;
    }

    private static boolean copy(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes a mono 16-bit PCM WAV file of that many silent samples. */
    private static boolean writeSilence(String filePath, int samples) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(header.array());
            out.write(new byte[samples * 2]);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
