/*
 * Shows a dialog-style screen with no title bar, holding the guest_other_login message centered
 * and a fixed-label button that closes it.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TipsDialogActivity extends Activity {
    private Button mConfirm;
    private TextView mTipsMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which window features can no longer be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_tip_dialog);
        initView();
    }

    private void initView() {
        mConfirm = findViewById(R.id.guest_tip_confirm);
        mTipsMessage = findViewById(R.id.guest_tip_content);

        mConfirm.setText("我知道了");

        SpannableString tipsText = new SpannableString(getResources().getString(R.string.guest_other_login));
        AlignmentSpan.Standard centerSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        // The span runs from 0 to the text's length, so every line of the message is centered.
        tipsText.setSpan(centerSpan, 0, tipsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTipsMessage.setText(tipsText);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming just finishes this activity, without setting a result.
                finish();
            }
        });


    }
}
