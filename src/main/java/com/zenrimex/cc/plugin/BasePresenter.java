/*
 * Presenter contract: bind and unbind a BaseView, handle permission results and exit.
 */
package com.zenrimex.cc.plugin;

interface BasePresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();

    void checkSuccessPermission();

    void checkFailPermission();

    void exit();


}
