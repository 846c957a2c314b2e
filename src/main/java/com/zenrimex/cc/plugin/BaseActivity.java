package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plugin's screens: holds the presenter, asks for runtime permissions on its behalf,
 * shows the hang-up confirmation and fades the toolbar overlay in and out.
 */
public abstract class BaseActivity<P extends BasePresenter<?>> extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 0x5996;
    private static final long FADE_DURATION = 200;

    /**
     * The screen's presenter; stays null for screens without one (SignActivity).
     */
    protected P mPresenter;

    /**
     * Presenter waiting for the answer of a permission request made by this activity.
     */
    private BasePresenter<?> mPermissionPresenter;

    private CommonBuilder mTermDialogBuilder;

    /**
     * Reports to presenter whether all permissions are granted: at once when they already are,
     * otherwise after the system dialog from onRequestPermissionsResult. The request goes to
     * activity, whose onRequestPermissionsResult must reach a BaseActivity for the answer to arrive
     * (callers pass this).
     */
    protected void checkPermission(Activity activity, P presenter, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (presenter != null) {
                presenter.checkSuccessPermission();
            }
            return;
        }
        BaseActivity<?> target = activity instanceof BaseActivity ? (BaseActivity<?>) activity : this;
        target.mPermissionPresenter = presenter;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        BasePresenter<?> presenter = mPermissionPresenter;
        mPermissionPresenter = null;
        if (presenter == null) {
            return;
        }
        // An empty result means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            presenter.checkSuccessPermission();
        } else {
            presenter.checkFailPermission();
        }
    }

    /**
     * Asks "确定要结束当前通话吗？". Hang-up closes the dialog and then runs onConfirm with the
     * confirm button as its view; cancel, back or a tap outside only close it. A second call while
     * the dialog shows does nothing.
     */
    protected void showTermDialog(View.OnClickListener onConfirm) {
        if (isTermDialogShowing() || isFinishing()) {
            return;
        }
        mTermDialogBuilder = CommonDialog.builder(this, getString(R.string.plugin_term_dialog_msg))
                .title(getString(R.string.guest_common_tip))
                .button(getString(R.string.guest_common_hangup), getString(R.string.guest_cancel))
                .cancelClick(dialog -> dialog.dismiss())
                .confirmClick((text, dialog) -> {
                    View confirm = dialog.findViewById(R.id.dia_confirm);
                    dialog.dismiss();
                    if (onConfirm != null) {
                        onConfirm.onClick(confirm);
                    }
                });
        mTermDialogBuilder.build();
    }

    private boolean isTermDialogShowing() {
        return mTermDialogBuilder != null && mTermDialogBuilder.mCommonDialog != null
                && mTermDialogBuilder.mCommonDialog.isShowing();
    }

    /**
     * Shows the view, fading it in.
     */
    protected void appearView(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    /**
     * Fades the view out and then makes it INVISIBLE (it keeps its place in the layout).
     */
    protected void disAppearView(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        // The end action does not run if appearView cancels the fade first.
        view.animate().alpha(0f).setDuration(FADE_DURATION)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }

    @Override
    protected void onDestroy() {
        if (mTermDialogBuilder != null) {
            mTermDialogBuilder.dismiss();
            mTermDialogBuilder = null;
        }
        mPermissionPresenter = null;
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
