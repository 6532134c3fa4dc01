package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.RingList;

import java.util.List;

/**
 * 铃声列表的 View 与 Presenter
 */
public interface RingListContract {

    interface View {
        void showProgress();

        void hideProgress();

        /**
         * An empty list means the page is past the end of the data.
         */
        void getRingListSuccess(List<RingList.DataBeanX.RingBean> ringBeanList);

        void getRingListFailure(String message);
    }

    interface Presenter {
        void getRingList(int page, String starName);
    }
}
