/*
 * Drives a remote-control handshake between this device, acting as the controlled target or the
 * controlling owner, and one peer. Signaling messages go through a Proxy, and a direct P2P session
 * is held in a RemoteControlSession. Signaling enters through the String dealMessage, P2P frames
 * through the P2PSession overload, and P2P create, connect and close events through the
 * onP2PSession callbacks, which ignore any session but the current one. State, mRole,
 * mRemoteUserId and the current session are shared by all these paths. init must run first so a
 * proxy is set and state leaves State_Idle.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrimex.rtc.JRTCClient;
import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteControlManager {

    private static final String TAG = RemoteControlManager.class.getSimpleName();
    /**
     * Module tag passed to the JRTCLogParam builder in setState.
     */
    String DM = "C35";

    /**
     * Signaling message types: the first two carry the invite and decline handshake with an empty
     * or reason JSON body, and the third wraps the JSON frames whose Command field selects the
     * step.
     */
    private static final String TYPE_CONTROL_INVITE = "InviteScreenShare";

    private static final String TYPE_CONTROL_REJECT = "Decline";

    private static final String TYPE_REMOTE_DESKTOP = "JCRemoteDesktop";

    /**
     * Keys of the body that reject builds for a Decline message; term reads only the description
     * back, to replace the default tip.
     */
    private static final String KEY_REASON_CODE = "reason_code";

    private static final String KEY_REASON_DESC = "reason_desc";

    /**
     * Which side of the session this device plays; onP2PSessionCreate and onP2PSessionConnect
     * branch on it, and term resets it to ROLE_NONE.
     */
    enum Role {
        ROLE_NONE,
        ROLE_CONTROL_OWNER,
        ROLE_CONTROL_TARGET
    }

    /**
     * Starts as target, so an acceptInvite before any invite or requestControl takes the target
     * branch.
     */
    private Role mRole = Role.ROLE_CONTROL_TARGET;

    private RemoteControlSession mRemoteControlSession;

    private final Context mContext;

    public RemoteControlManager(Context context) {
        mContext = context;
    }

    /**
     * Host hooks for signaling transport, dialogs, P2P session creation and pointer delivery; the
     * boolean from sendMessage decides whether the state advances or onError gets Error_SendError.
     */
    public interface Proxy {
        boolean sendMessage(String type, String content, String userId);

        void showDialog(boolean show, String tipMsg, DialogType type);

        void showRecvInvite(String inviterUserId, boolean showDialog);

        JRTCClient.JRTCP2PSession createP2PSession();

        void receivePoint(int eventType, int pointX, int pointY);

        public void onError(int error);

        void onStateChange(int state);
    }

    private Proxy mProxy;

    /**
     * Peer that term sends its Command_Term frame to; set by requestControl and requestControlled
     * and cleared by term.
     */
    private String mRemoteUserId;

    /**
     * Stores the proxy before moving to State_Init, so the first onStateChange already reaches it.
     */
    public void init(Proxy proxy) {
        mProxy = proxy;
        setState(State_Init);
    }

    /**
     * Drops to State_Idle, which makes requestControl and requestControlled return early until
     * init runs again; it closes the session directly, without the dialog cancel that closeSession
     * adds.
     */
    public void unInit() {
        setState(State_Idle);
        if (mRemoteControlSession != null) {
            mRemoteControlSession.close();
            mRemoteControlSession = null;
        }
    }

    private int state = State_Idle;

    /**
     * Logs the old and new values before assigning, then reports the new state to the proxy if one
     * is set; every state change in this class goes through here.
     */
    private void setState(int state) {
        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("setState %d->%d", this.state, state).build());
        this.state = state;
        if (mProxy != null) {
            mProxy.onStateChange(state);
        }
    }

    /**
     * Lets a caller route a signaling message here only when its type is one of the three that
     * dealMessage handles.
     */
    public static boolean isRemoteControlCommand(String type) {
        return TextUtils.equals(TYPE_CONTROL_INVITE, type)
                || TextUtils.equals(TYPE_CONTROL_REJECT, type)
                || TextUtils.equals(TYPE_REMOTE_DESKTOP, type);
    }

    /**
     * Entry for signaling messages; type must be non-null, because a switch on a null String
     * throws NullPointerException, and unknown types are ignored. An invite puts this device in
     * the target role before the prompt is shown.
     */
    public void dealMessage(String content, String type, String fromUserId) {
        switch (type) {
            case TYPE_CONTROL_INVITE:
                mRole = Role.ROLE_CONTROL_TARGET;
                dealRecvInvite(fromUserId);
                break;
            case TYPE_CONTROL_REJECT:
                dealDecline(content);
                break;
            case TYPE_REMOTE_DESKTOP:
                dealContent(content, fromUserId);
                break;
            default:
                break;
        }

    }

    /**
     * Parses a JCRemoteDesktop body and acts on its Command; malformed JSON or a missing or
     * non-integer Command is caught and logged, so nothing changes. An incoming Command_Invite is
     * answered with a reject that carries the fixed not-able-to-share text.
     */
    private void dealContent(String content, String fromUserId) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int command = jsonObject.getInt(Command);
            switch (command) {
                case Command_Invite:
                    // 不能作为屏幕共享端设备
                    reject(mContext.getResources().getString(R.string.guest_phone_devices_unable_share), fromUserId);
                    break;
                case Command_Accept:
                    dealRecvAccept(jsonObject, fromUserId);
                    break;
                case Command_Decline:
                    // A peer decline ends the session, echoes a Term and shows the default reject
                    // tip, since no content is passed.
                    term(true, true);
                    break;
                case Command_Connect:
                    // The controlling side learns here that the target has finished connecting.
                    setState(State_Controlled);
                    break;
                case Command_Term:
                    // Echoing a Term does not loop: the peer that sent the first Term already set
                    // State_Init in its own term, so its term returns early on the echo.
                    term(true, false);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values passed to setState and onStateChange; requestControlled relies on their order and
     * treats anything below State_Init as not initialised.
     */
    public static final int State_Idle = 0;
    public static final int State_Init = 1;
    public static final int State_Inviting = 2;
    public static final int State_RecvInviting = 3;
    public static final int State_Controlled = 4;


    /**
     * Values of the Command field; Command_Action appears only in frames on the P2P link, the
     * others in JCRemoteDesktop signaling.
     */
    private static final int Command_Invite = 0;
    private static final int Command_Accept = 1;
    private static final int Command_Decline = 2;
    private static final int Command_Connect = 3;
    private static final int Command_Term = 4;
    private static final int Command_Action = 5;
    /**
     * Device and Action values read from the nested Content of a Command_Action frame; only mouse
     * Down, Up and Move reach the proxy.
     */
    public static final int Device_Mouse = 0;
    public static final int Device_Keyboard = 1;
    public static final int Action_Down = 0;
    public static final int Action_Up = 1;
    public static final int Action_Move = 2;
    public static final int Action_Wheel = 3;
    /**
     * Codes passed to Proxy.onError.
     */
    public static final int Error_None = 0;
    public static final int Error_NoInit = 1;
    public static final int Error_SendError = 2;
    public static final int Error_NoDesktopId = 3;
    public static final int Error_Controlling = 4;

    /**
     * reject sends REASON_CODE_NOT_SUPPORT as the reason_code value.
     */
    private static final int REASON_CODE_REJECT = 0;
    private static final int REASON_CODE_NOT_SUPPORT = 1;

    /**
     * 远程控制指令Key
     */
    private static final String Command = "Command";
    /**
     * 远程控制会话ID
     */
    private static final String SessionId = "SessionId";
    /**
     * 远程控制端P2P地址
     */
    private static final String PathHost = "PathHost";
    /**
     * 远程控制端P2P端口
     */
    private static final String PathPort = "PathPort";
    /**
     * 是否主动请求被控
     */
    private static final String ActivelyControlled = "ActivelyControlled";
    /**
     * 被控端屏幕宽度
     */
    private static final String ScreenWidth = "ScreenWidth";
    /**
     * 被控端屏幕高度
     */
    private static final String ScreenHeight = "ScreenHeight";
    /**
     * 远程控制帧类别：0-鼠标控制 1-键盘控制
     */
    private static final String Device = "Device";
    /**
     * 远程控制帧动作：0-左键down 1-左键up 2-鼠标移动 3-鼠标滚轮
     */
    private static final String Action = "Action";
    /**
     * 鼠标点击或移动的位置的x坐标
     */
    private static final String PointX = "PointX";
    /**
     * 鼠标点击或移动的位置的y坐标
     */
    private static final String PointY = "PointY";


    /**
     * Position of the peer's last mouse Down and whether a press is in progress; Move is forwarded
     * only while startPoint is true, and Up only when it lands on the Down position.
     */
    int startPointX = 0;
    int startPointY = 0;
    boolean startPoint = false;

    /**
     * Handles frames on the direct P2P link, and only from the current session's P2P object;
     * anything else, and any command other than Command_Action, is dropped. The action payload is
     * a JSON string nested under Content, so it is parsed a second time, and a missing field
     * throws into the catch, which skips the whole frame.
     */
    public void dealMessage(JRTCClient.JRTCP2PSession jcp2PSession, String content) {
        if (mRemoteControlSession != null && mRemoteControlSession.getP2PSession() == jcp2PSession) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int command = jsonObject.getInt(Command);
                switch (command) {
                    case Command_Action:
                        JSONObject data = new JSONObject(jsonObject.getString("Content"));

                        int device = data.getInt(Device);
                        int action = data.getInt(Action);
                        int pointX = data.getInt(PointX);
                        int pointY = data.getInt(PointY);
                        // Keyboard frames and mouse wheel actions fall through with no effect.
                        if (device == Device_Mouse) {
                            switch (action) {
                                case Action_Down:
                                    startPoint = true;
                                    startPointX = pointX;
                                    startPointY = pointY;
                                    if (mProxy != null) {
                                        mProxy.receivePoint(Action_Down, pointX, pointY);
                                    }
                                    break;
                                case Action_Up:
                                    startPoint = false;
                                    // A release is passed on only at the exact press position.
                                    // Down at (120, 40) then Up at (120, 40) forwards Up, while Up
                                    // at (121, 40) does not; both clear startPoint.
                                    if (startPointX == pointX && startPointY == pointY && mProxy != null) {
                                        mProxy.receivePoint(Action_Up, pointX, pointY);
                                    }
                                    break;
                                case Action_Move:
                                    if (startPoint && mProxy != null) {
                                        mProxy.receivePoint(Action_Move, pointX, pointY);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收到邀请
     *
     * @param inviterUserId 邀请人 UserId
     */
    private void dealRecvInvite(String inviterUserId) {
        // Requires init to have set the proxy, because the call below has no null check; the true
        // flag asks the host to show the accept prompt.
        setState(State_RecvInviting);
        mProxy.showRecvInvite(inviterUserId, true);
    }

    /**
     * 收到被控制
     *
     * @param forceDeal    强制处理请求 被控端的邀请后，远程端直接发送 被控制
     * @param content      内容
     * @param fromUserId   请求人 UserId
     */
    private void dealRecvRequestControlled(boolean forceDeal, JSONObject content, String fromUserId) {
        boolean ActivelyControlled = false;
        String SessionId = "";
        String Host = "";
        int Port = 0;
        try {
            ActivelyControlled = content.getBoolean(RemoteControlManager.ActivelyControlled);
            SessionId = content.getString(RemoteControlManager.SessionId);
            Host = content.getString(PathHost);
            Port = content.getInt(PathPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (forceDeal) {
            closeSession();
            mRemoteControlSession = new RemoteControlSession(fromUserId);
            mRemoteControlSession.setSessionId(SessionId);
            mRemoteControlSession.setOtherPathHost(Host);
            mRemoteControlSession.setOtherPathPort(Port);
            mRemoteControlSession.create(mProxy.createP2PSession(), false);
        } else if (ActivelyControlled) {
            // 主控被控，弹出是否允许被控提示
            closeSession();
            mRemoteControlSession = new RemoteControlSession(fromUserId);
            mRemoteControlSession.setSessionId(SessionId);
            mRemoteControlSession.setOtherPathHost(Host);
            mRemoteControlSession.setOtherPathPort(Port);
            mProxy.showRecvInvite(fromUserId, false);
        }
    }

    /**
     * content is the Decline body, so a reason_desc sent by the peer's reject replaces the default
     * tip. No Term is sent, and term shows the tip only while state is past State_Init.
     */
    private void dealDecline(String content) {
        //收到对方拒绝的消息
        term(false, content, true);
    }

    /**
     * 被控收到接受 开始连接
     *
     * @param content    内容
     * @param fromUserId 请求人 UserId
     */
    private void dealRecvAccept(JSONObject content, String fromUserId) {
        // Runs on the target: an Accept is acted on only when its SessionId equals the id this
        // device generated, and any other id is ignored. The owner's host and port are stored
        // before connect, because connect does nothing without a peer host.
        if (mRemoteControlSession != null) {
            try {
                if (!TextUtils.equals(content.getString(RemoteControlManager.SessionId), mRemoteControlSession.getSessionId())) {
                    return;
                }
                mRemoteControlSession.setOtherPathHost(content.getString(PathHost));
                mRemoteControlSession.setOtherPathPort(content.getInt(PathPort));

                mRemoteControlSession.connect();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接受或拒绝邀请
     *
     * @param accept 接受或拒绝
     */
    public void acceptInvite(boolean accept, String fromUserId) {
        // Behaviour depends on mRole. As target, accepting starts a new P2P session that sends the
        // invite frame once it is created. Declining returns to State_Init and sends a Decline
        // with an empty body, which the peer shows as the default tip.
        if (mRole == Role.ROLE_CONTROL_TARGET) {
            if (accept) {
                requestControlled(fromUserId, false);
            } else {
                setState(State_Init);
                mProxy.sendMessage(TYPE_CONTROL_REJECT, "{}", fromUserId);
            }
        } else if (mRole == Role.ROLE_CONTROL_OWNER) {
            if (accept) {
                if (mRemoteControlSession != null) {
                    // Keeps the session id and peer path already stored on the session, since
                    // create with invite false does not replace the id.
                    mRemoteControlSession.create(mProxy.createP2PSession(), false);
                } else {
                    mProxy.onError(RemoteControlManager.Error_NoInit);
                }
            } else {
                // Declining as owner sends a Command_Decline frame (only to a session's peer) and a
                // Decline message; term runs only if the frame was sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Command, Command_Decline);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mRemoteControlSession != null) {
                    if (mProxy.sendMessage(TYPE_REMOTE_DESKTOP, jsonObject.toString(), mRemoteControlSession.getUserId())) {
                        term(false, false);
                    } else {
                        mProxy.onError(RemoteControlManager.Error_SendError);
                    }
                }
                setState(State_Init);
                mProxy.sendMessage(TYPE_CONTROL_REJECT, "{}", fromUserId);
            }
        }
    }

    /**
     * 邀请被控用户
     *
     * @param remoteUserId 被控用户 UserId
     * @return false
     */
    public boolean requestControl(String remoteUserId) {
        // Starts the owner flow only from exactly State_Init, so a second call while inviting or
        // controlled does nothing; the outcome reaches the host through onStateChange or onError.
        if (state != State_Init) {
            return false;
        }
        mRemoteUserId = remoteUserId;
        if (mProxy != null) {
            mRole = Role.ROLE_CONTROL_OWNER;
            if (mProxy.sendMessage(TYPE_CONTROL_INVITE, "{}", remoteUserId)) {
                setState(State_Inviting);
            } else {
                mProxy.onError(Error_SendError);
            }
        }
        return false;
    }

    /**
     * Public entry for the target to offer control to a peer; the true flag goes out as
     * ActivelyControlled in the invite frame.
     */
    public void requestControlled(String remoteUserId) {
        requestControlled(remoteUserId, true);
    }

    /**
     * Copied into the ActivelyControlled field of the invite frame; term resets it to false even
     * when it returns early.
     */
    private boolean mActivelyControlled = false;

    /**
     * Allowed from any state at or above State_Init, so an existing session is replaced rather
     * than refused. create with invite true gives the new session a random id, and the invite
     * frame is sent later from onP2PSessionCreate, once the local P2P address is known.
     */
    private void requestControlled(String remoteUserId, boolean activelyControlled) {
        if (state < State_Init) {
            return;
        }
        mActivelyControlled = activelyControlled;
        mRemoteUserId = remoteUserId;
        if (mProxy != null) {
            closeSession();
            mRemoteControlSession = new RemoteControlSession(remoteUserId);
            mRemoteControlSession.create(mProxy.createP2PSession(), true);
        }
    }

    /**
     * Sends the target's invite frame with the session id, its own P2P host and port and its
     * screen size; it needs a current session, which the guard in onP2PSessionCreate ensures.
     */
    private void sendRequestControlled(int width, int height) {
        mRole = Role.ROLE_CONTROL_TARGET;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Command, Command_Invite);
            jsonObject.put(SessionId, mRemoteControlSession.getSessionId());
            jsonObject.put(PathHost, mRemoteControlSession.getSelfPathHost());
            jsonObject.put(PathPort, mRemoteControlSession.getSelfPathPort());
            jsonObject.put(RemoteControlManager.ActivelyControlled, mActivelyControlled);
            jsonObject.put(ScreenWidth, width);
            jsonObject.put(ScreenHeight, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mProxy.sendMessage(RemoteControlManager.TYPE_REMOTE_DESKTOP, jsonObject.toString(), mRemoteControlSession.getUserId())) {
            setState(State_Inviting);
        } else {
            mProxy.onError(Error_SendError);
        }
    }

    /**
     * Acts only on a successful connect of the current session. The owner answers with sendAccept.
     * The target announces Command_Connect and, if that message goes out, switches to
     * State_Controlled and turns on screen sharing through the shared engine.
     */
    public void onP2PSessionConnect(JRTCClient.JRTCP2PSession jcp2PSession, boolean connected) {
        if (mRemoteControlSession == null || mRemoteControlSession.getP2PSession() != jcp2PSession) {
            return;
        }
        if (connected) {
            // 连接成功
            if (mRole == Role.ROLE_CONTROL_OWNER) {
                sendAccept();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(Command, Command_Connect);
                    jsonObject.put(SessionId, mRemoteControlSession.getSessionId());
                    if (mProxy.sendMessage(TYPE_REMOTE_DESKTOP, jsonObject.toString(), mRemoteControlSession.getUserId())) {
                        setState(State_Controlled);
                        CommonManager.getInstance().getEngine().enableScreenShare(true);
                    } else {
                        mProxy.onError(Error_SendError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Because term clears the session through closeSession, any later event for the same P2P
     * object no longer matches and is ignored.
     */
    public void onP2PSessionClose(JRTCClient.JRTCP2PSession jcp2PSession) {
        if (mRemoteControlSession == null || mRemoteControlSession.getP2PSession() != jcp2PSession) {
            return;
        }
        // 关闭远程控制，命令远程关闭
        term(true, false);
    }

    /**
     * Also dismisses any remote-control dialog through CommonManager before releasing the P2P
     * session. It leaves mRemoteControlSession null, so the P2P callbacks ignore the old session's
     * events.
     */
    private void closeSession() {
        CommonManager.getInstance().cancelRemoteControlDialog();
        if (mRemoteControlSession != null) {
            mRemoteControlSession.close();
            mRemoteControlSession = null;
        }
    }

    /**
     * Called for the P2P object that create handed to the session; both roles store the local host
     * and port first. The owner then connects to the peer path stored on the session, which does
     * nothing if none is stored, and the target sends its invite frame with the given screen size.
     * A failed create ends the attempt and sends a Term.
     */
    public void onP2PSessionCreate(JRTCClient.JRTCP2PSession p2PSession, boolean create, int width, int height) {
        if (mRemoteControlSession == null || mRemoteControlSession.getP2PSession() != p2PSession) {
            return;
        }
        if (create) {
            if (mRole == Role.ROLE_CONTROL_OWNER) {
                mRemoteControlSession.setSelfPathHost(p2PSession.getHost());
                mRemoteControlSession.setSelfPathPort(p2PSession.getPort());
                mRemoteControlSession.connect();
            } else {
                mRemoteControlSession.setSelfPathHost(p2PSession.getHost());
                mRemoteControlSession.setSelfPathPort(p2PSession.getPort());
                Log.e("TouchPointInView", "width : " + width);
                Log.e("TouchPointInView", "height : " + height);
                sendRequestControlled(width, height);
            }
        } else {
            term(true, false);
        }
    }

    public boolean term(boolean sendOut, boolean isRejected) {
        return term(sendOut, null, isRejected);
    }

    /**
     * Tears down in a fixed order: an optional Term frame, State_Init, cleared role and peer,
     * closed session, then the reject tip. It returns true on every path, and while state is
     * State_Idle or State_Init it only resets mActivelyControlled. Example: a Decline body
     * {"reason_desc":"busy"} shows busy, while {} or null shows the default string.
     */
    public boolean term(boolean sendOut, String content, boolean isRejected) {
        mActivelyControlled = false;
        if (state == State_Idle || state == State_Init) {
            return true;
        }
        if (sendOut) {
            // 发送term
            JSONObject jsonObject = new JSONObject();
            try {
                if (mRemoteControlSession != null) {
                    jsonObject.put(SessionId, mRemoteControlSession.getSessionId());
                }
                jsonObject.put(Command, Command_Term);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Goes to mRemoteUserId, not to the session's user, and a failed send still ends the
            // local session.
            mProxy.sendMessage(TYPE_REMOTE_DESKTOP, jsonObject.toString(), mRemoteUserId);
        }
        setState(State_Init);
        mRole = Role.ROLE_NONE;
        mRemoteUserId = null;
        closeSession();
        if (isRejected) {
            String tipMsg = mContext.getResources().getString(R.string.guest_reject_remote_tip);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    String reasonDesc = json.optString(KEY_REASON_DESC);
                    if (!TextUtils.isEmpty(reasonDesc)) {
                        tipMsg = reasonDesc;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mProxy.showDialog(false, tipMsg, DialogType.NONE);
        }
        return true;
    }

    /**
     * Sent by the owner once its P2P link is up; the target checks SessionId in dealRecvAccept
     * before connecting to the PathHost and PathPort given here.
     */
    private void sendAccept() {
        if (mRemoteControlSession != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Command, Command_Accept);
                jsonObject.put(SessionId, mRemoteControlSession.getSessionId());
                jsonObject.put(PathHost, mRemoteControlSession.getSelfPathHost());
                jsonObject.put(PathPort, mRemoteControlSession.getSelfPathPort());
                if (mProxy.sendMessage(TYPE_REMOTE_DESKTOP, jsonObject.toString(), mRemoteControlSession.getUserId())) {
                    setState(State_Inviting);
                } else {
                    mProxy.onError(Error_SendError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declines with reason_code REASON_CODE_NOT_SUPPORT and reason_desc tips, using the
     * not-supported string when tips is empty. Without a proxy nothing is sent, and if building
     * the JSON fails the body stays {}.
     */
    private void reject(String tips, String fromUserId) {
        if (mProxy != null) {
            String content = "{}";
            try {
                if (TextUtils.isEmpty(tips)) {
                    tips = mContext.getResources().getString(R.string.guest_device_not_support);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_REASON_CODE, REASON_CODE_NOT_SUPPORT);
                jsonObject.put(KEY_REASON_DESC, tips);
                content = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mProxy.sendMessage(TYPE_CONTROL_REJECT, content, fromUserId);
        }
    }

    /**
     * Passed to Proxy.showDialog; term passes NONE with show false.
     */
    public enum DialogType {
        NONE, LOADING, INVITE
    }

    /**
     * Exposes the raw state value, one of the State_ constants.
     */
    public int getControlledState() {
        return state;
    }

}
