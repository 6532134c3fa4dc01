package com.belnelia.idolclock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnelia.idolclock.R;

/**
 * 列表页脚（明星、铃声列表共用）：1 正在加载, 2 加载完成, 3 没有更多数据
 */
class FooterViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar pb_footer_loading;
    private TextView tv_footer_state;

    FooterViewHolder(View itemView) {
        super(itemView);
        pb_footer_loading = itemView.findViewById(R.id.pb_footer_loading);
        tv_footer_state = itemView.findViewById(R.id.tv_footer_state);
    }

    void bindView(int loadState) {
        pb_footer_loading.setVisibility(loadState == 1 ? View.VISIBLE : View.GONE);
        switch (loadState) {
            case 1:
                tv_footer_state.setText(R.string.footer_loading);
                break;
            case 3:
                tv_footer_state.setText(R.string.footer_no_more);
                break;
            default:
                tv_footer_state.setText(R.string.footer_load_more);
                break;
        }
    }
}
