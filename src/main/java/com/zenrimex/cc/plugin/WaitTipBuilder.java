/*
 * Holds the settings for a WaitTipDialog (title, message, cancelable flag, and the confirm and
 * cancel callbacks) through chained setters that each return this. build creates the dialog, which
 * reads these fields once in its constructor, and shows it, while dismiss closes it and drops the
 * reference.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;

public class WaitTipBuilder {
    WaitTipDialog mWaitTipDialog;

    Context context;
    String strTitle = "";
    String strMsg = "";
    boolean cancelable;
    ConfirmClick confirmClick = null;
    CancelClick cancelClick = null;

    public WaitTipBuilder(Context context) {
        this.context = context;
    }

    public void build() {
        mWaitTipDialog = new WaitTipDialog(this);
        mWaitTipDialog.show();
    }

    public void dismiss() {
        if (mWaitTipDialog != null) {
            mWaitTipDialog.dismiss();
            // Clearing the reference makes a repeated dismiss a no-op until build runs again.
            mWaitTipDialog = null;
        }
    }

    public WaitTipBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }


    public WaitTipBuilder title(String title) {
        strTitle = title;
        return this;
    }

    public WaitTipBuilder msg(String msg) {
        strMsg = msg;
        return this;
    }

    public WaitTipBuilder button(String confirm) {
        return this;
    }

    public WaitTipBuilder confirmClick(ConfirmClick confirmClick) {
        this.confirmClick = confirmClick;
        return this;
    }

    public WaitTipBuilder cancelClick(CancelClick cancelClick) {
        this.cancelClick = cancelClick;
        return this;
    }
}
