/*
 * Receives a dialog's confirm press, with the entered text and the dialog itself.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;

public interface ConfirmClick {
    void onConfirmClick(String text, Dialog dialog);
}
