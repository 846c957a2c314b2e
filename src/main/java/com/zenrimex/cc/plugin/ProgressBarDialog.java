package com.zenrimex.cc.plugin;

import android.app.Dialog;
import android.content.Context;

/**
 * Spinner with "正在连接，请稍候…" shown while a remote-control session is being set up. It cannot
 * be cancelled by the user: the presenter keeps it and dismisses it on success, close or timeout.
 */
class ProgressBarDialog extends Dialog {

    ProgressBarDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.plugin_dialog_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        }
    }
}
