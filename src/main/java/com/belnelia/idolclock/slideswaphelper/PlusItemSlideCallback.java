/*
 * Turns ItemTouchHelper's swipe gesture into a reveal effect. onChildDraw moves only the tagged
 * child view, clamping its translation between 0 and minus the width of the parent's first child.
 * It never calls super, so the row's itemView itself stays put. onSelectedChanged records the
 * tagged view's offset when a swipe begins, and onChildDraw adds the gesture's dX to that offset.
 * Because the threshold and fling velocity are unreachable, every release ends in
 * ItemTouchHelper's recover pass, which is where the layer snaps.
 */
package com.belnelia.idolclock.slideswaphelper;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.idolclock.adapter.AlarmAdapter;

/**
 * 侧滑回调：左滑时只平移行内带指定 tag 的内容层，最多移开其下方删除按钮（父布局的第一个子控件）
 * 的宽度；松手后超过一半停在打开位置，否则合上。整行永远不会被滑出删除。
 */
public class PlusItemSlideCallback extends ItemTouchHelper.Callback {

    /**
     * The tag passed to findViewWithTag inside each row to locate the sliding layer.
     */
    private String tag;
    /**
     * 本次滑动开始时内容层的位置，已打开的行从打开位置继续滑
     */
    private float startTranslationX;

    public PlusItemSlideCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only an AlarmAdapter can switch swiping off. Any other adapter allows it whenever the
        // row contains the tagged view.
        if (adapter instanceof AlarmAdapter && !((AlarmAdapter) adapter).isSlide()) {
            return 0;
        }
        if (viewHolder.itemView.findViewWithTag(tag) == null) {
            return 0;
        }
        // Both directions are allowed, so a right swipe can close an open row. There are no drag
        // flags, and onMove refuses any reordering.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 阈值与甩动速度都不可达，不会走到这里
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View slideView = viewHolder.itemView.findViewWithTag(tag);
            if (slideView != null) {
                // dX is measured from the start of the gesture, so adding this offset lets an open
                // row continue from its open position instead of jumping back to 0.
                startTranslationX = slideView.getTranslationX();
            }
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View slideView = viewHolder.itemView.findViewWithTag(tag);
        if (slideView == null) {
            return;
        }
        float limit = getSlideLimitation(slideView);
        // With limit 200: an open row at -200 dragged by +50 moves to -150, and a closed row
        // dragged by -300 is clamped to -200. After release, -120 snaps to -200 while -80 snaps
        // back to 0.
        if (isCurrentlyActive) {
            slideView.setTranslationX(Math.max(-limit, Math.min(0, startTranslationX + dX)));
        } else {
            // 松手：滑过一半停在打开位置，否则合上
            slideView.setTranslationX(slideView.getTranslationX() < -limit / 2 ? -limit : 0);
        }
    }

    /**
     * 内容层可移开的距离：其下方删除按钮的宽度
     */
    private float getSlideLimitation(View slideView) {
        ViewGroup parent = (ViewGroup) slideView.getParent();
        View below = parent.getChildAt(0);
        // If the tagged view is itself the first child, nothing lies beneath it, so the limit is 0
        // and the row cannot open.
        return below == slideView ? 0 : below.getWidth();
    }
}
