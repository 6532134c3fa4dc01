/*
 * A permission-request dialog built from dialog_request_permission whose body text can be replaced
 * by the listener's getMsg(). OK notifies the listener and leaves the dialog open. No dismisses
 * first and then notifies.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class RequestPermissionDialog extends Dialog {

    private TextView tv_dialog_request_permission_ok;
    private TextView tv_dialog_request_permission_no;
    private TextView tv_request_permission_content_tips;
    private Context context;

    /**
     * The one-argument form applies the RemindDialogStyle theme through the two-argument
     * constructor.
     */
    public RequestPermissionDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.context = context;
    }

    public RequestPermissionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_request_permission);

        initView();
    }

    private void initView() {
        tv_request_permission_content_tips = findViewById(R.id.tv_request_permission_content_tips);
        tv_dialog_request_permission_ok = findViewById(R.id.tv_dialog_request_permission_ok);
        tv_dialog_request_permission_no = findViewById(R.id.tv_dialog_request_permission_no);

        tv_dialog_request_permission_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        tv_dialog_request_permission_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });

        // getMsg() is read only here, during onCreate on the first show, so the listener must be
        // set before then for its text to appear. A null or empty message keeps the layout's
        // default text, and a later setOnClickListener changes only click handling.
        if (onClickListener != null) {
            String msg = onClickListener.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                tv_request_permission_content_tips.setText(msg);
            }
        }

    }

    /**
     * Read at click time by both buttons. When it is null, OK does nothing and No only dismisses.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        String getMsg();

        void onOkClick();

        void onNoClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
