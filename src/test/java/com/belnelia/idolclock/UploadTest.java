/*
 * Robolectric tests for the ring upload form, its picture and music picking, the local music list
 * and the failure states, each against a fresh local ApiServer whose folder is kept so uploaded
 * files can be checked on disk. The server address is published through AidouConfig's property and
 * cleared after each test. Helpers answer the screen's activity-for-result requests with files
 * made in the temporary folder, reset the static click time before each submit, read the private
 * uploadInfo field and the status dialog's message, and poll with the main looper idled in
 * between. MediaProvider is registered under the MediaStore authority to supply fixed audio rows.
 */
package com.belnelia.idolclock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belnelia.idolclock.activity.LocalMusicActivity;
import com.belnelia.idolclock.activity.UploadRingActivity;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.UploadInfo;
import com.belnelia.idolclock.fragment.LocalMusicFragment;
import com.belnelia.idolclock.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    /**
     * Kept so tests can look for uploaded files under its files folder.
     */
    private File serverDir;

    @Before
    public void setUp() throws Exception {
        serverDir = tmp.newFolder("server");
        server = ApiServer.start(0, serverDir);
        System.setProperty(AidouConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        // Storage write is granted for every test, so picking pictures and music is never
        // interrupted by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AidouConfig.SERVER_PROPERTY);
    }

    /** Job 12: the filled form, pictures and mp3 reach the server, the ring is listed for the star. */
    @Test
    public void uploadRing() throws Exception {
        UploadRingActivity a = Robolectric.buildActivity(UploadRingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_star_name_upload)).setText(" 爱豆03 ");
        ((EditText) a.findViewById(R.id.et_nickname_upload)).setText("小明");
        ((EditText) a.findViewById(R.id.et_contact_upload)).setText("13800000000");
        // A 300 by 300 PNG goes to the head picker; its path is set asynchronously, hence the wait
        // that follows.
        pickPicture(a, R.id.iv_head_upload, png("head.png", 300, 300));
        waitFor(() -> uploadInfo(a).getHeadPath() != null);
        pickPicture(a, R.id.layout_bg_upload, png("bg.png", 800, 400));
        waitFor(() -> uploadInfo(a).getBgPath() != null);
        // A picked background makes the preview view visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_preview_bg_upload).getVisibility());
        File mp3 = tmp.newFile("wake.mp3");
        // 4096 zero bytes: under the 10 MB limit, with an .mp3 name, so the file is accepted.
        Files.write(mp3.toPath(), new byte[4096]);
        returnMusic(a, mp3.getPath());
        // The ring row shows the file name with its extension.
        assertEquals("wake.mp3", ((TextView) a.findViewById(R.id.tv_ring_name_upload)).getText().toString());

        submit(a);
        waitFor(() -> "上传成功".equals(statusMsg()));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_icon_status).getVisibility());
        // Two seconds of main looper time let the delayed close after success run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String body;
        // Queries page 1 of the ring list for the trimmed star name, showing the form's leading
        // and trailing spaces were removed.
        try (InputStream in = new URL(AidouConfig.getRingListUrl() + "?page=1&starName="
                + URLEncoder.encode("爱豆03", "UTF-8")).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        JSONArray rings = new JSONObject(body).getJSONObject("data").getJSONArray("data");
        // The test takes the last listed ring as the one just uploaded.
        JSONObject ring = rings.getJSONObject(rings.length() - 1);
        // The stored ring name drops the .mp3 extension.
        assertEquals("wake", ring.getString("ringtonename"));
        assertEquals("小明", ring.getString("nickname"));
        int id = ring.getInt("id");
        // The server stores files as up_<id>_ring.mp3, and the ring keeps all 4096 bytes.
        assertEquals(4096, new File(serverDir, "files/up_" + id + "_ring.mp3").length());
        assertTrue(new File(serverDir, "files/up_" + id + "_head.jpg").length() > 0);
        assertTrue(new File(serverDir, "files/up_" + id + "_background.jpg").length() > 0);
    }

    /** A picture picked while the screen is recreated (rotation) still lands in the head. */
    @Test
    public void pickedPictureSurvivesRecreation() throws Exception {
        ActivityController<UploadRingActivity> controller = Robolectric.buildActivity(UploadRingActivity.class).setup();
        controller.get().findViewById(R.id.iv_head_upload).performClick();
        // The pick request is captured before recreation, so the answer can go to the new
        // instance.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        UploadRingActivity a = controller.recreate().get();
        // The result reaches the recreated activity, whose head path must still be filled.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("head.png", 300, 300))));
        waitFor(() -> uploadInfo(a).getHeadPath() != null);
    }

    /** Job 13: mp3 rows only, duplicate names once, without extension; a tap returns "url". */
    @Test
    public void pickLocalMusic() throws Exception {
        // Registering under the MediaStore authority makes the fragment's audio query reach
        // MediaProvider's rows.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Recreated (rotation): still one list.
        LocalMusicActivity a = Robolectric.buildActivity(LocalMusicActivity.class).setup().recreate().get();
        // Exactly one fragment after recreation shows the list was not added twice.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        LocalMusicFragment f = (LocalMusicFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_containers);
        // The adapter is set asynchronously after the query.
        waitFor(() -> f.getListAdapter() != null);
        ListAdapter adapter = f.getListAdapter();
        // Four rows give two entries: beep.wav is dropped as non-mp3 and the second wake.mp3 is
        // dropped as a duplicate name.
        assertEquals(2, adapter.getCount());
        assertEquals("alarm", ((Map<?, ?>) adapter.getItem(0)).get("ring_name"));
        assertEquals("wake", ((Map<?, ?>) adapter.getItem(1)).get("ring_name"));

        shadowOf(f.getListView()).performItemClick(1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The returned path is the one from the first wake.mp3 row, so the earlier duplicate is
        // the one kept.
        assertEquals("/sdcard/Music/wake.mp3", shadowOf(a).getResultIntent().getStringExtra("url"));
    }

    /** Submit follows the trimmed star name; a non-mp3 and a file over 10 MB are refused. */
    @Test
    public void formRules() throws Exception {
        UploadRingActivity a = Robolectric.buildActivity(UploadRingActivity.class).setup().get();
        EditText starName = a.findViewById(R.id.et_star_name_upload);
        View submit = a.findViewById(R.id.tv_toolbar_right);
        // Empty and whitespace-only names keep submit disabled; " a " enables it, and going back
        // to " " disables it again.
        assertFalse(submit.isEnabled());
        starName.setText("   ");
        assertFalse(submit.isEnabled());
        starName.setText(" a ");
        assertTrue(submit.isEnabled());
        starName.setText(" ");
        assertFalse(submit.isEnabled());

        // The .wav extension alone causes the refusal; the file is empty.
        returnMusic(a, tmp.newFile("song.wav").getPath());
        assertEquals("当前只支持上传MP3格式文件", ShadowToast.getTextOfLatestToast());
        File big = tmp.newFile("big.mp3");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over the 10 MB limit.
            raf.setLength(10L * 1024 * 1024 + 1);
        }
        returnMusic(a, big.getPath());
        assertEquals("当前只支持上传小于10M的音乐文件", ShadowToast.getTextOfLatestToast());
        // Neither refused file was kept: the ring row stays hidden and no ring path is stored.
        assertEquals(View.GONE, a.findViewById(R.id.layout_ring_name_upload).getVisibility());
        assertNull(uploadInfo(a).getRingPath());
    }

    /** A refusal shows the server's msg, a dead server the network error; the screen stays. */
    @Test
    public void failuresShowFailState() throws Exception {
        UploadRingActivity a = Robolectric.buildActivity(UploadRingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_star_name_upload)).setText("爱豆03");
        // Submitting with no ring chosen yet produces the message awaited next.
        submit(a);
        waitFor(() -> "请选择铃声文件".equals(statusMsg()));

        File mp3 = tmp.newFile("wake.mp3");
        Files.write(mp3.toPath(), new byte[100]);
        returnMusic(a, mp3.getPath());
        // With the server stopped, the next submit fails at the network level.
        server.stop();
        submit(a);
        waitFor(() -> statusMsg().startsWith("上传失败："));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_icon_status).getVisibility());
        // On failure the status icon shows and the progress ring is hidden, while the screen stays
        // open.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cpb_ring_progress).getVisibility());
        assertFalse(a.isFinishing());
    }

    /** MediaStore rows as the audio provider lists them, sorted by display name. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns come from the caller's projection, and addRow requires the same
            // count, so the query must ask for exactly two columns: display name, then path.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"alarm.mp3", "/sdcard/Music/alarm.mp3"});
            c.addRow(new Object[]{"beep.wav", "/sdcard/Music/beep.wav"});
            c.addRow(new Object[]{"wake.mp3", "/sdcard/Music/wake.mp3"});
            c.addRow(new Object[]{"wake.mp3", "/sdcard/Download/wake.mp3"});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File png(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        // A blank RGB image of the given pixel size; newFile fails if the name already exists in
        // this test's folder, so each name is used once per test.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Taps the view, then answers the gallery request TakePhoto starts with the picture. */
    private static void pickPicture(UploadRingActivity a, int viewId, File picture) {
        a.findViewById(viewId).performClick();
        // Taking the next started request removes it, so each pick answers only its own request.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result carries a file URI to the picture, as a gallery reply would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Taps the ring row, then answers LocalMusicActivity's request with "url". */
    private static void returnMusic(UploadRingActivity a, String path) {
        a.findViewById(R.id.layout_ring_upload).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The ring row must open LocalMusicActivity; the answer then carries the raw path under
        // "url".
        assertEquals(LocalMusicActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("url", path));
    }

    private static void submit(UploadRingActivity a) throws Exception {
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static, so null is passed as the target; zeroing it lets back-to-back
        // submits in one test both go through.
        last.setLong(null, 0);
        a.findViewById(R.id.tv_toolbar_right).performClick();
    }

    private static UploadInfo uploadInfo(UploadRingActivity a) {
        try {
            Field f = UploadRingActivity.class.getDeclaredField("uploadInfo");
            f.setAccessible(true);
            // Reflection reads the private field; any lookup failure becomes an AssertionError so
            // the test fails at once.
            return (UploadInfo) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String statusMsg() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string when no dialog exists yet lets predicates call equals or startsWith
        // without a null check.
        return d == null ? "" : ((TextView) d.findViewById(R.id.tv_msg_status)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fifteen seconds of wall time before the loop gives up with a "timed out" failure.
        long end = System.currentTimeMillis() + 15000;
        // Idling first runs work already posted, so a condition that is already met passes without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background threads progress; the idle after it delivers whatever they
            // posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
