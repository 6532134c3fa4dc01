/*
 * Static helpers for click debouncing, display size and dp conversion, timestamps, notification
 * and ringer queries, keyboard hiding, downsampled image loading, installed-app checks and
 * self-update. In the update flow, downloadBySelf saves the package to
 * AppConfig.downloadUpdateApkFilePath and then calls installApk. On Android 8.0 and above without
 * install permission, installApk shows a dialog that opens system settings for
 * REQUEST_INSTALL_PERMISSION. init must run first, because isValidClient and isValidClientSina
 * read the static context it sets.
 */
package com.belnelia.idolclock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.belnelia.idolclock.view.InstallPermissioneDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {

    /** 打开“安装未知应用”设置页的请求码，MainActivity 在返回时重新安装 */
    public static final int REQUEST_INSTALL_PERMISSION = 4113;

    /** 微博分享附带的位置 */
    public static float longitude;
    public static float latitude;

    /**
     * The window is in milliseconds. lastClickTime is static and shared by all callers, so a click
     * in one place blocks a click anywhere else within the window.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 两次点击间隔小于 500 毫秒时视为重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // time >= lastClickTime handles a clock that moved backwards: the click is then accepted
        // and the stamp reset. A rejected click does not update the stamp, so taps at t, t+300 and
        // t+600 ms give false, true, false.
        if (time - lastClickTime < FAST_CLICK_INTERVAL && time >= lastClickTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 屏幕尺寸
     *
     * @param isHeight true 返回高度，false 返回宽度（像素）
     */
    public static int getDisplayInfo(Context context, boolean isHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // getBitmapFormUri uses these pixel sizes as its downsampling target.
        return isHeight ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * 今天零点的时间戳（秒）
     */
    public static int getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Uses the default time zone. Because milliseconds are zeroed, dividing by 1000 gives
        // whole seconds.
        return (int) (cal.getTimeInMillis() / 1000);
    }

    /**
     * 当前日期和星期，如 “12月16日 星期三”
     */
    public static String getCurrentDataWithWeekStr() {
        // Locale.CHINA keeps the weekday name in Chinese whatever the device language is. EEEE
        // gives the full weekday name.
        return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 应用的通知是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 系统响铃模式，AudioManager.RINGER_MODE_*
     */
    public static int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * 打开本应用的通知设置页
     */
    public static void gotoSetNotification(Context context) {
        Intent intent = new Intent();
        // API 26 added a per-app notification settings screen keyed by EXTRA_APP_PACKAGE. Older
        // versions open the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 触摸点不在当前输入框内时需要隐藏键盘
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A view that is not an EditText returns false, so the keyboard stays up.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // Compares the touch point with the field's bounds in window coordinates. The edges
            // are exclusive, so a touch exactly on the border counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static void hideKeyboard(Context context, IBinder token) {
        // A null token, such as when no view has focus, is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 按屏幕尺寸缩小读取相册图片
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating any pixels.
        options.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        if (input != null) {
            input.close();
        }
        int maxWidth = getDisplayInfo(activity, false);
        int maxHeight = getDisplayInfo(activity, true);
        int sample = 1;
        // The sample doubles while the halved image would still cover the screen in both
        // dimensions, so the result stays at least screen-sized. A 4320x7680 image on a 1080x1920
        // screen passes at 2 and 4 but fails at 8, so the sample is 4 and the bitmap is 1080x1920.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // The stream is reopened because the first pass consumed it.
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        if (input != null) {
            input.close();
        }
        return bitmap;
    }

    /**
     * 该包名的应用是否已安装
     */
    public static boolean isValidClient(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // returned as false.
            sContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 微博客户端是否已安装
     */
    public static boolean isValidClientSina(String packageName) {
        return isValidClient(packageName);
    }

    /**
     * 下载安装包到 AppConfig.downloadUpdateApkFilePath，完成后安装
     */
    public static void downloadBySelf(final Context context, String url, String name) {
        final File apk = new File(AppConfig.downloadUpdateApkFilePath);
        // The path is split into the directory and file name that download expects. name serves
        // only as the request tag.
        AndroidNetworking.download(url, apk.getParent(), apk.getName())
                .setTag(name)
                .setPriority(Priority.HIGH)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // If install permission is missing, installApk casts this context to
                        // Activity. On Android 8.0 and above the caller must therefore pass an
                        // Activity.
                        installApk(context, apk.getAbsolutePath());
                    }

                    @Override
                    public void onError(ANError error) {
                        ToastUtil.showShortToast(context, "下载失败，请稍后重试");
                    }
                });
    }

    /**
     * 打开系统安装器；Android 8.0 以上没有安装权限时先请用户到设置页开启
     */
    public static void installApk(final Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            // Nothing is installed on this path. The Activity's result handling for
            // REQUEST_INSTALL_PERMISSION has to call installApk again.
            final InstallPermissioneDialog dialog = new InstallPermissioneDialog(context);
            dialog.setOnClickListener(new InstallPermissioneDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                }

                @Override
                public void onNoClick() {
                }
            });
            dialog.show();
            return;
        }
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The package-archive MIME type routes the intent to the system installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
