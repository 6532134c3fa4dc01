/*
 * Shows a dialog with one status line and either a result icon or a ring progress bar for adding a
 * ringtone. The constructor inflates the layout and binds the three views. setType then picks
 * success, failure or loading, swaps which of the icon and the ring is visible, and loads the
 * matching icon and string. The last type is kept so that dismiss knows whether to clear the
 * icon's animation.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class StatusDialog extends Dialog {
    public static final int TYPE_SUCCEED = 0;
    public static final int TYPE_FAIL = 1;
    public static final int TYPE_LOADING = 2;

    private ImageView ivStatusIcon;
    private TextView tvStatusMsg;
    private CircleProgressBar cpb_ring_progress;
    private int currentType;
    private int progress;

    /**
     * Theme 0 leaves the choice of theme to the base Dialog.
     */
    public StatusDialog(Context context) {
        this(context, 0);
    }

    public StatusDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.layout_status_dialog);
        initSubView();
        // Looks up the platform title divider by name and clears its color. Any exception here,
        // such as when no view is found, is caught and printed so construction still finishes.
        try {
            View title = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            title.setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSubView() {
        ivStatusIcon = findViewById(R.id.iv_icon_status);
        tvStatusMsg = findViewById(R.id.tv_msg_status);
        cpb_ring_progress = findViewById(R.id.cpb_ring_progress);
    }

    public void setStatusIcon(int iconResId) {
        ivStatusIcon.setImageResource(iconResId);
    }

    public void setStatusMsg(String msg) {
        // Null or empty text is ignored, so the previous message stays on screen.
        if (!TextUtils.isEmpty(msg)) tvStatusMsg.setText(msg);
    }

    public void setIconAndMsg(int iconResId, String msg) {
        ivStatusIcon.setImageResource(iconResId);
        if (!TextUtils.isEmpty(msg)) tvStatusMsg.setText(msg);
    }

    /**
     * Both values are stored even for a type outside the three constants, and then no view
     * changes. For example, setType(TYPE_LOADING, 40) hides the icon, shows the ring and sets it
     * to 40.
     */
    public void setType(int type, int progress) {
        this.currentType = type;
        this.progress = progress;
        switch (type) {
            case TYPE_SUCCEED:
                cpb_ring_progress.setVisibility(View.INVISIBLE);
                ivStatusIcon.setVisibility(View.VISIBLE);
                setStatusIcon(R.mipmap.add_ringtone_success_icon);
                setStatusMsg(getContext().getString(R.string.add_ring_succeed));
                break;
            case TYPE_FAIL:
                cpb_ring_progress.setVisibility(View.INVISIBLE);
                ivStatusIcon.setVisibility(View.VISIBLE);
                setStatusIcon(R.mipmap.add_ringtone_failure_icon);
                setStatusMsg(getContext().getString(R.string.add_ring_fail));
                break;
            case TYPE_LOADING:
                ivStatusIcon.setVisibility(View.INVISIBLE);
                cpb_ring_progress.setVisibility(View.VISIBLE);
                setStatusMsg(getContext().getString(R.string.add_ring_loading));
                startLoadingAnimation(progress);
                break;
        }
    }

    public void startLoadingAnimation(int progress) {
        cpb_ring_progress.setProgress(progress);
    }

    /**
     * Only the icon's animation is cleared, and the ring keeps its progress.
     */
    public void clearLoadingAnimation() {
        ivStatusIcon.clearAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss, and only when the last setType was TYPE_LOADING.
        if (currentType == TYPE_LOADING) clearLoadingAnimation();
    }
}
