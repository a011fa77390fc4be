/*
 * Registers and removes EnterGameHook instances; notifyEnterGame takes the same EnterGameParams
 * their enterGame method receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.modle.EnterGameParams;

public interface EnterGameObservable {
    
    void addEnterGame(EnterGameHook enterGameHook);

    void removeEnterGame(EnterGameHook enterGameHook);

    void notifyEnterGame(EnterGameParams enterGameParams);

}
