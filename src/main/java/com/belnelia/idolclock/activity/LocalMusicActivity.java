/*
 * Shows the music picker screen by placing a LocalMusicFragment in the fragment_containers view
 * inside BaseActivity's toolbar frame. The toolbar has a title, and the right button is hidden.
 * Page start and end are reported to Umeng analytics on resume and pause.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.fragment.LocalMusicFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 本地音乐
 */
public class LocalMusicActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            LocalMusicFragment localMusicFragment = new LocalMusicFragment();
            // The fragment is added after setContentView because the fragment_containers view
            // exists only once the layout is attached.
            fragmentManager.beginTransaction().add(R.id.fragment_containers,localMusicFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("选择音乐页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择音乐页面");
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected String getToolBarTitle() {
        return "选择音乐";
    }

    @Override
    protected void rightBtnOnClick() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }
}
