/*
 * Shows one page-appended list of rings, each with a name, a nickname and a preview button. The
 * preview button gives RingHelper the ring path and the row's views, so the helper can download or
 * play the ring and update the icon and progress. Tapping a row passes its ring to
 * OnItemClickListener. ringID, fixed at construction, marks which row is drawn in the highlight
 * color.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.util.RingHelper;
import com.belnelia.idolclock.view.CircleProgressBar;

import java.util.List;

/**
 * 铃声列表适配器：点击播放按钮试听（RingHelper 下载并播放），点击条目选中铃声，最后一行是加载状态页脚
 */
public class RingAdapter extends FooterAdapter<RingList.DataBeanX.RingBean> {
    private RingHelper helper;
    /**
     * The id of the ring that is already selected; the row with this id is drawn in the primary
     * color.
     */
    private int ringID;
    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept by reference through FooterAdapter, and later pages are appended to it with
     * setList.
     */
    public RingAdapter(Context context, RingHelper helper, int ringID, List<RingList.DataBeanX.RingBean> list) {
        super(context, list);
        this.helper = helper;
        this.ringID = ringID;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ring, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindView(list.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_ring_name, tv_item_ring_nickname;
        private ImageView imv_item_ring_action;
        private CircleProgressBar cpb_item_ring_progress;

        ViewHolder(final View itemView) {
            super(itemView);
            tv_item_ring_name = itemView.findViewById(R.id.tv_item_ring_name);
            tv_item_ring_nickname = itemView.findViewById(R.id.tv_item_ring_nickname);
            imv_item_ring_action = itemView.findViewById(R.id.imv_item_ring_action);
            cpb_item_ring_progress = itemView.findViewById(R.id.cpb_item_ring_progress);
            // 试听
            imv_item_ring_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time instead of bind time, so it stays correct
                    // after rows move.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The helper receives the row's own views, so progress and play state are
                        // drawn on the row that was tapped.
                        helper.playOrDownload(list.get(position).getRingtonePath(), imv_item_ring_action,
                                itemView, cpb_item_ring_progress);
                    }
                }
            });
            // 选中铃声
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        // The caller gets both the position and the ring itself, so it does not
                        // need to look the ring up again.
                        onItemClickListener.onItemClick(position, list.get(position));
                    }
                }
            });
        }

        void bindView(RingList.DataBeanX.RingBean bean) {
            tv_item_ring_name.setText(bean.getRingtonename());
            tv_item_ring_nickname.setText(bean.getNickname());
            // Both branches set a color because view holders are reused; a row that was once
            // highlighted would otherwise keep the color. 0xFF333333 is an opaque dark grey.
            tv_item_ring_name.setTextColor(bean.getId() == ringID
                    ? ContextCompat.getColor(context, R.color.colorPrimary) : 0xFF333333);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, RingList.DataBeanX.RingBean ringBean);
    }
}
