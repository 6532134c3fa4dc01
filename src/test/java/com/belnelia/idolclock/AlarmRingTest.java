/*
 * Robolectric tests for what happens once an alarm is due. AlarmManager fires the stored
 * PendingIntent, a wake lock is taken and AlarmAlertActivity is started, and the ringing screen's
 * buttons either end the alarm, snooze it with a notification, or go home. Each test stores an
 * alarm for the current minute through MyUtil. It finds the scheduled entries in the shadow
 * AlarmManager, split into ring alarms and checkout broadcasts, fires the earliest, and builds the
 * started activity itself. The ringing screen's timers run in real time and post back to the main
 * thread, so waitFor alternates sleeping and idling, and drainTimers lets them finish before the
 * next test.
 */
package com.belnelia.idolclock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.activity.AlarmAlertActivity;
import com.belnelia.idolclock.activity.AlarmClockNapNotificationActivity;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.config.WeacStatus;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.service.DaemonService;
import com.belnelia.idolclock.util.AudioPlayer;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 闹钟响起（jobs 7-9）：AlarmManager 触发广播、响铃页面、起床、小睡及其通知、校正广播、守护服务
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private static final String RING = "http://127.0.0.1:9/ring/star.mp3";
    /**
     * Five minutes in ms, 300,000, matching storeAlarm's napInterval of 5.
     */
    private static final long NAP_MS = 5 * 60 * 1000L;
    /**
     * Indexed by a digit from 0 to 9, giving the gray image the ringing screen shows for that
     * digit.
     */
    private static final int[] GRAY = {R.mipmap.gray_0, R.mipmap.gray_1, R.mipmap.gray_2, R.mipmap.gray_3,
            R.mipmap.gray_4, R.mipmap.gray_5, R.mipmap.gray_6, R.mipmap.gray_7, R.mipmap.gray_8, R.mipmap.gray_9};

    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowMediaPlayer player;
    private Uri tone;
    /**
     * Monotonic time in ms of the last show call; drainTimers and
     * okBeforeTheRevealKeepsTheStarRing count their waits from it.
     */
    private long lastShown;

    @BeforeClass
    public static void localServer() {
        // Set once before any test; no server is started in this class.
        System.setProperty("idolclock.server", "http://127.0.0.1:9/");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // 静态状态跨测试保留：页面计数、单例播放器（持有上一个 Application）、防连点时间
        WeacStatus.sActivityNumber = 0;
        resetStatic(AudioPlayer.class, "sInstance", null);
        resetStatic(Utils.class, "lastClickTime", 0L);
        // Keeps the shadow of each newly created MediaPlayer, so the assertions always read the
        // latest player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        tone = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.default_tones);
        // Registers both sources with the shadow player, each with a 1000 ms duration, so it
        // accepts them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** 响铃页面的计时器在真实时间 2 秒内回到主线程，等它们跑完再进入下一个测试 */
    @After
    public void drainTimers() throws Exception {
        // Example: if the screen was shown at t and this runs at t+1000, it sleeps 1500 ms.
        long left = lastShown + 2500 - System.nanoTime() / 1000000;
        if (left > 0) {
            Thread.sleep(left);
        }
        idle();
    }

    @Test
    public void alarmFiresOpensRingingScreenAndPlaysDefaultTone() throws Exception {
        AlarmClock alarm = storeAlarm(null);
        // The fired alarm starts the ringing screen as a new task, carrying the alarm under
        // alarm_clock and a snooze count of 0.
        Intent intent = fire();
        assertEquals(AlarmAlertActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(alarm.getId(), ((AlarmClock) intent.getParcelableExtra("alarm_clock")).getId());
        assertEquals(0, intent.getIntExtra("nap_ran_times", -1));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // 只响一次的闹钟在数据库里关闭
        assertFalse(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());

        // Read before show, so the digits are checked against the minute the page displays.
        Calendar now = Calendar.getInstance();
        AlarmAlertActivity activity = show(intent).get();
        assertEquals("小星", text(activity, R.id.tv_alert_title));
        assertEquals("早起", text(activity, R.id.tv_alarm_alert_content3));
        // Hour tens and minute units: at 14:37 these are GRAY[1] and GRAY[7].
        assertEquals(GRAY[now.get(Calendar.HOUR_OF_DAY) / 10], digit(activity, R.id.imv_alarm_alert_hour_decade));
        assertEquals(GRAY[now.get(Calendar.MINUTE) % 10], digit(activity, R.id.imv_alarm_alert_minute_unit));

        // 第四行与默认铃声在约 2 秒后一同出现
        View row4 = activity.findViewById(R.id.alarm_alert_linearlayout4);
        waitFor(() -> row4.getVisibility() == View.VISIBLE);
        // The latest player holds the default tone resource, and vibration is on because the alarm
        // vibrates.
        assertEquals(DataSource.toDataSource(app, tone), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void okPlaysStarRingThenGoesHome() throws Exception {
        // Weeks 1 to 7 make the alarm ring every day.
        AlarmClock alarm = storeAlarm("1,2,3,4,5,6,7");
        Intent intent = fire();
        // 重复闹钟：设定到明天同一时刻
        long next = scheduled(false).get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(next > 23 * 3600 * 1000L && next <= 24 * 3600 * 1000L);
        assertTrue(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());

        AlarmAlertActivity activity = show(intent).get();
        View row4 = activity.findViewById(R.id.alarm_alert_linearlayout4);
        waitFor(() -> row4.getVisibility() == View.VISIBLE);
        // OK removes the scheduled ring, including tomorrow's.
        activity.findViewById(R.id.tv_alarm_alert_ok).performClick();
        assertTrue(scheduled(false).isEmpty());
        // After OK, the waiting row appears and the star ring from ringUrl plays.
        View okWait = activity.findViewById(R.id.tv_alarm_alert_ok_wait);
        waitFor(() -> okWait.getVisibility() == View.VISIBLE);
        assertEquals(DataSource.toDataSource(app, Uri.parse(RING)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Two more looper seconds later, the screen starts MainActivity and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okBeforeTheRevealKeepsTheStarRing() throws Exception {
        storeAlarm(null);
        AlarmAlertActivity activity = show(fire()).get();
        // OK is pressed straight away, before the 2-second reveal.
        activity.findViewById(R.id.tv_alarm_alert_ok).performClick();
        View okWait = activity.findViewById(R.id.tv_alarm_alert_ok_wait);
        waitFor(() -> okWait.getVisibility() == View.VISIBLE);
        // 原定 2 秒时的默认铃声不再响起，明星铃声照常播放
        Thread.sleep(Math.max(0, lastShown + 2300 - System.nanoTime() / 1000000));
        idle();
        assertEquals(DataSource.toDataSource(app, Uri.parse(RING)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void repeatingAlarmWithoutStarRingIsArmedAgainByCheckoutAfterOk() throws Exception {
        // A daily alarm with no ringUrl.
        AlarmClock alarm = storeAlarm("1,2,3,4,5,6,7", null);
        AlarmAlertActivity activity = show(fire()).get();
        View row4 = activity.findViewById(R.id.alarm_alert_linearlayout4);
        waitFor(() -> row4.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_alarm_alert_ok).performClick();
        // Without a star ring, OK just finishes the screen and starts no activity.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // 起床取消了明天的响铃，校正广播还在
        assertTrue(scheduled(false).isEmpty());
        // Firing the checkout broadcast opens nothing but re-arms the ring at
        // MyUtil.calculateNextTime for this alarm; firing that ring opens the ringing screen
        // again.
        assertNull(fire(true));
        assertEquals(MyUtil.calculateNextTime(alarm.getHour(), alarm.getMinute(), alarm.getWeeks()),
                scheduled(false).get(0).getTriggerAtMs());
        assertEquals(AlarmAlertActivity.class.getName(), fire().getComponent().getClassName());
    }

    @Test
    public void snoozeArmsNapUntilNapTimes() throws Exception {
        AlarmClock alarm = storeAlarm(null);
        Intent intent = fire();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Two snoozes, matching napTimes of 2; the third ring below must not schedule another.
        for (int ran = 1; ran <= 2; ran++) {
            ActivityController<AlarmAlertActivity> screen = show(intent);
            // 再次响起时撤下上一次的小睡通知
            assertNull(shadowOf(nm).getNotification(alarm.getId()));
            // Taken before the tap, so assertNap's window of 5 minutes to 5 minutes plus 1 second
            // covers the moment the snooze is scheduled.
            long before = System.currentTimeMillis();
            screen.get().findViewById(R.id.tv_alarm_alert_wait).performClick();
            assertTrue(screen.get().isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNap(before, ran);
            assertTrue(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());
            // The notification id is the alarm id, and its title is the tag followed by 小睡中.
            Notification n = shadowOf(nm).getNotification(alarm.getId());
            assertEquals("早起 小睡中", n.extras.getString(Notification.EXTRA_TITLE));
            screen.pause().stop().destroy();

            // 防连点：两次点击相隔 500 毫秒以上
            Thread.sleep(600);
            // The next fire is the snooze itself, which carries the number of snoozes so far.
            intent = fire();
            assertEquals(ran, intent.getIntExtra("nap_ran_times", -1));
        }
        // 已小睡 napTimes 次：不再设定
        ActivityController<AlarmAlertActivity> screen = show(intent);
        screen.get().findViewById(R.id.tv_alarm_alert_wait).performClick();
        assertTrue(screen.get().isFinishing());
        assertTrue(scheduled(false).isEmpty());
    }

    @Test
    public void leavingWithoutTapSnoozes() throws Exception {
        AlarmClock alarm = storeAlarm(null);
        ActivityController<AlarmAlertActivity> screen = show(fire());
        long before = System.currentTimeMillis();
        // Destroying the screen without a tap releases the wake lock and schedules the first
        // snooze.
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNap(before, 1);
        assertTrue(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());
    }

    @Test
    public void napNotificationSwitchesAlarmOff() throws Exception {
        AlarmClock alarm = storeAlarm(null);
        show(fire()).get().findViewById(R.id.tv_alarm_alert_wait).performClick();
        // Consumes the MainActivity start left by the snooze tap, so the next read is what the
        // notification opens.
        shadowOf(app).getNextStartedActivity();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Sends the notification's content PendingIntent as a tap would.
        shadowOf(nm).getNotification(alarm.getId()).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClockNapNotificationActivity.class.getName(), opened.getComponent().getClassName());

        // The page finishes during create, having switched the alarm off and cleared its schedule.
        assertTrue(Robolectric.buildActivity(AlarmClockNapNotificationActivity.class, opened).create().get().isFinishing());
        assertFalse(AlarmClockOperate.getInstance().getAlarmClockByID(alarm.getId()).isOnOff());
        assertTrue(scheduled(false).isEmpty());
    }

    @Test
    public void broadcastOrCheckoutOfSwitchedOffDeletedOrRungOnceAlarmOpensNothing() {
        AlarmClock off = storeAlarm(null);
        AlarmClockOperate.getInstance().updateAlarmClock(false, off.getId());
        // Switched off in the database but still scheduled: firing opens nothing and takes no wake
        // lock. fire(true) needs a checkout entry, since get(0) throws on an empty list.
        assertNull(fire());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNull(fire(true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        AlarmClock deleted = storeAlarm("2,4");
        AlarmClockOperate.getInstance().deleteAlarmClock(deleted);
        // A checkout entry must still be scheduled after this for fire(true) to have something to
        // fire; afterwards nothing at all remains.
        MyUtil.clearAllSetOfAlarmClock(app, deleted.getId());
        assertNull(fire(true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A one-off alarm that has already rung: its checkout afterwards opens nothing and leaves
        // AlarmManager empty.
        storeAlarm(null);
        assertNotNull(fire());
        assertNull(fire(true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void daemonServiceRearmsSwitchedOnAlarms() {
        AlarmClock on = storeAlarm("2,4");
        AlarmClock off = storeAlarm(null);
        AlarmClockOperate.getInstance().updateAlarmClock(false, off.getId());
        // Both rings are cancelled by hand, so only the service can re-arm them.
        MyUtil.cancelAlarmClock(app, on.getId());
        MyUtil.cancelAlarmClock(app, off.getId());
        assertTrue(scheduled(false).isEmpty());

        DaemonService service = Robolectric.buildService(DaemonService.class).create().get();
        long before = System.currentTimeMillis();
        // The service returns START_STICKY and stamps sLastStartTime during the call.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, DaemonService.class), 0, 1));
        assertTrue(WeacStatus.sLastStartTime >= before && WeacStatus.sLastStartTime <= System.currentTimeMillis());
        // Only the switched-on alarm is armed again.
        assertEquals(1, scheduled(false).size());
        assertEquals(on.getId(), shadowOf(scheduled(false).get(0).operation).getSavedIntent()
                .getIntExtra("alarm_clock_id", -1));
        // onBind returns null, so the service cannot be bound.
        assertNull(service.onBind(null));
    }

    private AlarmClock storeAlarm(String weeks) {
        return storeAlarm(weeks, RING);
    }

    /** 存一个此刻的闹钟（小睡 5 分钟、2 次，明星铃声 ringUrl），并由 MyUtil 设定 */
    private AlarmClock storeAlarm(String weeks, String ringUrl) {
        Calendar now = Calendar.getInstance();
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(now.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(now.get(Calendar.MINUTE));
        alarm.setWeeks(weeks);
        alarm.setTag("早起");
        alarm.setStarName("小星");
        alarm.setRingUrl(ringUrl);
        alarm.setVibrate(true);
        alarm.setNap(true);
        alarm.setNapInterval(5);
        alarm.setNapTimes(2);
        alarm.setOnOff(true);
        assertTrue(AlarmClockOperate.getInstance().saveAlarmClock(alarm));
        MyUtil.startAlarmClock(app, alarm);
        return alarm;
    }

    /** 已设定一次小睡：点击时刻 before 之后 napInterval 分钟，带上已小睡次数 */
    private void assertNap(long before, int ran) {
        // Takes the earliest ring entry. Its delay from before must be at least 300,000 ms and
        // under 301,000 ms.
        ScheduledAlarm nap = scheduled(false).get(0);
        long delay = nap.getTriggerAtMs() - before;
        assertTrue(delay >= NAP_MS && delay < NAP_MS + 1000);
        assertEquals(ran, shadowOf(nap.operation).getSavedIntent().getIntExtra("nap_ran_times", -1));
    }

    private Intent fire() {
        return fire(false);
    }

    /** AlarmManager 发出最早的响铃（checkout：校正广播）；返回广播打开的页面 */
    private Intent fire(boolean checkout) {
        // Fires the earliest entry of the requested kind, runs what it posted, and returns the
        // next started activity or null. If there is no such entry, get(0) throws.
        alarms.fireAlarm(scheduled(checkout).get(0));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** AlarmManager 中的响铃与小睡（checkout：校正广播），按时间先后 */
    private List<ScheduledAlarm> scheduled(boolean checkout) {
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The split uses the is_checkout_alarm extra, where an absent extra counts as false.
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("is_checkout_alarm", false) == checkout) {
                list.add(alarm);
            }
        }
        list.sort(Comparator.comparingLong(ScheduledAlarm::getTriggerAtMs));
        return list;
    }

    private ActivityController<AlarmAlertActivity> show(Intent intent) {
        // Stamped just before the build, so waits measure from the screen's start.
        lastShown = System.nanoTime() / 1000000;
        return Robolectric.buildActivity(AlarmAlertActivity.class, intent).setup();
    }

    /** 页面的 Timer 经 runOnUiThread 回到主线程：轮询到条件成立（最多 5 秒） */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles once, then every 50 ms of real time until done holds or 5 seconds pass; on timeout
        // it returns without failing.
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlarmAlertActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int digit(AlarmAlertActivity activity, int id) {
        // Compares by the resource id the drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The target is null because the field is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
