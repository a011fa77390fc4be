/*
 * Single-method callback that CreateRoleObservable registers and removes, receiving
 * CreateRoleParams.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.modle.CreateRoleParams;

public interface CreateRoleHook {

    void createRole(CreateRoleParams createRoleParams);

}
