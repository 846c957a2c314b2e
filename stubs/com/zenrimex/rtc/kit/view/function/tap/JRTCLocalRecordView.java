// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "本地录制" toolbar button. A tap starts recording the
// call into the file set by setRecordPath, or stops it, through the engine; the label and colour show whether the
// engine is recording.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCLocalRecordView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private String mRecordPath;

    public JRTCLocalRecordView(Context context) {
        super(context, "本地录制");
    }

    /** The file the next recording is written to. */
    public void setRecordPath(String path) {
        mRecordPath = path;
    }

    @Override
    protected void onTap() {
        if (mEngine == null) {
            return;
        }
        if (mEngine.isLocalRecording()) {
            mEngine.stopLocalRecord();
        } else if (TextUtils.isEmpty(mRecordPath)) {
            Toast.makeText(getContext(), "未设置本地录制路径", Toast.LENGTH_SHORT).show();
        } else if (!mEngine.startLocalRecord(mRecordPath)) {
            Toast.makeText(getContext(), "本地录制启动失败", Toast.LENGTH_SHORT).show();
        }
        showState(mEngine.isLocalRecording());
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            showState(mEngine.isLocalRecording());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "录制中" : "未录制";
    }
}
