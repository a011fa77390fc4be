/*
 * Registers and removes LogoutHook instances; notifyLogout, like onLogout, takes no arguments.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.LogoutHook;

public interface LogoutObservable {

    void addLogout(LogoutHook logoutHook);

    void notifyLogout();

    void removeLogout(LogoutHook logoutHook);

}
