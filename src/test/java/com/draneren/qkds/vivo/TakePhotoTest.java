/*
 * Drives the pickhead message through TakePhoto. AppActivity starts TakePhoto with the answer key
 * as an extra, and TakePhoto asks the gallery or the camera for a picture. The picture it gets
 * back is cut to a square and saved under vendor/cache in external storage, and that path becomes
 * the answer. A refused or cancelled picture, or a source other than file or cap, answers cancel.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakePhotoTest extends GameTestBase {

    /** A picture 60 wide and 40 high, as a PNG file. */
    private File picture() throws Exception {
        // The bitmap is 60 by 40, so a square cut keeps the shorter side and gives the 40 by 40
        // head that assertSquareHead expects.
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picture.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Creates the TakePhoto that AppActivity started, and returns it with the picture request it made. */
    private TakePhoto openTakePhoto(String extra) {
        // The extra's name tells which TakePhoto path was asked for; its value is the answer key,
        // which every caller here sets to head.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakePhoto.class.getName(), started.getComponent().getClassName());
        assertEquals("head", started.getStringExtra(extra));
        // setup() runs the activity's creation, after which the callers find the picture request
        // it started.
        return Robolectric.buildActivity(TakePhoto.class, started).setup().get();
    }

    private void assertSquareHead(String path) {
        // The saved head must lie under vendor/cache in external storage and be 40 by 40, the
        // shorter side of the 60 by 40 picture.
        assertTrue(path, path.startsWith(new File(android.os.Environment.getExternalStorageDirectory(), "vendor/cache").getPath()));
        Bitmap head = BitmapFactory.decodeFile(path);
        assertEquals(40, head.getWidth());
        assertEquals(40, head.getHeight());
    }

    @Test
    public void pickheadFileCutsTheGalleryPictureToASquare() throws Exception {
        activity.OnPostMessage("pickhead", "file", "head");
        TakePhoto takePhoto = openTakePhoto("startImageCaptrue");
        ShadowActivity.IntentForResult asked = shadowOf(takePhoto).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());

        // Answers the pick with a file Uri of the test picture, as a gallery would.
        shadowOf(takePhoto).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        assertSquareHead(result("head"));
        assertTrue(takePhoto.isFinishing());
    }

    @Test
    public void pickheadCapNeedsTheCameraThenGoesThroughIt() throws Exception {
        // Without the camera permission the answer is cancel at once, and the permission is asked
        // for.
        activity.OnPostMessage("pickhead", "cap", "nocam");
        assertEquals("cancel", result("nocam"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.OnPostMessage("pickhead", "cap", "head");
        TakePhoto takePhoto = openTakePhoto("startCameraPicCut");
        ShadowActivity.IntentForResult asked = shadowOf(takePhoto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The camera is told to write into a content Uri, so the test plays the camera by writing
        // the picture there itself.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", output.getScheme());
        try (OutputStream camera = takePhoto.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(picture().toPath(), camera);
        }

        // The camera returns no data Intent; the picture is read back from the output Uri.
        shadowOf(takePhoto).receiveResult(asked.intent, Activity.RESULT_OK, null);

        assertSquareHead(result("head"));
    }

    @Test
    public void cancelledPickAndUnknownSourceAnswerCancel() {
        activity.OnPostMessage("pickhead", "file", "head");
        TakePhoto takePhoto = openTakePhoto("startImageCaptrue");
        // RESULT_CANCELED with no data Intent answers cancel.
        shadowOf(takePhoto).receiveResult(shadowOf(takePhoto).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", result("head"));

        activity.OnPostMessage("pickhead", "web", "other");
        assertEquals("cancel", result("other"));
    }
}
