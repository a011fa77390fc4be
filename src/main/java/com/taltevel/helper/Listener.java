/*
 * Groups the callback interfaces used to report asynchronous results, one per operation (init,
 * login, pay, exit, logout), each with a method per possible outcome. InitListener also carries
 * account-switch and logout events, so it serves as a channel for events beyond init itself.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * 联运回调
 */
public class Listener {

    public interface InitListener {

        /**
         * 初始化回调
         */
        public void onInitSuccess(InitInfo init);
        public void onInitFailed(String reason);

        public void onSwitchAccountSuccess(AuthInfo authInfo);

        public void onSwitchAccountFailed(String reason);

        public void onLogoutSuccess();

    }

    public interface LoginListener {
        public void onLoginSuccess(AuthInfo login);
        public void onloginFailed(String reason);
        public void onLoginCancel();
    }
    public interface PayListener {
        public void onPaySuccess(PayInfo payInfo);
        public void onPayFailed(String reason);
        public void onPayCancel();

    }
    public interface ExitListener {
        public void onExitSuccess();
        public void onExitCancel();
    }

    public interface LogoutListener {
        public void onLogoutSuccess();
    }
}
