package com.belnelia.idolclock.slideswaphelper;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表侧滑帮助类：手势交给 PlusItemSlideCallback，只滑开行内的内容层，不把整行滑出列表
 */
public class WItemTouchHelperPlus extends ItemTouchHelper {

    public WItemTouchHelperPlus(PlusItemSlideCallback callback) {
        super(callback);
    }
}
