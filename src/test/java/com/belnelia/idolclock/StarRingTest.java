/*
 * Exercises star and ring selection under Robolectric against an ApiServer started in a temporary
 * folder, with its address placed in the AidouConfig.SERVER_PROPERTY system property. Tests stop
 * and restart the server mid-test to provoke load failures and retries. The private helpers turn
 * taps, scrolls and pull-to-refresh into main-looper idling, so that RecyclerView rows, pagination
 * and media playback settle before assertions. Rows are fetched by scrolling to them first, since
 * only laid-out rows have view holders.
 */
package com.belnelia.idolclock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.activity.SelectRingActivity;
import com.belnelia.idolclock.activity.SelectStarActivity;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarRingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null while stopped. stopServer tolerates that, so a test can stop the server itself and
     * tearDown can still call stopServer again.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Granted for every test. The ring preview writes downloaded files into
        // AppConfig.RING_CACHE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        stopServer();
        System.clearProperty(AidouConfig.SERVER_PROPERTY);
    }

    @Test
    public void chooseStarReturnsAlarmWithStarAndRing() throws Exception {
        // As AddAlarmClockActivity starts it: the alarm being edited under "alarm".
        AlarmClock alarm = new AlarmClock();
        // Both ids start at -1, so any star or ring id found in the result must have come from the
        // selection.
        alarm.setStarID(-1);
        alarm.setRingID(-1);
        SelectStarActivity stars = Robolectric.buildActivity(SelectStarActivity.class,
                new Intent().putExtra("alarm", alarm)).setup().get();
        RecyclerView list = stars.findViewById(R.id.recyclerview_star_list);
        // Eleven rows are the first page's ten stars, "爱豆01" to "爱豆10", plus a footer row, the
        // same footer the ring list counts.
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // Row 2 is the third star, so the ring screen is started for "爱豆03". row() scrolls to it
        // before the tap.
        click(row(list, 2));
        Intent toRings = shadowOf(stars).getNextStartedActivity();
        assertEquals(SelectRingActivity.class.getName(), toRings.getComponent().getClassName());
        assertEquals("爱豆03", toRings.getStringExtra("starName"));

        Intent ring = new Intent().putExtra("tonePath", "http://x/ring_5.mp3").putExtra("ringID", 5)
                .putExtra("ringtonename", "爱豆03的铃声1").putExtra("ringSourceName", "官方");
        // The ring screen's answer is fed back by hand with the extras SelectRingActivity returns,
        // as chooseRingReturnsIt confirms.
        shadowOf(stars).receiveResult(toRings, Activity.RESULT_OK, ring);
        // The star screen then answers its own caller with the edited alarm under "object" and a
        // UsedStarRing under "selectedStar".
        assertEquals(Activity.RESULT_OK, shadowOf(stars).getResultCode());
        AlarmClock chosen = shadowOf(stars).getResultIntent().getParcelableExtra("object");
        assertEquals(3, chosen.getStarID());
        assertEquals("爱豆03", chosen.getStarName());
        // URLs served by the server change host and port on every run, so only their /files/
        // endings are checked.
        assertTrue(chosen.getStarAvatar().endsWith("/files/head_3.png"));
        assertEquals(5, chosen.getRingID());
        assertEquals("http://x/ring_5.mp3", chosen.getRingUrl());
        assertEquals("爱豆03的铃声1", chosen.getRingName());
        UsedStarRing used = shadowOf(stars).getResultIntent().getParcelableExtra("selectedStar");
        assertEquals(3, used.getStarId());
    }

    @Test
    public void chooseRingReturnsIt() throws Exception {
        SelectRingActivity rings = openRings("爱豆02");
        RecyclerView list = rings.findViewById(R.id.recyclerview_ring_list);
        assertEquals(3, list.getAdapter().getItemCount()); // two rings and the footer

        // Row 1 is the second ring. Picking it returns at once with its name, id 14, file URL and
        // source, and finishes the screen.
        click(row(list, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(rings).getResultCode());
        Intent result = shadowOf(rings).getResultIntent();
        assertEquals("爱豆02的铃声2", result.getStringExtra("ringtonename"));
        assertEquals(14, result.getIntExtra("ringID", 0));
        assertTrue(result.getStringExtra("tonePath").endsWith("/files/ring_14.mp3"));
        assertEquals("官方", result.getStringExtra("ringSourceName"));
        assertTrue(rings.isFinishing());
    }

    @Test
    public void loadMoreAppendsUntilTheEndAndRefreshReplaces() throws Exception {
        SelectStarActivity stars = Robolectric.buildActivity(SelectStarActivity.class).setup().get();
        RecyclerView list = stars.findViewById(R.id.recyclerview_star_list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // Each scroll to the footer asks for the next page. The count goes from 11 to 21 after
        // page 2 (row 10 is "爱豆11", so pages are appended in order), then to 24 after the last
        // three stars. After that the footer shows the no-more text and the count stays at 24.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("爱豆11", name(row(list, 10)));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        scrollToEnd(list);
        waitFor(() -> stars.getString(R.string.footer_no_more).equals(footerText(list)));
        assertEquals(24, list.getAdapter().getItemCount());

        // A refresh drops the appended pages and reloads page 1 only, back to eleven rows starting
        // at "爱豆01".
        pullToRefresh(stars.findViewById(R.id.swipe_refresh_star_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("爱豆01", name(row(list, 0)));
    }

    @Test
    public void failedFirstPageShowsFailureAndRetryReloads() throws Exception {
        // With no server, the first page fails, and the failure layout replaces the swipe layout.
        stopServer();
        SelectStarActivity stars = Robolectric.buildActivity(SelectStarActivity.class).setup().get();
        View failure = stars.findViewById(R.id.load_failure_layout);
        View swipe = stars.findViewById(R.id.swipe_refresh_star_layout);
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, swipe.getVisibility());

        // The restarted server has a new port, written into the property by startServer, and the
        // retry tap reaches it.
        startServer();
        click(failure);
        RecyclerView list = stars.findViewById(R.id.recyclerview_star_list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, failure.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility());

        // A failed page 2 is asked for again by the next load-more.
        stopServer();
        scrollToEnd(list);
        // Two seconds of real time let the page-2 request fail before the server comes back.
        long failed = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > failed);
        startServer();
        // Returns to the top first, so the next scroll reaches the last row anew rather than
        // starting from where it already is.
        list.scrollToPosition(0);
        idle();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("爱豆11", name(row(list, 10)));
    }

    @Test
    public void recentStarsComeFirstAndAreRefreshedFromThePage() throws Exception {
        // Two recent stars are stored: star 7 under a stale name with an empty avatar and 100 as
        // the last argument, and star 15 with 200. The expected order puts star 15 first.
        UsedStarRingOperate db = UsedStarRingOperate.getInstance();
        db.saveUsedStarRing(new UsedStarRing(7, "旧名字", "", "", "", 0, 0, "", "", "", 0, "", "", 100));
        db.saveUsedStarRing(new UsedStarRing(15, "爱豆15", "", "", "", 0, 0, "", "", "", 0, "", "", 200));
        SelectStarActivity stars = Robolectric.buildActivity(SelectStarActivity.class).setup().get();
        RecyclerView list = stars.findViewById(R.id.recyclerview_star_list);
        // Thirteen rows: the two recent stars, page 1's ten stars and the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Most recently used first, then the whole page 1.
        assertEquals("爱豆15", name(row(list, 0)));
        assertEquals("旧名字", name(row(list, 1)));
        assertEquals("爱豆01", name(row(list, 2)));

        // A refresh rebuilds the recent rows from the fresh page and stores what it found.
        pullToRefresh(stars.findViewById(R.id.swipe_refresh_star_layout));
        // After the refresh, star 7's recent row takes its name from page 1, and the stored record
        // is updated with that name and the served avatar path.
        waitFor(() -> "爱豆07".equals(name(row(list, 1))));
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("爱豆07", db.getUsedStarRingByStarID(7).get(0).getName());
        assertTrue(db.getUsedStarRingByStarID(7).get(0).getDefault_head().endsWith("/files/head_7.png"));
    }

    @Test
    public void previewDownloadsOnceThenPlaysFromTheCache() throws Exception {
        // The cache file is deleted so that the first tap must download. The shadow media player
        // is told that this path lasts 100 ms with no preparation delay, so playback can start and
        // end.
        File cached = new File(AppConfig.RING_CACHE, "ring_13.mp3");
        cached.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        SelectRingActivity rings = openRings("爱豆02");
        View row = row(rings.findViewById(R.id.recyclerview_ring_list), 0);
        ImageView play = row.findViewById(R.id.imv_item_ring_action);

        click(play);
        // The pause icon shows that the download finished and playback began. By then the cached
        // file has content and the progress view is hidden.
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.pause_icon);
        assertTrue(cached.length() > 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cpb_item_ring_progress).getVisibility());
        // The preview ends, then plays again with the server gone: only the cache can serve it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.mipmap.play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        // With the server gone, the second tap can only play from the cached file, and no toast
        // appears.
        stopServer();
        click(play);
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.pause_icon);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void startServer() throws Exception {
        // A new temporary folder for each start gives each server empty data.
        server = ApiServer.start(0, tmp.newFolder());
        System.setProperty(AidouConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
    }

    private void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Opens the ring list for a star by name with ringID -1, and waits until it holds more than
     * just the footer row.
     */
    private static SelectRingActivity openRings(String starName) throws Exception {
        Intent intent = new Intent().putExtra("starName", starName).putExtra("ringID", -1);
        SelectRingActivity rings = Robolectric.buildActivity(SelectRingActivity.class, intent).setup().get();
        RecyclerView list = rings.findViewById(R.id.recyclerview_ring_list);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return rings;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling first binds the row, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String name(View starRow) {
        return ((TextView) starRow.findViewById(R.id.tv_item_star_name)).getText().toString();
    }

    private static String footerText(RecyclerView list) {
        // Reads the state text from the last adapter row, where the footer sits.
        View footer = row(list, list.getAdapter().getItemCount() - 1);
        return ((TextView) footer.findViewById(R.id.tv_footer_state)).getText().toString();
    }

    /** Scrolls up to the last row and lets the scroll settle, as a swipe up does. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Three seconds of looper time let the smooth scroll run its frames to the end and any
        // load-more it triggers be requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** What the pull gesture ends in: the layout's refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener has no public getter, so it is read from the private mListener field and
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void click(View view) throws Exception {
        // Each tap is a first one for Utils.isFastDoubleClick, whose window is 500 ms of real time.
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // performClick returns true only when a click listener ran, so a view without one fails
        // here instead of silently doing nothing.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the main thread, frames (layout, scrolling) included. */
    private static void idle() {
        // Advancing 50 ms instead of a bare idle also runs frame callbacks that are due slightly
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits up to 15 s for the server's answers and the app's timers, idling in between. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        idle();
        // 750 rounds of 20 ms sleeps give the 15-second limit. The condition is tested before any
        // sleep, so a condition that already holds costs only the first idle.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 750);
            Thread.sleep(20);
            idle();
        }
    }
}
