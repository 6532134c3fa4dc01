/*
 * Keeps one shared record of which ring page the current choice belongs to, created on the first
 * getInstance call; getInstance is synchronized so concurrent first calls still yield one
 * instance.
 */
package com.belnelia.idolclock.data;

/**
 * 全局唯一的铃声选择状态：记录当前选中的铃声所在的页（1 为本地音乐页）
 */
public class RingSelectItem {
    private static RingSelectItem sInstance;

    /**
     * Starts at 0 until a caller sets it.
     */
    private int ringPager;

    private RingSelectItem() {
    }

    public static synchronized RingSelectItem getInstance() {
        if (sInstance == null) {
            sInstance = new RingSelectItem();
        }
        return sInstance;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }
}
