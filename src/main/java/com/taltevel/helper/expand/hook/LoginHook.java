/*
 * Callback types for the LoginObservable contracts: before login given LoginParams, on success
 * given AuthInfo, and on failure given a message String.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.modle.LoginParams;

public class LoginHook {

    public interface LoginBeforeHook {

        void onLoginBefore(LoginParams loginParams);
    }

    public interface LoginSuccessHook {

        void onLoginSuccess(AuthInfo authInfo);
    }

    public interface LoginFailedHook {

        void onLoginFailed(String msg);
    }

}
