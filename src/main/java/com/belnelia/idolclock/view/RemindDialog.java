/*
 * A dialog that reports whether system notifications are enabled and whether the ringer is silent,
 * and offers a button that opens notification settings. onCreate sets dialog_remind, and initView
 * fills the status texts and wires three buttons. refreshStatus repeats the same checks on demand
 * with a given context. The No button stores IS_SHOW false and HIDE_TIME in the "AiDou"
 * preferences before dismissing, and the two answer buttons forward to an optional listener.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;

public class RemindDialog extends Dialog {
    /**
     * Keys in the "AiDou" preferences that the No button writes; they are public so other readers
     * of that file can use the same names.
     */
    public static final String HIDE_TIME = "HIDE_TIME";// 隐藏时间记录
    public static final String IS_SHOW = "IS_SHOW";// 是否显示


    private Context mContext;

    private TextView tv_open_system_notification;
    private TextView tv_dialog_remind_ok;
    private TextView tv_dialog_remind_no;
    private TextView tv_open_system_notification_tips;
    private TextView tv_slient_mode_tips;
    private TextView tv_background_tips;

    public RemindDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        mContext = context;
    }

    public RemindDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_remind);

        initView();
    }

    /**
     * Runs from onCreate after setContentView, so the lookups find the dialog_remind views. Until
     * the first show these fields stay null.
     */
    private void initView() {
        tv_open_system_notification = findViewById(R.id.tv_open_system_notification);
        tv_dialog_remind_no = findViewById(R.id.tv_dialog_remind_no);
        tv_dialog_remind_ok = findViewById(R.id.tv_dialog_remind_ok);
        tv_open_system_notification_tips = findViewById(R.id.tv_open_system_notification_tips);
        tv_slient_mode_tips = findViewById(R.id.tv_slient_mode_tips);
        tv_background_tips = findViewById(R.id.tv_background_tips);

        // 通知栏状态
        boolean isNotificationEnabled = Utils.isNotificationEnabled(mContext);
        // When notifications are on, the settings button is disabled and made non-clickable, so it
        // shows status only. Otherwise it is enabled and leads to the settings screen.
        if (isNotificationEnabled) {
            tv_open_system_notification.setText("已开启");
            tv_open_system_notification_tips.setText("检测到已开启系统通知权限，可以正常响铃");
            tv_open_system_notification.setClickable(false);
            tv_open_system_notification.setEnabled(false);
        } else {
            tv_open_system_notification.setText("去开启");
            tv_open_system_notification_tips.setText("检测到未开启系统通知权限，将无法响铃，请去系统通知管理打开权限");
            tv_open_system_notification.setClickable(true);
            tv_open_system_notification.setEnabled(true);
        }

        // 静音模式状态
        int ringer_mode = Utils.getRingerMode(mContext);
        // Only RINGER_MODE_SILENT counts as silent; vibrate mode falls into the else branch and
        // gets the non-silent text.
        if (ringer_mode == AudioManager.RINGER_MODE_SILENT) {
            tv_slient_mode_tips.setText("检测到手机为静音模式，将无法响铃，请关闭静音开关");
        } else {
            tv_slient_mode_tips.setText("检测到手机为非静音模式，可以正常响铃");
        }


        tv_open_system_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path dismisses the dialog without calling the listener.
                Utils.gotoSetNotification(mContext);
                dismiss();
            }
        });

        tv_dialog_remind_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values go to the preference file named "AiDou", and HIDE_TIME takes
                // whatever Utils.getTimesmorning() returns.
                SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "AiDou");
                helper.put(IS_SHOW, false);
                helper.put(HIDE_TIME, Utils.getTimesmorning());
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        tv_dialog_remind_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });
    }

    /**
     * Can be called before the dialog is created: a null context returns at once, and the null
     * checks skip the notification views and the ringer text until onCreate has filled them. Both
     * checks use the context passed in rather than the stored mContext.
     */
    public void refreshStatus(Context context) {
        if (null == context) {
            return;
        }

        if (null != tv_open_system_notification &&
                null != tv_open_system_notification_tips &&
                null != tv_open_system_notification) {
            // 通知栏状态
            boolean isNotificationEnabled = Utils.isNotificationEnabled(context);
            if (isNotificationEnabled) {
                tv_open_system_notification.setText("已开启");
                tv_open_system_notification_tips.setText("检测到已开启系统通知权限，可以正常响铃");
                tv_open_system_notification.setClickable(false);
                tv_open_system_notification.setEnabled(false);
            } else {
                tv_open_system_notification.setText("去开启");
                tv_open_system_notification_tips.setText("检测到未开启系统通知权限，将无法响铃，请去系统通知管理打开权限");
                tv_open_system_notification.setClickable(true);
                tv_open_system_notification.setEnabled(true);
            }
        }

        // 静音模式状态
        if (null == tv_slient_mode_tips) {
            // Returning here skips only the ringer text, because the notification block above has
            // already run.
            return;
        }
        int ringer_mode = Utils.getRingerMode(context);
        if (ringer_mode == AudioManager.RINGER_MODE_SILENT) {
            tv_slient_mode_tips.setText("检测到手机为静音模式，将无法响铃，请关闭静音开关");
        } else {
            tv_slient_mode_tips.setText("检测到手机为非静音模式，可以正常响铃");
        }
    }

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onOkClick();

        void onNoClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
