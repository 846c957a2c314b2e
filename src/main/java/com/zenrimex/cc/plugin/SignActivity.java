/*
 * A full-screen electronic signature page: it reads a requesting user id and a cancel-button flag
 * from the launching intent, lays a doodle canvas over the layout, and sends clear, confirm and
 * back actions through one confirmation dialog keyed by view id. Confirming asks the canvas to
 * confirm; the canvas then calls onShareDoodle with a bitmap, which is saved to the external cache
 * and reported through CommonManager as a successful signature before the page closes. Backing
 * out, once accepted in the dialog, reports a cancelled signature and closes. onDrawStart and
 * onDrawStop switch the clear and confirm buttons on and off.
 */
package com.zenrimex.cc.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.rtc.kit.view.function.doodle.JRTCDoodleLayout;

/**
 * 电子签名独立页面
 */
public class SignActivity extends BaseActivity {
    private TextView mTvSignClear;
    private TextView mTvSignCancel;
    private TextView mTvSignConfirm;
    private JRTCDoodleLayout mDoodleLayout;
    private String mFromSignUserId;
    private FrameLayout mSignFullLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_activity_sign);

        // May be null when the extra is absent; it is passed unchanged to tipSignResult on both
        // success and cancel.
        mFromSignUserId = getIntent().getStringExtra("fromSignUserId");
        boolean isShowCancelSign = getIntent().getBooleanExtra("showCancelSign", false);

        mTvSignClear = findViewById(R.id.sign_full_clear);
        mTvSignCancel = findViewById(R.id.sign_full_cancel);
        mTvSignConfirm = findViewById(R.id.sign_full_confirm);
        mSignFullLayout = findViewById(R.id.sign_full_layout);

        // The cancel button is only made visible here, and only when the caller passes true.
        if (isShowCancelSign) {
            mTvSignCancel.setVisibility(View.VISIBLE);
        }

        mTvSignClear.setOnClickListener(v -> {
            if (mDoodleLayout != null) {
                showSignAlertDialog(getResources().getString(R.string.guest_sign_again), R.id.sign_full_clear);
            }
        });

        mTvSignConfirm.setOnClickListener(v -> {
            if (mDoodleLayout != null) {
                showSignAlertDialog(getResources().getString(R.string.guest_sign_finish), R.id.sign_full_confirm);
            }
        });

        // Unlike clear and confirm, this button calls cleanDoodleLayout directly with no dialog;
        // mDoodleLayout is assigned later in onCreate, before any click can arrive.
        mTvSignCancel.setOnClickListener(v -> mDoodleLayout.cleanDoodleLayout());

        // Sizes are converted to dp, combined, then converted back to px for the canvas.
        int navigationHeight = (int) JPTool.px2dip(this, JPTool.getNavigationHeight(this));
        int height = (int) JPTool.px2dip(this, JPTool.getRealHeight(this));
        int width = (int) JPTool.px2dip(this, JPTool.getRealWidth(this));
        int statusBarHeight = 0;
        // The status bar height is subtracted only above API 28, so on P and older it stays 0 and
        // the full real height is used; for example, 800 dp tall with a 24 dp status bar gives 776
        // dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            statusBarHeight = (int) JPTool.px2dip(this, JPTool.getStatusBarHeight(this));
        }
        if (mDoodleLayout == null) {
            // The first size is real height minus the status bar; the second is real width plus
            // the navigation bar height.
            mDoodleLayout = new JRTCDoodleLayout(this, (int) JPTool.dip2px(this, height - statusBarHeight), (int) JPTool.dip2px(this, width + navigationHeight));
            mSignFullLayout.addView(mDoodleLayout);
            // 设置涂鸦画线的宽度
            mDoodleLayout.setDoodleStrokeWidth(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getDefaultDoodleStrokeWidth());
            // 设置涂鸦回调
            mDoodleLayout.setDoodleControllerListener(mDoodleControllerListener);
            // 设置涂鸦模式
            mDoodleLayout.updateCanDoodle(true);
        }

        // 将签名层置于最上层
        mSignFullLayout.bringToFront();
    }

    /**
     * viewId picks the action run on OK: sign_full_cancel reports a cancelled signature and
     * closes, sign_full_clear wipes the strokes, and sign_full_confirm asks the canvas to confirm,
     * which leads to onShareDoodle.
     */
    private void showSignAlertDialog(String title, int viewId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);

        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            if (viewId == R.id.sign_full_cancel) {
                // 请求签名完成
                CommonManager.getInstance().signRequestComplete(false, "");
                // 清除签名面板上所有涂鸦
                mDoodleLayout.cleanDoodle();
                // 关闭屏幕共享
                if (CommonManager.getInstance().isSelfShareScreen()) {
                    CommonManager.getInstance().enableScreenShare(false);
                }
                // 通知电子签名结果
                CommonManager.getInstance().tipSignResult(false, mFromSignUserId, "用户取消电子签名");
                finish();
            } else if (viewId == R.id.sign_full_clear) {
                mDoodleLayout.cleanDoodle();
            } else if (viewId == R.id.sign_full_confirm) {
                if (mDoodleLayout != null) {
                    mDoodleLayout.confirmDoodle();
                }
            }
        });

        // Cancel does nothing beyond dismissing the dialog, leaving the drawing as it was.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page directly; it only closes after the user accepts the exit
        // dialog.
        showSignAlertDialog(getResources().getString(R.string.guest_sign_exit), R.id.sign_full_cancel);
    }

    /**
     * 涂鸦回调
     */
    private final JRTCDoodleLayout.DoodleControllerListener mDoodleControllerListener = new JRTCDoodleLayout.DoodleControllerListener() {
        @Override
        public void onExitDoodle() {
        }

        @Override
        public void onFaceMode() {
        }

        /**
         * 分享涂鸦
         */
        @Override
        public void onShareDoodle(Bitmap bitmap) {
            // 关闭屏幕共享
            CommonManager.getInstance().enableScreenShare(false);
            // With a null bitmap, screen sharing has already been turned off, but no result is
            // reported and the page stays open.
            if (bitmap != null) {
                // A fixed file name, so each signature overwrites the previous one in the cache
                // directory.
                String mDoodlePath = getExternalCacheDir().getPath() + "/sign.jpg";
                FileUtils.saveBitmapFile(bitmap, mDoodlePath);
                JCCGuestManager.getInstance().mSignPath = mDoodlePath;
                // 请求签名完成
                CommonManager.getInstance().signRequestComplete(true, mDoodlePath);
                // 通知电子签名结果
                CommonManager.getInstance().tipSignResult(true, mFromSignUserId, "");
                Toast.makeText(SignActivity.this, "签名成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onWillCleanDoodle() {
            // Routes the canvas's clean request into the same exit-and-cancel dialog as the back
            // button.
            showSignAlertDialog(getResources().getString(R.string.guest_sign_exit), R.id.sign_full_cancel);
        }

        @Override
        public void onDrawStart() {
            // Clear and confirm become usable only after drawing begins.
            mTvSignClear.setEnabled(true);
            mTvSignConfirm.setEnabled(true);
            mTvSignClear.setTextColor(ContextCompat.getColor(SignActivity.this, R.color.tv_color_black));
            mTvSignConfirm.setTextColor(ContextCompat.getColor(SignActivity.this, R.color.tv_color_blue));
        }

        @Override
        public void onDrawStop() {
            // Drawing stopping disables and greys both buttons again.
            mTvSignClear.setEnabled(false);
            mTvSignConfirm.setEnabled(false);
            mTvSignClear.setTextColor(ContextCompat.getColor(SignActivity.this, R.color.tv_color_grey));
            mTvSignConfirm.setTextColor(ContextCompat.getColor(SignActivity.this, R.color.tv_color_grey));
        }
    };

}
