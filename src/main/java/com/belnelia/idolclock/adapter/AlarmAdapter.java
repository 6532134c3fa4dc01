/*
 * Feeds the home alarm list from a list owned by the caller. Row types come from the
 * OnSlideClickListener, which decides whether the first row uses the collapsed large layout. The
 * add row exists only when that row is not collapsed or when the list is empty. The adapter never
 * changes alarm data itself. Taps are passed as positions to the two listener interfaces, and
 * callers then modify the list and notify.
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
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.MyUtil;

import java.util.List;

/**
 * 首页闹钟列表适配器
 * 折叠时首行用大布局显示下一个要响的闹钟；展开时末尾多一行“添加闹钟”。
 */
public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 闹钟行的布局类型，由 OnSlideClickListener.getCollapsedItemType 决定
     */
    public enum TYPE_ALARM_LAYOUT {
        /**
         * The ordinal values are used directly as view types: LAST_ALARM_LAYOUT is 0 and
         * ALARM_LAYOUT is 1.
         */
        LAST_ALARM_LAYOUT, ALARM_LAYOUT
    }

    /**
     * 添加闹钟行的类型，排在两种闹钟布局之后
     */
    private static final int TYPE_ADD_LAYOUT = TYPE_ALARM_LAYOUT.values().length;

    private Context context;
    private List<AlarmClock> alarmClocks;
    private OnItemClickListener onItemClickListener;
    private OnSlideClickListener onSlideClickListener;

    public AlarmAdapter(Context context, List<AlarmClock> alarmClocks) {
        this.context = context;
        this.alarmClocks = alarmClocks;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSlideClickListener(OnSlideClickListener onSlideClickListener) {
        this.onSlideClickListener = onSlideClickListener;
    }

    /**
     * 列表当前是否允许侧滑删除，PlusItemSlideCallback 据此决定能否滑动
     */
    public boolean isSlide() {
        return onSlideClickListener != null && onSlideClickListener.isSlide();
    }

    /**
     * 没有闹钟，或列表展开（首行不是折叠大布局）时显示添加行
     */
    private boolean hasAddItem() {
        // With no slide listener, row 0 always reports ALARM_LAYOUT, so the add row is always
        // shown.
        return alarmClocks.isEmpty() || getAlarmItemType(0) == TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
    }

    private int getAlarmItemType(int position) {
        if (onSlideClickListener == null) {
            return TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
        }
        return onSlideClickListener.getCollapsedItemType(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The only position at or past the list size is the trailing add row.
        if (position >= alarmClocks.size()) {
            return TYPE_ADD_LAYOUT;
        }
        return getAlarmItemType(position);
    }

    @Override
    public int getItemCount() {
        // Example: with 3 alarms, an expanded list has 4 rows and a collapsed one has 3; an empty
        // list has a single add row.
        return alarmClocks.size() + (hasAddItem() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADD_LAYOUT) {
            return new AddViewHolder(inflater.inflate(R.layout.item_alarm_add, parent, false));
        }
        int layout = viewType == TYPE_ALARM_LAYOUT.LAST_ALARM_LAYOUT.ordinal()
                ? R.layout.item_last_alarm : R.layout.item_alarm;
        return new AlarmViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind.
        if (holder instanceof AlarmViewHolder) {
            ((AlarmViewHolder) holder).bindView(alarmClocks.get(position));
        }
    }

    class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_alarm_time, tv_alarm_repeat, tv_alarm_tag;
        private ImageView imv_alarm_avatar;
        /**
         * 侧滑露出的删除按钮，折叠大布局中没有
         */
        private View tv_alarm_delete;
        private View slideContainer;

        AlarmViewHolder(View itemView) {
            super(itemView);
            tv_alarm_time = itemView.findViewById(R.id.tv_alarm_time);
            tv_alarm_repeat = itemView.findViewById(R.id.tv_alarm_repeat);
            tv_alarm_tag = itemView.findViewById(R.id.tv_alarm_tag);
            imv_alarm_avatar = itemView.findViewById(R.id.imv_alarm_avatar);
            tv_alarm_delete = itemView.findViewById(R.id.tv_alarm_delete);
            // Looked up by tag; it is null in layouts without a slidable part, and the code checks
            // for null wherever it is used.
            slideContainer = itemView.findViewWithTag("slideContainer");
            itemView.setOnClickListener(this);
            if (slideContainer != null) {
                slideContainer.setOnClickListener(this);
            }
            imv_alarm_avatar.setOnClickListener(this);
            if (tv_alarm_delete != null) {
                tv_alarm_delete.setOnClickListener(this);
            }
        }

        void bindView(AlarmClock alarmClock) {
            // 复用的行可能还停在滑开的位置
            if (slideContainer != null) {
                // Clears any leftover slide offset; without this, a recycled row could appear
                // already swiped open onto its delete button.
                slideContainer.setTranslationX(0);
            }
            tv_alarm_time.setText(MyUtil.formatTime(alarmClock.getHour(), alarmClock.getMinute()));
            tv_alarm_repeat.setText(alarmClock.getRepeat());
            tv_alarm_tag.setText(alarmClock.getTag());
            GlideApp.with(context).load(alarmClock.getStarAvatar())
                    .circleCrop()
                    .placeholder(R.mipmap.headimage_home)
                    .error(R.mipmap.headimage_home)
                    .fallback(R.mipmap.headimage_home)
                    .into(imv_alarm_avatar);
            // 关闭的闹钟整体变淡
            float alpha = alarmClock.isOnOff() ? 1f : 0.4f;
            tv_alarm_time.setAlpha(alpha);
            tv_alarm_repeat.setAlpha(alpha);
            tv_alarm_tag.setAlpha(alpha);
            imv_alarm_avatar.setAlpha(alpha);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the adapter is mid-update. Positions past the list belong
            // to the add row, which has no alarm to act on.
            if (position == RecyclerView.NO_POSITION || position >= alarmClocks.size()) {
                return;
            }
            if (v == tv_alarm_delete) {
                if (onSlideClickListener != null) {
                    onSlideClickListener.onSlideClick(position);
                }
            } else if (v == imv_alarm_avatar) {
                // 点头像切换开关，监听者改写闹钟状态后重绘该行
                if (onItemClickListener != null) {
                    // The listener receives the inverted state and is expected to store it. This
                    // adapter only redraws, so without that update the row would show its old
                    // state again.
                    onItemClickListener.onItemAvatarClick(position, !alarmClocks.get(position).isOnOff());
                    notifyItemChanged(position);
                }
            } else if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddAlarmClick();
                    }
                }
            });
        }
    }

    /**
     * Item events from the alarm rows and the add row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemAvatarClick(int position, boolean isOn);

        void onAddAlarmClick();
    }

    /**
     * Provides delete handling, whether swiping is allowed, and the layout type used for each
     * position.
     */
    public interface OnSlideClickListener {
        void onSlideClick(int position);

        boolean isSlide();

        int getCollapsedItemType(int position);
    }
}
