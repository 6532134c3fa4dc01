/*
 * Binds star rows for a RecyclerView whose item rows come from the list held by FooterAdapter: the
 * first lastUsedNum entries are recent stars and the rest come from network pages. Each row shows
 * a section title where a section starts, the star's name tinted when its id equals starID, and a
 * circular head image. A tap reports the bean at the row's current adapter position to the
 * registered listener.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.glide.GlideApp;

import java.util.List;

/**
 * 明星列表适配器：前 lastUsedNum 行是最近使用的明星，其后是网络分页数据，最后一行是加载状态页脚
 */
public class StarAdapter extends FooterAdapter<StarList.DataBeanX.StarBean> {
    /**
     * Id of the star to tint; it is compared with each bean's id when a row is bound, so setStarID
     * has to redraw every row.
     */
    private int starID;
    /**
     * Count of leading recent entries; it marks where the second section title goes, and 0 hides
     * both titles.
     */
    private int lastUsedNum;
    private OnItemClickListener onItemClickListener;

    public StarAdapter(Context context, int starID, int lastUsedNum, List<StarList.DataBeanX.StarBean> list) {
        super(context, list);
        this.starID = starID;
        this.lastUsedNum = lastUsedNum;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setStarID(int starID) {
        this.starID = starID;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_star, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindView(position, list.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_star_title, tv_item_star_name;
        private ImageView imv_item_star_head;

        ViewHolder(View itemView) {
            super(itemView);
            tv_item_star_title = itemView.findViewById(R.id.tv_item_star_title);
            tv_item_star_name = itemView.findViewById(R.id.tv_item_star_name);
            imv_item_star_head = itemView.findViewById(R.id.imv_item_star_head);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time instead of keeping the bound position, since rows can
                    // move after binding; NO_POSITION means the holder no longer maps to a row,
                    // and the tap is ignored.
                    int position = getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(list.get(position));
                    }
                }
            });
        }

        /**
         * With lastUsedNum 3, row 0 gets the recent title, row 3 the all title, and rows 1, 2 and
         * 4 onward get none; GONE must be set on those because holders are reused and may still
         * show a title from an earlier row.
         */
        void bindView(int position, StarList.DataBeanX.StarBean bean) {
            // Section titles above the first recent star and above the first network star.
            if (lastUsedNum > 0 && position == 0) {
                tv_item_star_title.setText(R.string.star_recent);
                tv_item_star_title.setVisibility(View.VISIBLE);
            } else if (lastUsedNum > 0 && position == lastUsedNum) {
                tv_item_star_title.setText(R.string.star_all);
                tv_item_star_title.setVisibility(View.VISIBLE);
            } else {
                tv_item_star_title.setVisibility(View.GONE);
            }
            tv_item_star_name.setText(bean.getName());
            tv_item_star_name.setTextColor(bean.getId() == starID
                    ? ContextCompat.getColor(context, R.color.colorPrimary) : 0xFF333333);
            // The custom head wins, as in the alarm's avatar.
            GlideApp.with(context)
                    .load(TextUtils.isEmpty(bean.getHead()) ? bean.getDefault_head() : bean.getHead())
                    .placeholder(R.mipmap.headimage_home)
                    .circleCrop()
                    .into(imv_item_star_head);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StarList.DataBeanX.StarBean bean);
    }
}
