/*
 * A two-button confirmation dialog built from dialog_install_setting that passes clicks to an
 * optional listener. The view lookups run in onCreate after setContentView, on the dialog's first
 * show. OK only notifies the listener and leaves the dialog open, while No dismisses first and
 * then notifies.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class InstallPermissioneDialog extends Dialog {

    private TextView tv_dialog_install_setting_ok;
    private TextView tv_dialog_install_setting_no;
    private Context context;

    /**
     * The one-argument form applies the RemindDialogStyle theme through the two-argument
     * constructor.
     */
    public InstallPermissioneDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.context = context;
    }

    public InstallPermissioneDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_install_setting);

        initView();
    }

    private void initView() {
        tv_dialog_install_setting_ok = findViewById(R.id.tv_dialog_install_setting_ok);
        tv_dialog_install_setting_no = findViewById(R.id.tv_dialog_install_setting_no);

        tv_dialog_install_setting_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        tv_dialog_install_setting_no.setOnClickListener(new View.OnClickListener() {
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
