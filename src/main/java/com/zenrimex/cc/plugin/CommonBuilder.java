/*
 * Collects dialog settings through chained setters. build constructs a CommonDialog, which reads
 * these package-visible fields directly, and shows it. dismiss closes the last built dialog and
 * drops the reference, so a second call does nothing. Text fields start as empty strings and the
 * callbacks start as null. A null callback makes the dialog fall back to dismissing itself.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;

public class CommonBuilder {
    Context mContext;
    /**
     * Set by build and cleared by dismiss.
     */
    CommonDialog mCommonDialog;

    String strTitle = "";
    String strMsg = "";
    String strHint = "";
    String strConfirm = "";
    String strCancel = "";

    boolean mCancelable;

    CancelClick mCancelClick = null;
    ConfirmClick mConfirmClick = null;

    public CommonBuilder(Context context) {
        mContext = context;
    }

    public void build() {
        mCommonDialog = new CommonDialog(this);
        mCommonDialog.show();
    }

    public void dismiss() {
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    public CommonBuilder cancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public CommonBuilder title(String title) {
        this.strTitle = title;
        return this;
    }

    public CommonBuilder msg(String msg) {
        this.strMsg = msg;
        return this;
    }

    public CommonBuilder input(String hint) {
        this.strHint = hint;
        return this;
    }

    /**
     * Sets fixed confirm and cancel labels together.
     */
    public CommonBuilder button() {
        strConfirm = "确定";
        strCancel = "取消";
        return this;
    }

    /**
     * Sets only the confirm label; the cancel label keeps its previous value.
     */
    public CommonBuilder button(String confirm) {
        this.strConfirm = confirm;
        return this;
    }

    public CommonBuilder button(String confirm, String cancel) {
        this.strConfirm = confirm;
        this.strCancel = cancel;
        return this;
    }

    /**
     * When set, the dialog calls this callback instead of dismissing itself on confirm.
     */
    public CommonBuilder confirmClick(ConfirmClick confirmClick) {
        mConfirmClick = confirmClick;
        return this;
    }

    public CommonBuilder cancelClick(CancelClick cancelClick) {
        mCancelClick = cancelClick;
        return this;
    }

}
