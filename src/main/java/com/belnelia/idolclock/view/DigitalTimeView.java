/*
 * Shows the current time as four digit images, the tens and units of the 24-hour hour and of the
 * minute, plus a date line, and repaints about once a second. Each constructor inflates
 * digital_time_view into this layout and caches its five child views. A tick on mHandler calls
 * refreshTime, which splits the time into digits and hands each one to convertTime to pick an
 * image. The handler queues the next tick 1000 ms later only while this view's own visibility is
 * VISIBLE. onFinishInflate, onVisibilityChanged and onAttachedToWindow start the loop, the last
 * two only when no tick is pending, and onDetachedFromWindow removes pending ticks.
 */
package com.belnelia.idolclock.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.Utils;

import java.util.Calendar;

public class DigitalTimeView extends ConstraintLayout {

    /**
     * Filled by initView, which every constructor runs before returning, so these are set before
     * any tick can reach refreshTime or convertTime.
     */
    private ImageView imv_hour_decade;    // 时 十位
    private ImageView imv_hour_unit;    // 时 个位
    private ImageView imv_minute_decade;    // 分 十位
    private ImageView imv_minute_unit;    // 分 个位
    private TextView tv_date;    // 日期

    /**
     * All three constructors call super first and then initView, so the layout is inflated the
     * same way whether the view is built in code or from XML attributes.
     */
    public DigitalTimeView(Context context) {
        super(context);
        initView(context);
    }

    public DigitalTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DigitalTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Called once XML inflation of this view has finished; the immediate message paints the digits
     * on the handler's next pass instead of a second later. A view built in code never gets this
     * call and starts its ticks from onAttachedToWindow instead.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandler.sendEmptyMessage(0);
    }

    private void initView(Context context)
    {
        // Inflating with this as the root adds the layout's children directly under this
        // ConstraintLayout, which lets the findViewById calls below find them on this view.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   //获取服务。
        inflater.inflate(R.layout.digital_time_view,this);     //读取布局

        imv_hour_decade = findViewById(R.id.imv_hour_decade);
        imv_hour_unit = findViewById(R.id.imv_hour_unit);
        imv_minute_decade = findViewById(R.id.imv_minute_decade);
        imv_minute_unit = findViewById(R.id.imv_minute_unit);
        tv_date = findViewById(R.id.tv_date);
    }

    /**
     * Splits one Calendar snapshot into digits: for 09:47, HOUR_OF_DAY 9 gives 9 / 10 = 0 and 9 %
     * 10 = 9, and MINUTE 47 gives 4 and 7. HOUR_OF_DAY runs from 0 to 23, so the hour tens digit
     * is only 0, 1 or 2.
     */
    private void refreshTime()
    {
        Calendar cal = Calendar.getInstance();
        int hour_decade = cal.get(Calendar.HOUR_OF_DAY) / 10;
        int hour_unit = cal.get(Calendar.HOUR_OF_DAY) % 10;
        int minute_decade = cal.get(Calendar.MINUTE) / 10;
        int minute_unit = cal.get(Calendar.MINUTE) % 10;

        convertTime(TimeType.HOUR_DECADE, hour_decade);
        convertTime(TimeType.HOUR_UNIT, hour_unit);
        convertTime(TimeType.MINUTE_DECADE, minute_decade);
        convertTime(TimeType.MINUTE_UNIT, minute_unit);

        // The date text is rebuilt on every tick along with the digits, so it follows a change of
        // day within about a second.
        String date_str = Utils.getCurrentDataWithWeekStr();

        tv_date.setText(date_str);
    }

    /**
     * Chooses the ImageView by type and the drawable w_0 to w_9 by number. The type tests are
     * separate ifs, but each TimeType matches only one of them. A number outside 0 to 9 hits
     * default and leaves the current image in place, a case the digits from refreshTime never
     * reach.
     */
    private void convertTime(TimeType type, int number) {
        if (type == TimeType.HOUR_DECADE) {
            switch (number) {
                case 0:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_0));
                    break;
                case 1:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_1));
                    break;
                case 2:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_2));
                    break;
                case 3:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_3));
                    break;
                case 4:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_4));
                    break;
                case 5:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_5));
                    break;
                case 6:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_6));
                    break;
                case 7:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_7));
                    break;
                case 8:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_8));
                    break;
                case 9:
                    imv_hour_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_9));
                    break;
                default:
                    break;
            }
        }
        if (type == TimeType.HOUR_UNIT) {
            switch (number) {
                case 0:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_0));
                    break;
                case 1:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_1));
                    break;
                case 2:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_2));
                    break;
                case 3:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_3));
                    break;
                case 4:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_4));
                    break;
                case 5:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_5));
                    break;
                case 6:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_6));
                    break;
                case 7:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_7));
                    break;
                case 8:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_8));
                    break;
                case 9:
                    imv_hour_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_9));
                    break;
                default:
                    break;
            }
        }
        if (type == TimeType.MINUTE_DECADE) {
            switch (number) {
                case 0:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_0));
                    break;
                case 1:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_1));
                    break;
                case 2:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_2));
                    break;
                case 3:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_3));
                    break;
                case 4:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_4));
                    break;
                case 5:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_5));
                    break;
                case 6:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_6));
                    break;
                case 7:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_7));
                    break;
                case 8:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_8));
                    break;
                case 9:
                    imv_minute_decade.setImageDrawable(getResources().getDrawable(R.mipmap.w_9));
                    break;
                default:
                    break;
            }
        }
        if (type == TimeType.MINUTE_UNIT) {
            switch (number) {
                case 0:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_0));
                    break;
                case 1:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_1));
                    break;
                case 2:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_2));
                    break;
                case 3:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_3));
                    break;
                case 4:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_4));
                    break;
                case 5:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_5));
                    break;
                case 6:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_6));
                    break;
                case 7:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_7));
                    break;
                case 8:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_8));
                    break;
                case 9:
                    imv_minute_unit.setImageDrawable(getResources().getDrawable(R.mipmap.w_9));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tells convertTime which of the four image views a digit belongs to.
     */
    private enum TimeType{
        HOUR_DECADE,        // 时 十位
        HOUR_UNIT,          // 时 个位
        MINUTE_DECADE,      // 分 十位
        MINUTE_UNIT         // 分 个位
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and every tick runs refreshTime on that thread. Code 0 is the only
     * message sent, so hasMessages(0) and removeMessages(0) cover every pending tick.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The repaint comes before the visibility test, so the tick that ends the loop still
            // updates the digits once.
            refreshTime();
            // The view reschedules only when its own visibility flag is VISIBLE. Once a tick sees
            // INVISIBLE or GONE, the loop stops until the view is made visible or attached again.
            if (DigitalTimeView.this.getVisibility() == View.VISIBLE) {
                // A 1000 ms step keeps the shown minute at most about a second behind the clock.
                // Each repaint sets all four images again, even when nothing has changed.
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    /**
     * Runs for visibility changes of this view or of any ancestor. Only a change on this view
     * itself restarts ticks, which matches the getVisibility() flag the handler checks.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restarts the loop that a tick ended while this view was hidden.
        if (changedView == this && visibility == View.VISIBLE && !mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts ticks after onDetachedFromWindow has removed them; the hasMessages(0) check
        // avoids queuing a second tick while one is still waiting.
        if (getVisibility() == View.VISIBLE && !mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Off the window the view is not shown: no more ticks hold it and its context.
        mHandler.removeMessages(0);
    }
}
