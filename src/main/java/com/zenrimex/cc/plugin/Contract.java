package com.zenrimex.cc.plugin;

import com.zenrimex.rtc.JRTCRoomParticipant;

 /**
 * mvp contract
 */
public interface Contract {
    /**
     * View for the waiting screen, which only shows or hides its wait layout and reports whether
     * it is showing.
     */
    interface WaitView extends BaseView{

        /**
         * set Wait Layout Appear
         * @param visible
         */
        void setWaitLayoutAppear(boolean visible);

        /**
         * is Wait Layout Appear
         */
        boolean isWaitLayoutAppear();
    }

    /**
     * Presenter for the waiting screen. setQueueParam has two overloads: one takes a status
     * description, the other takes the business number and whether the queue mode changed.
     */
    interface WaitPresenter extends BasePresenter<WaitView>{
        /**
         * wait init View
         */
        void initView();

        /**
         * register Button
         */
        void registerButton();

        /**
         * when end view destroy
         */
        void term();

        /**
         * start TalkActivity
         */
        void startTalkActivity();

        /**
         * setQueueParam
         * @param status 排队状态
         * @param desc  排队状态描述
         */
        void setQueueParam(int status, String desc);

        /**
         * setQueueParam
         * @param status 排队状态
         * @param businessNumber  当前排队业务号
         * @param isChange 排队模式是否发生变化
         */
        void setQueueParam(int status, String businessNumber, boolean isChange);

    }

    /**
     * View for the calling screen, which only asks to have its presenter destroyed.
     */
    interface CallView extends BaseView{
        /**
         * destroy call View
         */
        void destroyCallPresenter();

    }

    /**
     * Presenter for the calling screen, with button wiring, teardown and the move to the talk
     * screen.
     */
    interface CallPresenter extends BasePresenter<CallView>{
        /**
         * register Button
         */
        void registerButton();

        /**
         * when end view destroy
         */
        void term();

        /**
         * start TalkActivity
         */
        void startTalkActivity();
    }

    /**
     * Talk screen view. The audio, video and volume callbacks each carry the participant whose
     * state changed.
     */
    interface TalkView extends BaseView{
        /**
         *  finish Activity
         */
        void finishActivity(boolean relaunch);

        /**
         * update Fragment View
         */
        void updateFragmentView();

        /**
         * update View
         */
        void updateView();

        /**
         * on held notify
         * @param isHeld
         */
        void onHeldNotify(boolean isHeld);

        /**
         *  on oneway video recv nofity
         * @param isOnewayVideo
         */
        void onOnewayVideoRecvNotify(boolean isOnewayVideo);

        /**
         * change hold view
         * @param visible
         */
        void changeHoldView(boolean visible);

        /**
         * audio change
         * @param jrtcRoomParticipant
         */
        void audioChange(JRTCRoomParticipant jrtcRoomParticipant);

        /**
         * video change
         * @param jrtcRoomParticipant
         */
        void videoChange(JRTCRoomParticipant jrtcRoomParticipant);

        /**
         * participant volume change
         * @param jrtcRoomParticipant
         */
        void volumeStatusChange(JRTCRoomParticipant jrtcRoomParticipant);
    }

    /**
     * Talk screen presenter, with one method per activity lifecycle stage plus initView,
     * registerButton and term.
     */
    interface TalkPresenter extends BasePresenter<TalkView>{
        /**
         * on create
         */
        void onCreate();

        /**
         * on start
         */
        void onStart();

        /**
         * on resume
         */
        void onResume();

        /**
         * on stop
         */
        void onStop();

        /**
         * on pause
         */
        void onPause();

        /**
         * on destroy
         */
        void onDestroy();

        /**
         * init View
         */
        void initView();

        /**
         * register Button
         */
        void registerButton();

        /**
         * term
         */
        void term();
    }

}
