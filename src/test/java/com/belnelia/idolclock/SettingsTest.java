/*
 * Drives the settings grid, the web page, about, use-help, feedback and share screens under
 * Robolectric, with a fresh ApiServer started before each test and its address published through
 * the AidouConfig.SERVER_PROPERTY system property. Taps go through helpers that zero Utils' static
 * lastClickTime, so the double-click guard does not drop taps made in quick succession. waitFor
 * idles the main looper until asynchronous server answers have been delivered. The feedback tests
 * check what reached the server by reading the suggestions.jsonl file it writes into its data
 * folder.
 */
package com.belnelia.idolclock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.activity.AboutActivity;
import com.belnelia.idolclock.activity.CallbackActivity;
import com.belnelia.idolclock.activity.PreviewPictureActivity;
import com.belnelia.idolclock.activity.SettingActivity;
import com.belnelia.idolclock.activity.ShareActivity;
import com.belnelia.idolclock.activity.UseHelpActivity;
import com.belnelia.idolclock.activity.WebViewActivity;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings grid, web pages, about, use help, feedback and share against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the server's data folder and the feedback picture, and JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started before each test and stopped after it. sharePosterFailureIsToasted stops it early so
     * that the poster request fails.
     */
    private ApiServer server;
    /**
     * The server writes each received suggestion into this folder as a line of suggestions.jsonl,
     * which the feedback tests read back.
     */
    private File dataDir;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // AppConfig fixes its paths when first loaded and FileProvider caches its first root, while
        // Robolectric gives every test a new external storage folder: keep the first one.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.APP_DIR).getParentFile().toPath());
        dataDir = tmp.newFolder("server");
        // Passing 0 and reading server.port() back means the tests use whatever port this server
        // ended up on, so parallel runs do not collide.
        server = ApiServer.start(0, dataDir);
        // Set before any activity is built, so the screens under test get this server's address.
        // The trailing slash lets request paths be appended directly.
        System.setProperty(AidouConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test setting no property does not inherit the address of a
        // stopped server.
        System.clearProperty(AidouConfig.SERVER_PROPERTY);
    }

    @Test
    public void settingsItemsStartTheirScreensAndRestoreWallpaper() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        GridView grid = a.findViewById(R.id.gv_setting_menu);

        // Each grid position opens its own screen: 0 is the help web page with type 0, 1 is share,
        // 3 is about and 4 is an ACTION_VIEW of the opinion URL. Position 2 starts nothing and
        // shows the reset-skin dialog instead.
        Intent help = clickItem(a, grid, 0);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(0, help.getIntExtra("type", -1));
        assertEquals(ShareActivity.class.getName(), clickItem(a, grid, 1).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), clickItem(a, grid, 3).getComponent().getClassName());
        Intent opinion = clickItem(a, grid, 4);
        assertEquals(Intent.ACTION_VIEW, opinion.getAction());
        assertEquals(Uri.parse(AidouConfig.getOpinionUrl()), opinion.getData());

        // The wallpaper path is kept in the "AiDou" preferences under "urlpath" and is seeded here
        // so that the reset has something to clear.
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app, "AiDou");
        prefs.put("urlpath", "/sdcard/wallpaper.jpg");
        clickItem(a, grid, 2);
        // Confirming the dialog stores an empty path and finishes the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_reset_skin_ok).performClick();
        assertEquals("", prefs.getSharedPreference("urlpath", "x"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPageLoadsHelpAndRetriesAfterFailure() {
        // Type 0 selects the help page and its toolbar title. The about screen passes type 1 for
        // the disclaimer.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("type", 0);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        View failure = a.findViewById(R.id.load_failure_layout);
        assertEquals(AidouConfig.getHelpUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("使用帮助", ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString());

        // The client is driven by hand: a main-frame connection error followed by onPageFinished
        // must swap the web view for the failure layout.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, mainFrameRequest(AidouConfig.getHelpUrl()), connectionError());
        client.onPageFinished(web, AidouConfig.getHelpUrl());
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Tapping the failure layout triggers exactly one reload. The next onPageFinished, with no
        // error reported in between, brings the page back and hides the failure layout.
        failure.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, AidouConfig.getHelpUrl());
        assertEquals(View.GONE, failure.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A link in the page opens in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, mainFrameRequest(AidouConfig.getDisclaimerUrl())));
        // A return value of true means the client handled the link itself, and the shadow shows
        // that it loaded the URL into the same view.
        assertEquals(AidouConfig.getDisclaimerUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionAndOpensDisclaimer() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("V 1.0.3", ((TextView) a.findViewById(R.id.tv_version_name_about)).getText().toString());

        a.findViewById(R.id.layout_disclaimer_about).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The disclaimer row starts the web page screen with type 1. Building that screen from the
        // same intent shows that it loads the disclaimer URL.
        assertEquals(1, intent.getIntExtra("type", -1));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(AidouConfig.getDisclaimerUrl(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void helpListKeepsOneItemOpen() {
        UseHelpActivity a = Robolectric.setupActivity(UseHelpActivity.class);
        RecyclerView list = a.findViewById(R.id.rv_use_help);

        // Opening item 1 closes item 0, and tapping an open item closes it, so at most one answer
        // is visible at a time.
        clickArrow(list, 0);
        assertOpen(list, 0, true);
        clickArrow(list, 1);
        assertOpen(list, 0, false);
        assertOpen(list, 1, true);
        clickArrow(list, 1);
        assertOpen(list, 1, false);
    }

    @Test
    public void feedbackNeedsBothFieldsAndIsSentToServer() throws Exception {
        // The submit action stays disabled until both fields hold non-blank text. performClick
        // still reaches the listener of a disabled view, so the listener's own checks and toasts
        // are exercised.
        CallbackActivity a = Robolectric.setupActivity(CallbackActivity.class);
        View submit = a.findViewById(R.id.tv_toolbar_right);
        EditText content = a.findViewById(R.id.et_content_callback);
        EditText contact = a.findViewById(R.id.et_contact_callback);
        assertFalse(submit.isEnabled());

        // Whitespace-only content counts as empty, so the missing-content message is shown even
        // though a contact is filled in.
        content.setText("   ");
        contact.setText("qq 10001");
        assertFalse(submit.isEnabled());
        click(submit);
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());

        // This content has spaces around it, and the stored suggestion later shows it trimmed.
        content.setText(" 闹钟很好用 ");
        contact.setText("  ");
        assertFalse(submit.isEnabled());
        click(submit);
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());

        contact.setText("qq 10001");
        assertTrue(submit.isEnabled());
        click(submit);
        // Submitting goes over the network, and the screen finishes only after the server's answer
        // is handled on the main looper.
        waitFor(() -> a.isFinishing());
        assertEquals("用户反馈提交成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        String sent = new String(Files.readAllBytes(new File(dataDir, "suggestions.jsonl").toPath()), StandardCharsets.UTF_8);
        // Passing the file as the message prints it when the check fails. The empty picture field
        // marks a suggestion sent without an image.
        assertTrue(sent, sent.contains("\"content\":\"闹钟很好用\",\"contact\":\"qq 10001\",\"picture\":\"\""));
    }

    @Test
    public void feedbackPictureIsPreviewedAndUploaded() throws Exception {
        // Granted first, so the picture flow runs as if the user had already allowed storage
        // access.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = tmp.newFile("picture.png");
        // The launcher icon supplies a real PNG file that can be decoded like a user's picture.
        Files.copy(new File("src/main/res/mipmap-xxhdpi/appicon.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CallbackActivity a = Robolectric.setupActivity(CallbackActivity.class);
        ImageView icon = a.findViewById(R.id.iv_icon_callback);

        icon.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is fed back as a file URI. The hint hides once the chosen picture
        // has been taken in, which can happen asynchronously, hence the wait.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> a.findViewById(R.id.tv_picture_hint_callback).getVisibility() == View.GONE);

        // With a picture chosen, a second tap on the icon opens the preview with the path of a
        // local file instead of the picker.
        icon.performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("path")).isFile());
        assertNotNull(Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get()
                .findViewById(R.id.photoview));

        ((EditText) a.findViewById(R.id.et_content_callback)).setText("铃声太少");
        ((EditText) a.findViewById(R.id.et_contact_callback)).setText("13800000000");
        click(a.findViewById(R.id.tv_toolbar_right));
        waitFor(() -> a.isFinishing());
        String sent = new String(Files.readAllBytes(new File(dataDir, "suggestions.jsonl").toPath()), StandardCharsets.UTF_8);
        // The picture field starts with the name the server gave the uploaded file, so the upload
        // finished before the suggestion was sent.
        assertTrue(sent, sent.contains("\"content\":\"铃声太少\"") && sent.contains("\"picture\":\"up_1_suggest."));
    }

    @Test
    public void feedbackRefusedShowsServerMessageAndStays() throws Exception {
        // A server that refuses every suggestion.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers HTTP 200 with error 3 and a message, so the refusal has to be read
        // from the JSON body and not from the status.
        refusing.createContext("/", ex -> {
            byte[] body = "{\"error\":3,\"msg\":\"提交太频繁，请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
        // Overrides the address set in startServer for this test only. stopServer clears the
        // property afterwards.
        System.setProperty(AidouConfig.SERVER_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            CallbackActivity a = Robolectric.setupActivity(CallbackActivity.class);
            ((EditText) a.findViewById(R.id.et_content_callback)).setText("建议");
            ((EditText) a.findViewById(R.id.et_contact_callback)).setText("qq 1");
            click(a.findViewById(R.id.tv_toolbar_right));
            // The server's own message is toasted, and the screen stays open instead of finishing.
            waitFor(() -> "提交太频繁，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.isFinishing());
        } finally {
            // Stopped in finally, so a failed assertion does not leave this server running.
            refusing.stop(0);
        }
    }

    @Test
    public void sharePosterToWechatMoments() throws Exception {
        ShareActivity a = Robolectric.setupActivity(ShareActivity.class);
        ImageView poster = a.findViewById(R.id.iv_poster_share);
        // The poster arrives asynchronously. Also waiting for the private imgPath field, read by
        // reflection, makes sure the saved file exists before the share taps.
        waitFor(() -> poster.getDrawable() != null && ReflectionHelpers.getField(a, "imgPath") != null);
        assertTrue(new File(a.getExternalCacheDir(), "poster.png").isFile());

        a.findViewById(R.id.tv_share_wechat).performClick();
        // Without the target package installed, the share fails and a toast reports it.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package with that name in the shadow package manager is enough for the
        // share to go ahead.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        a.findViewById(R.id.tv_share_wechat).performClick();
        // Runs any posted work first. The start is then looked up on the application's shadow,
        // where this share activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        // The poster travels as EXTRA_STREAM in an ACTION_SEND aimed at the target package, and a
        // success toast follows.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePosterFailureIsToasted() {
        // The server is stopped before the screen opens, so the poster request fails and a toast
        // reports the failure.
        server.stop();
        Robolectric.setupActivity(ShareActivity.class);
        waitFor(() -> "海报加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent clickItem(Activity a, GridView grid, int position) {
        // Resetting the static lastClickTime makes each tap count as a first one for the
        // double-click guard.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        // performItemClick calls the grid's item listener directly with the child view at that
        // position, and the id passed equals the position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Returns null when the item started no activity, as position 2 does.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(View v) {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        v.performClick();
    }

    private static void clickArrow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_use_help_arrows).performClick();
        // Idles so that the adapter's change notifications rebind the rows before their visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpen(RecyclerView list, int position, boolean open) {
        View content = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_use_help_content);
        assertEquals(open ? View.VISIBLE : View.GONE, content.getVisibility());
    }

    private static WebResourceRequest mainFrameRequest(String url) {
        // A minimal main-frame GET request for the given URL, enough for the client's error
        // callback and its link handling.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError connectionError() {
        return new WebResourceError() {
            // ERROR_CONNECT, described as a refused connection, is the kind of error an
            // unreachable server produces.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    /** Idles the main looper until the condition holds; network answers arrive on it. */
    static void waitFor(Callable<Boolean> condition) {
        // A 15-second deadline bounds the wait. Each round idles the main looper, tests the
        // condition, then sleeps 20 ms so that network threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // The timeout's AssertionError is an Error, not an Exception, so it passes the
                // catch below unwrapped. Only exceptions thrown by the condition are wrapped.
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
