/*
 * Schedules, cancels and describes alarm rings through AlarmManager, and converts between
 * hour/minute settings, weekday lists and epoch times. startAlarmClock computes the next ring with
 * calculateNextTime and registers a broadcast to AlarmClockBroadcast keyed by the alarm id. It
 * then arms a second "checkout" broadcast halfway to that ring, under a request code offset by
 * 1000000000. The cancel methods rebuild matching PendingIntents to remove them. Weekday lists are
 * comma-separated Calendar.DAY_OF_WEEK numbers, and a null list means a one-shot alarm. The other
 * helpers pad and format times, and parse or print the yyyy年MM月dd日 HH:mm pattern.
 */
package com.belnelia.idolclock.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.activity.AlarmAlertActivity;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.receiver.AlarmClockBroadcast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyUtil {
    private static final String LOG_TAG = "MyUtil";

    /**
     * set alarm clock
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void startAlarmClock(Context context, AlarmClock dbalarm) {
        // The request code is the alarm id, so each alarm owns one broadcast PendingIntent.
        // Rescheduling the same id with FLAG_UPDATE_CURRENT replaces the extras, and AlarmManager
        // replaces the earlier alarm for that PendingIntent. The receiver reads is_checkout_alarm
        // to tell this real ring from the checkout one.
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        intent.putExtra("alarm_clock_id", dbalarm.getId());
        intent.putExtra("is_checkout_alarm", false);
        PendingIntent sender = PendingIntent.getBroadcast(context, dbalarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am;
        am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        //compute time for invoking AlarmTime
        long time = MyUtil.calculateNextTime(dbalarm.getHour(), dbalarm.getMinute(), dbalarm.getWeeks());
        // On API 23+ setAlarmClock is used; its show intent opens AlarmAlertActivity when the user
        // taps the system's upcoming-alarm display. API 19–22 use setExact because plain set is
        // inexact from API 19. Older versions use set, which is still exact there.
        if (Build.VERSION.SDK_INT >= 23) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time,
                    PendingIntent.getActivity(context, 0,
                            new Intent(context, AlarmAlertActivity.class), 0));
            am.setAlarmClock(alarmClockInfo, sender);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
        // Each call that schedules a ring also arms the checkout broadcast, so the receiver gets a
        // chance to re-arm the alarm before it rings.
        setCheckoutAlarmClock(context, dbalarm);
    }

    /**
     * set checkout alarm clock: halfway to the next ring, it arms the alarm again
     */
    private static void setCheckoutAlarmClock(Context context, AlarmClock dbalarm) {
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        intent.putExtra("alarm_clock_id", dbalarm.getId());
        intent.putExtra("is_checkout_alarm", true);

        // Offsetting by 1000000000 keeps the checkout PendingIntent distinct from the main one,
        // whose request code is the bare id. Ids above 1147483647 would overflow int and wrap to
        // negative codes.
        int requestCode = 1000000000 + dbalarm.getId();
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        //compute time for invoking AlarmTime
        long next = MyUtil.calculateNextTime(dbalarm.getHour(), dbalarm.getMinute(), dbalarm.getWeeks());
        long now = System.currentTimeMillis();
        // Example: with the ring 10 hours away, half is 5 hours, so the checkout fires 5 hours
        // from now. When the ring is under 60 seconds away, half is below 30000 ms and no checkout
        // is set.
        long time = (next - now) / 2;
        if (time < 30000L) {
            return;
        }
        time += now;
        if (Build.VERSION.SDK_INT >= 23) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time,
                    PendingIntent.getActivity(context, 0,
                            new Intent(context, AlarmAlertActivity.class), 0));
            am.setAlarmClock(alarmClockInfo, sender);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
    }

    /**
     * Posts a low-importance notification showing the next ring time and the alarm tag. On Android
     * O+ each alarm gets its own channel, with id package name plus alarm id, named after the tag.
     * The notification id is the alarm id, which is the value clearAllSetOfAlarmClock passes to
     * nm.cancel. Tapping it fires the same broadcast as the main alarm, since the intent, extras
     * and request code match startAlarmClock's.
     */
    private static void setAlarmNotification(Context context, AlarmClock dbalarm) {
        if (context == null) {
            return;
        }
        final NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        intent.putExtra("alarm_clock_id", dbalarm.getId());
        intent.putExtra("is_checkout_alarm", false);
        PendingIntent sender = PendingIntent.getBroadcast(context, dbalarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = context.getPackageName() + dbalarm.getId();
            NotificationChannel notificationChannel = new NotificationChannel(channelID, dbalarm.getTag(), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(context.getColor(R.color.colorPrimary));
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context, channelID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setAutoCancel(true)
                .setSmallIcon(R.mipmap.appicon)
                .setTicker("i豆闹钟")
                .setContentTitle(getStrTime(MyUtil.calculateNextTime(dbalarm.getHour(), dbalarm.getMinute(), dbalarm.getWeeks())))
                .setContentText(dbalarm.getTag())
                .setContentIntent(sender);
        Notification notification;
        // Before Jelly Bean the builder has neither build() nor setPriority, so getNotification is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        if (notification != null) {
            nm.notify(dbalarm.getId(), notification);
        }
    }

    /**
     * The intent carries no extras, yet it still matches the PendingIntent from startAlarmClock.
     * PendingIntent matching compares the component and request code and ignores extras, so
     * am.cancel drops the scheduled ring.
     */
    public static void cancelAlarmClock(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmClockBroadcast.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Rebuilds the checkout request code (1000000000 + id) to cancel that broadcast; a negative id
     * returns without cancelling anything.
     */
    private static void cancelCheckoutAlarmClock(Context context, int alarmId) {
        if (alarmId < 0) {
            return;
        }
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        int requestCode = 1000000000 + alarmId;
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Tears down everything tied to one alarm: its scheduled broadcast, the PendingIntent under
     * the negated id, its notification and playback on the shared AudioPlayer. An exception at any
     * step is printed and swallowed, so the steps after it are skipped. A null context returns at
     * once.
     */
    public static void clearAllSetOfAlarmClock(Context context, int alarmTimeId) {
        if (context == null) return;
        try {
            MyUtil.cancelAlarmClock(context, alarmTimeId);
            MyUtil.cancelAlarmClock(context, -alarmTimeId);
            NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            nm.cancel(alarmTimeId);
            AudioPlayer audioPlayer = AudioPlayer.getInstance(context);
            audioPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set timer for next invocation of AlarmTime
     *
     * @param millis delay from now in milliseconds
     */
    public static void startAlarmTimer(Context context, long millis) {
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the delay ignores wall-clock changes; for
        // example, millis 60000 opens AlarmAlertActivity about a minute later. The fixed request
        // code 1000 makes each call replace the previous timer. On API 23+,
        // setExactAndAllowWhileIdle lets it fire during Doze.
        Intent intent = new Intent(context, AlarmAlertActivity.class);

        PendingIntent sender = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        long time = SystemClock.elapsedRealtime() + millis;
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
        }
    }

    /**
     * compute the time for invoking AlarmTime.
     *
     * @return long: the next alarm time in epoch milliseconds.
     */
    public static long calculateNextTime(int hour, int minute, String weekdays) {
        // Starts from today at hour:minute:00.000 in the default time zone. With null weekdays,
        // that moment is returned if it is still ahead, otherwise the same time tomorrow; at
        // 08:00, a 07:30 alarm gives tomorrow 07:30. With a list, each entry moves the calendar to
        // that DAY_OF_WEEK within its current week, pushes times not in the future forward by 7×24
        // h, and the earliest candidate wins.
        long now = System.currentTimeMillis();
        long next = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long clock = calendar.getTimeInMillis();
        if (weekdays == null) {
            if (clock > now) {
                next = clock;
            } else {
                calendar.add(Calendar.DATE, 1);
                next = calendar.getTimeInMillis();
            }
        } else {
            // Example: at Wednesday 08:00, with 07:30 and "2,4" (Monday, Wednesday), both days'
            // 07:30 have passed this week. They become next Monday and next Wednesday, and next
            // Monday is returned. Each entry must be an integer, or parseInt throws
            // NumberFormatException.
            String[] dateList = weekdays.split(",");
            for (String str : dateList) {
                int weekday = Integer.parseInt(str);
                calendar.set(Calendar.DAY_OF_WEEK, weekday);
                long nextWeek = calendar.getTimeInMillis();
                if (nextWeek <= now) {
                    nextWeek += 86400 * 7 * 1000;
                }

                // next stays 0 until the first entry is seen, so 0 means no candidate yet. Every
                // real candidate lies after now and is therefore positive.
                if (next == 0) {
                    next = nextWeek;
                } else {
                    next = Math.min(nextWeek, next);
                }
            }
        }

        return next;
    }

    /**
     * Builds AlarmTime entries by the same rules as calculateNextTime, but keeps every weekday
     * candidate instead of only the minimum. A null weekday string gives one entry; a list gives
     * one entry per listed day, in list order and unsorted. A null clock yields an empty list.
     */
    public static List<AlarmTime> getAlarmTimeFromAlarmClock(AlarmClock clock) {
        List<AlarmTime> list = new ArrayList<>();
        if (clock != null) {
            int alarmid = clock.getId();
            int hour = clock.getHour();
            int minute = clock.getMinute();
            String weekdays = clock.getWeeks();

            long now = System.currentTimeMillis();
            long next = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long clock2 = calendar.getTimeInMillis();
            if (weekdays == null) {
                if (clock2 > now) {
                    next = clock2;
                    AlarmTime alarmTime = new AlarmTime();
                    alarmTime.setAlarmID(alarmid);
                    alarmTime.setAlarmTime(next);
                    list.add(alarmTime);
                } else {
                    calendar.add(Calendar.DATE, 1);
                    next = calendar.getTimeInMillis();
                    AlarmTime alarmTime = new AlarmTime();
                    alarmTime.setAlarmID(alarmid);
                    alarmTime.setAlarmTime(next);
                    list.add(alarmTime);
                }
            } else {
                String[] dateList = weekdays.split(",");
                for (String str : dateList) {
                    int weekday = Integer.parseInt(str);
                    calendar.set(Calendar.DAY_OF_WEEK, weekday);
                    long nextWeek = calendar.getTimeInMillis();
                    if (nextWeek <= now) {
                        nextWeek += 86400 * 7 * 1000;
                    }
                    AlarmTime alarmTime = new AlarmTime();
                    alarmTime.setAlarmID(alarmid);
                    alarmTime.setAlarmTime(nextWeek);
                    list.add(alarmTime);
                }
            }
        }
        return list;
    }

    /**
     * judge if it's repeating alarm for day
     */
    public static boolean isRepeat(String weeks, int day) {
        // Returns true as soon as any comma-separated entry equals day; for example, weeks "1,7"
        // with day 7 gives true. Null weeks gives false, and a non-numeric entry throws
        // NumberFormatException.
        boolean result = false;
        if (weeks == null) {
            return false;
        } else {
            String[] weekList = weeks.split(",");
            for (String s : weekList) {
                if (Integer.parseInt(s) == day) {
                    return true;
                }
            }
        }

        return result;
    }


    /**
     * return time such as: 07:00 and so on
     */
    public static String formatTime(int hour, int minute) {
        // Example: formatTime(7, 5) gives "07:05".
        return addZero(hour) + ":" + addZero(minute);
    }

    public static String addZero(int i) {
        // Pads by the length of the decimal string: 7 becomes "07" and 12 stays "12". A negative
        // single digit such as -5 already has two characters and stays "-5".
        if (String.valueOf(i).length() == 1) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * Returns today's date at hour:minute with zero seconds, in the default time zone, even if
     * that moment has already passed; calculateNextTime would roll it forward instead.
     */
    public static long calculateCurrentTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long clock = calendar.getTimeInMillis();

        return clock;
    }

    /**
     * 将时间转化成时间戳
     */
    public static String getTime(String time) {
        // Parses text in the same pattern getStrTime prints, in the default time zone, and returns
        // epoch milliseconds as a decimal string. Unparseable input prints the exception and
        // returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String str = null;
        try {
            Date date = sdf.parse(time);
            long ts = date.getTime();
            str = String.valueOf(ts);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 将时间戳转化为字符串
     */
    public static String getStrTime(Long time) {
        // Formats epoch milliseconds in the default time zone. A null Long throws
        // NullPointerException when it is unboxed for new Date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String str = sdf.format(new Date(time));
        return str;
    }
}
