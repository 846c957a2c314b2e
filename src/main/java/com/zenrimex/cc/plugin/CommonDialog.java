/*
 * Dialog built from a CommonBuilder's fields. The builder's cancelable flag controls the back key
 * and outside touches; when true, tapping the root view also dismisses. The title and message are
 * hidden when CommonCheck.isEmpty reports them empty. If either button label is empty, only the
 * confirm button is shown, without the divider; otherwise both are shown. Each button calls the
 * builder's callback with this dialog if one is set, and otherwise dismisses. The static builder
 * factories start a CommonBuilder, cancelable unless the caller says otherwise.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CommonDialog extends Dialog {

    CommonDialog(CommonBuilder builder) {
        super(builder.mContext, R.style.CommonDialog);

        setContentView(R.layout.plugin_common_dialog);

        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(builder.mCancelable);
        getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        // The root view dismisses on tap only when cancelable; otherwise it gets no listener.
        if (builder.mCancelable) {
            findViewById(R.id.dia_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                }
            });
        }

        TextView title = findViewById(R.id.dia_title);
        if (CommonCheck.isEmpty(builder.strTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(builder.strTitle);
        }
        TextView msg = findViewById(R.id.dia_msg);
        if (CommonCheck.isEmpty(builder.strMsg)) {
            msg.setVisibility(View.GONE);

        } else {
            msg.setText(builder.strMsg);
            msg.setVisibility(View.VISIBLE);
        }

        TextView cancel = findViewById(R.id.dia_cancel);
        TextView confirm = findViewById(R.id.dia_confirm);


        View lineBottom = findViewById(R.id.dia_line_bottom);

        if (CommonCheck.isEmpty(builder.strCancel) || CommonCheck.isEmpty(builder.strConfirm)) {
            cancel.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
            // The confirm label passes through CommonCheck.isNull with a fixed fallback label.
            confirm.setText(CommonCheck.isNull(builder.strConfirm, "确定"));
        } else {
            cancel.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            cancel.setText(builder.strCancel);
            confirm.setText(builder.strConfirm);
            // The cancel listener is attached only in this branch, where the cancel button is
            // visible.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mCancelClick == null) {
                        clear();
                    } else {
                        // A supplied callback replaces the default dismiss, so the dialog stays
                        // open unless the callback closes it.
                        builder.mCancelClick.onCancelClick(CommonDialog.this);
                    }
                }
            });
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.mConfirmClick == null) {
                    clear();
                } else {
                    // The first argument is always an empty string here; the builder's input hint
                    // is not read by this dialog.
                    builder.mConfirmClick.onConfirmClick("", CommonDialog.this);
                }
            }
        });
    }

    public static CommonBuilder builder(Context context) {
        // Defaults to cancelable; the boolean overload lets the caller choose.
        return new CommonBuilder(context).cancelable(true);
    }

    public static CommonBuilder builder(Context context, String msg) {
        return new CommonBuilder(context).cancelable(true).msg(msg);
    }

    public static CommonBuilder builder(Context context, boolean cancelable) {
        return new CommonBuilder(context).cancelable(cancelable);
    }

    private void clear() {
        dismiss();
    }
}
