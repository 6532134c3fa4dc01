/*
 * Renders a list of local audio files for picking a ring: each row is a map whose "ring_name"
 * value fills one TextView, and the row whose name matches the held selection is tinted with the
 * primary color. The list is kept by reference, not copied, so changes the caller makes to it show
 * after the next refresh.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.idolclock.R;

import java.util.List;
import java.util.Map;

/**
 * 本地音乐列表：每行是一个 map（"ring_name" 显示名，"ring_url" 文件路径），名称等于
 * selectedName 的行以主题色标出
 */
public class RingSelectAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Map<String, String>> mList;
    /**
     * Compared by equals with each row's name in getView; null matches no row.
     */
    private String mSelectedName;

    public RingSelectAdapter(Context context, List<Map<String, String>> list, String selectedName) {
        mContext = context;
        mList = list;
        mSelectedName = selectedName;
    }

    /**
     * 标记选中的行，刷新由调用方 notifyDataSetChanged
     */
    public void updateSelection(String selectedName) {
        mSelectedName = selectedName;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ring_select, parent, false);
        }
        // The inflated layout's root must be a TextView, since the new or recycled row is cast to
        // one directly.
        TextView tvName = (TextView) convertView;
        String name = mList.get(position).get("ring_name");
        tvName.setText(name);
        // Rows without a "ring_name" show no text and are never tinted.
        boolean selected = name != null && name.equals(mSelectedName);
        tvName.setTextColor(selected ? ContextCompat.getColor(mContext, R.color.colorPrimary) : 0xFF333333);
        return convertView;
    }
}
