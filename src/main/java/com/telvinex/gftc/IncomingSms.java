/*
 * Handles SMS broadcasts by rebuilding each message from its PDUs. Only while
 * LoginActivity.bOpenupPopWindowed is true, it takes a verification code from any body that
 * contains a fixed prefix and publishes it through ObservableObject with the tag FloatWebActivity.
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Receives incoming SMS and forwards verification codes
 */
public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        // ---get the SMS message passed in---
        Bundle myBundle = intent.getExtras();
        SmsMessage[] messages = null;

        if (myBundle != null) {
            try {
                // If the pdus extra is missing, pdus is null and the exception that follows is
                // caught and logged below, so nothing is published.
                Object[] pdus = (Object[]) myBundle.get("pdus");
                messages = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    // From API 23 the format extra is passed in, so each PDU is parsed in the
                    // format it arrived in.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = myBundle.getString("format");
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    if(LoginActivity.bOpenupPopWindowed){
                        if(messages[i].getMessageBody().contains("你的驗證碼為：")){
                            // The code is whatever remains after the fixed prefix and the fixed
                            // validity suffix are removed; any other text in the body stays in the
                            // result.
                            String strSMSCodeValidate = messages[i].getMessageBody().replace("你的驗證碼為：","");
                            strSMSCodeValidate = strSMSCodeValidate.replace("，有效時間為5分鐘","");
                            DataMessage mess = new DataMessage();
                            mess.setTag("FloatWebActivity");
                            mess.setData(strSMSCodeValidate);
                            ObservableObject.getInstance().updateValue(mess);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SMSLOG", "Exception smsReceiver" +e);

            }
        }
    }
}
