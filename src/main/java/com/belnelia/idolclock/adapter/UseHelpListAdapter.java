/*
 * Shows help entries as collapsible rows in a RecyclerView, each with a title, a content text and
 * an arrow icon. The adapter's opened field holds the one expanded position and is shared by every
 * view holder. bindView reads it to show or hide the content and pick the arrow image. A click on
 * the arrow updates it and asks the RecyclerView to rebind the affected rows, and setLists
 * replaces the data and redraws everything.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.UseHelpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助适配器
 */
public class UseHelpListAdapter extends RecyclerView.Adapter<UseHelpListAdapter.ViewHolder> {

    private Context context;
    private List<UseHelpBean> lists;
    /**
     * Adapter position of the expanded row, or -1 when every row is collapsed; being a single int,
     * it allows at most one open row.
     */
    private int opened = -1;


    public UseHelpListAdapter(Context context) {
        this.context = context;
        lists = new ArrayList<>();
    }

    public void setLists(List<UseHelpBean> lists) {
        // Keeps the given list reference instead of copying it; opened is not reset, so the row at
        // that index stays expanded in the new data.
        this.lists = lists;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindView(position, lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView item_use_help_title, item_use_help_content;
        private ImageView item_use_help_arrows;

        public ViewHolder(View itemView) {
            super(itemView);
            item_use_help_title = itemView.findViewById(R.id.item_use_help_title);
            item_use_help_content = itemView.findViewById(R.id.item_use_help_content);
            item_use_help_arrows = itemView.findViewById(R.id.item_use_help_arrows);
            // Only the arrow icon toggles the row; taps elsewhere on the item are not handled
            // here.
            item_use_help_arrows.setOnClickListener(this);
        }

        void bindView(int position, UseHelpBean bean) {
            item_use_help_title.setText(bean.getTitle());
            item_use_help_content.setText(bean.getContent());
            // Holders are recycled, so both branches set the visibility and the icon every time;
            // otherwise a reused holder would keep its previous row's state.
            if (position == opened) {
                item_use_help_content.setVisibility(View.VISIBLE);
                item_use_help_arrows.setImageResource(R.mipmap.arrows_down);
            } else {
                item_use_help_content.setVisibility(View.GONE);
                item_use_help_arrows.setImageResource(R.mipmap.arrows_right);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already open collapses it.
            if (opened == getAdapterPosition()) {
                opened = -1;
                notifyItemChanged(getAdapterPosition());
            } else {
                // The previous row must be rebound too so it collapses; for example, with row 2
                // open, tapping row 5 sets opened to 5 and refreshes rows 2 and 5.
                int oldOpened = opened;
                opened = getAdapterPosition();
                notifyItemChanged(oldOpened);
                notifyItemChanged(opened);
            }
        }
    }
}
