/*
 * Groups three login contracts as nested interfaces: before login with LoginParams, on success
 * with AuthInfo, and on failure with a message String. Each pairs add and remove for the matching
 * LoginHook type with a notify method whose argument is what that hook's single callback receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.modle.LoginParams;

public class LoginObservable {

    public interface LoginBefore {

        void addLoginBefore(LoginHook.LoginBeforeHook loginBeforeHook);

        void removeLoginBefore(LoginHook.LoginBeforeHook loginBeforeHook);

        void notifyLoginBefore(LoginParams loginParams);
    }

    public interface LoginSuccess {

        void addLoginSuccess(LoginHook.LoginSuccessHook loginSuccessHook);

        void removeLoginSuccess(LoginHook.LoginSuccessHook loginSuccessHook);

        void notifyLoginSuccess(AuthInfo authInfo);

    }

    public interface LoginFailed {

        void addLoginFailed(LoginHook.LoginFailedHook loginFailedHook);

        void removeLoginFailed(LoginHook.LoginFailedHook loginFailedHook);

        void notifyLoginFailed(String msg);

    }

}
