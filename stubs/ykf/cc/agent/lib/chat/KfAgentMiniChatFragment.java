// Stand-in for another vendor's chat module (ykf.*): the agent-side mini chat panel shown in a room's talk screen.
// A plain support Fragment whose view only says which kind of chat it stands for.
package ykf.cc.agent.lib.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KfAgentMiniChatFragment extends Fragment {

    public KfAgentMiniChatFragment() {
    }

    public static KfAgentMiniChatFragment newInstance() {
        return new KfAgentMiniChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("坐席聊天（聊天服务未接入）");
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }
}
