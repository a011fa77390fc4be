package com.telvinex.gftc;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

// 訊號強度 0-4 存到 LoginActivity.signalStrenth
public class PhoneCustomStateListener extends PhoneStateListener {

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        LoginActivity.signalStrenth = signalStrength.getLevel();
    }
}
