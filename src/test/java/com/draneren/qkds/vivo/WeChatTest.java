/*
 * Tests the WeChat messages of AppActivity. registerWeChat sets the app id and secret, then wraps
 * the activity's IWXAPI in a proxy that records every request passed to sendReq. share() posts a
 * shareToWX, message and takes the first recorded request, so each test reads the scene, media
 * object, title and thumbnail the game built. The last tests cover the mini-program launch and
 * thumbnail compression.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import common.util.image.BitmapUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeChatTest extends GameTestBase {

    /** What the game handed to the WeChat API's sendReq. */
    private final List<BaseReq> sent = new CopyOnWriteArrayList<>();

    @Before
    public void registerWeChat() {
        activity.OnSendMessage_OnThread("wxid", "wx0123456789");
        activity.OnSendMessage_OnThread("wxsecret", "secret");
        IWXAPI real = activity.wxApi;
        // The proxy only records sendReq calls. It passes every call, that one included, to the
        // real API, so the game still gets the real return values.
        activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return method.invoke(real, args);
        });
    }

    private SendMessageToWX.Req share(String param) {
        // The message name is used as it stands, trailing comma included, and every share answers
        // under key share.
        activity.OnPostMessage("shareToWX,", param, "share");
        await(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.remove(0);
        // Every shared thumbnail must be absent or at most 25 × 1024 = 25600 bytes.
        assertTrue(req.message.thumbData == null || req.message.thumbData.length <= 25 * 1024);
        return req;
    }

    private static Bitmap noise(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seed 1 gives the same pixels on each run. Random colours with full alpha barely
        // compress, so the pictures keep a real size.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bmp.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        return bmp;
    }

    private static File save(Bitmap bmp, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the file name: .png files are saved as PNG, all others as JPEG.
            bmp.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void wxidRegistersAndWxsecretIsKept() {
        assertTrue(activity.wxApi != null);
        assertEquals("wx0123456789", AppActivity.wxAppId);
        assertEquals("secret", AppActivity.wxSecret);
    }

    @Test
    public void shareAppDataToEachScene() {
        // The first field picks the scene: A session, B timeline, C favourites. D shares app data
        // whose extInfo is the third field, and the description ends with that field up to its
        // dot.
        SendMessageToWX.Req req = share("A,D,room1234.x");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("room1234.x", ((WXAppExtendObject) req.message.mediaObject).extInfo);
        assertTrue(req.message.description.endsWith("room1234"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share("B,D,1").scene);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, share("C,D,1").scene);
    }

    @Test
    public void shareImageFilesWithTheirThumb() throws Exception {
        // E shares an image by name: shot.png in the files folder, with a 400 by 400 shotThum.jpg
        // beside it. The thumbnail must still stay within the limit.
        save(noise(200, 100), new File(activity.getFilesDir(), "shot.png"));
        save(noise(400, 400), new File(activity.getFilesDir(), "shotThum.jpg"));
        SendMessageToWX.Req req = share("A,E,shot");
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void shareImageFromUrl() throws Exception {
        File png = save(noise(64, 64), new File(activity.getCacheDir(), "web.png"));
        // F shares an image downloaded from a URL that serve() answers with the PNG bytes.
        SendMessageToWX.Req req = share("B,F," + serve("web.png", Files.readAllBytes(png.toPath())));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void shareWebPagesWithTheAppIconOrTheCachedIcon() throws Exception {
        // G gets a thumbnail while no cached icon exists. H is tried after an icon has been saved
        // under vendor/cache/webicon.
        SendMessageToWX.Req req = share("A,G,Title,Come and play,https://example.com/room");
        assertEquals("https://example.com/room", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertTrue(req.message.thumbData.length > 0);

        save(noise(120, 120), new File(Environment.getExternalStorageDirectory(), "vendor/cache/webicon/webShareIcon.png"));
        req = share("A,H,Title,Come and play,https://example.com/room");
        assertEquals("Come and play", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void openXcxLaunchesTheMiniProgram() {
        IWXAPI registered = activity.wxApi;
        // With no registered API, the message is dropped without an answer.
        activity.wxApi = null;
        activity.OnPostMessage("openXCX,", "x,gh_abc,0,pages/index", "none");
        assertFalse(answered("none"));
        activity.wxApi = registered;
        // The fields after the first are the mini-program user name, its type and its path; the
        // answer is 1.
        activity.OnPostMessage("openXCX,", "x,gh_abc,0,pages/index", "xcx");
        assertEquals("1", result("xcx"));
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_abc", req.userName);
        assertEquals(0, req.miniprogramType);
        assertEquals("pages/index", req.path);
    }

    @Test
    public void compressThumbKeepsThumbsWithin25Kb() {
        Bitmap big = noise(300, 300);
        // A 300 by 300 noise picture must be compressed to within 25 KB. A 20 by 20 one already
        // fits and comes back just as BitmapUtil.toByteArray gives it.
        assertTrue(AppActivity.compressThumb(big, 25).length <= 25 * 1024);
        Bitmap small = noise(20, 20);
        assertArrayEquals(BitmapUtil.toByteArray(small, false), AppActivity.compressThumb(small, 25));
    }
}
