/*
 * Declares one contract for application creation: add and remove an
 * ApplicationHook.ApplicationCreateHook, plus a notify method taking the Application that hook's
 * callback receives.
 */
package com.taltevel.helper.expand;

import android.app.Application;

import com.taltevel.helper.expand.hook.ApplicationHook;

public class ApplicationObservable {

    public interface ApplicationCreate {

        void addApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreateHook);

        void removeApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreateHook);

        void notifyApplicationCreate(Application application);

    }

}
