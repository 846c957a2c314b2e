/*
 * Builds the plugin's modal dialogs: a non-cancelable progress spinner, two overlay-permission
 * prompts whose button opens the draw-over-apps settings, a one-button notice, and a
 * remote-control invite whose two buttons report the answer to RemoteControlManager. Only the
 * notice dialog is kept in a static field; every other method builds a local dialog and either
 * returns it or shows it.
 */
package com.zenrimex.cc.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * dialog utils
 */
class DialogUtils {

    /**
     * Holds the most recent dialog from showMemoryPromptsDialog so that its button listener can
     * dismiss it.
     */
    private static android.support.v7.app.AlertDialog dialog;

    public static Dialog showLoading(Context context, @StringRes int resId) {
        // The last argument makes the progress bar indeterminate, and setCancelable(false) blocks
        // the back key, so the caller has to dismiss the returned dialog itself.
        Dialog dialog = ProgressDialog.show(context, null, context.getString(resId), true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean showDrawOverlayDoodleDialog(Context context) {
        new android.support.v7.app.AlertDialog.Builder(context).setTitle(R.string.Popup_not_granted)
                .setMessage(context.getString(R.string.Popup_not_granted_description_format_doodle)).setPositiveButton(R.string.Enable, (dialog, which) -> {
                    try {
                        // Any exception from opening the settings screen is printed and ignored,
                        // so the dialog still closes normally.
                        SettingsCompat.manageDrawOverlays(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).setCancelable(true).create().show();
        // Returns false on every call, after the dialog is shown.
        return false;
    }

    public static void showDrawOverlayPermissionDialog(Context context) {
        new android.support.v7.app.AlertDialog.Builder(context).setTitle(R.string.Popup_not_granted)
                .setMessage(context.getString(R.string.Popup_not_granted_description_format)).setPositiveButton(R.string.Enable, (dialog, which) -> {
                    try {
                        SettingsCompat.manageDrawOverlays(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).setCancelable(true).create().show();
    }

    public static void showMemoryPromptsDialog(Context context, String title, String content) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.FinishDialogTheme);
        @SuppressLint("InflateParams") View v = View.inflate(context, R.layout.plugin_dialog_prompts, null);
        TextView tv_title = v.findViewById(R.id.title);
        TextView tv_content = v.findViewById(R.id.message);
        TextView cancel_btn = v.findViewById(R.id.left_btn);

        tv_title.setText(title);
        tv_content.setText(content);
        cancel_btn.setText(R.string.Confirm);

        // The lambda reads the static field only when clicked, so it dismisses whichever dialog
        // this method stored last.
        cancel_btn.setOnClickListener(v1 -> dialog.dismiss());

        builder.setView(v);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 远端控制请求中心
     *
     * @param context      context
     * @param manager      操作类
     * @param fromUserId   请求的用户Id
     * @param isControlled 是否被对方控制
     */
    public static void showRecvInvite(Context context, RemoteControlManager manager, String fromUserId, boolean isControlled) {
        // Local dialog, separate from the static field; because it isn't cancelable, the user has
        // to press one of the two buttons.
        Dialog dialog = new Dialog(context, R.style.FinishDialogTheme);
        @SuppressLint("InflateParams") View v = View.inflate(context, R.layout.plugin_dialog_sip_invite, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AlertDialogCustom);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();

        TextView title = dialog.findViewById(R.id.title);
        title.setText("远程控制邀请");
        TextView message = dialog.findViewById(R.id.message);
        String messageString;
        // isControlled true means the remote user asks to control this screen; false means they
        // invite this user to control theirs.
        if (isControlled) {
            messageString = fromUserId + "想控制您的屏幕，是否接受?";
        } else {
            messageString = fromUserId + "想邀请您控制他的屏幕，是否接受?";
        }
        message.setText(messageString);
        TextView l_btn = dialog.findViewById(R.id.left_btn);
        l_btn.setText("同意");
        // Both buttons dismiss the dialog first and then pass the choice, with the requester's id,
        // to acceptInvite.
        l_btn.setOnClickListener(v1 -> {
            dialog.dismiss();
            manager.acceptInvite(true, fromUserId);
        });

        TextView r_btn = dialog.findViewById(R.id.right_btn);
        r_btn.setText("拒绝");
        r_btn.setOnClickListener(v1 -> {
            dialog.dismiss();
            manager.acceptInvite(false, fromUserId);
        });
    }
}
