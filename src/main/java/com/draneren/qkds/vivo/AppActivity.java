/*
 * Hosts a Cocos2d-x game activity and bridges game script and Android. The game calls
 * OnSendMessage_OnThread for immediate string answers and OnPostMessage for work whose result
 * comes back later through sendPostResult, keyed by the callback id the game supplied. Commands
 * reach the vivo* helpers with callbacks given to t and SdkBridge, GCloud voice recording and
 * playback driven by VoiceHandler messages, WeChat sharing, AMap location, APK downloads, contacts
 * and device status readings. Shared fields tie calls together in order: onCreate sets instance,
 * onStart creates voiceListener, the wxid command creates wxApi, and the login callback fills
 * vivoUid before vivoBuy can build an order.
 */
package com.draneren.qkds.vivo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import common.util.image.BitmapUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.a0.d_2;
import com.vivo.unionsdk.a0.g;
import com.vivo.unionsdk.a0.n;
import com.vivo.unionsdk.a0.o;
import com.vivo.unionsdk.a0.q;
import com.vivo.unionsdk.a0.t;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements AMapLocationListener {

    /**
     * Names the folder under external storage used for every cache, download and voice path, and
     * prefixes downloaded APK names. baseDir below is computed from it once, when the class loads,
     * so reassigning appDir later changes the other paths but not baseDir.
     */
    public static String appDir = "vendor";
    /**
     * Static and filled only by the login callback in initVivoLogin. vivoBuy refuses to build an
     * order while it is empty, and the pay callback and vivobuysucc pass it to SdkBridge.setAlias.
     */
    static String vivoUid;
    private static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appDir;
    /**
     * Set in onCreate and read by callbacks and helpers that have no activity reference of their
     * own. registerListeners and initTelephony return early while it is still null.
     */
    static AppActivity instance = null;
    public static boolean wxRegistered = false;

    /**
     * Replaced by the wxid command when that command carries a non-empty parameter, just before
     * the API object is created with it.
     */
    public static String wxAppId = "WX_APP_ID";
    public static String wxSecret = "";
    /**
     * Becomes true only when VoiceHandler receives message 1006 with arg1 equal to 7.
     */
    boolean voiceReady;
    private boolean fileUploaded;
    private Vibrator vibrator;
    PowerManager.WakeLock wakeLock;
    /**
     * Callback id stored by the gps command. onLocationChanged sends the formatted location to
     * whatever id this holds at that moment.
     */
    String locationCallbackId;
    private String chargeCallbackId = null;
    String cfgUrl = "http://cfg.vendor.example:86/config/app.txt";
    /**
     * Stays null until the wxid command creates and registers it. shareToWX and openXCX return
     * without any reply while it is null.
     */
    IWXAPI wxApi = null;

    /**
     * Gives each share request a distinct transaction string by appending the millisecond clock:
     * type "cb7img" at 123456 ms becomes "cb7img123456". A null type yields the bare number.
     */
    private String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    /**
     * Measures the bitmap by encoding it at full JPEG quality into memory. The byte count is
     * divided as an int before it becomes a float, so 26,111 bytes gives 25 rather than 25.5.
     */
    private static float bitmapSizeKb(Bitmap bit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray().length / 1024;
    }

    /**
     * If the full-quality JPEG already fits within limitKb, the bitmap is converted by
     * BitmapUtil.toByteArray instead. Otherwise quality drops by 4 per pass and the bitmap is
     * re-encoded, with the size now measured as a float, until it fits. For a 25 KB limit, a 60 KB
     * image is tried at 100, 96, 92 and so on, stopping at the first quality whose output is
     * within the limit.
     */
    public static byte[] compressThumb(Bitmap bmp, float limitKb) {
        if (bitmapSizeKb(bmp) <= limitKb) {
            return BitmapUtil.toByteArray(bmp, false);
        }

        ByteArrayOutputStream tmpData = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, tmpData);
        while (tmpData.toByteArray().length / 1024.f > limitKb) {
            quality -= 4;
            // The buffer must be emptied before each new encoding. Otherwise compress would append
            // to the previous attempt and the measured size could only grow.
            tmpData.reset();
            if (quality > 0) {
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, tmpData);
            } else {
                break;
            }
        }
        return tmpData.toByteArray();
    }

    /**
     * Target of sendVivoResult. Every vivo* command in OnPostMessage overwrites it before starting
     * its work, so a late result from an earlier command is delivered to the most recent caller's
     * id.
     */
    String callbackId;

    /**
     * 向游戏回传调用结果
     */
    public static void sendPostResult(String call, String result) {
        // Every asynchronous result passes through here: the call id the game gave to
        // OnPostMessage is paired with a result string, usually JSON, and handed to
        // Cocos2dxHelper.SetPostResult.
        Cocos2dxHelper.SetPostResult(call, result);
    }

    /**
     * Registers a listener with SdkBridge. For a non-empty list it casts each element to d_2,
     * collects the value of e(), and calls SdkBridge.setTags after every addition. Three entries
     * therefore lead to three calls, with one, two and then three items. A null or empty list
     * sends nothing.
     */
    public static void uploadPackageList(Context context) {
        SdkBridge.registerListener(context, appInfoList -> {
            if (null != appInfoList && !appInfoList.isEmpty()) {
                List<String> packageList = new ArrayList<>();
                for (int i = 0; i < appInfoList.size(); i++) {
                    packageList.add(((d_2) appInfoList.get(i)).e());
                    SdkBridge.setTags(packageList);
                }
            }
        });
    }

    /**
     * Copies the order fields onto a fresh n.a_2 and returns what its a() produces. cpOrderNo,
     * notifyUrl and vivoUid come from the arguments and everything else from orderInfo, so
     * orderInfo must be non-null.
     */
    public static n buildVivoOrder(String vivoUid, String cpOrderNo, String notifyUrl, VivoOrderInfo orderInfo) {
        n.a_2 orderBuilder = new n.a_2();
        orderBuilder.b(cpOrderNo);
        orderBuilder.c(orderInfo.getStoreOrder());
        orderBuilder.d(orderInfo.getExtInfo());
        orderBuilder.f(orderInfo.getProductName());
        orderBuilder.g(orderInfo.getProductPrice());
        orderBuilder.h(orderInfo.getProductDesc());
        orderBuilder.i(orderInfo.getTransNo());
        orderBuilder.j(notifyUrl);
        orderBuilder.e(vivoUid);
        return orderBuilder.a();
    }

    /**
     * 去掉电话前的 "+86", "=", "&", "[?]", "-", "," , " "
     */
    private String stripPhoneNumber(String number) {
        // A null number becomes an empty string. The question mark is removed with the class "[?]"
        // because a bare "?" is a regex quantifier. "+86" is removed only at the very start, so
        // "+86 123-456" becomes "123456", while a "+86" later in the string keeps its digits.
        if (number == null) {
            return "";
        }
        //处理特殊符号
        number = number.replaceAll(" ", "").replaceAll("=", "").replaceAll("&", "").replaceAll("[?]", "").replaceAll("-", "").replaceAll(",", "");
        return number.replaceFirst("^\\+86", ""); //处理+86
    }

    /**
     * The argument order differs from the VivoOrderInfo constructor's order (storeOrder, extInfo,
     * productName, productPrice, productDesc, transNo, then a user info holding only vivoUid).
     * Callers must pass the seven strings in this method's order.
     */
    public VivoOrderInfo buildOrderInfo(String vivoUid, String storeOrder, String productPrice, String productDesc, String transNo, String productName, String extInfo) {
        return new VivoOrderInfo(storeOrder, extInfo, productName, productPrice, productDesc, transNo, buildUserInfo(vivoUid));
    }

    /**
     * Passes an o callback to t.c. When its a(verify, age) is called, the game gets error 0, the
     * age, and realname 1 or 0. When b() is called, the game gets error 4003. Both go through
     * sendVivoResult, so callbackId must already hold the caller's id.
     */
    public void verifyRealName() {

        t.c(AppActivity.this, new o() {

            @Override
            public void a(boolean verify, int age) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("error", 0);
                    json.put("age", age);
                    json.put("realname", verify ? 1 : 0);
                    // Uses the static instance rather than the enclosing this; both refer to the
                    // same activity once onCreate has run.
                    instance.sendVivoResult(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void b() {
                instance.sendVivoResult(buildErrorJson(4003, null));
            }
        });
    }

    /**
     * Only the uid slot, the fifth of seven, is filled; the other six are empty strings.
     */
    public VivoUserInfo buildUserInfo(String vivoUid) {
        return new VivoUserInfo("", "", "", "", vivoUid, "", "");
    }

    /**
     * Receives ACTION_BATTERY_CHANGED broadcasts and keeps a 0–100 percentage in batteryLevel,
     * which the phoneState query reads.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to a percentage: level 45 with scale 50 gives 90. A missing
                // level counts as 0 and a missing scale as 100.
                batteryLevel = level * 100 / scale;
            }
        }
    }

    private TelephonyManager telephonyManager = null;
    private SignalListener signalListener = null;
    private int signalLevel = 0;

    /**
     * Converts the GSM strength the platform reports (0–31 ASU, or 99 when unknown) into
     * signalLevel 0–4 for the phoneState query.
     */
    private class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStr) {
            super.onSignalStrengthsChanged(signalStr);
            int signal = signalStr.getGsmSignalStrength();
            // 0–2 ASU and the unknown value 99 both count as no signal. A reading of 10 falls in
            // the 8–11 band and gives 3.
            if (signal <= 2 || signal == 99) {
                signalLevel = 0;
            } else if (signal >= 12) {
                signalLevel = 4;//最强
            } else if (signal >= 8) {
                signalLevel = 3;//较强
            } else if (signal >= 5) {
                signalLevel = 2;//较弱
            } else {
                signalLevel = 1;//微弱
            }
        }
    }

    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    private int wifiLevel = 0;
    /**
     * The receiver and filter are kept as fields so the same objects can be registered in onResume
     * and unregistered in onPause.
     */
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Holds the values the phoneState query reports. getNetworkState reuses a single instance, so
     * any field it does not assign on a call keeps the previous call's value.
     */
    public class NetworkState {
        public int connType = 0;            // 0, 1=移动网络, 2=wifi
        public int wifiFlag = 0;            // WiFi flag
        public int wifiSignal = 0;          // WiFi信号等级0-4
        public int netGeneration = 0;       // 0=未知 , 1=2G ,2=3G,3=4G
        public int signalStrength = 0;      // 信号强度0-4
    }

    int batteryLevel = 0;
    NetworkState networkState = new NetworkState();

    /**
     * Starts signal-strength updates and battery broadcasts. telephonyManager and signalListener
     * must already be set by initTelephony, so this is only valid after onCreate.
     */
    public void registerListeners() {
        if (instance == null) return;
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        instance.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Counterpart of registerListeners, called from onPause. LISTEN_NONE detaches signalListener
     * from further callbacks.
     */
    public void unregisterListeners() {
        if (instance == null) return;
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        instance.unregisterReceiver(batteryReceiver);
    }

    /**
     * Both stay null until request code 200 arrives in onRequestPermissionsResult.
     */
    public AMapLocationClientOption locationOption = null;
    public AMapLocationClient locationClient = null;

    public boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * Returns the cutout only on API 28 and above, and only once the decor view has root insets,
     * which requires an attached window. In every other case it returns null, which hasNotch
     * treats as no cutout.
     */
    public DisplayCutout getDisplayCutout(Activity activity){
        DisplayCutout mDisplayCutout = null;
        // 1.先获取decorView
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 2.获取decorview的rootWindowInsets
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    // 3.当rootWindowInsets不为null时，直接获取DisplayCutout
                    mDisplayCutout = windowInsets.getDisplayCutout();
                }
            }
        }
        return mDisplayCutout;
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties.getInt, with default 0,
     * and only when isXiaomi() is true. Any reflection failure is printed and yields 0. The first
     * argument to invoke is ignored because getInt is static.
     */
    public int getSystemPropertyInt(String key, Activity activity){
        int status = 0;
        if(isXiaomi()) {
            try {
                Class<?> c = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method get = c.getMethod("getInt", String.class, int.class);
                status = (Integer) get.invoke(c, key, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Scans the whole installed-package list linearly, comparing names without regard to case.
     */
    public boolean isPackageInstalled(String packageName) {
        final PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        int i=0;
        while (i < packageInfoList.size()) {
            PackageInfo p = packageInfoList.get(i);
            if (p.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
            i++;
        }
        return false;
    }

    // 注册的回调
    String registerHandlerId;

    // 下载相关
    private boolean downloading = false;
    /**
     * downloadMax and downloadProgress are shared by the onProgressUpdate calls of the one running
     * download. The downloading flag keeps a second download from starting until onPostExecute
     * clears it.
     */
    private int downloadMax = 100;
    private int downloadProgress = 0;

    /**
     * 下载APK
     *
     * @param url
     * @param gameName
     */
    private void  downloadApk(String url, String gameName) {
        // Returns silently, with no dialog, if a download is already running, storage is not
        // mounted or the URL is empty. The OnPostMessage callers still report their own outcome.
        if (downloading) {
            return;
        }

        // 检查SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        if (url.length() == 0)
            return;

        // Set before the dialog and the task are created, and cleared only in onPostExecute, so a
        // download that ends in an exception still releases the flag.
        downloading = true;
        /**
         * 下载数据
         */
        class DownloadTask {
            String url;        // URL
            String filePath;    // 文件本地保存
            String fileName;    // 文件名
            ProgressDialog progressDialog = null;
            /**
             * Stays -1 unless the whole copy finishes, so the failure toast shows the exception
             * message followed by "(-1)".
             */
            int resultCode = -1;
            String errorMessage = null;
        }

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.url = url;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The file name is appDir, then the current time in yyyyMMdd_HHmmss form, then ".apk",
        // placed under appDir/cache. That folder is created by the ANDROID_CACHE query, not here.
        downloadTask.fileName = appDir + format.format(date) + ".apk";
        downloadTask.filePath = Environment.getExternalStorageDirectory() + "/" + appDir + "/cache/" + downloadTask.fileName;

        // 显示下载进度
        downloadTask.progressDialog = new ProgressDialog(this);
        downloadTask.progressDialog.setTitle(gameName.isEmpty() ? "正在更新" + getString(R.string.app_name) : "正在下载" + gameName);
        downloadTask.progressDialog.setIndeterminate(false);
        downloadTask.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Starts with a maximum of 1 as a placeholder; the first progress update, which carries
        // the content length, replaces it.
        downloadTask.progressDialog.setMax(1);
        downloadTask.progressDialog.setProgress(0);
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        downloadTask.progressDialog.setCancelable(false);
        downloadTask.progressDialog.show();

        // 开始任务
        new AsyncTask<DownloadTask, Object, DownloadTask>() {
            /**
             * This method contains the code which is executed in a background thread.
             */
            @Override
            protected DownloadTask doInBackground(DownloadTask... params) {
                // Runs on a worker thread and never throws. Any failure is caught and stored in
                // errorMessage, with resultCode left at -1, so onPostExecute always receives the
                // task.
                DownloadTask task = params[0];
                try {
                    URL url = new URL(task.url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();

                    // 进度
                    int contentLength = conn.getContentLength();
                    // Three values mark the length message for onProgressUpdate. An unknown or
                    // missing Content-Length becomes 0, which onProgressUpdate replaces with a 30
                    // MB estimate.
                    publishProgress(task.progressDialog, 0, contentLength <= 0 ? 0 : contentLength);

                    // 打开文件
                    InputStream inputStream = conn.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(task.filePath);
                    byte data[] = new byte[2048];
                    int readSize = 0;
                    int totalRead = 0;
                    while ((readSize = inputStream.read(data, 0, data.length)) != -1) {
                        outputStream.write(data, 0, readSize);
                        totalRead += readSize;
                        // Two values mark a plain progress update carrying the running byte count.
                        publishProgress(task.progressDialog, totalRead);
                    }

                    // 关闭
                    outputStream.flush();
                    outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    System.gc();

                    // 下载成功
                    task.resultCode = 0;
                    return task;
                } catch (Exception e) {
                    task.errorMessage = e.getMessage();
                    return task;
                }
            }

            /**
             * Runs on the UI thread after doInBackground(Params...).
             */
            @Override
            protected void onPostExecute(DownloadTask task) {
                super.onPostExecute(task);
                if (task.progressDialog != null) {
                    task.progressDialog.dismiss();
                    task.progressDialog = null;
                }
                downloading = false;

                // On success the file is handed to the system installer with the APK MIME type.
                if (task.resultCode == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri apkUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android 7.0 需要使用FileProvider授权访问
                        File downFile = new File(Environment.getExternalStorageDirectory() + "/" + appDir + "/cache/", task.fileName);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                        apkUri = FileProvider.getUriForFile(AppActivity.this, getPackageName() + ".fileprovider", downFile);
                    } else {
                        apkUri = Uri.fromFile(new File(task.filePath));
                    }
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    Toast.makeText(AppActivity.this, task.errorMessage + "(" + task.resultCode + ")", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Runs on the UI thread after publishProgress(Progress...) is invoked.
             * The specified values are the values passed to publishProgress(Progress...).
             */
            @Override
            protected void onProgressUpdate(Object... params) {
                super.onProgressUpdate(params);
                // params[0] is always the dialog. The number of values tells the two message kinds
                // apart.
                ProgressDialog progressDialog = (ProgressDialog) params[0];
                if (progressDialog == null)
                    return;

                // 设置长度
                if (params.length == 3) {
                    // An unknown length (0) is treated as 30 × 1024 × 1024 = 31,457,280 bytes so
                    // the bar can still move.
                    downloadMax = (Integer) params[2];
                    if (downloadMax <= 0) {
                        downloadMax = 30 * 1024 * 1024;
                    }
                    progressDialog.setMax(downloadMax);
                    progressDialog.setProgress(0);
                    downloadProgress = 0;
                } else if (params.length == 2) {
                    downloadProgress = (Integer) params[1];
                    // When more data arrives than expected, the maximum doubles. For example,
                    // 31,459,328 bytes read against 31,457,280 raises the maximum to 62,914,560.
                    if (downloadProgress > downloadMax) {
                        downloadMax = downloadMax * 2;
                        progressDialog.setMax(downloadMax);
                    }
                    progressDialog.setProgress(downloadProgress);
                }
            }
        }.execute(downloadTask);
    }

    /**
     * Answers synchronous queries from the game with a string. Commands that only perform an
     * action, and unknown commands, fall through to the final return of the empty string.
     */
    @Override
    public String OnSendMessage_OnThread(String cmd, String param) {
        if (cmd.equals("FEATURE")) {
            return "phone";
        }
        // 获取SD卡目录
        else if (cmd.equals("ANDROID_CACHE")) {
            // Prepares the storage layout the rest of the class expects: the appDir root, its
            // cache folder used for APKs and voice files, and a .nomedia file so media scanners
            // skip the folder. Returns the root with a trailing slash, or "/sdcard/" when storage
            // is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return "/sdcard/";
            String dirPath = Environment.getExternalStorageDirectory().toString() + "/";
            String rootDir = dirPath + appDir + "/";
            File outDir = new File(rootDir);
            if (!outDir.exists())
                outDir.mkdirs();

            String outTmpDir = Environment.getExternalStorageDirectory() + "/" + appDir + "/cache";
            File outTmpFile = new File(outTmpDir);
            if (!outTmpFile.exists())
                outTmpFile.mkdirs();
            File outTmpNomedia = new File(Environment.getExternalStorageDirectory() + "/" + appDir  + "/.nomedia");
            if (!outTmpNomedia.exists()) {
                try {
                    outTmpNomedia.createNewFile();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return rootDir;
        }
        // 获取SD卡目录
        else if (cmd.equals("ANDROID_SD")) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return "/sdcard";
            // Unlike ANDROID_CACHE, this returns the path without a trailing slash and creates
            // nothing.
            return Environment.getExternalStorageDirectory().toString() + "/" + appDir;
        } else if (cmd.equals("PLAT")) {
            return this.getPackageName();
        } else if (cmd.equals("AREAID")) {
            return "1";
        } else if (cmd.equals("VERSION")) {
            String version = "";
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Concatenating with "" turns a null versionName into the text "null" instead of
                // failing.
                version = "" + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "1.0.0";
            }
            return version;
        }
        // 获取手机型号
        else if (cmd.equals("model")) {
            if (android.os.Build.MODEL == null || android.os.Build.VERSION.RELEASE == null)
                return "";
            // Joins the model and the OS release with "&", for example "ModelX&10". Returns empty
            // if either value is null.
            return android.os.Build.MODEL + "&" + android.os.Build.VERSION.RELEASE;
        }
        // 获取手机网络状态，电量，信号
        else if (cmd.equals("phoneState")) {
            int battery = this.getBatteryLevel();
            NetworkState state = this.getNetworkState();
            Calendar calendar = Calendar.getInstance();
            // The reply is comma-separated: connection type, generation, WiFi flag, mobile signal,
            // WiFi signal, battery percent, then local time as HH:mm. For example:
            // "2,3,1,4,3,85,09:05".
            return state.connType + "," + state.netGeneration + "," + state.wifiFlag + "," + state.signalStrength + "," + state.wifiSignal + "," + battery + "," +
                    String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
        } else if(cmd.equals("gameName")){
            return getString(R.string.app_name);
        }
        // 设置震动效果
        else if (cmd.equals("vibrate")) {
            long[] pattern = {0, 75}; // 延迟0ms，震动75ms
            // Repeat index -1 plays the pattern once; this branch then falls through to return "".
            vibrator.vibrate(pattern, -1);
        } else if (cmd.equals("VERSION_CODE")) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                return "" + packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "0";
            }
        } else if (cmd.equals("DEVICE_USERID")) {
            return "";
        } else if (cmd.equals("DEVICEUUID")) {
            return Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else if (cmd.equals("INIT_GVOICE")) {
            // Expects appId|key|server. The pipe is escaped because "|" alone is regex
            // alternation. The three values are kept so that a later grant for request code 106
            // can repeat this setup.
            String[] p = param.split("\\|");
            gvoiceAppId = p[0];
            gvoiceKey = p[1];
            gvoiceServer = p[2];

            // permissions[6] is RECORD_AUDIO. Without it nothing is set up here; RECBEGIN asks for
            // the permission later, and the grant path in onRequestPermissionsResult runs the same
            // steps.
            int checkResult = checkCallingOrSelfPermission(permissions[6]);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                voiceEngine = GCloudVoiceEngine.getInstance();
                voiceEngine.init(AppActivity.instance.getApplicationContext(), AppActivity.instance);
                voiceEngine.SetAppInfo(gvoiceAppId, gvoiceKey, gvoiceServer);
                voiceEngine.Init();
                voiceEngine.ApplyMessageKey(60000);
                // Relies on voiceListener having been created in onStart; the engine reports
                // through it to VoiceHandler.
                voiceEngine.SetNotify(voiceListener);
                voiceEngine.SetMode(1);
                // Poll runs every 100 ms on pollExecutor's single thread until onDestroy shuts it
                // down. Each further INIT_GVOICE schedules another repeating poll.
                pollExecutor.scheduleAtFixedRate(() -> voiceEngine.Poll(), 0, 100, TimeUnit.MILLISECONDS);
            }
        }
        // 配置URL
        else if (cmd.equals("CFG_URL")) {
            // A null or empty parameter returns the current value without changing it.
            if (param != null && !"".equals(param))
                cfgUrl = param;
            return cfgUrl;
        } else if (cmd.equals("STARTUP_INTENT")) {
        } else if (cmd.equals("wxid")) {
            if (param != null && !"".equals(param))
                wxAppId = param;
            // When wxRegistered is false, the API is created with the current wxAppId and
            // registered, and the new object replaces any earlier one in wxApi.
            if(wxRegistered == false) {
                wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
                wxApi.registerApp(wxAppId);
            }
        } else if (cmd.equals("wxsecret")) {
            if (param != null && !param.equals("")) {
                wxSecret = param;
            }
        } else if (cmd.equals("appchannel")) {
            try {
                // Reads the app_channel meta-data entry, defaulting to "vendor". Any failure, such
                // as absent meta-data, also returns "vendor".
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData.getString("app_channel","vendor");
            }catch (Exception e){
                e.printStackTrace();
            }
            return "vendor";
        } else if (cmd.equals("isp")) {
            // Returns "p" when any check in hasNotch succeeds, otherwise "a".
            return hasNotch(this) ? "p" : "a";
        } else if(cmd.equals("pheight")){
            return String.valueOf(getStatusBarHeight(getApplicationContext()));
        }
        // 判段通讯录是否有权限
        else if (cmd.equals("AddressBookPermission")) {
            // permissions[8] is READ_CONTACTS. When it is missing, the request uses code 100,
            // which onRequestPermissionsResult does not act on, so the game must ask again after
            // the user answers.
            int checkResult = checkCallingOrSelfPermission(permissions[8]);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                return "succ";
            } else {
                // 请求权限
                ActivityCompat.requestPermissions(this, new String[]{permissions[8]}, 100);
                return "fail";
            }
        } else if (cmd.equals("COPY")) {
            if (param != null && param.length() > 0){
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only non-empty text is copied; otherwise the clipboard is left as it was.
                manager.setPrimaryClip(ClipData.newPlainText(null, param));
            }
        }
        // 初始化相关信息
        else if(cmd.equals("vivosendinfo")){
            sendVivoInfo(param);
        }
        else if(cmd.equals("vivochannelinfo")){
        }
        else if(cmd.equals("vivouid")){
            // Returns null until the login callback has run.
            return vivoUid;
        }
        else if(cmd.equals("vivobuysucc")){
            // Expects "flag,storeOrder". Flag 1 marks the user as logged in and also sets the
            // alias to vivoUid. Extra fields are ignored, and fewer than two fields do nothing.
            String[] p = param.split(",");
            if(p.length >= 2){
                boolean logined = Integer.parseInt(p[0]) == 1;
                String storeOrder = p[1];
                SdkBridge.setTag(storeOrder, logined);
                if(logined)
                    SdkBridge.setAlias(vivoUid);
            }
        }
        return "";
    }

    // 是否未知来源安装权限对话框
    public void showUnknownSourceDialog(){
            // Only sends the user to settings. Nothing here waits for the result, so the game has
            // to retry its install command after the user comes back.
            String packageName = getPackageName();
            int appUid = getApplicationInfo().uid;
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.cancel())
                    .setPositiveButton("去设置", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("package:"+getPackageName()));
                        // On API 26 and above this opens the per-app unknown-sources screen for
                        // this package; older versions open the general security settings page.
                        intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES:android.provider.Settings.ACTION_SECURITY_SETTINGS);
                        startActivity(intent);
                    })
                    .create().show();
    }

    /**
     * Before API 26 nothing is checked, so the method returns true.
     */
    public boolean canInstallPackages(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Returns true only after the launch intent has been started. A package that is not installed,
     * a missing launcher intent or any exception gives false.
     */
    public boolean launchPackage(String packageName){
        if(!isPackageInstalled(packageName)){
            return false;
        }

        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                startActivity(launchIntent);
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    public void initVivoLogin() {
        // Registers the g callback with t.j. Its a(username, un, token) stores un in vivoUid and
        // posts error 0 with token, uid, username and the appchannel value. b() posts 4002 and
        // c(int) posts 4001. Because this is registered once in onCreate, results go to whatever
        // callbackId the last vivo* command set.
        t.j(AppActivity.this, new g() {
            @Override
            public void a(String username, String un, String token) {
                vivoUid = un;
                try {
                    JSONObject json = new JSONObject();
                    json.put("error", 0);
                    json.put("token", token);
                    json.put("uid", un);
                    json.put("username", username);
                    json.put("plat", OnSendMessage_OnThread("appchannel",""));
                    instance.sendVivoResult(json.toString());
                    // The alias is set only after the result is posted. A JSON failure posts -1
                    // and skips it.
                    SdkBridge.setAlias(vivoUid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    instance.sendVivoResult(buildErrorJson(-1, null));
                }
            }

            @Override
            public void b() {
                instance.sendVivoResult(buildErrorJson(4002, "用户取消登陆"));
            }

            @Override
            public void c(int i) {
                instance.sendVivoResult(buildErrorJson(4001, "用户退出登陆"));
            }
        });
    }

    /**
     * Exactly five comma-separated fields build a q and hand it to SdkBridge.setConfig; any other
     * count is silently ignored.
     */
    public void sendVivoInfo(String param){
        String[] p = param.split(",");
        if(p.length == 5){
            q  vivoChannel = new q(p[0],p[1],p[2],p[3],p[4]);
            SdkBridge.setConfig(vivoChannel);
        }
    }

    public void vivoLogin() {
        t.f(AppActivity.this);
    }

    /**
     * Sends every SDK result to callbackId, which the calling OnPostMessage branch must have set
     * first.
     */
    public void sendVivoResult(String result){
        sendPostResult(callbackId, result);
    }

    public void verifyVivoRealName(){
        // Handles the integer given to the lambda passed to t.b. Values 0 and 1 continue with
        // verifyRealName. Values 2 to 5 post that same number as the error code, with a message.
        // Any other value posts nothing.
        t.b(instance, i -> {
            switch (i) {
                case 1:
                case 0:
                    verifyRealName();
                    break;

                case 2:
                    instance.sendVivoResult(buildErrorJson(i, "实名制失败"));
                    break;

                case 3:
                    instance.sendVivoResult(buildErrorJson(i, "实名状态未知"));
                    break;

                case 4:
                    instance.sendVivoResult(buildErrorJson(i, "apk版本不支持，请去应用商店更新vivo服务安全插件"));
                    break;

                case 5:
                    instance.sendVivoResult(buildErrorJson(i, "非vivo手机不支持"));
                    break;
            }
        });
    }

    /**
     * Produces {"error":code}, plus "msg" when msg is non-null; (4003, null) gives {"error":4003}.
     * If JSONObject fails, the string is assembled by hand, and a null msg then appears as the
     * text null.
     */
    public String buildErrorJson(int code, String msg) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("error", code);
            if (msg != null) {
                object.put("msg", msg);
            }
            json = object.toString();
        } catch (Exception e) {
            json = "{\"error\": " + code + ", \"msg\":\"" + msg + "\"}";
        }
        return json;
    }

    public void vivoUpdate(String gndata){
        try {
            Uri uri = new Uri.Builder()
                    .scheme("vivogame")
                    .authority("game.vivo.com")
                    .appendPath("openjump")
                    .appendQueryParameter("j_type", "1")
                    .appendQueryParameter("action", "1")
                    .appendQueryParameter("update", "1")
                    .appendQueryParameter("pkgName", getPackageName())
                    .appendQueryParameter("t_from", getPackageName())
                    .appendQueryParameter("spPkgName", "gamecp.vivo.com.cn")
                    .appendQueryParameter("cpPkgName", getPackageName())
                    .appendQueryParameter("downloadToken", gndata)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Success is posted before startActivity. If launching throws, for example because no
            // app handles the scheme, the game receives 0 and then 4006.
            instance.sendVivoResult(buildErrorJson(0, null));
            instance.startActivity(intent);
        } catch (Exception e) {
            instance.sendVivoResult(buildErrorJson(4006, null));
        }
    }

    /**
     * Requires a non-empty vivoUid. param holds ten comma fields: pay type, CP order number and
     * notify URL, then the uid, store order, price, description, trans number, product name and
     * ext info in buildOrderInfo's order. "0,C1,N,U,S1,600,d,T1,G,e" goes to paySimple; a non-zero
     * first field goes to pay with that type. Fewer than ten fields post -1.
     */
    public void vivoBuy(String param){
        if(TextUtils.isEmpty(vivoUid)){
            instance.sendVivoResult(buildErrorJson(-1,null));
            return ;
        }
        String[] p = param.split(",");
        if(p.length >= 10){
            int payType = Integer.parseInt(p[0]);
            n vivoOrder = buildVivoOrder(vivoUid,p[1], p[2], buildOrderInfo(p[3], p[4], p[5], p[6], p[7], p[8], p[9]));
            if(payType == 0){
                SdkBridge.paySimple(this,vivoOrder,vivoPayCallback);
            }else {
                SdkBridge.pay(this,vivoOrder,vivoPayCallback,payType);
            }
        }else {
            instance.sendVivoResult(buildErrorJson(-1, null));
        }
        return ;
    }

    /**
     * Filled by INIT_GVOICE and reused when request code 106 is granted.
     */
    private String gvoiceAppId = "";
    private String gvoiceKey = "";
    private String gvoiceServer = "";

    GCloudVoiceEngine voiceEngine = null;
    /**
     * pollExecutor drives voiceEngine.Poll. recordExecutor reports microphone levels while
     * recording; it is shut down and set to null after each upload result or cancel, and rebuilt
     * on the next recording.
     */
    ScheduledExecutorService pollExecutor = Executors.newScheduledThreadPool(1);
    ScheduledExecutorService recordExecutor = Executors.newScheduledThreadPool(1);
    Handler eventHandler = null;
    // 语音状态: -1空闲 0录音中 1上传中 2下载中 3播放中
    VoiceNotifyListener voiceListener = null;
    /**
     * voiceStatusMsg is only logged. voiceFileId holds the id of the last uploaded or downloaded
     * file and appears in the shared completion reply.
     */
    private String voiceStatusMsg = "";
    private String voiceFileId = "";
    /**
     * Holds the start time in milliseconds while recording. RECEND turns it into whole seconds,
     * the upload reply reports it as len, and the upload result resets it to 0.
     */
    long recordStartTime = 0;

    /**
     * Created in onStart on the main thread, so the messages it receives are handled on that
     * thread, with msg.obj carrying the callback id. Cases that break share the final CompleteCode
     * reply; cases that return either reply themselves or stay silent.
     */
    class VoiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1009:
                {
                    // 录音开始，定时回传麦克风音量
                    if(recordExecutor == null)
                        recordExecutor = Executors.newScheduledThreadPool(1);
                    final String callbackId = (String)msg.obj;
                    // 通知界面开始录音
                    sendPostResult(callbackId, "{\"event\":\"mic_init_ok\"}");
                    // 开始获取麦克风数据
                    recordExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            int level = voiceEngine.GetMicLevel();
                            sendPostResult(callbackId, "{\"miclevel\":" + level + "}");
                        }
                    }, 100, 100, TimeUnit.MILLISECONDS);

                    recordStartTime = System.currentTimeMillis();
                    return;
                }
                case 1003:
                {
                    // 录音文件上传结果
                    if(msg.arg1 == 11){
                        fileUploaded = true;
                        voiceFileId = msg.getData().getString("fileId");
                        voiceStatusMsg = "录音文件上传成功 \t FileID: " + voiceFileId;
                        sendPostResult((String) msg.obj, "{\"CompleteCode\":" + msg.arg1 + ",\"fileID\":\"" + voiceFileId + "\",\"len\":" + recordStartTime + "}");
                    }else {
                        voiceStatusMsg = "录音文件上传失败 \t Error code: " + msg.arg1;
                    }
                    recordStartTime = 0;
                    VoiceLog.info(voiceStatusMsg);
                    voiceListener.setStatus(-1);
                    // Stopping the executor ends the level reports. Setting it to null makes
                    // message 1009 build a fresh one next time.
                    recordExecutor.shutdown();
                    recordExecutor.shutdownNow();
                    recordExecutor = null;
                    return;
                }
                case 1004:
                {
                    // 录音文件下载完成，下载中则开始播放
                    voiceFileId = msg.getData().getString("fileId");
                    // This is the same path PLAYVOICE passed to DownloadRecordedFile, so the
                    // downloaded file is found by its id.
                    String cacheDir = baseDir + "/cache/";
                    String fileName = cacheDir + "voice/" + voiceFileId;
                    int errCode = 0;
                    // Plays only if the state is still downloading (2). If PLAYVOICE or RECEND
                    // changed the state meanwhile, the file stays on disk unplayed and is found
                    // there next time.
                    if (voiceListener.status == 2) {
                        errCode = voiceEngine.PlayRecordedFile(fileName);
                    }
                    voiceStatusMsg = "录音文件下载成功 \t FileID: " + voiceFileId + " 准备播放"+ errCode;
                    VoiceLog.info(voiceStatusMsg);
                    voiceListener.setStatus(-1);
                    // A failed playback start replies with the error alone; success falls through
                    // to the shared CompleteCode reply.
                    if(errCode != 0){
                        // 播放失败，回调js，错误码
                        sendPostResult((String)msg.obj, "{\"error\":"+errCode + "}");
                        return;
                    }
                    break;
                }
                case 1005:
                {
                    voiceListener.setStatus(-1);
                    break;
                }
                case 1006:
                {
                    // Only arg1 7 sets voiceReady. No reply is sent for this message.
                    if(msg.arg1 == 7){
                        voiceReady = true;
                    }
                    return;
                }
                default:
                    return;
            }

            // Shared reply for messages 1004 and 1005, carrying arg1 and the last known file id.
            sendPostResult((String)msg.obj, "{\"CompleteCode\":" + msg.arg1 + ",\"fileID\":\"" + voiceFileId + "\"}");
        }
    }

    // 获取电量显示状态
    public int getBatteryLevel() {
        // Returns the last value BatteryReceiver stored, which stays 0 until the first broadcast
        // after registration.
        return batteryLevel;
    }


    // 动态权限
    String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Code 200 is the start-up request from onCreate and code 106 the microphone request from
     * RECBEGIN. Requests made with code 100 are not acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (200 == requestCode) {
            // Location starts for code 200 whatever the grant results were. With
            // setOnceLocation(true), each start delivers a fix to onLocationChanged.
            locationClient = new AMapLocationClient(this);
            // 设置定位参数
            locationOption = new AMapLocationClientOption();
            // 根据请求设置定位文字关联
            locationOption.setNeedAddress(true);
            // 设置定位结果监听
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(2000L);
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
        else if(106 == requestCode){
            // Proceeds only when the first result is granted, then repeats INIT_GVOICE's setup
            // with the saved app id, key and server. Those values therefore need an earlier
            // INIT_GVOICE to be non-empty.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                voiceEngine = GCloudVoiceEngine.getInstance();
                voiceEngine.init(AppActivity.instance.getApplicationContext(), AppActivity.instance);
                voiceEngine.SetAppInfo(gvoiceAppId, gvoiceKey, gvoiceServer);
                voiceEngine.Init();
                voiceEngine.ApplyMessageKey(60000);
                voiceEngine.SetNotify(voiceListener);
                voiceEngine.SetMode(1);
                pollExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        voiceEngine.Poll();
                    }
                }, 0, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // voiceEngine, the handler and voiceListener are set up on every start. RECBEGIN, RECEND
        // and PLAYVOICE read voiceListener.status, so they rely on this having run.
        voiceEngine = GCloudVoiceEngine.getInstance();
        eventHandler = new VoiceHandler();
        voiceListener = new VoiceNotifyListener(AppActivity.instance.getApplicationContext(), eventHandler);
        voiceEngine.SetNotify(voiceListener);

        // 截获微信事件
        Intent intent = getIntent();
        // Removes the WXextInfo extra from the intent that getIntent keeps returning, so a later
        // start does not see it again.
        if (intent.getStringExtra("WXextInfo") != null) {
            intent.removeExtra("WXextInfo");
        }
        // System UI is hidden on every start, in addition to the call in onCreate.
        Commfunc.hideSystemUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration still running from the vibrate query when the activity leaves the
        // screen.
        vibrator.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in onStart, see this newer
        // intent.
        setIntent(intent);
        // 微信API
        if (intent.getStringExtra("WXextInfo") != null) {
            intent.removeExtra("WXextInfo");
        }
    }

    public boolean hasOppoNotch(Context context) {
        // Checks a manufacturer-specific system feature flag through the package manager; no
        // reflection is involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            // Loads android.util.FtFeature by reflection and calls isFeatureSupport(0x20). The
            // return in finally makes every failure, including any thrown error, give false.
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, 0x20);
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    public boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            // Same pattern with HwNotchSizeUtil.hasNotchInScreen; a device without that class logs
            // ClassNotFoundException and gets false.
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    public  boolean hasNotch(Activity activity){
        // 依次检测小米、华为、OPPO、vivo及系统的刘海屏
        Context context = activity.getApplicationContext();
        // Short-circuits in order, so later checks run only while earlier ones return false. The
        // ro.miui.notch property counts only when it equals exactly 1.
        return getSystemPropertyInt("ro.miui.notch",activity)==1 || hasHuaweiNotch(context) || hasOppoNotch(context) || hasVivoNotch(context) || getDisplayCutout(activity) != null;
    }

    public int getStatusBarHeight(Context context){
        int result = 0;
        // Looks up the platform's status_bar_height dimension. An id of 0 means the resource was
        // not found, and the height stays 0 pixels.
        int sid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (sid > 0) {
            result = context.getResources().getDimensionPixelSize(sid);
        }
        return result;
    }

    public int getWifiLevel() {
        // Buckets the RSSI in dBm from the current WiFi connection info. -65 falls in -50 to -70
        // and gives 3, -85 gives 1, and anything below -100 or above 0 gives 0.
        wifiInfo = wifiManager.getConnectionInfo();
        int level = wifiInfo.getRssi();
        if (level <= 0 && level >= -50) {
            wifiLevel = 4;
        }else if (level < -50 && level >= -70) {
            wifiLevel = 3;
        }else if (level < -70 && level >= -80) {
            wifiLevel = 2;
        }else if (level < -80 && level >= -100) {
            wifiLevel = 1;
        }else {
            wifiLevel = 0;
        }
        return wifiLevel;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int mapNetworkType(int netType) {
        // LTE gives 3, HSPA gives 2 and EDGE gives 1. Any type not listed, including newer ones,
        // gives 0.
        int typeNo = 0;

        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeNo = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeNo = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeNo = 2;
                break;
            default:
                typeNo = 0;
                break;
        }

        return typeNo;
    }

    public NetworkState getNetworkState() {
        ConnectivityManager connectionManager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectionManager.getActiveNetworkInfo();
        // With no active network only connType and wifiFlag are reset; the signal and generation
        // values from the previous call remain in the shared object.
        if (activeNetInfo == null) {
            networkState.connType = 0;
            networkState.wifiFlag = 0;
            return networkState;
        }

        // 通道类型
        int connType = activeNetInfo.getType();
        // A type other than mobile or WiFi leaves connType and wifiFlag as the previous call set
        // them.
        if (connType == ConnectivityManager.TYPE_MOBILE) {
            networkState.connType = 1;
            networkState.wifiFlag = 0;
        } else if (connType == ConnectivityManager.TYPE_WIFI) {
            networkState.connType = 2;
            networkState.wifiFlag = 1;
        }

        networkState.wifiSignal = getWifiLevel();
        networkState.signalStrength = getSignalLevel();
        networkState.netGeneration = mapNetworkType(activeNetInfo.getSubtype());

        return networkState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commfunc.hideSystemUi();
        // From API 28 the decor view is laid out fullscreen and stable, and the window is allowed
        // to draw into cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (lp != null) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        // instance must be set before initVivoLogin and initTelephony: initTelephony returns false
        // while it is null, and the login callbacks post through it.
        instance = this;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock, acquired in onResume and released in onPause; each acquire
        // must be matched by one release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "qkds:vendor");

        initVivoLogin();
        // Listeners are registered only when all three services were obtained; onResume registers
        // them again.
        if(initTelephony()){
            registerListeners();
        }
        // Asks for every permission in the array at once, with code 200; the answer starts
        // location in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 200);
    }

    /**
     * Creates the signal listener and fetches the telephony and WiFi services, the WiFi service
     * from the application context. Returns true only if all three are non-null.
     */
    private boolean initTelephony(){
        if(instance == null)
            return false;
        signalListener = new SignalListener();
        telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return signalListener != null && telephonyManager != null && wifiManager != null;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down pollExecutor ends the 100 ms Poll loop. recordExecutor may already be null
        // after an upload result or a cancel.
        pollExecutor.shutdownNow();
        if (recordExecutor != null)
            recordExecutor.shutdownNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause.
        wakeLock.acquire();
        registerListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        unregisterListeners();
    }

    /**
     * Handles commands whose answer arrives through sendPostResult with the given callback id;
     * unknown commands reply "FAIL". Some branches reply at once and again later, and some never
     * reply.
     */
    @Override
    public void OnPostMessage(String cmd, String param, String callback) {
        if(cmd.equals("pickhead")){
            Intent intent = new Intent(AppActivity.this, TakePhoto.class);
            // "cap" is checked before "file", so a parameter containing both takes the camera
            // path. Without camera permission the game gets "cancel" and a code 100 request that
            // is not handled, so it must call again.
            if(param.contains("cap")){
                int checkResult = checkCallingOrSelfPermission(permissions[1]);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    sendPostResult(callback, "cancel");
                    ActivityCompat.requestPermissions(this, new String[]{permissions[1]}, 100);
                    return ;
                }

                // TakePhoto receives the callback id under an extra whose key differs between the
                // camera and file cases; type 0 is passed in both.
                intent.putExtra("startCameraPicCut", callback);
                intent.putExtra("type", 0);
                startActivity(intent);
            }else if(param.contains("file")){
                intent.putExtra("startImageCaptrue", callback);
                intent.putExtra("type", 0);
                startActivity(intent);
            }else {
                sendPostResult(callback, "cancel");
            }
            return ;
        }
        else if(cmd.equals("opengps")){
            // 不做处理
            return ;
        }else if(cmd.equals("gps")){
            // Replies with an empty string at once. The coordinates arrive later, through
            // onLocationChanged, at this stored id.
            locationCallbackId = callback;
            sendPostResult(callback, "");
        }else if(cmd.equals("WEILOGON")){
        }else if(cmd.equals("WEISHARE")){
            String[] param_array = param.split("\\$");
            // Fewer than four $-separated fields reply with error 1; otherwise this command sends
            // nothing.
            if (param_array.length < 4) {
                sendPostResult(callback, "{\"error\":1}");
            }
        }else if(cmd.equals("RECBEGIN")){
            int checkResult = checkCallingOrSelfPermission(permissions[6]);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                // Only one voice operation runs at a time: any state other than idle (-1) refuses
                // to record.
                if (voiceListener.status != -1) {
                    sendPostResult(callback, "{\"error\":-1}");
                    return ;
                }
                // Every recording goes to the same file, appDir/cache/voice/record, so each new
                // one overwrites the last.
                voiceEngine.StopRecording();
                // 创建目录
                String cacheDir = baseDir + "/cache/";
                File fileCache = new File(cacheDir + "voice");
                fileCache.mkdirs();
                String fileName = cacheDir + "voice/" + "record";
                int errCode = voiceEngine.StartRecording(fileName);
                if (errCode == 0) {
                    // The state becomes recording and the callback is kept. Microphone-level
                    // reports begin when message 1009 reaches VoiceHandler.
                    voiceListener.setStatus(0);
                    voiceListener.setCallback(callback);
                } else {
                    sendPostResult(callback, "{\"error\":" + errCode + "}");
                }
            } else {
                sendPostResult(callback, "{\"error\":-1}");
                // 请求权限
                ActivityCompat.requestPermissions(this, new String[]{permissions[6]}, 106);
            }
        }else if(cmd.equals("RECEND")){
            int status = voiceListener.status;
            // When not recording, this acts as a stop: playback is stopped if the state is playing
            // (3), and in every case the state returns to idle.
            if (status != 0) {
                if (status == 3) {
                    voiceEngine.StopPlayFile();
                }
                voiceListener.setStatus(-1);
                return ;
            }
            // A "cancel" parameter discards the recording. The mic-level executor stops, one last
            // {"miclevel":0} goes to the recording's callback, and that callback is cleared.
            if (param.equals("cancel")) {
                voiceListener.setStatus(-1);
                voiceEngine.StopRecording();
                recordExecutor.shutdown();
                recordExecutor.shutdownNow();
                recordExecutor = null;
                sendPostResult(voiceListener.callback, "{\"miclevel\":0}");
                voiceListener.setCallback("");
                return ;
            }
            // Converts the stored start time to whole seconds: a recording from 10,000 ms to
            // 14,500 ms gives 4, later reported as len.
            recordStartTime = (System.currentTimeMillis() - recordStartTime) / 1000;
            voiceEngine.StopRecording();
            String cacheDir = baseDir + "/cache/";
            String fileName = cacheDir + "voice/" + "record";
            int errCode = voiceEngine.UploadRecordedFile(fileName, 60000);
            if (errCode == 0) {
                voiceListener.setCallback(callback);
            } else {
                sendPostResult(callback, "{\"error\":" + errCode + "}");
            }
            // The state moves to uploading (1) even when the upload call returned an error;
            // message 1003 later resets it to idle.
            voiceListener.setStatus(1);
            return ;
        }else if(cmd.equals("PLAYVOICE")){
            int status = voiceListener.status;
            // While an upload or download is pending, the game receives {"step":1} or {"step":2}
            // and nothing starts.
            if (status == 1 || status == 2) {
                sendPostResult(callback, "{\"step\":" + voiceListener.status + "}");
                return ;
            }
            // A second PLAYVOICE during playback stops it.
            if (status == 3) {
                voiceListener.setStatus(-1);
                voiceEngine.StopPlayFile();
                return ;
            }
            voiceListener.setCallback(callback);
            int errCode = 0;
            String cacheDir = baseDir + "/cache/";
            String fileName = cacheDir + "voice/" + param;
            // Files are cached under their file id, so a voice downloaded once is replayed from
            // disk. Otherwise it is downloaded to that path, and message 1004 starts playback.
            if (new File(fileName).exists()) {
                voiceListener.setStatus(3);
                errCode = voiceEngine.PlayRecordedFile(fileName);
            } else {
                voiceListener.setStatus(2);
                errCode = voiceEngine.DownloadRecordedFile(param, fileName, 60000);
            }
            if (errCode != 0) {
                sendPostResult(callback, "{\"error\":" + errCode + "}");
            }
            return ;
        }else if(cmd.equals("CHARGE")){
            chargeCallbackId = callback;
            // Replies with error 0 immediately and does nothing else.
            sendPostResult(chargeCallbackId,"{\"error\":0}");
        }else if (cmd.contains("shareToWX")) {
            // The characters after "shareToWX" in the command are the field separator, applied as
            // a regular expression. When nothing follows, split yields no elements and "," is used
            // instead. Command "shareToWX#" with "B#G#Title#Desc#link" shares a webpage to the
            // timeline.
            String[] sp = cmd.split("shareToWX");
            if(wxApi == null){
                return ;
            }
            String[] p = param.split(sp.length > 0 ? sp[1] : ",");
            int scene = SendMessageToWX.Req.WXSceneSession;
            // p[0] picks the scene: A is chat, B is timeline and C is favourites. Any other letter
            // keeps chat.
            if (p[0].compareTo("A") == 0) {
                scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                if (p[0].compareTo("B") == 0) {
                    scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (p[0].compareTo("C") == 0) {
                    scene = SendMessageToWX.Req.WXSceneFavorite;
                }
            }
            // A final copy of the scene is needed because case F reads it from inside an anonymous
            // class.
            final int shareScene = scene;

            // p[1] picks the content: D is an app invitation, E a local image, F an image from a
            // URL, G and H webpage links. Any other letter sends nothing.
            if (p[1].compareTo("D") == 0) {
                WXAppExtendObject appdata = new WXAppExtendObject();
                // 取出p[2]中信息
                String[] inf4Display = p[2].split("\\.");
                appdata.extInfo = p[2];

                WXMediaMessage msg = new WXMediaMessage();
                msg.title = getString(R.string.app_name) + ":游戏邀请";
                msg.description = "您的好友邀请您一起打牌" + inf4Display[0];
                msg.mediaObject = appdata;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = makeTransactionId("appdata");
                req.message = msg;
                req.scene = scene;

                wxApi.sendReq(req);
                return ;
            } else {
                WXMediaMessage msg = null;
                if (p[1].compareTo("E") == 0) {
                    // p[2] names two files in the app's files directory: name.png for the image
                    // and nameThum.jpg for the thumbnail. The thumbnail is compressed towards 25
                    // KB.
                    String imgfilepng =  getFilesDir().getAbsolutePath() +"/" + p[2] +".png";
                    String imgfilejpg =  getFilesDir().getAbsolutePath() +"/" + p[2] + "Thum.jpg";
                    Bitmap bmpImg = BitmapFactory.decodeFile(imgfilepng);
                    Bitmap bmpThumb = BitmapFactory.decodeFile(imgfilejpg);
                    WXImageObject imgObject = new WXImageObject(bmpImg);
                    msg = new WXMediaMessage();
                    msg.mediaObject = imgObject;
                    //设置预览图
                    msg.thumbData = compressThumb(bmpThumb, 25);
                    // compressThumb has already turned the thumbnail into bytes before it is
                    // recycled.
                    bmpThumb.recycle();
                    bmpImg.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId(callback + "img");
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);
                    return ;
                } else if (p[1].compareTo("F") == 0) {
                    String imgurl = p[2];
                    // The image is fetched on a worker thread, and the request is sent from
                    // onPostExecute on the main thread. A failed download returns null, and then
                    // nothing is sent and no reply is made.
                    new AsyncTask<String, Object, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            try {
                                URL url = new URL(params[0]);
                                return BitmapFactory.decodeStream(url.openStream());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Bitmap bmp) {
                            super.onPostExecute(bmp);
                            if (bmp != null) {
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = new WXImageObject(bmp);
                                //设置预览图
                                msg.thumbData = compressThumb(bmp, 25);

                                bmp.recycle();
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = makeTransactionId(callback + "img");
                                req.message = msg;
                                req.scene = shareScene;
                                wxApi.sendReq(req);
                            }
                        }
                    }.execute(imgurl);
                    return ;
                } else if (p[1].compareTo("G") == 0) {
                    // p[2] is the title, p[3] the description and p[4] the link. The thumbnail is
                    // the launcher icon, compressed towards 25 KB.
                    WXWebpageObject obj = new WXWebpageObject();
                    obj.webpageUrl = p[4];
                    msg = new WXMediaMessage(obj);
                    msg.title = p[2];
                    msg.description = p[3];
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    msg.thumbData = compressThumb(thumb, 25);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId(callback + "webpage");
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);
                    return ;
                } else if (p[1].compareTo("H") == 0) {
                    WXWebpageObject obj = new WXWebpageObject();
                    obj.webpageUrl = p[4];
                    msg = new WXMediaMessage(obj);
                    msg.title = p[2];
                    msg.description = p[3];
                    // Same as G, except the thumbnail is read from
                    // appDir/cache/webicon/webShareIcon.png, which must already exist.
                    Bitmap thumb = BitmapFactory.decodeFile(baseDir + "/cache/webicon/webShareIcon.png");
                    msg.thumbData = compressThumb(thumb, 25);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId(callback + "webpage");
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);

                    return ;
                }
            }
        } else if(cmd.contains("openXCX")) {
            // Uses the same separator convention as shareToWX. p[0] is unused, p[1] is the mini
            // program user name, p[2] its integer type and an optional p[3] its path.
            String[] sp = cmd.split("openXCX");
            if(wxApi == null){
                return ;
            }
            String splitp = sp.length > 0 ? sp[1] : null;
            Log.d("openXCX", ">>>>> cmd="+ cmd + " splitp=" + splitp + " param=" + param);
            String[] p = param.split(splitp != null ? splitp : ",");
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = p[1]; // 填小程序原始id
            launchMiniProgramReq.miniprogramType = Integer.parseInt(p[2]);
            if(p.length > 3)
                launchMiniProgramReq.path = p[3];
            launchMiniProgramReq.transaction = makeTransactionId(callback + "openXCX");
            wxApi.sendReq(launchMiniProgramReq);

            // "1" is sent as soon as the request is handed to the API, not when the mini program
            // actually opens.
            sendPostResult(callback, "1");
        } else if (cmd.equals("upgrade")) {
            // Without install permission, the settings dialog is shown and "fail" is sent.
            // Otherwise "succ" is sent right after downloadApk is called, even if it returned
            // early.
            if(!canInstallPackages()){
                showUnknownSourceDialog();
                sendPostResult(callback, "fail");
            }else{
                downloadApk(param, "");
                sendPostResult(callback, "succ");
            }
        } else if(cmd.equals("OpenOrDownloadPackage")){
            if(!canInstallPackages()){
                showUnknownSourceDialog();
                sendPostResult(callback, "fail");
            }else {
                // The fields are game name, package name and download URL; any missing field
                // becomes an empty string.
                String[] paramArr = param.split(",");
                String gameName = paramArr.length > 0 ? paramArr[0] : "";
                String packageName = paramArr.length > 1 ? paramArr[1] : "";
                String downloadUrl = paramArr.length > 2 ? paramArr[2] : "";
                // An installed package is launched and the reply is "1" or "0"; otherwise a
                // confirmation dialog is shown.
                if (isPackageInstalled(packageName)) {
                    String result = launchPackage(packageName) ? "1" : "0";
                    sendPostResult(callback, result);
                    return ;
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("下载"+gameName + "?")
                            .setOnDismissListener(dialog -> Commfunc.hideSystemUi())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", (dialog,which) -> {
                                Commfunc.hideSystemUi();
                                if (downloadUrl != null && downloadUrl.length() > 0) {
                                    downloadApk(downloadUrl, gameName);
                                    sendPostResult(callback, "1");
                                }
                            }).create().show();
                }
                // Sent right after the dialog is shown, so a confirmed download later sends "1" to
                // the same callback as a second reply.
                sendPostResult(callback, "succ");
            }
        } else if(cmd.equals("getAdderssBook")) {
            // permissions[8] is READ_CONTACTS. Without it the game gets "fail", and the code 100
            // request is not handled here.
            int checkResult = checkCallingOrSelfPermission(permissions[8]);
            if(checkResult != PackageManager.PERMISSION_GRANTED){
                sendPostResult(callback, "fail");
                // 请求权限
                ActivityCompat.requestPermissions(this, new String[]{permissions[8]}, 100);
                return ;
            }
            ContentResolver cr = getContentResolver();
            if (cr == null) {
                sendPostResult(callback, "fail");
            }
            //取得电话簿中*所有*联系人
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            String contacts = "";
            // The reply is a flat list of number,name pairs with a trailing comma; one contact
            // with two numbers gives "123,X,456,X,". Contacts without a name or a number are left
            // out, and an empty address book replies "".
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (name != null && !name.isEmpty()) {
                        // Names also pass through stripPhoneNumber. That removes the commas that
                        // would otherwise break the pair list, along with spaces and the other
                        // listed symbols.
                        name = stripPhoneNumber(name);
                        //判断此联系人是否有电话号码，如果没有则跳过
                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            // The contact id is bound through the ? placeholder instead of being
                            // pasted into the selection.
                            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + "?", new String[]{contactId}, null);
                            while (phones.moveToNext()) {
                                String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (phone != null && !phone.isEmpty()) {
                                    phone = stripPhoneNumber(phone);
                                    contacts += phone + ",";
                                    contacts += name + ",";
                                }
                            }
                            phones.close();
                        }
                    }
                }
            }
            if (cursor != null)
                cursor.close();
            sendPostResult(callback, contacts);
        } else if(cmd.equals("vivologin")){
            // Each vivo* command stores its callback in callbackId before starting, because every
            // result from these flows goes out through sendVivoResult.
            callbackId = callback;
            vivoLogin();
        } else if(cmd.equals("vivogetverified")){
            callbackId = callback;
            verifyRealName();
        } else if(cmd.equals("vivobuy")){
            callbackId = callback;
            vivoBuy(param);
        } else if(cmd.equals("vivoregisthandler")){
            registerHandlerId = callback;
        } else if(cmd.equals("vivoverified")){
            callbackId = callback;
            verifyVivoRealName();
        } else if(cmd.equals("vivoupdate")){
            callbackId = callback;
            vivoUpdate(param);
        } else {
            sendPostResult(callback, "FAIL");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not run super.onKeyDown. A k callback is given to t.a instead; only its a()
        // finishes the activity and ends the process with System.exit(0), while b() does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            t.a(this, new com.vivo.unionsdk.a0.k() {

                @Override
                public void b() {
                }

                @Override
                public void a() {
                    // 执行退出动作
                    AppActivity.this.finish();
                    System.exit(0);
                }
            });
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if(amapLocation != null){
            // Only error code 0 is reported. The fields are joined by commas in this order:
            // latitude, longitude, country, province, city, city code, district, street, street
            // number, POI name. Errors and null locations send nothing.
            if(amapLocation.getErrorCode() == 0){
                String location = amapLocation.getLatitude()+","+amapLocation.getLongitude()+","+amapLocation.getCountry()+","+amapLocation.getProvince()+","+amapLocation.getCity()+","+amapLocation.getCityCode()+","+amapLocation.getDistrict()+","+amapLocation.getStreet()+","+amapLocation.getStreetNum()+","+amapLocation.getPoiName();
                sendPostResult(locationCallbackId,location);
            }
        }
    }

    /**
     * Maps the pay callback's code. 0 posts error 0 with the values of result.b(), e() and c()
     * under cpOrderNumber, orderNumber and orderAmount, plus vivouid. -100 posts 4005 and sets the
     * alias again. -1 and every other non-zero code post 4004.
     */
    private com.vivo.unionsdk.a0.l vivoPayCallback = (code, result) -> {
        Log.i("AppActivity", "onVivoPayResult: "+result.e());
        if(code == 0){
            try {
                JSONObject json = new JSONObject();
                json.put("error", 0);
                json.put("cpOrderNumber", result.b());
                json.put("orderNumber", result.e());
                json.put("orderAmount", result.c());
                json.put("vivouid", vivoUid);
                instance.sendVivoResult(json.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(code == -1){
            instance.sendVivoResult(buildErrorJson(4004, "取消支付"));
        }else if(code == -100){
            instance.sendVivoResult(buildErrorJson(4005, "未知订单状态"));
            SdkBridge.setAlias(vivoUid);
        }else {
            instance.sendVivoResult(buildErrorJson(4004, "支付失败"));
        }
    };

}
