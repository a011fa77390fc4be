/*
 * No-argument callback that LogoutObservable registers and removes.
 */
package com.taltevel.helper.expand.hook;

public interface LogoutHook {

    void onLogout();

}
