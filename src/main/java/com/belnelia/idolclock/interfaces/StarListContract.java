package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.StarList;

import java.util.List;

/**
 * 明星列表的 View 与 Presenter
 */
public interface StarListContract {

    interface View {
        void showProgress();

        void hideProgress();

        /**
         * An empty list means the page is past the end of the data.
         */
        void getStarListSuccess(List<StarList.DataBeanX.StarBean> starBeanList);

        void getStarListFailure(String message);
    }

    interface Presenter {
        void getStarList(int page);
    }
}
