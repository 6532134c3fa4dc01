/*
 * Adds one footer row after the data rows of a paged list and shows the current loading state in
 * it. Subclasses create and bind only the data rows. This class handles the footer and the item
 * count. setList appends a page and setLoadState changes the footer; both refresh the whole list.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnelia.idolclock.R;

import java.util.List;

/**
 * 分页列表适配器（明星、铃声列表共用）：最后一行是加载状态页脚
 */
public abstract class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type 0 is a data row and view type 1 is the footer.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context context;
    /**
     * The caller's own list, kept by reference: the activity adds to it and clears it.
     */
    protected List<T> list;
    // 1 正在加载, 2 加载完成, 3 没有更多数据
    private int loadState = 2;

    FooterAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends the given page to the kept list.
     */
    public void setList(List<T> list) {
        // The parameter shadows the field: this.list is the kept list, and the argument is the new
        // page being added to it.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always sits at index list.size(), right after the last data row.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_footer, parent, false));
        }
        return createItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bindView(loadState);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Always one extra row, so an empty list still shows the footer on its own.
        return list.size() + 1;
    }

    /**
     * Called only for view type 0; bindItem only receives positions below list.size().
     */
    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pb_footer_loading;
        private TextView tv_footer_state;

        FooterViewHolder(View itemView) {
            super(itemView);
            pb_footer_loading = itemView.findViewById(R.id.pb_footer_loading);
            tv_footer_state = itemView.findViewById(R.id.tv_footer_state);
        }

        void bindView(int loadState) {
            // The spinner is visible only while loading. Any state other than 1 or 3, including 2,
            // shows the "load more" text.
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
}
