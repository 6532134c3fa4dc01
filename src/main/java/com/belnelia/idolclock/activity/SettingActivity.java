/*
 * Shows the settings screen as a grid of six menu cells built from two parallel arrays. On
 * Lollipop and later it colours the status bar first. A tap is routed by grid position to help,
 * share, the restore-wallpaper dialog, about, or the feedback page. Restoring the wallpaper clears
 * a stored preference and then closes the screen.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.ResetSkinDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends UMAnalyticsBaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout setting_close_layout;
    private GridView gv_setting_menu;
    private ImageView imv_item_setting_close_icon;
    //GridView item上的图标信息
    private int[] icon = new int[]{R.mipmap.help, R.mipmap.shareicon, R.mipmap.restore, R.mipmap.about, R.mipmap.opinion, R.mipmap.white_bg_nothing_icon};
    private String[] iconName = new String[]{"使用帮助", "分享好友", "恢复壁纸", "关于", "意见反馈", ""};
    private SimpleAdapter adapter;
    private List<Map<String, Object>> dataList;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ResetSkinDialog resetSkinDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. It takes effect only once the translucent
        // flag is cleared and the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_setting);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置页面");
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations removes the transition when this screen is left.
        overridePendingTransition(0, 0);
        super.onPause();
        MobclickAgent.onPageEnd("设置页面");
    }

    private void initData() {}

    private void initView() {
        setting_close_layout = findViewById(R.id.setting_close_layout);
        gv_setting_menu = findViewById(R.id.gv_setting_menu);
        // The "pic" and "text" keys of each map fill the icon view and the name view of each cell.
        adapter = new SimpleAdapter(this, gatData(), R.layout.item_setting,
                new String[]{"pic", "text"}, new int[]{R.id.imv_item_setting_icon, R.id.tv_item_setting_name});
        gv_setting_menu.setAdapter(adapter);
        gv_setting_menu.setOnItemClickListener(this);
        imv_item_setting_close_icon = findViewById(R.id.imv_item_setting_close_icon);
        setting_close_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds one map per icon index with the keys the adapter reads, adding them to the reused
     * dataList.
     */
    private List<Map<String, Object>> gatData() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", icon[i]);
            map.put("text", iconName[i]);
            dataList.add(map);
        }
        return dataList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // Positions 0 to 4 follow the array order; position 5, the blank sixth cell, matches no
        // case, so tapping it does nothing.
        switch (position) {
            case 0:
                MobclickAgent.onEvent(SettingActivity.this, "point_help");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case 1:
                MobclickAgent.onEvent(SettingActivity.this, "point_share");
                Intent shraeIntent = new Intent(this, ShareActivity.class);
                startActivity(shraeIntent);
                break;
            case 2:
                MobclickAgent.onEvent(SettingActivity.this, "point_defautBack");
                showResetSkinDialog();
                break;
            case 3:
                MobclickAgent.onEvent(SettingActivity.this, "point_about");
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 4:
                Intent opinionintent = new Intent();
                opinionintent.setAction(Intent.ACTION_VIEW);
                // The feedback address is opened with ACTION_VIEW by whichever app handles it.
                opinionintent.setData(Uri.parse(AidouConfig.getOpinionUrl()));
                startActivity(opinionintent);
                break;
        }
    }

    private void showResetSkinDialog() {
        // The dialog is built once and reused. Either button closes the settings screen, and OK
        // restores the wallpaper first.
        if (resetSkinDialog == null) {
            resetSkinDialog = new ResetSkinDialog(this);
            resetSkinDialog.setOnClickListener(new ResetSkinDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    resetSkin();
                    resetSkinDialog.dismiss();
                    finish();
                }

                @Override
                public void onNoClick() {
                    finish();
                }
            });
        }
        // The dialog is shown only if it is not already up and the activity is not finishing.
        if (!resetSkinDialog.isShowing() && !isFinishing()) {
            resetSkinDialog.show();
        }
    }

    // 恢复默认背景时只将路径置空
    private void resetSkin() {
        // The helper is created on the first restore and works on the preferences named "AiDou".
        if (sharedPreferencesHelper == null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(SettingActivity.this, "AiDou");
        }
        sharedPreferencesHelper.put("urlpath", "");
    }
}
