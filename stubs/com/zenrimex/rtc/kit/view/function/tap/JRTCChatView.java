// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "消息" toolbar button. A tap opens or closes the
// chat panel (JRTCChatDetailLayout) given by setBottomMsgView; the label and colour show whether it is open.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.chatwindow.JRTCChatDetailLayout;

public class JRTCChatView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private JRTCChatDetailLayout<E, F> mMsgView;

    public JRTCChatView(Context context) {
        super(context, "消息");
    }

    /** The chat panel this button opens and closes. */
    public void setBottomMsgView(final JRTCChatDetailLayout<E, F> msgView) {
        mMsgView = msgView;
        if (msgView != null) {
            msgView.setOnOpenChangedListener(new Runnable() {
                @Override
                public void run() {
                    showState(msgView.isOpen());
                }
            });
            showState(msgView.isOpen());
        }
    }

    @Override
    protected void onTap() {
        if (mMsgView != null) {
            mMsgView.setOpen(!mMsgView.isOpen());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已打开" : "已收起";
    }
}
