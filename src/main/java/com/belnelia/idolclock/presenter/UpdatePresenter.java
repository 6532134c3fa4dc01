/*
 * Asks the server for the newest install package's info and hands the result to an
 * UpdateContract.View. getApkInfo shows progress and sends a low-priority GET, and each callback
 * hides progress before reporting. A network failure reports ANError's error detail rather than
 * its message.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.interfaces.UpdateContract;

import org.json.JSONObject;

/**
 * 向服务器查询最新安装包信息，结果在主线程交给 View
 */
public class UpdatePresenter implements UpdateContract.Presenter {

    private UpdateContract.View mView;

    public UpdatePresenter(Context context, UpdateContract.View view) {
        this.mView = view;
    }

    @Override
    public void getApkInfo() {
        mView.showProgress();
        AndroidNetworking.get(AidouConfig.getApkInfoUrl())
                .setTag("getApkInfo")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Progress is hidden before parsing, so the indicator is cleared even if
                        // ApkInfo.parse throws.
                        mView.hideProgress();
                        ApkInfo apkInfo = ApkInfo.parse(response);
                        // A zero error code with no data still counts as failure, so the success
                        // path never receives null.
                        if (apkInfo.getError() == 0 && apkInfo.getData() != null) {
                            mView.getApkInfoSuccess(apkInfo.getData());
                        } else {
                            mView.getApkInfoFailure(apkInfo.getMsg());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        mView.hideProgress();
                        mView.getApkInfoFailure(anError.getErrorDetail());
                    }
                });
    }
}
