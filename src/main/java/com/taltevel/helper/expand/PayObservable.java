/*
 * Groups three payment contracts: before payment with PayParams, on success with PayInfo, and on
 * failure with a message String. Each declares add, notify and remove for the matching PayHook
 * type, and notify's argument is what that hook's callback receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.modle.PayParams;

public class PayObservable {

    public interface PayBefore {

        void addPayBefore(PayHook.PayBeforeHook payBeforeHook);

        void notifyPayBefore(PayParams payParams);

        void removePayBefore(PayHook.PayBeforeHook payBeforeHook);
    }

    public interface PaySuccess {

        void addPaySuccess(PayHook.PaySuccessHook paySuccessHook);

        void notifyPaySuccess(PayInfo payInfo);

        void removePaySuccess(PayHook.PaySuccessHook paySuccessHook);

    }

    public interface PayFailed {

        void addPayFailed(PayHook.PayFailedHook payFailedHook);

        void notifyPayFailed(String msg);

        void removePayFailed(PayHook.PayFailedHook payFailedHook);

    }

}
