/*
 * Callback types for the PayObservable contracts: before payment given PayParams, on success given
 * PayInfo, on failure given a message.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.PayParams;

public class PayHook {

    public interface PayBeforeHook {

        void onPayBefore(PayParams payParams);
    }

    public interface PaySuccessHook {

        void onPaySuccess(PayInfo payInfo);
    }

    public interface PayFailedHook {

        void onPayFailed(String msg);
    }

}
