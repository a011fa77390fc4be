/*
 * Single-method callback that EnterGameObservable registers and removes, receiving
 * EnterGameParams.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.modle.EnterGameParams;

public interface EnterGameHook {

    void enterGame(EnterGameParams enterGameParams);

}
