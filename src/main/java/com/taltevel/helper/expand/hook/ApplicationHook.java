/*
 * Callback type that ApplicationObservable.ApplicationCreate registers and removes; it receives
 * the created Application.
 */
package com.taltevel.helper.expand.hook;

import android.app.Application;

public class ApplicationHook {

    public interface ApplicationCreateHook {

        void onApplicationCreate(Application application);

    }

}
