/*
 * A dialog that shows the layout_progress layout, set in the constructor so it is ready before the
 * first show; the one-argument form passes theme 0, which leaves Dialog on its default theme.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.belnelia.idolclock.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        this(context, 0);
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_progress, null));
    }
}
