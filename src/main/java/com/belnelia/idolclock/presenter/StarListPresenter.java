/*
 * Fetches one page of the star list over HTTP and reports the outcome to a StarListContract.View.
 * getStarList shows the view's progress, sends a GET with the page number as a query parameter,
 * and in the JSON callback parses the body with StarList.parse. An error code of 0 delivers the
 * nested item data, and a caught JSONException is reported as a failure with its message. After a
 * handled response or a network error the progress indicator is hidden.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.interfaces.StarListContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取明星列表
 */
public class StarListPresenter implements StarListContract.Presenter {
    private StarListContract.View mView;

    public StarListPresenter(Context context, StarListContract.View view) {
        this.mView = view;
    }

    @Override
    public void getStarList(int page) {
        mView.showProgress();
        // The tag lets AndroidNetworking find this request later, for example to cancel it by tag.
        // The page goes out as its decimal string.
        AndroidNetworking.get(AidouConfig.getStarListUrl())
                .addQueryParameter("page", String.valueOf(page))
                .setTag("getStarList")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            StarList starList = StarList.parse(response);
                            // Any "error" other than 0 is a refusal; its msg is passed on.
                            if (starList.getError() == 0) {
                                // The payload is nested: the parsed object's getData() returns a
                                // wrapper whose own getData() holds this page's items.
                                mView.getStarListSuccess(starList.getData().getData());
                            } else {
                                mView.getStarListFailure(starList.getMsg());
                            }
                        } catch (JSONException e) {
                            mView.getStarListFailure(e.getMessage());
                        }
                        // This runs after the success branch, the refusal branch and the caught
                        // parse failure, so the indicator is cleared in each of those cases.
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(ANError anError) {
                        mView.getStarListFailure(anError.getMessage());
                        mView.hideProgress();
                    }
                });
    }
}
