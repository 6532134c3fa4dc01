/*
 * Robolectric tests that run MainActivity, and CallbackActivity for one case, against a local
 * ApiServer to check the update check, download and install flow and the runtime permission flows.
 * Before each test the external storage folder is pinned, a server starts in a temporary folder,
 * and its address is published through the system property named by AidouConfig. After each test
 * the server stops and all three properties a test may set are cleared, so no test sees another's
 * server version. Tests set the APK properties before launching MainActivity, because the update
 * dialog is awaited right after setup. Helpers drain started intents, build grant arrays and tap
 * dialog views.
 */
package com.belnelia.idolclock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.belnelia.idolclock.activity.CallbackActivity;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.interfaces.UpdateContract;
import com.belnelia.idolclock.presenter.UpdatePresenter;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.InstallPermissioneDialog;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.belnelia.idolclock.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static com.belnelia.idolclock.SettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, download and install, and the permission flows. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Three entries, in this order: results() builds arrays of the same length, and the denial
     * test uses index 0 to make one permission permanently refused.
     */
    private static final String[] MY_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};

    /**
     * Each test gets a fresh folder for the server, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // AppConfig fixes its paths when first loaded and FileProvider caches its first root, while
        // Robolectric gives every test a new external storage folder: keep the first one.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.APP_DIR).getParentFile().toPath());
        // Port 0 lets the server pick a free port, read back through port() on the next line.
        server = ApiServer.start(0, tmp.newFolder("server"));
        // The trailing slash lets request paths be appended directly to this base address.
        System.setProperty(AidouConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing a property that was never set does nothing, so each of these lines is harmless
        // in tests that did not set it.
        System.clearProperty(AidouConfig.SERVER_PROPERTY);
        System.clearProperty(ApiServer.APK_VERSION_PROPERTY);
        System.clearProperty(ApiServer.APK_ENABLE_PROPERTY);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // The server's default answer carries version 1.0.3 (see sameVersionShowsNoDialog), so
        // 1.0.4 makes it offer a newer build.
        System.setProperty(ApiServer.APK_VERSION_PROPERTY, "1.0.4");
        // Storage permissions are granted up front so the download can write the APK without a
        // permission prompt.
        shadowOf(app).grantPermissions(MY_PERMISSIONS);
        // With install requests disallowed, the flow must stop at the install-permission dialog
        // before starting the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = new File(AppConfig.downloadUpdateApkFilePath);
        // AppConfig's download path is the same for every test, so an APK left by an earlier run
        // is removed; otherwise the length check below would prove nothing.
        apk.delete();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // waitFor is SettingsTest's polling helper; the update check answers asynchronously, so
        // the dialog appears only after the server replies.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        click(ShadowDialog.getLatestDialog(), R.id.tv_dialog_update_ok);
        // Android 8+ without the install permission: ask for it first
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstallPermissioneDialog);
        // The permission dialog appears only after the download, so by now the file has content.
        assertTrue(apk.length() > 0);
        click(ShadowDialog.getLatestDialog(), R.id.tv_dialog_install_setting_ok);
        // The settings screen is opened for a result, so its request code tells the activity which
        // answer comes back.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Utils.REQUEST_INSTALL_PERMISSION, settings.requestCode);

        // Granting before the result is delivered means the activity finds install requests
        // allowed when it handles REQUEST_INSTALL_PERMISSION.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is started with a VIEW intent carrying the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * No version property is set, so the server answers its default version.
     */
    @Test
    public void sameVersionShowsNoDialog() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        List<ApkInfo.DataBean> answers = new ArrayList<>();
        // The presenter is driven directly with a view that records each answer and then forwards
        // it to the activity, letting the test wait for the reply before checking that no dialog
        // followed.
        new UpdatePresenter(a, new UpdateContract.View() {
            public void getApkInfoSuccess(ApkInfo.DataBean dataBean) {
                answers.add(dataBean);
                a.getApkInfoSuccess(dataBean);
            }
            public void getApkInfoFailure(String msg) { }
            public void showProgress() { }
            public void hideProgress() { }
        }).getApkInfo();
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).getApkUrl().endsWith("=1.0.3"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void refusingForcedUpdateQuits() {
        System.setProperty(ApiServer.APK_VERSION_PROPERTY, "1.0.4");
        // APK_ENABLE set to 1 makes the offered update forced, so refusing it closes the activity
        // instead of dismissing the dialog.
        System.setProperty(ApiServer.APK_ENABLE_PROPERTY, "1");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        click(ShadowDialog.getLatestDialog(), R.id.tv_dialog_update_no);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunPermissionsGrantedOpenSettingsForBatteryAndDoNotDisturb() {
        // Returns after the first-run request with code 12302 has been made and checked.
        MainActivity a = firstRunPermissionRequest().get();
        shadowOf(app).grantPermissions(MY_PERMISSIONS);
        // The shadow grant and the result array must agree; results() marks all three permissions
        // granted.
        a.onRequestPermissionsResult(12302, MY_PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        // startedActions empties the queue, so the checks below see only intents started by this
        // result.
        List<String> started = startedActions(a);
        assertTrue(started.toString(), started.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertTrue(started.toString(), started.contains(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));

        // With do-not-disturb access already given, the ringer is put back to normal.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Silent mode is set first so the assertion shows that the result handler itself restored
        // the ringer.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        a.onRequestPermissionsResult(12302, MY_PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void storageGrantedOpensAlbumForWallpaper() {
        // Setting GUIDANCE_IS_SHOW to false in the "AiDou" preferences skips the guide, so the
        // skin button is reachable at once.
        new SharedPreferencesHelper(app, "AiDou").put(MainActivity.GUIDANCE_IS_SHOW, false);
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Utils' lastClickTime is static, so it keeps the time of any earlier click in the same
        // process; resetting it to 0 lets this click go through.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        a.findViewById(R.id.imv_skin).performClick();
        // The skin button uses the same request code 12302 as the first-run request.
        assertEquals(12302, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(MY_PERMISSIONS);
        a.onRequestPermissionsResult(12302, MY_PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        // With storage granted, the picture picker is started with OPEN_DOCUMENT.
        assertTrue(startedActions(a).contains("android.intent.action.OPEN_DOCUMENT"));
    }

    @Test
    public void deniedPermissionsShowSettingsDialogOnlyWhenPermanent() {
        ActivityController<MainActivity> controller = firstRunPermissionRequest();
        MainActivity a = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // A true rationale flag for every permission means the refusal is not permanent, so the
        // app may explain and ask again.
        for (String p : MY_PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        a.onRequestPermissionsResult(12302, MY_PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        // The screen resumes as the system dialog closes: nothing is asked again.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestPermissionDialog);
        // The same request object proves the resume did not start a second permission request.
        assertSame(request, shadowOf(a).getLastRequestedPermission());

        // Clearing the flag for one permission marks it permanently refused, which switches the
        // next denial to the app-settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MY_PERMISSIONS[0], false);
        a.onRequestPermissionsResult(12302, MY_PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("如果没有请求的权限，该应用程序可能无法正常功能。打开应用设置屏幕来修改应用程序权限。",
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; idling the main looper runs the click handling
        // posted by the dialog.
        settings.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedActions(a).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void storageDeniedOnPickingPictureShowsRationale() {
        CallbackActivity a = Robolectric.setupActivity(CallbackActivity.class);
        a.findViewById(R.id.iv_icon_callback).performClick();
        // CallbackActivity asks for storage with request code 100 when the icon is tapped.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("为保证您正常的使用，您需要开启相应的权限",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedActions(a).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    /** First run: two taps on the guide, then OK on the permission dialog asks for MY_PERMISSIONS. */
    private ActivityController<MainActivity> firstRunPermissionRequest() {
        // setup() takes the activity through create, start and resume, so the guide views are laid
        // out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Two taps step through the guide; only then does the permission dialog appear.
        a.findViewById(R.id.imv_guidance).performClick();
        a.findViewById(R.id.imv_guidance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RequestPermissionDialog);
        click(dialog, R.id.tv_dialog_request_permission_ok);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(12302, request.requestCode);
        // The controller is returned, not only the activity, so callers can pause and resume the
        // screen.
        return controller;
    }

    private static List<String> startedActions(Activity a) {
        List<String> actions = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // queue and yields actions in start order; an empty list means nothing was started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private static int[] results(int result) {
        // One entry per permission in MY_PERMISSIONS, all with the same result.
        return new int[]{result, result, result};
    }

    private static void click(Dialog dialog, int id) {
        // The view must exist in the dialog; a missing id gives a NullPointerException here.
        dialog.findViewById(id).performClick();
    }
}
