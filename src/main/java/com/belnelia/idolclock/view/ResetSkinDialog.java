/*
 * A two-button confirmation dialog built from dialog_reset_skin that forwards clicks to an
 * optional listener. Its views are looked up in onCreate after setContentView, which runs on the
 * first show.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class ResetSkinDialog extends Dialog {

    private TextView tv_dialog_reset_skin_ok;
    private TextView tv_dialog_reset_skin_no;
    private Context context;

    /**
     * The one-argument form applies the RemindDialogStyle theme through the two-argument
     * constructor.
     */
    public ResetSkinDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.context = context;
    }

    public ResetSkinDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reset_skin);

        initView();
    }

    private void initView() {
        tv_dialog_reset_skin_ok = findViewById(R.id.tv_dialog_reset_skin_ok);
        tv_dialog_reset_skin_no = findViewById(R.id.tv_dialog_reset_skin_no);

        // OK does not dismiss the dialog; it stays open unless the listener or the caller closes
        // it.
        tv_dialog_reset_skin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        // No dismisses before notifying, so the listener runs while the dialog is already closing.
        tv_dialog_reset_skin_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });
    }

    /**
     * Read at click time, so it may be set before or after show. When it is null, OK does nothing
     * and No only dismisses.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener{
        void onOkClick();
        void onNoClick();
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
