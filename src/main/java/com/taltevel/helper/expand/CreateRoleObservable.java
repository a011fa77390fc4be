/*
 * Registers and removes CreateRoleHook instances; notifyCreateRole takes the same CreateRoleParams
 * their createRole method receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.modle.CreateRoleParams;

public interface CreateRoleObservable {

    void addCreateRole(CreateRoleHook createRoleHook);

    void removeCreateRole(CreateRoleHook createRoleHook);

    void notifyCreateRole(CreateRoleParams createRoleParams);

}
