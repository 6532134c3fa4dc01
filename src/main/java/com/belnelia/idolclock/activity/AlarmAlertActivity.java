/*
 * Runs the full-screen alarm screen for an AlarmClock passed as the "alarm_clock" extra, along
 * with a snooze counter. onCreate reads the alarm and clears its snooze notification, and initView
 * fills the clock digits, avatars, date and background. Each onResume calls showView, which
 * reveals four rows at 500 ms steps and starts the default tone at 2000 ms. Tapping OK reveals two
 * more rows and plays the alarm's ring URL or finishes. The snooze button, or onDestroy without
 * any tap, schedules a re-broadcast through AlarmManager and posts a notification.
 * WeacStatus.sActivityNumber goes up in onCreate and down in onDestroy, and it gates the default
 * tone and the jump to MainActivity.
 */
package com.belnelia.idolclock.activity;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.WeacStatus;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.receiver.AlarmClockBroadcast;
import com.belnelia.idolclock.service.StaticWakeLock;
import com.belnelia.idolclock.util.AudioPlayer;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闹钟响起页面
 */
public class AlarmAlertActivity extends UMAnalyticsBaseActivity {
    private static final String LOG_TAG = "AlarmAlertActivity";
    /**
     * 是否有用户点击响起页面的操作
     */
    private boolean mIsOnclick = false;
    /**
     * 是否点击了关闭闹钟按钮
     */
    private boolean isOk = false;

    /**
     * Minutes between snoozes, taken from the alarm. nap multiplies it by 60 000 ms, so 5 gives
     * 300 000 ms. It stays 0 when no alarm was passed in.
     */
    private int mNapInterval;

    /**
     * Snooze limit from the alarm. napAciton and nap schedule a snooze only while mNapTimesRan
     * differs from this value.
     */
    private int mNapTimes;

    /**
     * Snoozes already taken, read from the "nap_ran_times" extra with 0 as the default. nap
     * increments it and sends it on in the next broadcast. Example: with a limit of 3 and an
     * incoming 2, nap raises it to 3 and schedules once more; the next ring arrives with 3, and
     * the equality check stops any further snooze.
     */
    private int mNapTimesRan;

    /**
     * Alarm being rung. When it is null, the title, digits, avatars, tag and snooze are all
     * skipped.
     */
    private AlarmClock mAlarmClock;

    /**
     * Looked up once in onCreate. Used to cancel and post the snooze notification under the
     * alarm's id.
     */
    private NotificationManager mNotificationManager;

    private boolean alarmActive;

    /**
     * Stays null until playDefaultRing or playDefineRing runs. onDestroy uses it to restore the
     * volume inside a try block.
     */
    private AudioManager mAudioManager;

    /**
     * Music-stream volume saved by playDefaultRing before it raises the level. onDestroy writes it
     * back.
     */
    private int mCurrentVolume;

    /**
     * Both are hidden with GONE only by hideDialogView.
     */
    private ConstraintLayout cl_alarm_layout;
    private LinearLayout alarm_alert_content_layout;
    private LinearLayout alarm_alert_bottom_layout;


    /**
     * Shows the image file whose path is stored in preferences, when that file exists.
     */
    private ImageView imv_alarm_bg;


    /**
     * The four digit views show the current hour and minute as images chosen by convertTime. They
     * are set once in initView and do not tick.
     */
    private ImageView imv_alarm_alert_hour_decade;

    private ImageView imv_alarm_alert_hour_unit;

    private ImageView imv_alarm_alert_minute_decade;

    private ImageView imv_alarm_alert_minute_unit;

    /**
     * OK button. After its 500 ms step it turns INVISIBLE, and the snooze and go-home buttons
     * appear in its place.
     */
    private TextView tv_alarm_alert_ok;

    private TextView tv_alarm_alert_wait;

    private TextView tv_alarm_alert_ok_wait;

    private TextView tv_alert_title;

    /**
     * Rows 1 to 4 are revealed one by one by showView. Row 5 appears when OK is tapped and row 6
     * 500 ms later. Rows 4 and 6 hold the two voice icons.
     */
    private LinearLayout alarm_alert_linearlayout1;

    private LinearLayout alarm_alert_linearlayout2;

    private LinearLayout alarm_alert_linearlayout3;

    private LinearLayout alarm_alert_linearlayout4;

    private LinearLayout alarm_alert_linearlayout5;

    private LinearLayout alarm_alert_linearlayout6;


    /**
     * Each avatar view loads the same star avatar, cropped to a circle.
     */
    private ImageView cv_alarm_alert_avatar1;

    private ImageView cv_alarm_alert_avatar2;
    private ImageView cv_alarm_alert_avatar3;
    private ImageView cv_alarm_alert_avatar4;
    private ImageView cv_alarm_alert_avatar6;

    private ImageView imv_alarm_alert_voice4;
    private ImageView imv_alarm_alert_voice6;

    /**
     * Shows the alarm's tag text.
     */
    private TextView tv_alarm_alert_content3;

    private TextView tv_alarm_alert_date;

    /**
     * Runs the reveal of showView, or the step after OK; cancelled when either starts again and
     * when the screen is destroyed.
     */
    private Timer mTimer;

    /**
     * The alarm and counters must be read before initView, because initView fills the title,
     * digits and avatars from mAlarmClock.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setWhiteStatus(this);
        // Counts live alarm screens. playDefaultRing and goToMainActivity read it, and onDestroy
        // decrements it.
        WeacStatus.sActivityNumber++;
        mAlarmClock = this.getIntent().getParcelableExtra("alarm_clock");
        if (mAlarmClock != null) {
            mNapInterval = mAlarmClock.getNapInterval();
            mNapTimes = mAlarmClock.getNapTimes();
        }
        mNapTimesRan = this.getIntent().getIntExtra("nap_ran_times", 0);
        mNotificationManager =
                (NotificationManager) this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mAlarmClock != null) {
            // Removes the snooze notification that setNapAlarmNotification posted under this same
            // id, since the alarm is now ringing again.
            mNotificationManager.cancel(mAlarmClock.getId());
        }
        setContentView(R.layout.activity_alarm_alert);
        initView();
    }

    private void initView() {
        cl_alarm_layout = findViewById(R.id.cl_alarm_layout);
        alarm_alert_content_layout = findViewById(R.id.alarm_alert_content_layout);
        alarm_alert_bottom_layout = findViewById(R.id.alarm_alert_bottom_layout);
        imv_alarm_bg = findViewById(R.id.imv_alarm_bg);
        imv_alarm_alert_hour_decade = findViewById(R.id.imv_alarm_alert_hour_decade);
        imv_alarm_alert_hour_unit = findViewById(R.id.imv_alarm_alert_hour_unit);
        imv_alarm_alert_minute_decade = findViewById(R.id.imv_alarm_alert_minute_decade);
        imv_alarm_alert_minute_unit = findViewById(R.id.imv_alarm_alert_minute_unit);
        tv_alarm_alert_ok = findViewById(R.id.tv_alarm_alert_ok);
        tv_alarm_alert_wait = findViewById(R.id.tv_alarm_alert_wait);
        tv_alarm_alert_ok_wait = findViewById(R.id.tv_alarm_alert_ok_wait);
        tv_alert_title = findViewById(R.id.tv_alert_title);
        alarm_alert_linearlayout1 = findViewById(R.id.alarm_alert_linearlayout1);
        alarm_alert_linearlayout2 = findViewById(R.id.alarm_alert_linearlayout2);
        alarm_alert_linearlayout3 = findViewById(R.id.alarm_alert_linearlayout3);
        alarm_alert_linearlayout4 = findViewById(R.id.alarm_alert_linearlayout4);
        alarm_alert_linearlayout5 = findViewById(R.id.alarm_alert_linearlayout5);
        alarm_alert_linearlayout6 = findViewById(R.id.alarm_alert_linearlayout6);
        cv_alarm_alert_avatar1 = findViewById(R.id.cv_alarm_alert_avatar1);
        cv_alarm_alert_avatar2 = findViewById(R.id.cv_alarm_alert_avatar2);
        cv_alarm_alert_avatar3 = findViewById(R.id.cv_alarm_alert_avatar3);
        cv_alarm_alert_avatar4 = findViewById(R.id.cv_alarm_alert_avatar4);
        cv_alarm_alert_avatar6 = findViewById(R.id.cv_alarm_alert_avatar6);
        imv_alarm_alert_voice4 = findViewById(R.id.imv_alarm_alert_voice4);
        imv_alarm_alert_voice6 = findViewById(R.id.imv_alarm_alert_voice6);
        tv_alarm_alert_content3 = findViewById(R.id.tv_alarm_alert_content3);
        tv_alarm_alert_date = findViewById(R.id.tv_alarm_alert_date);


        // Adds 24 dp of top padding from API 21 onward and none below.
        if (Build.VERSION.SDK_INT >= 21){
            cl_alarm_layout.setPadding(0, Utils.dip2px(this,24.0f),0,0);
        }else {
            cl_alarm_layout.setPadding(0,0,0,0);
        }


        // OK path: it clears the alarm's set through MyUtil, marks the screen as handled, and
        // shows row 5. After 500 ms it reveals the rest and switches to the alarm's own ring.
        tv_alarm_alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(AlarmAlertActivity.this, "closeClock_event");
                if (mAlarmClock != null) {
                    MyUtil.clearAllSetOfAlarmClock(AlarmAlertActivity.this, mAlarmClock.getId());
                }
                // mIsOnclick stops onDestroy from snoozing. isOk is what lets playDefineRing use
                // the ring URL.
                mIsOnclick = true;
                isOk = true;
                alarm_alert_linearlayout5.setVisibility(View.VISIBLE);
                // Drops the reveal still pending from showView, so it cannot start the default
                // tone over the star's ring.
                mTimer.cancel();
                // A cancelled java.util.Timer rejects new tasks, so a fresh Timer is needed here.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so view changes are
                        // posted to the UI thread.
                        AlarmAlertActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alarm_alert_linearlayout6.setVisibility(View.VISIBLE);
                                tv_alarm_alert_ok.setVisibility(View.INVISIBLE);
                                tv_alarm_alert_wait.setVisibility(View.VISIBLE);
                                tv_alarm_alert_ok_wait.setVisibility(View.VISIBLE);
                                // When OK comes before the 2000 ms step, row 4 is still hidden, so
                                // rows 1 to 4 are shown at once. The cancelled timer also means
                                // the default tone never started in that case.
                                if (alarm_alert_linearlayout4.getVisibility() != View.VISIBLE){
                                    alarm_alert_linearlayout1.setVisibility(View.VISIBLE);
                                    alarm_alert_linearlayout2.setVisibility(View.VISIBLE);
                                    alarm_alert_linearlayout3.setVisibility(View.VISIBLE);
                                    alarm_alert_linearlayout4.setVisibility(View.VISIBLE);
                                }
                                // Sets the animation drawable, stops it, then replaces it with the
                                // still frame voice_play_09, so the first icon ends at rest.
                                imv_alarm_alert_voice4.setImageResource(R.drawable.voice_play_animation);
                                ((AnimationDrawable) imv_alarm_alert_voice4.getDrawable()).stop();
                                imv_alarm_alert_voice4.setImageResource(R.drawable.voice_play_09);
                                //画第二个闹铃的语音播放图标
                                imv_alarm_alert_voice6.setImageResource(R.drawable.voice_play_animation);
                                ((AnimationDrawable) imv_alarm_alert_voice6.getDrawable()).start();
                                // Without a ring URL the screen just finishes, and onDestroy stops
                                // any audio. Because isOk is already true, the snooze is skipped.
                                if (mAlarmClock != null && !TextUtils.isEmpty(mAlarmClock.getRingUrl())) {
                                    playDefineRing();
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                }, 500);
            }
        });

        // isFastDoubleClick filters rapid repeat taps so a double tap cannot snooze twice.
        tv_alarm_alert_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    MobclickAgent.onEvent(AlarmAlertActivity.this, "repeatClock_event");
                    napAciton();
                }
            }
        });



        // Goes to the main screen, with the same double-tap filter.
        tv_alarm_alert_ok_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    goToMainActivity();
                }
            }
        });

        String dateStr = Utils.getCurrentDataWithWeekStr();
        if (!TextUtils.isEmpty(dateStr)) {
            tv_alarm_alert_date.setText(dateStr);
        }

        if (mAlarmClock != null) {
            if (!TextUtils.isEmpty(mAlarmClock.getStarName())) {
                tv_alert_title.setText(mAlarmClock.getStarName());
            } else {
                // Fallback title when the star name is empty.
                tv_alert_title.setText("i豆闹钟");
            }
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY is 0 to 23, so each digit falls in 0 to 9. For example, 07:45 splits
            // into 0, 7, 4 and 5.
            int hourDecade = calendar.get(Calendar.HOUR_OF_DAY) / 10;
            int hourUnit = calendar.get(Calendar.HOUR_OF_DAY) % 10;
            int minuteDecade = calendar.get(Calendar.MINUTE) / 10;
            int minuteUnit = calendar.get(Calendar.MINUTE) % 10;
            convertTime(TimeType.HOUR_DECADE, hourDecade);
            convertTime(TimeType.HOUR_UNIT, hourUnit);
            convertTime(TimeType.MINUTE_DECADE, minuteDecade);
            convertTime(TimeType.MINUTE_UNIT, minuteUnit);
            // One circle-crop option object is shared by all five loads. headimage_home shows
            // while loading, on error, and when the avatar model is null.
            RequestOptions options = RequestOptions.circleCropTransform();
            GlideApp.with(AlarmAlertActivity.this).load(mAlarmClock.getStarAvatar())
                    .dontAnimate().apply(options)
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(cv_alarm_alert_avatar1);

            GlideApp.with(AlarmAlertActivity.this).load(mAlarmClock.getStarAvatar())
                    .dontAnimate().apply(options)
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(cv_alarm_alert_avatar2);

            GlideApp.with(AlarmAlertActivity.this).load(mAlarmClock.getStarAvatar())
                    .dontAnimate().apply(options)
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(cv_alarm_alert_avatar3);
            GlideApp.with(AlarmAlertActivity.this).load(mAlarmClock.getStarAvatar())
                    .dontAnimate().apply(options)
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(cv_alarm_alert_avatar4);
            GlideApp.with(AlarmAlertActivity.this).load(mAlarmClock.getStarAvatar())
                    .dontAnimate().apply(options)
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(cv_alarm_alert_avatar6);
            tv_alarm_alert_content3.setText(mAlarmClock.getTag());

        }

        // Reads key "urlpath" from the "AiDou" preferences. When the value is empty or the file is
        // missing, the background keeps the layout's image.
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this, "AiDou");
        String urlPath = sharedPreferencesHelper.getSharedPreference("urlpath", "").toString();
        if (!TextUtils.isEmpty(urlPath)) {
            File file = new File(urlPath);
            if (file.exists()) {
                GlideApp.with(this).load(Uri.fromFile(file)).into(imv_alarm_bg);
            }
        }


    }

    /**
     * Called from every onResume. It hides all six rows and replaces the timer, then queues row 1
     * at 500 ms, row 2 at 1000, row 3 at 1500, and row 4 with the default tone and the first voice
     * animation at 2000. Coming back to the screen therefore replays the whole sequence.
     */
    private void showView() {
        alarm_alert_linearlayout1.setVisibility(View.INVISIBLE);
        alarm_alert_linearlayout2.setVisibility(View.INVISIBLE);
        alarm_alert_linearlayout3.setVisibility(View.INVISIBLE);
        alarm_alert_linearlayout4.setVisibility(View.INVISIBLE);
        alarm_alert_linearlayout5.setVisibility(View.INVISIBLE);
        alarm_alert_linearlayout6.setVisibility(View.INVISIBLE);
        // The sequence of an earlier resume is dropped before it starts again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AlarmAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alarm_alert_linearlayout1.setVisibility(View.VISIBLE);
                    }
                });
            }
        },500);

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AlarmAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alarm_alert_linearlayout2.setVisibility(View.VISIBLE);
                    }
                });
            }
        },1000);

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AlarmAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alarm_alert_linearlayout3.setVisibility(View.VISIBLE);
                    }
                });
            }
        },1500);

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AlarmAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alarm_alert_linearlayout4.setVisibility(View.VISIBLE);
                        // The default tone starts only with row 4. An OK tap before then cancels
                        // this task, so no tone plays until playDefineRing.
                        playDefaultRing();
                        //画第一个闹铃的语音播放图标
                        imv_alarm_alert_voice4.setImageResource(R.drawable.voice_play_animation);
                        ((AnimationDrawable) imv_alarm_alert_voice4.getDrawable()).start();
                    }
                });
            }
        },2000);

    }

    /**
     * 小睡操作
     */
    private void napAciton() {
        // When the limit is reached, no new snooze is scheduled, but the screen still closes.
        // mIsOnclick is set in both cases so onDestroy does not try to snooze again.
        if (mNapTimesRan != mNapTimes) {
            nap();
        }
        mIsOnclick = true;
        goToMainActivity();
        finish();
    }

    /**
     * 开启系统方法，小睡
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void nap() {
        // Repeats the limit check because onDestroy calls nap directly. It also needs the alarm
        // for its id.
        if (mNapTimesRan != mNapTimes && mAlarmClock != null) {
            AlarmClockOperate.getInstance().updateAlarmClock(true, mAlarmClock.getId());

            // Incremented before the intent is built, so the next ring receives the updated count.
            mNapTimesRan++;

            Intent napIntent = new Intent(this, AlarmClockBroadcast.class);
            napIntent.putExtra("alarm_clock_id", mAlarmClock.getId());
            napIntent.putExtra("is_checkout_alarm", false);
            napIntent.putExtra("nap_ran_times", mNapTimesRan);
            // Uses the negative alarm id as the request code with FLAG_UPDATE_CURRENT. A later
            // snooze of the same alarm reuses this PendingIntent and refreshes its extras.
            PendingIntent napPendingIntent = PendingIntent.getBroadcast(this, -mAlarmClock.getId(),
                    napIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // For example, a 10-minute interval gives now plus 600 000 ms. The product is computed
            // as an int before it is added to the long, so it is exact up to 35 791 minutes.
            long time = System.currentTimeMillis() + (60 * 1000 * mNapInterval);
            //android 6.0以上版本
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23, setAlarmClock registers a user-visible alarm. Its info intent opens
                // this screen with no extras.
                Intent showIntent = new Intent(this, AlarmAlertActivity.class);
                PendingIntent showPendingIntent = PendingIntent.getActivity(this, 0,
                        showIntent, 0);
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time, showPendingIntent);
                alarmManager.setAlarmClock(alarmClockInfo, napPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //android 4.4~5.1
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, napPendingIntent);
            } else {
                //android 4.4以下
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, napPendingIntent);
            }

            // Uses the application context for the notification. The time passed is the same
            // instant the alarm was set for.
            setNapAlarmNotification(this.getApplicationContext(), time);
        }
    }

    /**
     * 设置小睡通知，填写其它内容
     *
     * @param context 上下文
     * @param time    小睡结束、闹铃再次响起的时间
     */
    private void setNapAlarmNotification(Context context, long time) {
        // Also needs mAlarmClock to be non-null. nap only calls this after checking that.
        if (context == null) {
            return;
        }
        Intent notificationIntent = new Intent(this, AlarmClockNapNotificationActivity.class);
        notificationIntent.putExtra("alarm_clock", mAlarmClock);
        // The same PendingIntent serves as both the tap and the delete action. Either one opens
        // AlarmClockNapNotificationActivity with the alarm. FLAG_CANCEL_CURRENT replaces any
        // earlier one for this id.
        PendingIntent pi = PendingIntent.getActivity(this, mAlarmClock.getId(),
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification n = null;
        // Formats the snooze end as 24-hour time, so 7:05 pm shows as "19:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeString = sdf.format(time);
        Notification.Builder builder;
        //Android 8.0以上手动控制通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name followed by the alarm id, giving one channel per
            // alarm, named after its tag, at low importance.
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + mAlarmClock.getId(),
                    mAlarmClock.getTag(), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setLightColor(context.getColor(R.color.colorPrimary));
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, context.getPackageName() + mAlarmClock.getId());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentIntent(pi).setDeleteIntent(pi).setSmallIcon(R.mipmap.appicon)
                .setTicker(String.format(getString(R.string.wait_notifiy_content2), mNapInterval))
                .setContentTitle(String.format(getString(R.string.wait_notifiy_title), mAlarmClock.getTag()))
                .setContentText(String.format(getString(R.string.wait_notifiy_content), timeString))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.appicon)).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        // From JELLY_BEAN it sets maximum priority and calls build(). Older levels use
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            n = builder.build();
        } else {
            n = builder.getNotification();
        }

        if (n != null) {
            // The notification id equals the alarm id, which lets onCreate cancel it when the
            // alarm rings again.
            mNotificationManager.notify(mAlarmClock.getId(), n);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("闹钟响起页面");
        // Back is ignored while alarmActive is true. It is set here and never cleared, so back
        // never closes this screen.
        alarmActive = true;
        showView();
    }

    /**
     * finishAffinity closes this activity together with the activities below it in the same task
     * that share its affinity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void quit() {
        finishAffinity();

    }


    @Override
    public void onBackPressed() {
        if (!alarmActive) {
            super.onBackPressed();
        }
    }

    /**
     * Calls StaticWakeLock.lockOff whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("闹钟响起页面");
        StaticWakeLock.lockOff(this);
    }

    /**
     * The window flags are added once the window is attached. They turn the screen on, keep it on,
     * and show the alarm above the keyguard.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Order of steps: stop audio, drop pending reveal tasks, decrement the screen count, snooze if
     * no button was tapped, then restore the saved volume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance(this).stop();
        if (mTimer != null) {
            mTimer.cancel();
        }
        WeacStatus.sActivityNumber--;
        if (!mIsOnclick) {
            nap();
        }
        try {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume keys are consumed by returning true, so they cannot change the volume while the alarm
     * is showing. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏dialog视图
     */
    private void hideDialogView() {
        // GONE removes both layouts from the layout pass. The null checks allow a call before
        // initView.
        if (alarm_alert_content_layout != null) {
            alarm_alert_content_layout.setVisibility(View.GONE);
        }

        if (alarm_alert_bottom_layout != null) {
            alarm_alert_bottom_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放默认音乐
     */
    private void playDefaultRing() {
        // Runs only while the shared screen count is at least 1. It saves the current music volume
        // and sets it to 9, or to 90 when the stream's maximum is above 10, e.g. a maximum of 15
        // gives a request of 90.
        if (WeacStatus.sActivityNumber >= 1) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mAlarmClock != null) {
                int showVolume = 9;
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (maxVolume > 10) {
                    showVolume = 90;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, showVolume, 0);
                if (mAlarmClock.isVibrate()) {
                    // The alarm's vibrate flag becomes playRaw's third argument. With no alarm,
                    // true is passed.
                    AudioPlayer.getInstance(this).playRaw(R.raw.default_tones, true, true);
                } else {
                    AudioPlayer.getInstance(this).playRaw(R.raw.default_tones, true, false);
                }
            } else {
                AudioPlayer.getInstance(this).playRaw(R.raw.default_tones, true, true);
            }
        }
    }

    /**
     * 播放自定义铃声
     */
    private void playDefineRing() {
        // Stops the default tone first, so the two sounds never overlap.
        AudioPlayer.getInstance(this).stop();
        if (mAudioManager == null){
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // The path stays empty unless OK was tapped and the URL is non-empty. In that case the
        // default tone plays instead.
        String path = "";
        if (mAlarmClock != null) {
            if (!TextUtils.isEmpty(mAlarmClock.getRingUrl())
                    && isOk) {
                path = mAlarmClock.getRingUrl();
            }
        }
        AudioPlayer.getInstance(this).setOnStatusListener(new AudioPlayer.OnStatusListener() {
            @Override
            public void onPreparedListener() {

            }

            @Override
            public void onCompletionListener() {
                // When the ring finishes, the second icon returns to its still frame and the
                // screen leaves for the main screen.
                imv_alarm_alert_voice6.setImageResource(R.drawable.voice_play_09);
                goToMainActivity();
            }

            @Override
            public void onErrorListener() {

            }
        });

        if (!TextUtils.isEmpty(path)) {
            if (mAlarmClock.isVibrate()) {
                AudioPlayer.getInstance(this).play(path, false, true);
            } else {
                AudioPlayer.getInstance(this).play(path, false, false);
            }
        } else {
            if (mAlarmClock.isVibrate()) {
                AudioPlayer.getInstance(this).playRaw(R.raw.default_tones, true, true);
            } else {
                AudioPlayer.getInstance(this).playRaw(R.raw.default_tones, true, false);
            }
        }
    }

    /**
     * 跳转到首页
     */
    private void goToMainActivity() {
        // Starts MainActivity only when the shared count is at most 1, meaning this is the only
        // alarm screen open. It finishes in every case.
        if (WeacStatus.sActivityNumber <= 1) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            this.startActivity(intent);
        }
        finish();
    }

    private void convertTime(TimeType timeType, int time) {
        // Maps digits 0 to 9 to the gray_0 to gray_9 images on the view chosen by timeType. Any
        // other value leaves that view unchanged. getResources here goes through the override
        // below.
        if (timeType == TimeType.HOUR_DECADE) {
            switch (time) {
                case 0:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_0));
                    break;
                case 1:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_1));
                    break;
                case 2:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_2));
                    break;
                case 3:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_3));
                    break;
                case 4:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_4));
                    break;
                case 5:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_5));
                    break;
                case 6:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_6));
                    break;
                case 7:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_7));
                    break;
                case 8:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_8));
                    break;
                case 9:
                    imv_alarm_alert_hour_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_9));
                    break;
                default:
                    break;
            }
        }

        if (timeType == TimeType.HOUR_UNIT) {
            switch (time) {
                case 0:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_0));
                    break;
                case 1:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_1));
                    break;
                case 2:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_2));
                    break;
                case 3:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_3));
                    break;
                case 4:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_4));
                    break;
                case 5:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_5));
                    break;
                case 6:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_6));
                    break;
                case 7:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_7));
                    break;
                case 8:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_8));
                    break;
                case 9:
                    imv_alarm_alert_hour_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_9));
                    break;
                default:
                    break;
            }
        }

        if (timeType == TimeType.MINUTE_DECADE) {
            switch (time) {
                case 0:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_0));
                    break;
                case 1:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_1));
                    break;
                case 2:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_2));
                    break;
                case 3:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_3));
                    break;
                case 4:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_4));
                    break;
                case 5:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_5));
                    break;
                case 6:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_6));
                    break;
                case 7:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_7));
                    break;
                case 8:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_8));
                    break;
                case 9:
                    imv_alarm_alert_minute_decade
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_9));
                    break;
                default:
                    break;
            }
        }

        if (timeType == TimeType.MINUTE_UNIT) {
            switch (time) {
                case 0:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_0));
                    break;
                case 1:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_1));
                    break;
                case 2:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_2));
                    break;
                case 3:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_3));
                    break;
                case 4:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_4));
                    break;
                case 5:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_5));
                    break;
                case 6:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_6));
                    break;
                case 7:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_7));
                    break;
                case 8:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_8));
                    break;
                case 9:
                    imv_alarm_alert_minute_unit
                            .setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.gray_9));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Selects which of the four digit views convertTime updates.
     */
    private enum TimeType {
        HOUR_DECADE,
        HOUR_UNIT,
        MINUTE_DECADE,
        MINUTE_UNIT
    }

    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 so the system font-size setting does not enlarge this
        // screen's text. For example, a scale of 1.3 is reset to 1.0 and the configuration
        // updated. When it is already 1.0, nothing is changed.
        Resources res = super.getResources();
        if (null != res) {
            Configuration config = res.getConfiguration();
            if (null != config && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

        }
        return res;
    }
}
