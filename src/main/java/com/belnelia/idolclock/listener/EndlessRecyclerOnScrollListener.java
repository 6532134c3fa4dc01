/*
 * Scroll listener that calls onLoadMore when a scroll toward the end comes to rest with the last
 * item fully visible; subclasses supply the loading.
 */
package com.belnelia.idolclock.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多：列表向上滑动并停在最后一行（页脚）时回调 onLoadMore
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    //最近一次滑动是否向上（手指上滑，内容向下滚）
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only when the scroll has come to rest, so one gesture loads once.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlidingUpward) {
            // The cast requires a LinearLayoutManager or a subclass; any other manager throws
            // ClassCastException here.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With 21 items the last index is 20, so loading starts only once row 20 is completely
            // shown.
            if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest scroll step counts, so a final nudge back up prevents loading.
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
