/*
 * Requests one page of rings for a star name and reports the outcome to the view. The view gets
 * showProgress first, then the success or failure callback, then hideProgress, whether the reply
 * parses, is refused or the request fails.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.interfaces.RingListContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取某个明星的铃声列表
 */
public class RingListPresenter implements RingListContract.Presenter {
    private RingListContract.View mView;

    public RingListPresenter(Context context, RingListContract.View view) {
        this.mView = view;
    }

    @Override
    public void getRingList(int page, String starName) {
        mView.showProgress();
        // page and starName go as query parameters; the "getRingList" tag lets the request be
        // cancelled by tag through AndroidNetworking.
        AndroidNetworking.get(AidouConfig.getRingListUrl())
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("starName", starName)
                .setTag("getRingList")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Throws JSONException when "error" is missing or not a number; the
                            // catch reports the parser's message as a failure.
                            RingList ringList = RingList.parse(response);
                            // Any "error" other than 0 is a refusal; its msg is passed on.
                            if (ringList.getError() == 0) {
                                mView.getRingListSuccess(ringList.getData().getData());
                            } else {
                                mView.getRingListFailure(ringList.getMsg());
                            }
                        } catch (JSONException e) {
                            mView.getRingListFailure(e.getMessage());
                        }
                        // Placed after the try so progress hides on success, refusal and parse
                        // failure alike.
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures arrive here; the failure callback runs before
                        // hideProgress, in the same order as in onResponse.
                        mView.getRingListFailure(anError.getMessage());
                        mView.hideProgress();
                    }
                });
    }
}
