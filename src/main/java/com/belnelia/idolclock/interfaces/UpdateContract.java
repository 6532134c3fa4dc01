/*
 * Pairs a version-check presenter with a view that shows progress and receives either the download
 * block or a failure message.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.ApkInfo;

/**
 * 版本更新检查
 */
public interface UpdateContract {

    interface View {
        void getApkInfoSuccess(ApkInfo.DataBean dataBean);

        void getApkInfoFailure(String msg);

        void showProgress();

        void hideProgress();
    }

    interface Presenter {
        void getApkInfo();
    }
}
