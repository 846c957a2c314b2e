// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the in-call chat panel opened by the "消息" button. A
// minimal message view: a list of what was sent, an EditText and a "发送" button that sends the text to everyone
// in the call through engine.sendMessage("text", text, ""). It starts hidden; "收起", the chat button or the host
// hiding it closes it.
package com.zenrimex.rtc.kit.chatwindow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.IJRTCView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JRTCChatDetailLayout<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback>
        extends LinearLayout implements IJRTCView<E, F> {

    /** Message type used for chat text. */
    public static final String MESSAGE_TYPE = "text";

    private E mEngine;
    private LinearLayout mList;
    private ScrollView mScroll;
    private EditText mInput;
    private Button mSend;
    private Runnable mOnOpenChanged;
    private final List<String> mSent = new ArrayList<>();

    public JRTCChatDetailLayout(Context context) {
        super(context);
        init(context);
    }

    public JRTCChatDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("消息");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText("收起");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(false);
            }
        });
        header.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mScroll = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(VERTICAL);
        mScroll.addView(mList, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, dp(160)));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setHint("输入消息");
        mInput.setTextColor(Color.BLACK);
        mInput.setSingleLine(true);
        inputRow.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSend = new Button(context);
        mSend.setText("发送");
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputRow.addView(mSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
        updateSendEnabled();
    }

    /** Opens (shows) or closes (hides) the panel. */
    public void setOpen(boolean open) {
        if (open == isOpen()) {
            return;
        }
        setVisibility(open ? VISIBLE : GONE);
        if (open) {
            bringToFront();
        }
    }

    /** Showing or hiding the panel, here or by its host, tells the chat button. */
    @Override
    public void setVisibility(int visibility) {
        boolean wasOpen = isOpen();
        super.setVisibility(visibility);
        if (wasOpen != isOpen() && mOnOpenChanged != null) {
            mOnOpenChanged.run();
        }
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    /** Run after the panel opens or closes (used by the chat button to show its state). */
    public void setOnOpenChangedListener(Runnable listener) {
        mOnOpenChanged = listener;
    }

    @Override
    public void bindEngine(E engine) {
        mEngine = engine;
        onEngineStateChanged();
    }

    @Override
    public void unBindEngine() {
        mEngine = null;
        updateSendEnabled();
    }

    @Override
    public void onEngineStateChanged() {
        updateSendEnabled();
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || mEngine == null) {
            return;
        }
        boolean ok = mEngine.sendMessage(MESSAGE_TYPE, text, "");
        TextView line = new TextView(getContext());
        line.setTextColor(ok ? Color.BLACK : 0xFFC62828);
        line.setText(ok ? "我: " + text : "我: " + text + "（发送失败）");
        mList.addView(line);
        if (ok) {
            mSent.add(text);
            mInput.setText("");
        }
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                mScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void updateSendEnabled() {
        if (mSend != null) {
            mSend.setEnabled(mEngine != null);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
