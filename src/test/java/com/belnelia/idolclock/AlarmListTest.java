/*
 * Robolectric tests that drive the home screen and the add/edit screen through real clicks. They
 * check the stored alarms, their per-day ring-time rows, the AlarmManager schedule and the rows
 * the list shows. A local ApiServer is started once for the class, and its address is published
 * through the idolclock.server system property. Each test builds MainActivity with startMain; add
 * and save then build AddAlarmClockActivity from the intent the home screen started, fill the time
 * picker, weekday toggles and tag, press save, and hand the result back while stepping the home
 * screen through its lifecycle. Posted work and animations run only when the helpers idle the main
 * looper.
 */
package com.belnelia.idolclock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belnelia.idolclock.activity.AddAlarmClockActivity;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.activity.SelectStarActivity;
import com.belnelia.idolclock.adapter.AlarmAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.service.DaemonService;
import com.belnelia.idolclock.util.AudioPlayer;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.RemindDialog;
import com.belnelia.idolclock.view.RequestPermissionDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页闹钟（jobs 1-6, 14）：启动、添加、编辑、开关、侧滑删除、底部列表折叠展开、换壁纸
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    /**
     * Shared by every test in the class; it is started before the first test and stopped after the
     * last.
     */
    private static ApiServer server;

    private Application app;
    /**
     * Robolectric's view of the system AlarmManager, used to find and fire scheduled alarms.
     */
    private ShadowAlarmManager alarms;
    /**
     * Set by startMain. add, save and the list helpers read these fields, so each test calls
     * startMain before using them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, null);
        // Set before any activity is built, so the whole class sees the local server's port.
        System.setProperty("idolclock.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Read again for each test from that test's Application.
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // 静态状态跨测试保留：单例播放器（持有上一个 Application）、防连点时间
        Field player = AudioPlayer.class.getDeclaredField("sInstance");
        player.setAccessible(true);
        // The target is null because the field is static.
        player.set(null, null);
        // Granted before MainActivity is built, so its start runs with these permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    @Test
    public void startShowsClockGuideThenPermissionDialog() throws Exception {
        startMain();
        // Starting the home screen starts DaemonService as the first queued service.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.digital_time_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_dot).getVisibility());
        View guidance = main.findViewById(R.id.imv_guidance);
        assertEquals(View.VISIBLE, guidance.getVisibility());

        // The guide needs two taps. After the first it stays visible and no dialog appears. The
        // second hides it, stores false under GUIDANCE_IS_SHOW in the AiDou preferences and opens
        // the permission dialog.
        click(guidance);
        assertEquals(View.VISIBLE, guidance.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        click(guidance);
        assertEquals(View.GONE, guidance.getVisibility());
        assertFalse(app.getSharedPreferences("AiDou", 0).getBoolean(MainActivity.GUIDANCE_IS_SHOW, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RequestPermissionDialog && dialog.isShowing());

        // 时钟隐藏过一秒再显示，照常走；页面销毁后不再走
        View clock = main.findViewById(R.id.digital_time_view);
        ImageView hour = clock.findViewById(R.id.imv_hour_decade);
        // The clock is hidden for two looper seconds, and one of its digits is cleared by hand. A
        // drawable showing up again after one short idle can only come from a later tick.
        clock.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hour.setImageDrawable(null);
        clock.setVisibility(View.VISIBLE);
        idle();
        assertNotNull(hour.getDrawable());
        // After destroy, the same clear-then-wait check must leave the digit empty.
        controller.pause().stop().destroy();
        hour.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(hour.getDrawable());
    }

    @Test
    public void addWeekdayAndOnceAlarms() throws Exception {
        startMain();
        // Days use Calendar.DAY_OF_WEEK numbering (1 = Sunday), so 2 to 6 is Monday to Friday,
        // stored as "2,3,4,5,6" and shown as 工作日.
        AlarmClock work = add(7, 30, "上班", 2, 3, 4, 5, 6);
        Dialog remind = ShadowDialog.getLatestDialog();
        // Saving the first alarm leaves a RemindDialog showing on the home screen.
        assertTrue(remind instanceof RemindDialog && remind.isShowing());
        // No days are given, so this is a one-off alarm.
        AlarmClock once = add(22, 15, "");

        assertEquals("2,3,4,5,6", work.getWeeks());
        assertEquals("工作日", work.getRepeat());
        assertEquals("上班", work.getTag());
        assertFalse(work.isDefaultTag());
        assertTrue(work.isOnOff() && work.isVibrate() && work.isNap());
        // Defaults taken from the add screen: snooze every 5 minutes, 3 times, and -1 for star and
        // ring when none was picked.
        assertEquals(5, work.getNapInterval());
        assertEquals(3, work.getNapTimes());
        assertEquals(-1, work.getStarID());
        assertEquals(-1, work.getRingID());
        // 空标签存默认标签
        assertNull(once.getWeeks());
        assertEquals("只响一次", once.getRepeat());
        assertEquals("闹钟", once.getTag());
        assertTrue(once.isDefaultTag());

        // 每个重复日一行响铃时间
        assertRingDays(work, 7, 30, 2, 3, 4, 5, 6);
        // A one-off alarm has exactly one ring-time row.
        assertEquals(1, AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(once.getId()).size());
        assertArmedAtFirstRingTime(work);
        assertArmedAtFirstRingTime(once);
        // Times are shown zero-padded, so 7 and 30 appear as 07:30.
        assertTrue(shownTimes().containsAll(Arrays.asList("07:30", "22:15")));
    }

    @Test
    public void pickedStarIsSavedWithAlarmAndRememberedOnce() throws Exception {
        startMain();
        click(main.findViewById(R.id.tv_add_clock));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AddAlarmClockActivity screen = Robolectric.buildActivity(AddAlarmClockActivity.class, intent).setup().get();
        // Two rounds. The first checks that the add screen passes -1 as the star id; the second
        // checks that the star 12 chosen in round one is still on the alarm it passes on.
        for (long round = 1; round <= 2; round++) {
            click(screen.findViewById(R.id.ll_add_alarm_star));
            ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SelectStarActivity.class.getName(), select.intent.getComponent().getClassName());
            AlarmClock chosen = select.intent.getParcelableExtra("alarm");
            assertEquals(round == 1 ? -1 : 12, chosen.getStarID());
            // Builds SelectStarActivity's reply: the edited alarm under "object" and the star
            // under "selectedStar".
            chosen.setStarID(12);
            chosen.setStarName("小星");
            chosen.setRingID(34);
            chosen.setRingName("早安");
            chosen.setRingUrl("http://127.0.0.1:9/ring/34.mp3");
            UsedStarRing star = new UsedStarRing();
            star.setStarId(12);
            star.setName("小星" + round);
            Intent result = new Intent().putExtra("object", chosen).putExtra("selectedStar", star);
            // Delivers the reply to the add screen as a RESULT_OK result for the select intent.
            shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK, result);
            // 同一明星只记一行，名字与使用时间取最新
            List<UsedStarRing> used = UsedStarRingOperate.getInstance().getLastUsedStarRing();
            assertEquals(1, used.size());
            assertEquals("小星" + round, used.get(0).getName());
            assertTrue(used.get(0).getUsedTime() > 0);
        }
        // The ring label joins the star name and the ring name with a space.
        assertEquals("小星 早安", ((TextView) screen.findViewById(R.id.tv_add_alarm_ring)).getText().toString());

        // Empty tag and no days; the star and ring chosen above must survive saving.
        AlarmClock saved = save(intent, screen, 6, 30, "");
        assertEquals(12, saved.getStarID());
        assertEquals(34, saved.getRingID());
        assertEquals("http://127.0.0.1:9/ring/34.mp3", saved.getRingUrl());
    }

    @Test
    public void editAlarmReplacesItsRingTimes() throws Exception {
        startMain();
        AlarmClock work = add(7, 30, "上班", 2, 3, 4, 5, 6);
        // Tapping a row opens the add screen with that alarm under "alarm".
        click(holder(0).itemView);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(work.getId(), ((AlarmClock) edit.getParcelableExtra("alarm")).getId());

        AddAlarmClockActivity screen = Robolectric.buildActivity(AddAlarmClockActivity.class, edit).setup().get();
        assertEquals("上班", ((EditText) screen.findViewById(R.id.et_add_alarm_tag)).getText().toString());
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), checkedDays(screen));
        // 8:05 on days 1 and 7 (Sunday and Saturday) replaces the weekday schedule.
        AlarmClock saved = save(edit, screen, 8, 5, "周末懒觉", 1, 7);

        assertEquals(work.getId(), saved.getId());
        // Editing updates the same record instead of adding a second one.
        assertEquals(1, AlarmClockOperate.getInstance().loadAlarmClocks().size());
        assertEquals("1,7", saved.getWeeks());
        assertEquals("周末", saved.getRepeat());
        // assertRingDays also requires exactly two rows, so the five old weekday rows must be
        // gone.
        assertRingDays(saved, 8, 5, 1, 7);
        assertArmedAtFirstRingTime(saved);
        // Row 0 is read after save's resume and idle, so it shows the edited time.
        assertEquals("08:05", ((TextView) holder(0).itemView.findViewById(R.id.tv_alarm_time)).getText().toString());
    }

    @Test
    public void avatarSwitchesAlarmOffAndOn() throws Exception {
        startMain();
        AlarmClock alarm = add(6, 45, "晨跑");
        View avatar = holder(0).itemView.findViewById(R.id.imv_alarm_avatar);

        // The avatar acts as the switch. One tap turns the alarm off in the database and removes
        // its AlarmManager entry.
        click(avatar);
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());
        assertNull(armed(alarm));
        idle();
        // After the list refreshes, a switched-off row's avatar is drawn at about 40% opacity.
        assertEquals(0.4f, holder(0).itemView.findViewById(R.id.imv_alarm_avatar).getAlpha(), 0.01f);

        // Fetched from the current holder after the refresh instead of reusing the earlier view.
        click(holder(0).itemView.findViewById(R.id.imv_alarm_avatar));
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());
        // Switching the alarm on again arms it at its earliest ring time.
        assertArmedAtFirstRingTime(alarm);
    }

    @Test
    public void slideRowAsideAndDelete() throws Exception {
        startMain();
        AlarmClock first = add(6, 0, "起床");
        AlarmClock second = add(23, 0, "睡觉");
        // 折叠时不能侧滑
        RecyclerView list = main.findViewById(R.id.recyclerview);
        swipeLeft(list, 1);
        // In the collapsed list, row 1 is the second alarm; its slide container must keep a
        // translation of exactly 0.
        assertEquals(0f, holder(1).itemView.findViewWithTag("slideContainer").getTranslationX(), 0f);

        click(main.findViewById(R.id.imv_main_arrows));
        settle();
        // Expanded, the list shows both alarms plus the trailing add row: 3 items.
        assertEquals(3, list.getAdapter().getItemCount());
        // The position is looked up by shown time because the expanded list is ordered by time.
        int row = positionOf(first);
        swipeLeft(list, row);
        View slide = holder(row).itemView.findViewWithTag("slideContainer");
        View delete = holder(row).itemView.findViewById(R.id.tv_alarm_delete);
        // The swipe opens the row by exactly the delete button's width: the container sits at
        // minus that width, to within half a pixel.
        assertTrue(delete.getWidth() > 0);
        assertEquals(-delete.getWidth(), slide.getTranslationX(), 0.5f);

        // Deleting removes the alarm, all of its ring-time rows and its list row, leaving only
        // 23:00. shownTimes skips the add row.
        click(delete);
        idle();
        assertNull(AlarmClockOperate.getInstance().getAlarmClockByID(first.getId()));
        assertTrue(AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(first.getId()).isEmpty());
        assertEquals(Arrays.asList("23:00"), shownTimes());
        // 只剩第二个闹钟的定时
        assertNull(armed(first));
        assertArmedAtFirstRingTime(second);
    }

    @Test
    public void collapsedSheetShowsNextAlarmFirst() throws Exception {
        startMain();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Alarms one hour before now, one hour after and two hours after, all at the current
        // minute. The hour+1 alarm is the next to ring, because the hour-1 one next rings almost a
        // day later. Example at 10:20: 09:20, 11:20 and 12:20, with 11:20 next.
        add((hour + 23) % 24, minute, "昨天这时");
        AlarmClock next = add((hour + 1) % 24, minute, "下一个");
        add((hour + 2) % 24, minute, "再下一个");
        String nextTime = MyUtil.formatTime(next.getHour(), next.getMinute());

        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Collapsed, the list holds only the three alarms, with no add row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(nextTime, shownTimes().get(0));
        // Position 0 uses the LAST_ALARM_LAYOUT view type.
        assertEquals(AlarmAdapter.TYPE_ALARM_LAYOUT.LAST_ALARM_LAYOUT.ordinal(), list.getAdapter().getItemViewType(0));

        // 展开：按时间排序，末尾为添加行
        click(main.findViewById(R.id.imv_main_arrows));
        settle();
        // Expanded: four items with the add row last. The three shown times must already be in
        // ascending string order, which for zero-padded HH:mm is time order.
        assertEquals(4, list.getAdapter().getItemCount());
        List<String> expanded = shownTimes();
        List<String> sorted = new ArrayList<>(expanded);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, expanded);
        // Position 3 is the add row, and tapping it opens the add screen.
        click(holder(3).itemView);
        assertEquals(AddAlarmClockActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Collapsing again brings back three items with the next alarm first.
        click(main.findViewById(R.id.imv_main_arrows));
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(nextTime, shownTimes().get(0));
    }

    @Test
    public void rungAlarmsMoveTheirPassedRingTimesOn() throws Exception {
        startMain();
        // Calendar days run from 1 (Sunday) to 7, and (today + n - 1) % 7 + 1 is the day n days
        // ahead. Example: on Saturday (7), (7+1)%7+1 = 2 is Monday and (7+2)%7+1 = 3 is Tuesday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int inTwoDays = (today + 1) % 7 + 1;
        int inThreeDays = (today + 2) % 7 + 1;
        // 列表本按时刻排序（每周闹钟在前），一次性闹钟的下次响铃却更早
        AlarmClock once = add(23, 59, "一次");
        AlarmClock weekly = add(0, 0, "每周", inTwoDays, inThreeDays);
        // 行在保存时写下：一次性闹钟存于昨天，每周闹钟存于上周，此刻都已过去
        for (AlarmTime row : AlarmTimeOperate.getInstance().getLastAlarmTime()) {
            // One day is 86,400,000 ms, so the weekly rows move back 604,800,000 ms.
            row.setAlarmTime(row.getAlarmTime() - (row.getAlarmID() == once.getId() ? 1 : 7) * 86400000L);
            AlarmTimeOperate.getInstance().updateAlarmTime(row);
        }

        // Firing the weekly alarm must move its passed rows forward, so assertRingDays again finds
        // one future row per day at 00:00.
        alarms.fireAlarm(armed(weekly));
        idle();
        assertRingDays(weekly, 0, 0, inTwoDays, inThreeDays);

        // 一次性闹钟响过后关闭，在它那一行重新打开：折叠时排在每周闹钟之前
        alarms.fireAlarm(armed(once));
        idle();
        controller.pause().resume();
        idle();
        // Tapping the avatar switches the one-off alarm back on, as the toast confirms.
        click(holder(positionOf(once)).itemView.findViewById(R.id.imv_alarm_avatar));
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        idle();
        assertEquals("23:59", shownTimes().get(0));
    }

    @Test
    public void thirtyAlarmsAtMost() throws Exception {
        // Seeds 29 alarms straight into the database before the home screen exists. Hours run 0 to
        // 23 and then 0 to 4, with minutes 0 to 28, so no two alarms share a time and none is at
        // 9:00.
        for (int i = 0; i < 29; i++) {
            AlarmClock alarm = new AlarmClock();
            alarm.setHour(i % 24);
            alarm.setMinute(i);
            AlarmClockOperate.getInstance().saveAlarmClock(alarm);
        }
        startMain();
        View addClock = main.findViewById(R.id.tv_add_clock);
        click(addClock);
        Intent thirtieth = shadowOf(main).getNextStartedActivityForResult().intent;
        // The thirtieth alarm, at 9:00, still saves.
        save(thirtieth, Robolectric.buildActivity(AddAlarmClockActivity.class, thirtieth).setup().get(), 9, 0, "第三十个");
        assertEquals(30, AlarmClockOperate.getInstance().loadAlarmClocks().size());

        // A further tap only shows the limit toast and starts no activity.
        click(addClock);
        assertEquals("已达闹钟设置上限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void pickedImageBecomesWallpaper() throws Exception {
        startMain();
        click(main.findViewById(R.id.imv_skin));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The skin button opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        // Writes a real 60x40 PNG to the cache directory and returns its file URI as the picked
        // document.
        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The page stores a file path under urlpath in the AiDou preferences. That path must name
        // an existing file, and the red dot must be hidden.
        String path = app.getSharedPreferences("AiDou", 0).getString("urlpath", "");
        assertTrue(path, new File(path).isFile());
        assertEquals(View.GONE, main.findViewById(R.id.tv_red_dot).getVisibility());
    }

    // ---- 首页操作 ----

    private void startMain() {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs the work those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /**
     * 点首页的“添加”，在添加页面填好保存，结果交回首页
     */
    private AlarmClock add(int hour, int minute, String tag, int... days) {
        click(main.findViewById(R.id.tv_add_clock));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Checks that the add button targets AddAlarmClockActivity before that screen is built
        // from the same intent.
        assertEquals(AddAlarmClockActivity.class.getName(), intent.getComponent().getClassName());
        AddAlarmClockActivity screen = Robolectric.buildActivity(AddAlarmClockActivity.class, intent).setup().get();
        return save(intent, screen, hour, minute, tag, days);
    }

    /**
     * Fills the add screen, presses save, delivers the result to the home screen, then returns the
     * stored alarm matching hour and minute. The lookup takes the first match, so tests keep alarm
     * times distinct. If nothing matches, it throws an AssertionError.
     */
    private AlarmClock save(Intent intent, AddAlarmClockActivity screen, int hour, int minute, String tag, int... days) {
        TimePicker picker = screen.findViewById(R.id.tp_add_alarm);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ViewGroup weeks = screen.findViewById(R.id.ll_add_alarm_weeks);
        // Every weekday toggle is set from days, so days not listed are cleared as well. Each
        // toggle's tag holds its day number.
        for (int i = 0; i < weeks.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) weeks.getChildAt(i);
            toggle.setChecked(contains(days, Integer.parseInt(toggle.getTag().toString())));
        }
        ((EditText) screen.findViewById(R.id.et_add_alarm_tag)).setText(tag);
        // The toolbar's right-hand text is the save action.
        click(screen.findViewById(R.id.tv_toolbar_right));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // 首页在添加页面前台时停下，收到结果后回到前台
        controller.pause().stop();
        // The home screen receives exactly the result code and intent that the add screen set.
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.restart().resume();
        idle();
        List<AlarmClock> stored = AlarmClockOperate.getInstance().loadAlarmClocks();
        for (AlarmClock alarm : stored) {
            if (alarm.getHour() == hour && alarm.getMinute() == minute) {
                return alarm;
            }
        }
        throw new AssertionError("not stored: " + hour + ":" + minute);
    }

    /**
     * Linear scan; with an empty days array it is always false, so every toggle ends up unchecked.
     */
    private static boolean contains(int[] days, int day) {
        for (int d : days) {
            if (d == day) return true;
        }
        return false;
    }

    private static List<Integer> checkedDays(AddAlarmClockActivity screen) {
        ViewGroup weeks = screen.findViewById(R.id.ll_add_alarm_weeks);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < weeks.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) weeks.getChildAt(i);
            if (toggle.isChecked()) days.add(Integer.parseInt(toggle.getTag().toString()));
        }
        // Sorted so that the result compares equal to an ascending list.
        java.util.Collections.sort(days);
        return days;
    }

    /**
     * 列表中各闹钟行显示的时间，按位置
     */
    private List<String> shownTimes() {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling makes sure a holder is bound before it is
            // read. Rows without tv_alarm_time, such as the add row, are skipped, so list indices
            // match adapter positions only while that row is last.
            list.scrollToPosition(i);
            idle();
            TextView time = holder(i).itemView.findViewById(R.id.tv_alarm_time);
            if (time != null) times.add(time.getText().toString());
        }
        // Scrolls back to the top so that later holder(0) lookups find a bound view.
        list.scrollToPosition(0);
        idle();
        return times;
    }

    private int positionOf(AlarmClock alarm) {
        List<String> times = shownTimes();
        // Returns -1 when the time is not shown.
        return times.indexOf(MyUtil.formatTime(alarm.getHour(), alarm.getMinute()));
    }

    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Null when the position has no bound view.
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * 手指在某行上向左滑过删除按钮的宽度后松开，每步之间绘制列表
     */
    private void swipeLeft(RecyclerView list, int position) {
        View row = holder(position).itemView;
        // Starts 10 px in from the list's right edge, at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each, 10 ms apart, cover 200 px, ending 210 px in from the right
        // edge. The list is drawn after every move.
        for (int step = 1; step <= 10; step++) {
            x -= 20;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            draw(list);
        }
        // Lifts the finger at 120 ms, then draws, idles and draws again so that the final offset
        // is in place before the test reads it.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y, 0));
        draw(list);
        idle();
        draw(list);
    }

    private static void draw(RecyclerView list) {
        // Draws into a throwaway bitmap the size of the list. createBitmap throws if either side
        // is zero, so the list must already be laid out.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // ---- 检查 ----

    /**
     * 闹钟每个重复日各有一行响铃时间，都在将来的该日该时刻
     */
    private static void assertRingDays(AlarmClock alarm, int hour, int minute, int... days) {
        List<AlarmTime> rows = AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(alarm.getId());
        Set<Integer> seen = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        for (AlarmTime row : rows) {
            // Every row must lie in the future.
            assertTrue(row.getAlarmTime() > System.currentTimeMillis());
            calendar.setTimeInMillis(row.getAlarmTime());
            assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
            assertEquals(minute, calendar.get(Calendar.MINUTE));
            seen.add(calendar.get(Calendar.DAY_OF_WEEK));
        }
        // The counts must be equal and every given day must be seen, which means exactly one row
        // per day; a duplicate day would leave some other day missing.
        assertEquals(days.length, rows.size());
        for (int day : days) {
            assertTrue(seen.contains(day));
        }
    }

    /**
     * AlarmManager 为该闹钟设定在它最早的响铃时间
     */
    private void assertArmedAtFirstRingTime(AlarmClock alarm) {
        // The minimum over the alarm's rows. With no rows it stays Long.MAX_VALUE and the equality
        // check below fails.
        long first = Long.MAX_VALUE;
        for (AlarmTime row : AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(alarm.getId())) {
            first = Math.min(first, row.getAlarmTime());
        }
        ShadowAlarmManager.ScheduledAlarm scheduled = armed(alarm);
        assertTrue("alarm " + alarm.getId() + " not armed", scheduled != null);
        assertEquals(first, scheduled.getTriggerAtMs());
    }

    /**
     * AlarmManager 中该闹钟的响铃定时（不算校正广播），没有时为 null
     */
    private ShadowAlarmManager.ScheduledAlarm armed(AlarmClock alarm) {
        // Matches on the alarm_clock_id extra of each PendingIntent's saved intent and skips those
        // flagged is_checkout_alarm. The first match in the scheduled list is returned.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            if (fired.getIntExtra("alarm_clock_id", -1) == alarm.getId() && !fired.getBooleanExtra("is_checkout_alarm", false)) {
                return scheduled;
            }
        }
        return null;
    }

    /**
     * 点击前清掉防连点记录（500 毫秒内的第二次点击会被忽略）
     */
    private static void click(View view) {
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // 0 makes the recorded last click far more than 500 ms in the past.
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // performClick returns false when no click listener is set, so this also asserts that the
        // view handles clicks.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        // Advances the main looper 50 ms, running tasks that fall due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * 底部列表展开/折叠的动画跑完
     */
    private static void settle() {
        // One looper second covers the expand or collapse animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
