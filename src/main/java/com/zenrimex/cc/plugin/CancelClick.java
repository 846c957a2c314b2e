/*
 * Callback that receives the dialog when its cancel button is tapped.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;

public interface CancelClick {
    void onCancelClick(Dialog dialog);
}
