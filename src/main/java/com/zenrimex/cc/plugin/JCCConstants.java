/*
 * Defines the integer codes shared across the plugin: client states, reason codes, and value sets
 * for security, guest call state changes, call termination, video angle, room finish and state,
 * codecs, file type, resolution, definition, audio source and view events. Each set is paired with
 * a source-retained IntDef annotation so lint can check int parameters and fields; at runtime they
 * remain plain ints. JCCCommonCustomConfig extends this class, so the constants are also reachable
 * through it.
 */
package com.zenrimex.cc.plugin;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JCCConstants {
    /**
     * Client states run 0 to 4 with no gaps; JCCClientState lists all five.
     */
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    /**
     * The three reason groups never overlap: 0 to 3, multiples of 0x100 up to 0x800, and multiples
     * of 0x10000 from 0x10000.
     */
    public static final int REASON_NONE = 0;
    public static final int REASON_OTHER = 1;
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    public static final int REASON_INVALID_PARAM = 3;

    /**
     * Example: REASON_CLI_NETWORK is 0x400, which is 1024 in decimal.
     */
    public static final int REASON_CLI_SDK_NOT_INIT = 0x100;
    public static final int REASON_CLI_STATE_CANNOT_LOGIN = 0x200;
    public static final int REASON_CLI_TIMEOUT = 0x300;
    public static final int REASON_CLI_NETWORK = 0x400;
    public static final int REASON_CLI_APP_KEY_ERROR = 0x500;
    public static final int REASON_CLI_AUTH = 0x600;
    public static final int REASON_CLI_NO_USER = 0x700;
    public static final int REASON_CLI_SERVER_LOGOUT = 0x800;

    /**
     * Not every 0x10000 step is used; after 0x90000 the values jump to 0xD0000 and 0xF0000, then
     * continue from 0x100000. Example: REASON_CONF_KICKED is 0x40000, which is 262144.
     */
    public static final int REASON_CONF_NOT_LOGIN = 0x10000;
    public static final int REASON_CONF_TIMEOUT = 0x20000;
    public static final int REASON_CONF_NETWORK = 0x30000;
    public static final int REASON_CONF_KICKED = 0x40000;
    public static final int REASON_CONF_OFFLINE = 0x50000;
    public static final int REASON_CONF_QUIT = 0x60000;
    public static final int REASON_CONF_OVER = 0x70000;
    public static final int REASON_CONF_FULL = 0x80000;
    public static final int REASON_CONF_INVALID_PASSWORD = 0x90000;
    public static final int REASON_CONF_NUMBER_NOT_FOUND = 0xD0000;
    public static final int REASON_CONF_APP_CONCURRENCY_FUL = 0xF0000;
    public static final int REASON_CONF_ALL_CONCURRENCY_FUL = 0x100000;
    public static final int REASON_CONF_ALREADY_IN = 0x120000;
    public static final int REASON_CONF_INTERNAL_ERROR = 0x130000;
    public static final int REASON_CONF_JOIN_LICENCE_LIMIT = 0x140000;

    /**
     * SOURCE retention keeps the annotation for compile-time checks only; it is absent from the
     * class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SECURITY_TYPE_DISABLE, SECURITY_TYPE_SRTP, SECURITY_TYPE_SM4})
    public @interface JCCSecurityType {}
    public static final int SECURITY_TYPE_DISABLE = 0;
    public static final int SECURITY_TYPE_SRTP = 1;
    public static final int SECURITY_TYPE_SM4 = 2;

    /**
     * Lists all 27 reason constants above, so a new reason code must be added here too for lint to
     * accept it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REASON_NONE, REASON_OTHER, REASON_CALL_FUNCTION_ERROR, REASON_INVALID_PARAM,
            REASON_CLI_SDK_NOT_INIT, REASON_CLI_STATE_CANNOT_LOGIN, REASON_CLI_TIMEOUT, REASON_CLI_NETWORK,
            REASON_CLI_APP_KEY_ERROR, REASON_CLI_AUTH, REASON_CLI_NO_USER, REASON_CLI_SERVER_LOGOUT,
            REASON_CONF_NOT_LOGIN, REASON_CONF_TIMEOUT, REASON_CONF_NETWORK,
            REASON_CONF_KICKED, REASON_CONF_OFFLINE, REASON_CONF_QUIT, REASON_CONF_OVER,
            REASON_CONF_FULL, REASON_CONF_INVALID_PASSWORD, REASON_CONF_NUMBER_NOT_FOUND,
            REASON_CONF_APP_CONCURRENCY_FUL, REASON_CONF_ALL_CONCURRENCY_FUL, REASON_CONF_ALREADY_IN,
            REASON_CONF_INTERNAL_ERROR, REASON_CONF_JOIN_LICENCE_LIMIT})
    public @interface JCCReasonCode {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NOT_INIT, STATE_IDLE, STATE_LOGINING, STATE_LOGINED, STATE_LOGOUTING})
    public @interface JCCClientState {}


    /**
     * Listed out of numeric order below, but the values still cover 0 through 4 with no gaps, and
     * INCOMING is 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GUEST_CHANGE_TYPE_CALLING, GUEST_CHANGE_TYPE_INCOMING, GUEST_CHANGE_TYPE_TALKING,
            GUEST_CHANGE_TYPE_TERMED, GUEST_CHANGE_TYPE_WAITING})
    public @interface JCCGuestCallStateChangeType {}
    public static final int GUEST_CHANGE_TYPE_CALLING = 0;
    public static final int GUEST_CHANGE_TYPE_WAITING = 1;
    public static final int GUEST_CHANGE_TYPE_TALKING = 3;
    public static final int GUEST_CHANGE_TYPE_TERMED = 4;
    public static final int GUEST_CHANGE_TYPE_INCOMING = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TERM_REASON_NONE, TERM_REASON_QUIT, TERM_REASON_OVER, TERM_REASON_OFFLINE, TERM_REASON_INCOMING_CANCEL,
            TERM_REASON_INCOMING_TIMEOUT, TERM_REASON_TIME_OUT, TERM_REASON_JOIN_LICENCE_LIMIT, TERM_REASON_REJECT,
            TERM_REASON_ROOM_ERROR, TERM_REASON_INVALID_PARAM, TERM_REASON_CALL_FUNCTION_ERROR, TERM_REASON_NOT_LOGIN,
            TERM_REASON_OTHER, TERM_REASON_ANSWER_TIMEOUT})
    public @interface JCCCallTermReason {}
    /**
     * Values 0 to 9 are contiguous, and a separate block runs from 97 to 101.
     */
    public static final int TERM_REASON_NONE = 0; // 正常终止。
    public static final int TERM_REASON_QUIT = 1; // 用户选择退出。
    public static final int TERM_REASON_OVER = 2; // 会议结束。
    public static final int TERM_REASON_OFFLINE = 3; // 远端掉线。
    public static final int TERM_REASON_INCOMING_CANCEL = 4; // 来电后，局端取消。
    public static final int TERM_REASON_INCOMING_TIMEOUT = 5; // 来电后，等待客户端 answer 超时。
    public static final int TERM_REASON_TIME_OUT = 6; // 超时。
    public static final int TERM_REASON_JOIN_LICENCE_LIMIT = 7; // License 授权数量已达上限，用户无法入会。
    public static final int TERM_REASON_REJECT = 8; // 被拒绝。
    public static final int TERM_REASON_ROOM_ERROR = 9; // 会议错误。
    public static final int TERM_REASON_INVALID_PARAM = 97;                 // 调用参数错误
    public static final int TERM_REASON_CALL_FUNCTION_ERROR = 98;          // 调用流程错误
    public static final int TERM_REASON_NOT_LOGIN = 99;                     // 无法获得登录token或账号密码
    public static final int TERM_REASON_OTHER = 100;                        // 其它
    public static final int TERM_REASON_ANSWER_TIMEOUT = 101;            //坐席应答超时

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO_ANGLE_AUDO, VIDEO_ANGLE_0, VIDEO_ANGLE_90, VIDEO_ANGLE_180, VIDEO_ANGLE_270})
    public @interface JCCMediaDeviceVideoAngle {}
    /**
     * -1 lies outside the degree values, so it cannot be confused with a rotation; the others are
     * quarter turns in degrees.
     */
    public static final int VIDEO_ANGLE_AUDO = -1;
    public static final int VIDEO_ANGLE_0 = 0;
    public static final int VIDEO_ANGLE_90 = 90;
    public static final int VIDEO_ANGLE_180 = 180;
    public static final int VIDEO_ANGLE_270 = 270;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FINISH_TYPE_LEAVE, FINISH_TYPE_STOP})
    public @interface JCCRoomModeFinishType {}
    /**
     * The two finish types are 0 and 1.
     */
    public static final int FINISH_TYPE_LEAVE = 0;
    public static final int FINISH_TYPE_STOP = 1;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO_ENCODE_TYPE_H264, VIDEO_ENCODE_TYPE_H265, VIDEO_ENCODE_TYPE_AV1})
    public @interface JCCVideoEncodeType {}
    /**
     * Codec values are indices 0 to 2, with H264 as 0.
     */
    public static final int VIDEO_ENCODE_TYPE_H264 = 0;
    public static final int VIDEO_ENCODE_TYPE_H265 = 1;
    public static final int VIDEO_ENCODE_TYPE_AV1 = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FILE_TYPE_IMAGE, FILE_TYPE_VIDEO})
    public @interface JCCFileType {}
    /**
     * Image is 0, the int default, and video is 1.
     */
    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_VIDEO = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESOLUTION_360p, RESOLUTION_720p, RESOLUTION_1080p})
    public @interface JCCResolution {}
    /**
     * These are indices 0 to 2, not pixel heights, so compare against the constants rather than
     * 360, 720 or 1080.
     */
    public static final int RESOLUTION_360p = 0;
    public static final int RESOLUTION_720p = 1;
    public static final int RESOLUTION_1080p = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ROOM_STATE_IDLE, ROOM_STATE_JOINING, ROOM_STATE_JOINED, ROOM_STATE_LEAVING})
    public @interface JCCRoomState {}
    /**
     * Room states run 0 to 3 with no gaps.
     */
    public static final int ROOM_STATE_IDLE = 0;
    public static final int ROOM_STATE_JOINING = 1;
    public static final int ROOM_STATE_JOINED = 2;
    public static final int ROOM_STATE_LEAVING = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEFINITION_CUSTOM, DEFINITION_FLUENCY_FRAME_LOW, DEFINITION_FLUENCY_FRAME_HIGH, DEFINITION_STANDARD_FRAME_LOW,
            DEFINITION_STANDARD_FRAME_HIGH, DEFINITION_HIGH_FRAME_LOW, DEFINITION_HIGH_FRAME_HIGH})
    public @interface JCCVideoDefinition {}
    /**
     * 0 is DEFINITION_CUSTOM; in the other six, odd values are FRAME_LOW and even values
     * FRAME_HIGH within each of three levels.
     */
    public static final int DEFINITION_CUSTOM = 0;
    public static final int DEFINITION_FLUENCY_FRAME_LOW = 1;
    public static final int DEFINITION_FLUENCY_FRAME_HIGH = 2;
    public static final int DEFINITION_STANDARD_FRAME_LOW = 3;
    public static final int DEFINITION_STANDARD_FRAME_HIGH = 4;
    public static final int DEFINITION_HIGH_FRAME_LOW = 5;
    public static final int DEFINITION_HIGH_FRAME_HIGH = 6;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AUDIO_ENCODE_TYPE_OPUS, AUDIO_ENCODE_TYPE_PCMA, AUDIO_ENCODE_TYPE_PCMU})
    public @interface JCCAudioEncodeType {}
    /**
     * OPUS is 0, PCMA is 1 and PCMU is 2.
     */
    public static final int AUDIO_ENCODE_TYPE_OPUS = 0;
    public static final int AUDIO_ENCODE_TYPE_PCMA = 1;
    public static final int AUDIO_ENCODE_TYPE_PCMU = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AUDIO_SOURCE_TYPE_ASSETS, AUDIO_SOURCE_TYPE_SD})
    public @interface JCCAudioSourceType {}
    /**
     * Starts at 1, so an int field left at 0 matches neither value.
     */
    public static final int AUDIO_SOURCE_TYPE_ASSETS = 1;
    public static final int AUDIO_SOURCE_TYPE_SD = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TALK_END_CLICK})
    public @interface JCCViewEvent {}
    /**
     * The only value that JCCViewEvent allows.
     */
    public static final int TALK_END_CLICK = 0;
}
