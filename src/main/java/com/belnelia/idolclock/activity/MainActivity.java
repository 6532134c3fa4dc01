/*
 * Home screen of the alarm app: it shows the stored alarms in a RecyclerView inside a bottom sheet
 * and keeps their system schedules in step with the database through AlarmClockOperate,
 * AlarmTimeOperate and MyUtil. When the sheet is collapsed, one upcoming enabled alarm is moved to
 * row 0 and drawn with a special layout, and swipe actions are off. When it is expanded, the list
 * is reloaded in database order and rows can be swiped to delete. The shared field actionType
 * records what should run once runtime permissions are granted (open the image picker or download
 * an update), and requestMyPermissions dispatches on it. The class also handles wallpaper changes
 * stored in shared preferences, a two-step first-run guidance overlay, do-not-disturb access,
 * battery-optimization exemption and the update dialog driven by UpdatePresenter.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.AlarmAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.interfaces.UpdateContract;
import com.belnelia.idolclock.presenter.UpdatePresenter;
import com.belnelia.idolclock.service.DaemonService;
import com.belnelia.idolclock.slideswaphelper.PlusItemSlideCallback;
import com.belnelia.idolclock.slideswaphelper.WItemTouchHelperPlus;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.FileUtils;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.ToastUtil;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.util.VersionUtils;
import com.belnelia.idolclock.view.RemindDialog;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.belnelia.idolclock.view.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 首页activity
 */

public class MainActivity extends UMAnalyticsBaseActivity implements EasyPermissions.PermissionCallbacks, UpdateContract.View {

    /**
     * The request codes below are all distinct, and three of them (OPEN_ABLUM, UPDATE_APK,
     * DO_NOTHING) double as actionType values that requestMyPermissions switches on. actionType
     * starts at 0, which matches no case, so a permission request made before any action is chosen
     * only asks and then runs nothing.
     */
    public static final int notificationId = 1;
    /**
     * 申请权限请求码
     */
    private static final int RC_MY_PERMISSIONS = 12302;
    /**
     * 相册选择结果码
     */
    private static final int REQUEST_PICK_IMAGE = 12303;

    /**
     * 添加闹钟结果码
     */
    private static final int REQUEST_ADD_ALARM = 12304;

    /***修改闹钟码**/
    private static final int REQUEST_EDIT_ALARM = 12305;
    /**
     * 修改壁纸结果码
     */
    private static final int OPEN_ABLUM = 12306;

    /**
     * app更新结果码
     */
    private static final int UPDATE_APK = 12307;

    /**
     * 什么都不做
     */
    private static final int DO_NOTHING = 12308;

    /**
     * 权限组
     */
    private static final String[] MY_PERMISSIONS =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            };

    /**
     * 当前操作活动类型
     */
    private int actionType;

    /**
     * Set when the user denies the permissions; the next onResume then asks nothing.
     */
    private boolean permissionsDenied;

    /**
     * 底部弹出框动作对象
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * 主页底部弹出布局
     */
    private LinearLayout bottom_sheet_layout;

    /**
     * 壁纸
     */
    private ImageView imv_wallpaper;

    /**
     * 换肤
     */
    private ImageView imv_skin;

    /**
     * 设置
     */
    private ImageView imv_setting;

    /**
     * 箭头
     */
    private ImageView imv_main_arrows;

    /**
     * 顶部背景
     */
    private ImageView imv_main_top_bg;

    /**
     * 新手引导
     */
    private ImageView imv_guidance;


    /**
     * 添加闹钟
     */
    private TextView tv_add_clock;

    /**
     * 新功能红点标记
     */
    private TextView tv_red_dot;

    /**
     * 滑动布局中的列表控件
     */
    private RecyclerView recyclerView;

    /**
     * 列表控件适配器
     */
    private AlarmAdapter recAdapter;

    /**
     * 闹钟对象列表
     */
    private List<AlarmClock> alarmClocks;

    /**
     * 列表是否可滑动标记
     */
    private boolean isSlide = false;

    /**
     * 列表是否处于折叠状态标记
     */
    private boolean isCollapsed = true;

    /**
     * 上次按返回键的时间
     */
    private long temptime;

    /**
     * 首次启动程序时，弹出一个框供用户选择权限
     */
    private RequestPermissionDialog requestPermissionDialog;

    /**
     * 请求勿扰权限时使用
     */
    private RequestPermissionDialog doNotDisturbDialog;

    /**
     * 提醒弹框
     */
    private RemindDialog remindDialog;

    /**
     * 版本更新对话框
     */
    private UpdateDialog updateDialog;

    /**
     * 提供者
     */
    private UpdateContract.Presenter mPresenter;

    /**
     * 下载安装包地址
     */
    private String downloadUrl;

    /**
     * 存储工具类
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * 是否显示新手引导
     */
    public static final String GUIDANCE_IS_SHOW = "GUIDANCE_IS_SHOW";
    /**
     * 是否显示红点
     */
    public static final String RED_DOT_IS_SHOW = "RED_DOT_IS_SHOW";

    /**
     * 隐藏动画
     */
    private AlphaAnimation mHideAnimation;

    /**
     * 显示动画
     */
    private AlphaAnimation mShowAnimation;

    /**
     * Creates the presenter and starts the update query before initView, so the answer may arrive
     * at any later point. initView must finish before onResume, because onResume uses
     * bottomSheetBehavior, alarmClocks and recAdapter, which initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启守护进程
        startService(new Intent(this, DaemonService.class));

        // Makes the status bar transparent before the layout is inflated, so the wallpaper can
        // draw behind it.
        StatusbarUtils.setTransparentStatus(MainActivity.this);
        setContentView(R.layout.activity_main);

        // The presenter calls back into getApkInfoSuccess or getApkInfoFailure of this activity.
        mPresenter = new UpdatePresenter(this, MainActivity.this);
        mPresenter.getApkInfo();
        // Preferences file "AiDou" holds every key this class reads: the wallpaper path, the
        // guidance flag, the red-dot flag and the remind-dialog keys.
        sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
        initView();



    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页");
        // Not on the resume that follows a denial, or the request would come back at once.
        if (!isShowGuidance() && !permissionsDenied) {
            requestMyPermissions();
        }
        // Clearing the flag here means only the single resume right after a denial is skipped, and
        // the next one asks again.
        permissionsDenied = false;
        // setSkin, updateAlarmList and moveLastTimeAlarm run on every resume, so any changes made
        // in other screens (wallpaper, added or edited alarms) show up on return.
        setSkin();
        updateAlarmList();
        // Reordering only happens while the sheet is collapsed. When it is expanded, the list
        // stays in the database order that updateAlarmList just loaded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            moveLastTimeAlarm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
    }

    /**
     * The red dot is refreshed for every result, even a cancelled one, because openAblum clears
     * the preference before it launches the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isShowRedDot();
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returns from the unknown-sources permission screen and installs the APK that was
                // already downloaded to AppConfig.downloadUpdateApkFilePath.
                case Utils.REQUEST_INSTALL_PERMISSION:
                    Utils.installApk(MainActivity.this, AppConfig.downloadUpdateApkFilePath);
                    break;
                case REQUEST_PICK_IMAGE:

                    // setPicToView stores a copy of the image for later launches, while Glide
                    // shows the picked Uri at once. The onResume that follows calls setSkin, which
                    // reloads from the saved copy.
                    if (null != data) {
                        setPicToView(data);
                        imv_wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GlideApp.with(MainActivity.this)
                                .load(data.getData())
                                .into(imv_wallpaper);
                    } else {
                        ToastUtil.showShortToast(MainActivity.this, "图片损坏，请重新选择");
                    }
                    break;

                // Re-arms every enabled alarm from the database. The list itself is reloaded by
                // the onResume that runs after this result.
                case REQUEST_ADD_ALARM:
                    /**调用系统AlarmService定时*/
                    setAlarmClock();
                    isShowRemindDialog();

                    break;

                case REQUEST_EDIT_ALARM:
                    /**调用系统AlarmService定时*/
                    setAlarmClock();
                    // An edited alarm goes straight to the do-not-disturb check, whereas a new
                    // alarm first passes through the remind dialog.
                    showToggleDoNotDisturbDialog();
                    break;
            }
        }
    }
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Forces the font scale back to 1.0 on every call, so the user's system font-size
            // setting never enlarges this screen's text. The configuration is only rewritten when
            // it differs, so repeated calls cost little.
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For example, a press at t=10000 with temptime
            // 0 shows the toast and stores 10000. A second press at 11500 gives 1500, which is not
            // above 2000, so the app exits. A gap of exactly 2000 also exits.
            if (System.currentTimeMillis() - temptime > 2000) {
                ToastUtil.showLongToast(this, "请在按一次返回退出");
                temptime = System.currentTimeMillis();
            } else {
                finish();
                // finish() alone would keep the process. System.exit ends it after the activity is
                // closed.
                System.exit(0);
            }
            return true;

        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * 添加闹钟到列表中显示
     *
     * @param alarmClock 需要添加的对象
     */
    private void addAlarmList(AlarmClock alarmClock) {
        // Rebuilds alarmClocks from the database instead of inserting one element, so the row
        // indices match the stored order. The alarm whose id matches the argument is scheduled if
        // it is enabled, and its index is remembered. If no stored id matches, selectPosition
        // stays 0.
        alarmClocks.clear();
        int id = alarmClock.getId();
        int selectPosition = 0;
        List<AlarmClock> alarmClockFromDb = AlarmClockOperate.getInstance().loadAlarmClocks();
        int position = 0;
        for (AlarmClock alarmClock1: alarmClockFromDb) {
            alarmClocks.add(alarmClock1);
            if (id == alarmClock1.getId()) {
                if (alarmClock1.isOnOff()) {
                    MyUtil.startAlarmClock(MainActivity.this, alarmClock1);
                }
                selectPosition = position;
            }
            position++;
        }

        // Announces an insert at the matching index and scrolls there, even though the whole
        // backing list was replaced above.
        recAdapter.notifyItemInserted(selectPosition);
        recyclerView.scrollToPosition(selectPosition);
    }

    /**
     * 在列表中删除选中的闹钟
     *
     * @param position 下标
     */
    private void deleteAlarmList(int position) {
        // The bounds check ignores swipe callbacks for rows that no longer exist.
        if (alarmClocks != null && position < alarmClocks.size()) {
            AlarmClock alarmClock = alarmClocks.get(position);
            alarmClocks.remove(alarmClock);
            recAdapter.notifyItemRemoved(position);
            // Rows after the removed one shift up by one, so they are rebound to pick up their new
            // positions for later click callbacks.
            recAdapter.notifyItemRangeChanged(position, recAdapter.getItemCount());
            // With nothing left to show, an expanded sheet is collapsed.
            if (alarmClocks.size() == 0) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            // Deletes the alarm row and its AlarmTime rows from the database first, then cancels
            // every schedule registered for that id.
            AlarmClockOperate.getInstance().deleteAlarmClock(alarmClock);
            AlarmTimeOperate.getInstance().deleteAlarmTimeByAlarmID(alarmClock.getId());
            /**取消闹钟设置*/
            MyUtil.clearAllSetOfAlarmClock(MainActivity.this, alarmClock.getId());
        }
    }

    /**
     * 重新刷新闹钟列表
     */
    private void updateAlarmList() {
        // Replaces the list contents with the database order, which undoes any reordering done by
        // moveLastTimeAlarm. The list object itself is kept, because the adapter holds the same
        // reference.
        alarmClocks.clear();
        List<AlarmClock> alarmClockFromDb = AlarmClockOperate.getInstance().loadAlarmClocks();
        for (AlarmClock alarmClock: alarmClockFromDb) {
            alarmClocks.add(alarmClock);
            long CurrentTime = System.currentTimeMillis();
            long alarmClockTime = MyUtil.calculateCurrentTime(alarmClock.getHour(), alarmClock.getMinute());
            // Only enabled alarms whose computed time is at least 30000 ms ahead are re-armed
            // here. For example, an alarm computed to fire 20 seconds from now gives 20000 < 30000
            // and is left as it is.
            if (alarmClock.isOnOff() && (alarmClockTime - CurrentTime) >= 30 * 1000) {
                MyUtil.startAlarmClock(MainActivity.this, alarmClock);
            }
        }
        // A full refresh, since any number of rows may have changed.
        recAdapter.notifyDataSetChanged();
    }

    /**
     * 根据数据库启动闹钟
     */
    private void setAlarmClock() {

        // Unlike updateAlarmList, this schedules every enabled alarm with no 30-second margin and
        // does not touch alarmClocks.
        List<AlarmClock> alarmClockFromDb = AlarmClockOperate.getInstance().loadAlarmClocks();

        for (AlarmClock alarmClock: alarmClockFromDb) {
            if (alarmClock.isOnOff()) {
                MyUtil.startAlarmClock(MainActivity.this, alarmClock);
            }
        }
        recAdapter.notifyDataSetChanged();

    }

    /**
     * 判断是否大于数量上限
     */
    private boolean isUltralimit() {
        List<AlarmClock> alarmClockFromDb = AlarmClockOperate.getInstance().loadAlarmClocks();
        // The limit is 30 stored alarms. With 29 the check returns false and the add screen opens.
        // Once 30 exist, 30 > 29 blocks any further add.
        if (alarmClockFromDb != null && alarmClockFromDb.size() > 29) {
            return true;
        }
        return false;
    }


    /**
     * 初始化
     */
    private void initView() {
        // The sheet height is five sixths of the value from Utils.getDisplayInfo(this, true),
        // using integer division. For example, 1920 gives 1920/6 = 320, times 5 = 1600. A value of
        // 1921 also gives 1600, because the remainder is dropped first.
        bottom_sheet_layout = findViewById(R.id.bottom_sheet_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottom_sheet_layout.getLayoutParams();
        layoutParams.height = Utils.getDisplayInfo(MainActivity.this,true) / 6 * 5;
        bottom_sheet_layout.setLayoutParams(layoutParams);
        imv_wallpaper = findViewById(R.id.imv_wallpaper);
        imv_skin = findViewById(R.id.imv_skin);
        imv_setting = findViewById(R.id.imv_setting);
        imv_main_arrows = findViewById(R.id.imv_main_arrows);
        imv_main_top_bg = findViewById(R.id.imv_main_top_bg);
        imv_guidance = findViewById(R.id.imv_guidance);
        tv_add_clock = findViewById(R.id.tv_add_clock);
        tv_red_dot = findViewById(R.id.tv_red_dot);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top background shows only while the list scrolls down with the sheet not
                // collapsed. Any other scroll, including scrolling back up, hides it.
                if (dy > 0&& !isCollapsed) {
                    imv_main_top_bg.setVisibility(View.VISIBLE);
                } else {
                    imv_main_top_bg.setVisibility(View.INVISIBLE);
                }
            }
        });
        // alarmClocks is the adapter's backing list. Every reload in this class clears and refills
        // this same object instead of replacing it.
        alarmClocks = new ArrayList<AlarmClock>();
        recAdapter = new AlarmAdapter(MainActivity.this, alarmClocks);
        recyclerView.setAdapter(recAdapter);

        // The adapter asks these callbacks whether swiping is allowed and which layout each row
        // uses, so the flags isSlide and isCollapsed take effect on the next bind.
        recAdapter.setOnSlideClickListener(new AlarmAdapter.OnSlideClickListener() {
            @Override
            public void onSlideClick(int position) {
                deleteAlarmList(position);
            }

            @Override
            public boolean isSlide() {
                return isSlide;
            }

            @Override
            public int getCollapsedItemType(int position) {
                // In the collapsed sheet, only row 0 (the alarm moved forward by
                // moveLastTimeAlarm) uses the last-alarm layout. Every other row, and every row
                // when the sheet is not collapsed, uses the normal alarm layout.
                if (isCollapsed && position == 0) {
                    return AlarmAdapter.TYPE_ALARM_LAYOUT.LAST_ALARM_LAYOUT.ordinal();
                }
                return AlarmAdapter.TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
            }
        });


        // Row taps open the edit screen with the chosen alarm, avatar taps switch an alarm on or
        // off, and the add entry opens the add screen. Each of these is debounced by
        // Utils.isFastDoubleClick.
        recAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (!Utils.isFastDoubleClick()) {
                        // Guards against a stale position left over from before a reload.
                        if (position >= alarmClocks.size()) return;
                        AlarmClock alarmClock = alarmClocks.get(position);
                        Intent intent = new Intent(MainActivity.this, AddAlarmClockActivity.class);
                        intent.putExtra("alarm", alarmClock);
                        startActivityForResult(intent, REQUEST_EDIT_ALARM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemAvatarClick(int position, boolean isOn) {
                if (!Utils.isFastDoubleClick()) {
                    if (position >= alarmClocks.size()) return;
                    if (isOn) {
                        ToastUtil.showShortToast(MainActivity.this, "已开启");
                    } else {
                        ToastUtil.showShortToast(MainActivity.this, "已关闭");
                    }
                    AlarmClock alarmClock = alarmClocks.get(position);
                    // The in-memory object, the database row and the system schedule are updated
                    // together. Switching off cancels every schedule for the id, and switching on
                    // schedules it again.
                    alarmClock.setOnOff(isOn);
                    AlarmClockOperate.getInstance().updateAlarmClock(isOn, alarmClock.getId());
                    if (!isOn) {
                        MyUtil.clearAllSetOfAlarmClock(MainActivity.this, alarmClock.getId());
                    } else {
                        MyUtil.startAlarmClock(MainActivity.this, alarmClock);
                    }
                }
            }

            // Same behavior as the tv_add_clock button below, including the 30-alarm limit.
            @Override
            public void onAddAlarmClick() {
                if (!Utils.isFastDoubleClick()) {
                    if (isUltralimit()) {
                        ToastUtil.showLongToast(MainActivity.this, "已达闹钟设置上限");

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AddAlarmClockActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_ALARM);
                    }
                }
            }
        });

        // Attaches the swipe helper that reveals each row's slide actions. Whether a swipe is
        // allowed is answered by isSlide() above.
        PlusItemSlideCallback callback = new PlusItemSlideCallback("slideContainer");
        WItemTouchHelperPlus helperPlus = new WItemTouchHelperPlus(callback);
        helperPlus.attachToRecyclerView(recyclerView);


        // Stores the wanted action before asking for permissions. If they are already granted, the
        // album opens at once. Otherwise EasyPermissions calls requestMyPermissions again after
        // the grant, and the stored actionType makes that call open the album.
        imv_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {

                    actionType = OPEN_ABLUM;
                    requestMyPermissions();

                }
            }
        });

        // Opens settings as a plain activity, with no result expected.
        imv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    MobclickAgent.onEvent(MainActivity.this, "setting_event");
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_add_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    if (isUltralimit()) {
                        ToastUtil.showLongToast(MainActivity.this, "已达闹钟设置上限");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AddAlarmClockActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_ALARM);
                    }
                }
            }
        });

        // The behavior is fetched from the same view whose height was set at the top of this
        // method.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_layout));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Expanded state: swiping is on, the add button fades in, and the list is reloaded
                // in database order.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isSlide = true;
                    isCollapsed = false;
                    imv_main_arrows.setImageResource(R.mipmap.main_arrows_down);
                    setShowAnimation(tv_add_clock, 500);
                    updateAlarmList();

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Collapsed state: the list scrolls to the top, swiping is off, the add button
                    // fades out, and an upcoming enabled alarm is moved into row 0.
                    imv_main_top_bg.setVisibility(View.INVISIBLE);
                    recyclerView.scrollToPosition(0);
                    isSlide = false;
                    isCollapsed = true;
                    imv_main_arrows.setImageResource(R.mipmap.main_arrows_up);
                    setHideAnimation(tv_add_clock, 500);
                    moveLastTimeAlarm();
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // While the sheet is dragged or settling, isCollapsed is false. The refresh on
                    // dragging rebinds row 0 with the normal layout.
                    isCollapsed = false;
                    recAdapter.notifyDataSetChanged();
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    isCollapsed = false;
                }


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The arrow toggles the sheet. The flags are set and the adapter refreshed before
        // setState, so rows are rebound before the animation. The state callback above then
        // applies the final flag values once the new state is reached.
        imv_main_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isFastDoubleClick()) {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        MobclickAgent.onEvent(MainActivity.this, "open_event");
                        isSlide = true;
                        isCollapsed = true;
                        recAdapter.notifyDataSetChanged();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        MobclickAgent.onEvent(MainActivity.this, "close_event");
                        // Before expanding, the top background is hidden and every row is set to
                        // the normal layout.
                        isSlide = false;
                        isCollapsed = false;
                        imv_main_top_bg.setVisibility(View.INVISIBLE);
                        recAdapter.notifyDataSetChanged();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_DRAGGING) {
                        isCollapsed = false;
                        recAdapter.notifyDataSetChanged();
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                        isCollapsed = false;
                    }
                }


            }
        });

        // Both need the views found above. The guidance overlay covers the screen until it is
        // tapped through.
        isShowRedDot();
        showGuidance();
    }

    /**
     * 查询存储工具类中保存的图片路径，更换壁纸
     */
    private void setSkin() {

        // Any failure while reading the preference or loading the file is printed and ignored,
        // leaving the current wallpaper as it is.
        try {
            if (sharedPreferencesHelper == null) {
                sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
            }

            String path = sharedPreferencesHelper.getSharedPreference("urlpath", "").toString();
            // A saved path whose file has been deleted changes nothing. Only an empty path falls
            // back to the built-in background.
            if (!TextUtils.isEmpty(path)) {

                File file = new File(path);
                if (file.exists()) {
                    imv_wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GlideApp.with(MainActivity.this)
                            .load(Uri.fromFile(new File(path)))
                            .into(imv_wallpaper);
                }

            } else {
                // The built-in background is stretched with FIT_XY, while user images are
                // center-cropped.
                imv_wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
                imv_wallpaper.setImageResource(R.mipmap.main_backgroud);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 判断是否显示红点
     */
    private void isShowRedDot() {

        // Skipped when the view is not yet bound. The dot stays visible until openAblum stores
        // false, because the default is true.
        if (tv_red_dot != null) {
            if (sharedPreferencesHelper == null) {
                sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
            }
            boolean isShowRedDot = (boolean) sharedPreferencesHelper.getSharedPreference(RED_DOT_IS_SHOW, true);
            if (isShowRedDot) {
                tv_red_dot.setVisibility(View.VISIBLE);
            } else {
                tv_red_dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts taps on the guidance overlay. The first tap switches it to the second image, and the
     * second tap closes it.
     */
    int guidanceCount = 0;

    /**
     * 显示新手指引
     */
    private void showGuidance() {
        if (imv_guidance != null) {
            if (isShowGuidance()) {
                imv_guidance.setVisibility(View.VISIBLE);
                imv_guidance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the second tap the overlay is hidden and the finished state is saved.
                        // On API 23 and above the custom permission dialog follows, which is also
                        // why onResume skips its own request while guidance is still pending.
                        if (guidanceCount == 0) {
                            imv_guidance.setImageResource(R.mipmap.guidance2);
                        } else {
                            imv_guidance.setVisibility(View.GONE);
                            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
                            sharedPreferencesHelper.put(GUIDANCE_IS_SHOW, false);
                            if (Build.VERSION.SDK_INT >= 23) {
                                showRequestPermissionDialog();
                            }
                        }
                        guidanceCount++;
                    }
                });
            } else {
                imv_guidance.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 第一次进入程序需要显示
     */
    private boolean isShowGuidance() {
        // The default of true means guidance shows on the first launch, until showGuidance saves
        // false.
        if (sharedPreferencesHelper == null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
        }
        boolean isShowGuidance = (boolean) sharedPreferencesHelper.getSharedPreference(GUIDANCE_IS_SHOW, true);
        return isShowGuidance;
    }

    /**
     * 判断是否显示提醒弹窗
     */
    private void isShowRemindDialog() {
        // Shows the remind dialog after a new alarm when RemindDialog.IS_SHOW is true, or when the
        // stored RemindDialog.HIDE_TIME is below the value of Utils.getTimesmorning(). Either
        // button then moves on to the do-not-disturb check.
        if (sharedPreferencesHelper == null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
        }
        boolean isShow = (boolean) sharedPreferencesHelper.getSharedPreference(RemindDialog.IS_SHOW, true);
        int onceTimes = (int) sharedPreferencesHelper.getSharedPreference(RemindDialog.HIDE_TIME, 0);
        int times = Utils.getTimesmorning();
        if (isShow || onceTimes < times) {
            // One dialog instance is kept and its listener is set only once. refreshStatus updates
            // it before each showing.
            if (remindDialog == null) {
                remindDialog = new RemindDialog(MainActivity.this);
                remindDialog.setOnClickListener(new RemindDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        showToggleDoNotDisturbDialog();
                    }

                    @Override
                    public void onNoClick() {
                        showToggleDoNotDisturbDialog();
                    }
                });
            }
            // Not shown while the activity is finishing, and not shown a second time if it is
            // already up.
            if (!remindDialog.isShowing()) {
                if (!isFinishing()) {
                    remindDialog.refreshStatus(this);
                    remindDialog.show();
                }
            }

        }
    }

    /**
     * 显示自定义权限对话框
     */
    private void showRequestPermissionDialog() {

        // Created once and reused. Accepting asks for runtime permissions, and refusing closes the
        // activity.
        if (requestPermissionDialog == null) {
            requestPermissionDialog = new RequestPermissionDialog(MainActivity.this);
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    requestMyPermissions();
                    requestPermissionDialog.dismiss();
                }

                @Override
                public void onNoClick() {
                    finish();
                }

                @Override
                public String getMsg() {
                    return null;
                }
            });
        }
        if (!requestPermissionDialog.isShowing()) {
            if (!isFinishing()) {
                requestPermissionDialog.show();
            }
        }


    }


    /**
     * 已有勿扰权限时恢复正常响铃模式，否则弹框请求勿扰权限
     */
    private void showToggleDoNotDisturbDialog() {
        // On API 23 and above: if this app already has notification-policy access, the ringer is
        // set back to normal. Otherwise a dialog offers the settings screen. Below API 23 nothing
        // happens.
        if (Build.VERSION.SDK_INT >= 23) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                // Refusing this dialog only closes it.
                if (doNotDisturbDialog == null) {
                    doNotDisturbDialog = new RequestPermissionDialog(MainActivity.this);
                    doNotDisturbDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {
                            requestNotificationPolicy();
                            doNotDisturbDialog.dismiss();
                        }

                        @Override
                        public String getMsg() {
                            return "在请勿打扰中开启i豆闹钟，以正常的响铃闹钟";
                        }

                        @Override
                        public void onNoClick() {

                        }
                    });
                }
                if (!doNotDisturbDialog.isShowing()) {
                    doNotDisturbDialog.show();
                }
            }
        }
    }

    /**
     * 请求忽略电池优化，防止后台被杀进程
     */
    private void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            String packageName = this.getPackageName();
            PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
            // The system exemption prompt opens only while the package is still subject to battery
            // optimization. Once exempted, nothing happens.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    /**
     * 判断是否有请勿打扰权限，修改系统勿扰模式
     */
    private void requestNotificationPolicy() {
        // Same granted-access path as showToggleDoNotDisturbDialog. Without access, it opens the
        // system screen where access is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                // Some devices have no activity for this settings action, so the failure is caught
                // and printed.
                try {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 请求权限
     */
    @AfterPermissionGranted(RC_MY_PERMISSIONS)
    private void requestMyPermissions() {

        // Runtime permissions exist only from API 23, so older versions run the pending action
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (hasMyPermissions()) {
                // A zero actionType or DO_NOTHING runs nothing. openAblum and updateAction both
                // reset actionType to DO_NOTHING, so a later grant callback does not repeat them.
                switch (actionType) {
                    case OPEN_ABLUM:
                        openAblum();
                        break;
                    case UPDATE_APK:
                        updateAction();
                        break;
                    case DO_NOTHING:
                        break;
                }


            } else {
                // Shows the rationale dialog, then the system prompt for all three permissions
                // under RC_MY_PERMISSIONS. The results come back through
                // onRequestPermissionsResult.
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, RC_MY_PERMISSIONS, MY_PERMISSIONS)
                                .setRationale("请在接下来弹出的提示框中点击总是允许才能正常运行哦~")
                                .setPositiveButtonText("知道了")
                                .setNegativeButtonText("取消")
                                .build());
            }

        } else {
            switch (actionType) {
                case OPEN_ABLUM:
                    openAblum();
                    break;
                case UPDATE_APK:
                    updateAction();
                    break;
                case DO_NOTHING:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * After a grant, it goes on to ask for the battery-optimization exemption and do-not-disturb
     * access.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        requestIgnoreBatteryOptimization();
        requestNotificationPolicy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Makes the next onResume skip its automatic request, so a denial does not immediately
        // trigger the same prompt again.
        permissionsDenied = true;

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("如果没有请求的权限，该应用程序可能无法正常功能。打开应用设置屏幕来修改应用程序权限。")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .build()
                    .show();
        }


    }

    /**
     * 检查是否有权限
     */
    private boolean hasMyPermissions() {
        // True only when every entry of MY_PERMISSIONS is held.
        return EasyPermissions.hasPermissions(this, MY_PERMISSIONS);
    }

    /**
     * 打开相册
     */
    private void openAblum() {
        // Resetting the action first keeps later grant callbacks from reopening the picker.
        // Visiting the picker also saves the red-dot flag as false for good.
        actionType = DO_NOTHING;
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this, "AiDou");
        sharedPreferencesHelper.put(RED_DOT_IS_SHOW, false);

        // Below API 19, a plain content chooser for images is used. From API 19, the document
        // picker is used, restricted to openable images, with a fade transition. Launch failures
        // are printed and ignored.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存换上的新壁纸，并将路径保存到存储工具类中
     *
     * @param picdata 相册返回的数据
     */
    private void setPicToView(Intent picdata) {
        Bitmap bitmap = null;
        String path = null;
        try {
            // Decoding errors are printed. A null bitmap then skips the save, so the previous
            // wallpaper path stays stored.
            bitmap = Utils.getBitmapFormUri(MainActivity.this, picdata.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            // The file name includes FileUtils.GetNowTime(), so each pick gets its own name. The
            // saved path goes under "urlpath", which setSkin reads.
            String uuid = "aidou_wallpaper" + FileUtils.GetNowTime() + ".jpg";
            path = FileUtils.saveFile(this, uuid, bitmap, true);
            sharedPreferencesHelper.put("urlpath", path);
        }
    }

    /**
     * 当列表折叠时移动离现在时间最近的闹钟为首个闹钟显示
     */
    private void moveLastTimeAlarm() {

        // Walks the AlarmTime entries in the order returned by getLastAlarmTime and stops at the
        // first one whose alarm is enabled and whose time is not in the past. For example, with
        // entries [A in the past, B in the future and enabled], A is skipped and B is chosen.
        boolean isContains = false;
        int moveId = -1;
        long currentTime = System.currentTimeMillis();
        List<AlarmTime> alarmTimes = AlarmTimeOperate.getInstance().getLastAlarmTime();
        // Nothing to reorder when either the stored times or the displayed list is empty.
        if (alarmTimes == null || alarmTimes.size() <= 0) {
            return;
        }

        if (alarmClocks == null || alarmClocks.size() <= 0) {
            return;
        }


        for (AlarmTime alarmTime: alarmTimes) {
            int alarmId = alarmTime.getAlarmID();
            long time = alarmTime.getAlarmTime();

            for (AlarmClock alarmClock: alarmClocks) {
                if (alarmClock.isOnOff()) {
                    // A time equal to the current millisecond still counts as upcoming.
                    if (alarmId == alarmClock.getId() && time >= currentTime) {
                        moveId = alarmId;
                        isContains = true;
                        break;
                    }
                }
            }
            if (isContains) break;

        }


        if (!isContains) return;
        AlarmClock tempAlarmClock = null;

        // Finds the list element carrying the chosen id, which may sit at any index.
        for (int i = 0; i < alarmClocks.size(); i++) {

            if (moveId == alarmClocks.get(i).getId()) {
                tempAlarmClock = alarmClocks.get(i);
                break;
            }
        }

        if (tempAlarmClock != null) {

            // Moving the alarm to index 0 makes it the row that getCollapsedItemType draws with
            // the last-alarm layout. The full refresh rebinds every row, because the indices have
            // shifted.
            alarmClocks.remove(tempAlarmClock);
            alarmClocks.add(0, tempAlarmClock);

            recyclerView.scrollToPosition(0);
            recAdapter.notifyDataSetChanged();
        }


    }

    /**
     * 获取服务器更新信息成功，有新版本时弹出更新对话框
     * @param dataBean 更新信息
     */
    @Override
    public void getApkInfoSuccess(ApkInfo.DataBean dataBean) {
        // The remote version is the text after the first "=" in the download URL. If the URL has
        // no "=", indexOf gives -1, so the whole URL is compared.
        downloadUrl = dataBean.getApkUrl();
        final String enable = dataBean.getApkEnble();
        String code = downloadUrl.substring(downloadUrl.indexOf("=") + 1);
        // 与已安装的版本逐段比较，段内按数字大小（位数多者大），如 1.0.10 > 1.0.3
        String[] remote = code.split("\\.");
        // The local string comes from VersionUtils.getPackageName(). Comparing stops at the first
        // differing segment. If all shared segments are equal, the longer string wins: remote
        // "1.2.1" against local "1.2" gives diff 0 with 3 > 2 segments, so the dialog shows.
        // Remote "1.2" against local "1.2.0" does not.
        String[] local = VersionUtils.getPackageName().split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < remote.length && i < local.length; i++) {
            diff = remote[i].length() != local[i].length() ? remote[i].length() - local[i].length() : remote[i].compareTo(local[i]);
        }
        if (diff > 0 || diff == 0 && remote.length > local.length) {
            // The dialog work is posted to the UI thread, so it works whichever thread delivers
            // the presenter callback. It also checks isFinishing, because the answer may arrive
            // after the activity has closed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    if (updateDialog == null) {
                        updateDialog = new UpdateDialog(MainActivity.this);
                        updateDialog.setOnClickListener(new UpdateDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                actionType = UPDATE_APK;
                                requestMyPermissions();
                                updateDialog.dismiss();
                            }

                            @Override
                            public void onNoClick() {
                                // When the server's enable flag is "1", refusing the update closes
                                // the activity. Any other value just leaves the dialog up.
                                if (enable.equals("1")) {
                                    finish();
                                }
                            }
                        });
                    }
                    if (!updateDialog.isShowing() && !isFinishing()) {
                        updateDialog.show();

                    }

                }
            });
        }
    }

    @Override
    public void getApkInfoFailure(String msg) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * 更新app
     */
    private void updateAction() {

        // Resets the action so a later grant callback does not start a second download. The
        // download itself uses the URL saved by getApkInfoSuccess.
        actionType = DO_NOTHING;
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(MainActivity.this);
        }

        Utils.downloadBySelf(MainActivity.this, downloadUrl, "aidou");
    }

    /**
     * 隐藏动画
     *
     * @param v        View 动画对象
     * @param duration 动画执行时间
     */
    public void setHideAnimation(final View v, int duration) {
        // A null view or a negative duration is ignored. Any earlier fade-out is cancelled before
        // a new one starts.
        if (null == v || duration < 0) {
            return;
        }
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // fillAfter keeps the faded state after the animation ends. onAnimationEnd then sets the
        // view to GONE, so it also stops taking touches.
        mHideAnimation.setFillAfter(true);

        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // If the sheet reaches the expanded state before this fires, setShowAnimation cancels
            // a different animation object, and this listener may still hide the view later.
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        v.startAnimation(mHideAnimation);
    }

    /**
     * 显示动画
     *
     * @param v        View 动画对象
     * @param duration 动画执行时间
     */
    public void setShowAnimation(final View v, int duration) {
        // Mirrors setHideAnimation. The view is made VISIBLE when the fade-in starts, so a view
        // left GONE by an earlier fade-out reappears.
        if (null == v || duration < 0) {
            return;
        }
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);

        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        v.startAnimation(mShowAnimation);
    }

}
