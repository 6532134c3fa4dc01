/*
 * Gives screens a shared frame: a toolbar with back button, title and optional right button, with
 * each subclass layout nested inside. The call order is fixed. onCreate sets the status bar,
 * creates the progress dialog and calls initData before the subclass has a layout. The subclass's
 * setContentView call then builds the frame, wires the toolbar and finally calls initView. The
 * class also handles the external-storage permission flow, hides the soft keyboard on outside taps
 * and pins the font scale to 1.0.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.ProgressDialog;

public abstract class BaseActivity extends UMAnalyticsBaseActivity {
    private FrameLayout base_activity_content;
    protected ImageView imv_toolbar_goback;
    protected TextView tv_toolbar_title;
    private View toolBar;
    private LinearLayout base_root_layout;
    protected TextView tv_toolbar_right;

    protected ProgressDialog progressDialog;

    /**
     * Request code for the storage permission; onRequestPermissionsResult reacts only to this
     * code.
     */
    protected int PERMISSION_CODE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setWhiteStatus(this);

        progressDialog = new ProgressDialog(this);
        // initData runs before any subclass calls setContentView, so no views (toolbar or content)
        // exist yet at this point.
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout is inflated with no parent; super.setContentView below gives it its
        // layout params as the window's content.
        base_root_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base,null);
        base_activity_content = base_root_layout.findViewById(R.id.base_activity_content);
        // With attachToRoot true the subclass layout becomes a child of the content frame, under
        // the toolbar.
        getLayoutInflater().inflate(layoutResID,base_activity_content,true);
        super.setContentView(base_root_layout);

        // initBaseView looks views up through the window, so it must run after
        // super.setContentView; earlier, every findViewById would return null.
        initBaseView();
    }

    protected abstract void initData();

    private void initBaseView(){
        imv_toolbar_goback = findViewById(R.id.imv_toolbar_goback);
        imv_toolbar_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getToolBarTitle());
        toolBar = findViewById(R.id.layout_toolbar);
        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarClick();
            }
        });
        tv_toolbar_right = findViewById(R.id.tv_toolbar_right);
        // An empty or null title leaves whatever text the base layout gives the right button.
        if(!TextUtils.isEmpty(getRightBtnTitle())){
            tv_toolbar_right.setText(getRightBtnTitle());
        }
        if(isVisibilityRightBtn()){
            tv_toolbar_right.setVisibility(View.VISIBLE);
        }else {
            tv_toolbar_right.setVisibility(View.GONE);
        }
        tv_toolbar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so rightBtnOnClick is not fired twice, for example
                // to submit a form twice.
                if(Utils.isFastDoubleClick()) {
                    return;
                }
                rightBtnOnClick();
            }
        });

        // initView runs last, so subclasses can rely on the toolbar views, getRightBtn included,
        // being bound.
        initView();
    }

    protected void showProgressDialog() {
        // The show is skipped when the dialog is already visible or the activity is finishing.
        if(null != progressDialog && !progressDialog.isShowing() && !BaseActivity.this.isFinishing())
            progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if(null != progressDialog && progressDialog.isShowing() && !BaseActivity.this.isFinishing())
            progressDialog.dismiss();
    }

    protected View getRightBtn(){
        return tv_toolbar_right;
    }


    protected abstract String getRightBtnTitle();

    protected abstract String getToolBarTitle();

    protected void onToolBarClick(){};

    protected abstract void initView();

    protected abstract void rightBtnOnClick();

    protected abstract boolean isVisibilityRightBtn();

    /**
     * With the permission granted this does nothing. Otherwise it either explains through the
     * rationale dialog or asks the system, and the answer arrives in onRequestPermissionsResult.
     */
    public void checkSelfPermission(){
        //权限还没有授予，需要在这里写申请权限的代码
        if(!checkHasSDCardPermission()){
            // 返回值：
            //如果app之前请求过该权限,被用户拒绝, 这个方法就会返回true.
            //如果用户之前拒绝权限的时候勾选了对话框中”Don’t ask again”的选项,那么这个方法会返回false.
            //如果设备策略禁止应用拥有这条权限, 这个方法也返回false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showRationaleDialog();
            } else {
                //申请授权,第一次申请到时候这个方法会返回false
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_CODE);
            }

            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CODE) {
            // An empty result array or a denial shows the dialog that offers the app settings
            // page, including when the system denies at once after an earlier "don't ask again".
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showRationaleDialog();
            }
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked.
     */
    public boolean checkHasSDCardPermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void showRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重要提醒")
                .setMessage("为保证您正常的使用，您需要开启相应的权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        goAppDetailSettingIntent();
                    }
                });
        builder.create().show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goAppDetailSettingIntent() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task rather than on top of
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" scheme URI with this app's package name picks this app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Besides focusing the field, the window is asked to keep the soft keyboard visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Utils.isShouldHideKeyboard decides from the focused view
        // and the touch whether the keyboard closes, and the EditText cursor is hidden or shown to
        // match.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Utils.isShouldHideKeyboard(v, ev)) {

                Utils.hideKeyboard(this, v.getWindowToken());
                if (v != null && v instanceof EditText) {
                    ((EditText) v).setCursorVisible(false);
                }
            } else {
                if (v != null && v instanceof EditText) {
                    ((EditText) v).setCursorVisible(true);
                }
            }
        }
        // The event is always passed on, so the touched view still gets it after any keyboard
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        // 固定字体缩放比例为1.0
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Each call pins fontScale to 1.0, so sp text sizes ignore the system font-size
            // setting. The configuration is updated only when the scale differs, for example 1.3
            // becomes 1.0.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }
}
