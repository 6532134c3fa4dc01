/*
 * Shows one image full screen. initView looks up the PhotoView, and showImage has Glide load into
 * it the string passed as the "path" intent extra. onResume and onPause mark the screen as a page
 * for MobclickAgent analytics, and the toolbar overrides hide the right button.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.belnelia.idolclock.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.umeng.analytics.MobclickAgent;

/**
 * @描述: 图片预览页面.
 */
public class PreviewPictureActivity  extends BaseActivity {

    private PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //记录页面
        MobclickAgent.onPageStart("图片预览页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("图片预览页面");
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        photoView =  findViewById(R.id.photoview);
        showImage();
    }

    private void showImage() {

        String path = getIntent().getStringExtra("path");
        // Both checks guard the load. A missing or empty extra gives Glide nothing to load, and
        // photoView is null when findViewById finds no R.id.photoview in the layout.
        if (!TextUtils.isEmpty(path) && photoView != null) {
            Glide.with(this).load(path).into(photoView);
        }
    }

    @Override
    protected String getToolBarTitle() {
        return "图片预览";
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected void rightBtnOnClick() {

    }
}
