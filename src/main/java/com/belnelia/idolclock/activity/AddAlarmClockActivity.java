/*
 * Lets the user set an alarm's time, repeat days, tag, vibration, nap settings and star ring, then
 * stores it. When no alarm arrives in the intent, initData builds one from the current time with
 * fixed defaults. initView copies the alarm into the widgets. While the page is open, edits live
 * only in the widgets; the star picker is the one exception, and its result replaces the whole
 * alarmClock object. Saving in rightBtnOnClick reads every widget back onto that object and writes
 * it through AlarmClockOperate. It then rebuilds the alarm's stored ring times through
 * AlarmTimeOperate.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.MyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 添加/编辑闹钟页面：不带 "alarm" 为添加，带上则编辑该闹钟
 */
public class AddAlarmClockActivity extends BaseActivity {

    /**
     * 选择明星铃声请求码
     */
    private static final int REQUEST_SELECT_STAR = 1;

    /**
     * 未填写标签时使用的默认标签
     */
    private static final String DEFAULT_TAG = "闹钟";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday (day 1) and index 6 is
     * Saturday (day 7).
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Always non-null once initData has run; the star picker result may swap it for a different
     * instance.
     */
    private AlarmClock alarmClock;
    private boolean isEdit;

    private TimePicker tp_add_alarm;
    private TextView tv_add_alarm_repeat;
    private ViewGroup ll_add_alarm_weeks;
    private EditText et_add_alarm_tag;
    private ImageView imv_add_alarm_star;
    private TextView tv_add_alarm_ring;
    private Switch sw_add_alarm_vibrate;
    private Switch sw_add_alarm_nap;
    private Spinner sp_add_alarm_nap_interval;
    private Spinner sp_add_alarm_nap_times;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm_clock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("添加闹钟页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加闹钟页面");
    }

    @Override
    protected void initData() {
        // initView reads alarmClock for every widget, so this must run before initView.
        alarmClock = getIntent().getParcelableExtra("alarm");
        isEdit = alarmClock != null;
        if (!isEdit) {
            // 新闹钟默认：当前时间、只响一次、振动、小睡 5 分钟 3 次、未选明星铃声
            Calendar calendar = Calendar.getInstance();
            alarmClock = new AlarmClock();
            alarmClock.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            alarmClock.setMinute(calendar.get(Calendar.MINUTE));
            alarmClock.setWeeks(null);
            alarmClock.setVibrate(true);
            alarmClock.setNap(true);
            alarmClock.setNapInterval(5);
            alarmClock.setNapTimes(3);
            alarmClock.setStarID(-1);
            alarmClock.setRingID(-1);
        }
    }

    @Override
    protected void initView() {
        tp_add_alarm = findViewById(R.id.tp_add_alarm);
        tv_add_alarm_repeat = findViewById(R.id.tv_add_alarm_repeat);
        ll_add_alarm_weeks = findViewById(R.id.ll_add_alarm_weeks);
        et_add_alarm_tag = findViewById(R.id.et_add_alarm_tag);
        imv_add_alarm_star = findViewById(R.id.imv_add_alarm_star);
        tv_add_alarm_ring = findViewById(R.id.tv_add_alarm_ring);
        sw_add_alarm_vibrate = findViewById(R.id.sw_add_alarm_vibrate);
        sw_add_alarm_nap = findViewById(R.id.sw_add_alarm_nap);
        sp_add_alarm_nap_interval = findViewById(R.id.sp_add_alarm_nap_interval);
        sp_add_alarm_nap_times = findViewById(R.id.sp_add_alarm_nap_times);

        // With the 24-hour view the picker's hour matches Calendar.HOUR_OF_DAY (0–23) both when
        // loading and when saving.
        tp_add_alarm.setIs24HourView(true);
        tp_add_alarm.setCurrentHour(alarmClock.getHour());
        tp_add_alarm.setCurrentMinute(alarmClock.getMinute());

        // One listener is shared by every day toggle, and it recomputes the summary from all
        // toggles rather than only the one that changed.
        CompoundButton.OnCheckedChangeListener weekListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tv_add_alarm_repeat.setText(getRepeatText(getSelectedWeeks()));
            }
        };
        // Each child of the week container is cast to ToggleButton, and its tag must be a day
        // number; any other child type throws ClassCastException.
        for (int i = 0; i < ll_add_alarm_weeks.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) ll_add_alarm_weeks.getChildAt(i);
            // The checked state is restored before the listener is attached, so restoring does not
            // fire the summary update for each toggle.
            toggle.setChecked(MyUtil.isRepeat(alarmClock.getWeeks(), getWeekDay(toggle)));
            toggle.setOnCheckedChangeListener(weekListener);
        }
        // Set once here because the restore loop above runs before any listener is attached.
        tv_add_alarm_repeat.setText(getRepeatText(getSelectedWeeks()));

        // 默认标签不放进输入框，只作提示
        if (!alarmClock.isDefaultTag() && !TextUtils.isEmpty(alarmClock.getTag())) {
            et_add_alarm_tag.setText(alarmClock.getTag());
        }

        sw_add_alarm_vibrate.setChecked(alarmClock.isVibrate());
        // The listener is attached before setChecked, but setChecked only fires it when the state
        // actually changes. The next two lines therefore set the spinners' enabled state directly,
        // to cover the unchanged case.
        sw_add_alarm_nap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp_add_alarm_nap_interval.setEnabled(isChecked);
                sp_add_alarm_nap_times.setEnabled(isChecked);
            }
        });
        sw_add_alarm_nap.setChecked(alarmClock.isNap());
        sp_add_alarm_nap_interval.setEnabled(alarmClock.isNap());
        sp_add_alarm_nap_times.setEnabled(alarmClock.isNap());
        // Stored nap values absent from the spinner entries leave the spinner on its first item,
        // and that item is what gets saved.
        selectValue(sp_add_alarm_nap_interval, alarmClock.getNapInterval());
        selectValue(sp_add_alarm_nap_times, alarmClock.getNapTimes());

        // The picker receives the current alarm and may return a replacement. The widgets still
        // hold the user's edits, so those edits are not lost when the object is replaced; they are
        // copied onto it at save.
        findViewById(R.id.ll_add_alarm_star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAlarmClockActivity.this, SelectStarActivity.class);
                intent.putExtra("alarm", alarmClock);
                startActivityForResult(intent, REQUEST_SELECT_STAR);
            }
        });
        showStarRing();
    }

    @Override
    protected String getToolBarTitle() {
        return isEdit ? "编辑闹钟" : "添加闹钟";
    }

    @Override
    protected String getRightBtnTitle() {
        return "保存";
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return true;
    }

    /**
     * 保存闹钟及其每个响铃日的响铃时间
     */
    @Override
    protected void rightBtnOnClick() {
        // Every field is read back from the widgets here, so the object in alarmClock at this
        // moment is what gets stored, including one replaced by the star picker.
        alarmClock.setHour(tp_add_alarm.getCurrentHour());
        alarmClock.setMinute(tp_add_alarm.getCurrentMinute());
        List<Integer> weeks = getSelectedWeeks();
        // Example: Monday and Wednesday checked gives [2, 4] and the string "2,4". No days checked
        // stores null, which initData also uses for a one-time alarm.
        alarmClock.setWeeks(weeks.isEmpty() ? null : TextUtils.join(",", weeks));
        alarmClock.setRepeat(getRepeatText(weeks));
        String tag = et_add_alarm_tag.getText().toString().trim();
        // The flag records that the tag was auto-filled, so initView leaves the text box empty the
        // next time this alarm is edited.
        alarmClock.setDefaultTag(TextUtils.isEmpty(tag));
        alarmClock.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
        alarmClock.setVibrate(sw_add_alarm_vibrate.isChecked());
        alarmClock.setNap(sw_add_alarm_nap.isChecked());
        alarmClock.setNapInterval(Integer.parseInt(sp_add_alarm_nap_interval.getSelectedItem().toString()));
        alarmClock.setNapTimes(Integer.parseInt(sp_add_alarm_nap_times.getSelectedItem().toString()));

        if (isEdit) {
            AlarmClockOperate.getInstance().updateAlarmClock(alarmClock);
        } else {
            // Only a new alarm is switched on here; an edited alarm keeps whatever on/off state it
            // already had.
            alarmClock.setOnOff(true);
            AlarmClockOperate.getInstance().saveAlarmClock(alarmClock);
        }
        // The alarm's old time rows are removed before the new set is written, so days that were
        // unchecked leave no stale entries.
        AlarmTimeOperate.getInstance().deleteAlarmTimeByAlarmID(alarmClock.getId());
        for (AlarmTime alarmTime : MyUtil.getAlarmTimeFromAlarmClock(alarmClock)) {
            AlarmTimeOperate.getInstance().saveAlarmTime(alarmTime);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent changes nothing.
        if (requestCode == REQUEST_SELECT_STAR && resultCode == RESULT_OK && data != null) {
            AlarmClock selected = data.getParcelableExtra("object");
            if (selected != null) {
                alarmClock = selected;
                showStarRing();
            }
            // 记录最近使用的明星，选择明星页面据此排在前面
            UsedStarRing usedStarRing = data.getParcelableExtra("selectedStar");
            if (usedStarRing != null) {
                usedStarRing.setUsedTime(System.currentTimeMillis());
                // One row is kept per star id. An existing row is updated with the new used time,
                // and otherwise a new row is inserted.
                List<UsedStarRing> stored = UsedStarRingOperate.getInstance().getUsedStarRingByStarID(usedStarRing.getStarId());
                if (stored != null && stored.size() > 0) {
                    UsedStarRingOperate.getInstance().updateUsedStarRing(usedStarRing);
                } else {
                    UsedStarRingOperate.getInstance().saveUsedStarRing(usedStarRing);
                }
            }
        }
    }

    /**
     * 显示已选的明星头像和铃声
     */
    private void showStarRing() {
        // No star name means no star ring was chosen, so the generic label is shown instead of
        // name plus ring.
        if (TextUtils.isEmpty(alarmClock.getStarName())) {
            tv_add_alarm_ring.setText("默认铃声");
        } else {
            tv_add_alarm_ring.setText(alarmClock.getStarName() + " " + alarmClock.getRingName());
        }
        // A null avatar shows the fallback image, a failed load shows the error image, and the
        // placeholder shows while loading; all three are the same default head image.
        GlideApp.with(this).load(alarmClock.getStarAvatar())
                .circleCrop()
                .placeholder(R.mipmap.headimage_home)
                .error(R.mipmap.headimage_home)
                .fallback(R.mipmap.headimage_home)
                .into(imv_add_alarm_star);
    }

    /**
     * The toggle's tag is parsed as a DAY_OF_WEEK number; a missing tag or a non-numeric tag
     * throws.
     */
    private int getWeekDay(View toggle) {
        return Integer.parseInt(toggle.getTag().toString());
    }

    /**
     * 选中的星期（Calendar.DAY_OF_WEEK），从小到大
     */
    private List<Integer> getSelectedWeeks() {
        List<Integer> weeks = new ArrayList<>();
        for (int i = 0; i < ll_add_alarm_weeks.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) ll_add_alarm_weeks.getChildAt(i);
            if (toggle.isChecked()) {
                weeks.add(getWeekDay(toggle));
            }
        }
        // Sorting lets getRepeatText compare the joined string against fixed patterns such as
        // "2,3,4,5,6" no matter which order the toggles sit in.
        Collections.sort(weeks);
        return weeks;
    }

    /**
     * 重复的显示文字，如 "只响一次"、"每天"、"工作日"、"周末"、"周一 周三"
     */
    private String getRepeatText(List<Integer> weeks) {
        if (weeks.isEmpty()) {
            return "只响一次";
        }
        String joined = TextUtils.join(",", weeks);
        // Seven entries can only mean every day, because there is one toggle per weekday.
        if (weeks.size() == 7) {
            return "每天";
        } else if (joined.equals("2,3,4,5,6")) {
            return "工作日";
        } else if (joined.equals("1,7")) {
            return "周末";
        }
        List<String> names = new ArrayList<>();
        // 周一在前，周日排最后
        for (int day : new int[]{2, 3, 4, 5, 6, 7, 1}) {
            if (weeks.contains(day)) {
                names.add(WEEK_NAMES[day - 1]);
            }
        }
        return TextUtils.join(" ", names);
    }

    /**
     * 在下拉框中选中给定的数值，没有该值时保持第一项
     */
    private void selectValue(Spinner spinner, int value) {
        // Matching is done on the item text, so the value 10 matches an entry whose text is "10".
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(String.valueOf(value))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
