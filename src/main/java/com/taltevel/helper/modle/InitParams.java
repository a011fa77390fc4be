/*
 * Stores no state itself; gameId is read from and written to the static User.gameId, which every
 * instance shares.
 */
package com.taltevel.helper.modle;

import android.text.TextUtils;

import com.taltevel.helper.utils.User;

public class InitParams {

    public String getGameId() {
        return User.gameId;
    }

    public void setGameId(String gameId) {
        // Null or empty ids are ignored, so the earlier value stays.
        if (!TextUtils.isEmpty(gameId)) {
            User.gameId = gameId;
        }
    }
    
    /**
     * Leaves User.gameId untouched.
     */
    public InitParams() {
        
    }

    public InitParams(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            User.gameId = gameId;
        }
    }

    @Override
    public String toString() {
        return "InitParam [gameId=" + User.gameId + "]";
    }
}
