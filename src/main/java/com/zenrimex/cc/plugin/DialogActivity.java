/*
 * Shows a title-less, dialog-style activity for an incoming call invitation, built from the
 * intent's userId, businessNumber and extraInfo extras. The user either answers the call or ends
 * it through CommonManager, and the activity then closes.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 入会邀请对话框
 */

public class DialogActivity extends Activity implements View.OnClickListener {
    private TextView mTvAgree;
    private TextView mTvRefuse;
    private TextView mTvTitle;
    private TextView mTvMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the window feature can't be requested once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_activity_dialog_layout);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.title_dialog);
        mTvMessage = findViewById(R.id.message_dialog);
        mTvRefuse = findViewById(R.id.refuse_btn);
        mTvAgree = findViewById(R.id.agree_btn);
        mTvRefuse.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        String businessNumber = intent.getStringExtra("businessNumber");
        String extraInfo = intent.getStringExtra("extraInfo");
        mTvTitle.setText("通话邀请");
        // Any extra that is missing is concatenated as the text "null" rather than left out.
        mTvMessage.setText("收到来自" + userId + "的入会邀请，是否接听？" + "\n业务号:" + businessNumber + "\n附加消息:" + extraInfo);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.refuse_btn) {
            CommonManager.getInstance().term();
        } else if (id == R.id.agree_btn) {
            CommonManager.getInstance().answer();
        }
        // Runs for any click, so the activity closes after either choice.
        finish();
    }
}
