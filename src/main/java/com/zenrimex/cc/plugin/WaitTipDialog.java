/*
 * Builds a themed tip dialog from a WaitTipBuilder's fields: title, scrollable message, cancel
 * behaviour and the confirm button. The static builder methods return a builder preset as
 * cancelable, optionally with a message, or with a chosen flag, for the caller to finish and
 * build.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

public class WaitTipDialog extends Dialog {
    WaitTipDialog(final WaitTipBuilder builder) {
        super(builder.context, R.style.CommonDialog);
        setContentView(R.layout.plugin_tip_dialog);

        // One flag controls both the back key and touches outside the dialog; either cancel runs
        // the builder's cancel callback, if one was set.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        // Without a cancel callback the dialog can still be cancelled by back or an outside touch;
        // it just notifies no one.
        if (builder.cancelClick != null) {
            setOnCancelListener(dialog -> builder.cancelClick.onCancelClick(WaitTipDialog.this));
        }
        getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        TextView mTipContent = findViewById(R.id.guest_tip_content);
        TextView mTipTitle = findViewById(R.id.guest_dia_title);

        mTipTitle.setText(builder.strTitle);
        mTipContent.setText(builder.strMsg);
        //////////// TEXTVIEW 滑动支持 /////////////
        mTipContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button confirmBtn = findViewById(R.id.guest_tip_confirm);
        // The confirm button does not dismiss the dialog itself; it passes an empty string and
        // this dialog to the callback, which decides what happens next.
        confirmBtn.setOnClickListener(v -> builder.confirmClick.onConfirmClick("", WaitTipDialog.this));
    }


    public static WaitTipBuilder builder(Context context) {
        return new WaitTipBuilder(context).cancelable(true);
    }

    public static WaitTipBuilder builder(Context context, String msg) {
        return new WaitTipBuilder(context).cancelable(true).msg(msg);
    }

    public static WaitTipBuilder builder(Context context, boolean cancelable) {
        return new WaitTipBuilder(context).cancelable(cancelable);
    }

    private void clear() {
        dismiss();
    }
}
