/*
 * Asks the user to confirm an update with two buttons and passes each choice to one registered
 * listener. Views are bound in onCreate, and the listener is read only at click time, so it may be
 * set before or after the dialog is shown.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class UpdateDialog extends Dialog {

    private OnClickListener onClickListener;
    private TextView tv_dialog_update_ok;
    private TextView tv_dialog_update_no;
    private Context context;

    public UpdateDialog(Context context) {
        // The one-argument form applies RemindDialogStyle.
        this(context, R.style.RemindDialogStyle);
        this.context = context;
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initView();
    }

    private void initView() {
        tv_dialog_update_ok = findViewById(R.id.tv_dialog_update_ok);
        tv_dialog_update_no = findViewById(R.id.tv_dialog_update_no);
        tv_dialog_update_ok.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping OK never dismisses the dialog itself, and without a listener the tap has
                // no effect.
                if (onClickListener != null){
                    onClickListener.onOkClick();
                }
            }
        });
        tv_dialog_update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消弹出框
                dismiss();
                // The callback runs after dismiss has been called, and it is skipped when no
                // listener is set.
                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });
    }
    /**
     * Each callback fires on a tap of its button, and only the No path also dismisses.
     */
    public interface OnClickListener {
        void onOkClick();
        void onNoClick();
    }
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

}
