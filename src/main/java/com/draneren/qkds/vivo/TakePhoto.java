/*
 * Activity that fetches one picture for the game, from the camera or the gallery depending on
 * which extra started it. onCreate stores the callback name and launches the camera or picker.
 * onActivityResult decodes what came back, crops it to a centred square in saveSquare and answers
 * through AppActivity.sendPostResult with a path or "cancel". It then finishes.
 */
package com.draneren.qkds.vivo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 取头像：拍照或从相册选图，裁成居中的正方形，存到缓存目录，把路径回传给游戏
 */
public class TakePhoto extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Built from AppActivity.appDir when the activity object is created; onCreate makes the
     * folder, and both the camera output and the saved squares go there.
     */
    private final File cacheDir = new File(Environment.getExternalStorageDirectory(), AppActivity.appDir + "/cache");
    private File captureFile;
    private String callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheDir.mkdirs();
        Intent intent = getIntent();
        // The key that is present decides the mode, and its value is the callback name; any intent
        // without this key goes to the gallery.
        if (intent.hasExtra("startCameraPicCut")) {
            // 拍照，输出到缓存目录
            callback = intent.getStringExtra("startCameraPicCut");
            captureFile = new File(cacheDir, "head_capture.jpg");
            // The authority is the package name plus ".fileprovider", which must match the app's
            // declared provider; the camera app gets this content URI, not a file path.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_CAMERA);
        } else {
            // 从相册选图
            callback = intent.getStringExtra("startImageCaptrue");
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pick, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = null;
        // A cancelled or failed pick leaves picture null and is answered as "cancel", as is a
        // gallery stream that cannot be opened or decoded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                picture = BitmapFactory.decodeFile(captureFile.getPath());
            } else if (data != null && data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    picture = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppActivity.sendPostResult(callback, picture == null ? "cancel" : saveSquare(picture));
        finish();
    }

    // 裁成居中的正方形并保存，返回文件路径
    private String saveSquare(Bitmap picture) {
        // Example: a 400x300 picture gives size 300, x offset (400-300)/2 = 50 and y offset 0,
        // keeping the middle 300x300.
        int size = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
        File head = new File(cacheDir, "head_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(head)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write gets the same answer the game receives when no picture was chosen.
            return "cancel";
        }
        return head.getAbsolutePath();
    }
}
