/*
 * Declares ten registration contracts, one for each Activity event, as nested interfaces of a
 * class that holds no state. Each contract pairs add and remove methods for a hook type from
 * ActivityLifecycleHook with a notify method. The notify method's parameters match that hook's
 * single callback, so an implementer can hand a notify call's arguments straight to its registered
 * hooks. The contracts share no state and fix no call order; both are left to whatever implements
 * them.
 */
package com.taltevel.helper.expand;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.expand.hook.ActivityLifecycleHook;

/**
 * Acts only as a namespace with no fields or methods of its own, so callers name the nested
 * interfaces by their qualified name, for example ActivityLifecycleObservable.ActivityStart.
 */
public class ActivityLifecycleObservable {

    /**
     * The create, start, resume, pause, stop, destroy and restart contracts all pass the Activity
     * concerned to notify.
     */
    public interface ActivityCreate {

        void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreateHook);

        void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreateHook);

        void notifyActivityCreate(Activity activity);
    }

    public interface ActivityStart {

        void addActivityStart(ActivityLifecycleHook.ActivityStartHook activityStartHook);

        void removeActivityStart(ActivityLifecycleHook.ActivityStartHook activityStartHook);

        void notifyActivityStart(Activity activity);
    }

    public interface ActivityResume {

        void addActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResumeHook);

        void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResumeHook);

        void notifyActivityResume(Activity activity);
    }

    public interface ActivityPause {

        void addActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPauseHook);

        void removeActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPauseHook);

        void notifyActivityPause(Activity activity);
    }

    public interface ActivityStop {

        void addActivityStop(ActivityLifecycleHook.ActivityStopHook activityStopHook);

        void removeActivityStop(ActivityLifecycleHook.ActivityStopHook activityStopHook);

        void notifyActivityStop(Activity activity);
    }

    public interface ActivityDestroy {

        void addActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroyHook);

        void removeActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroyHook);

        void notifyActivityDestroy(Activity activity);
    }

    /**
     * Unlike the Activity-based contracts, notify here gets no Activity, only the request code,
     * result code and returned Intent, so the arguments alone do not say which Activity received
     * the result.
     */
    public interface ActivityResult {

        void addActivityResult(ActivityLifecycleHook.ActivityResultHook activityResultHook);

        void removeActivityResult(ActivityLifecycleHook.ActivityResultHook activityResultHook);

        void notifyActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Also carries no Activity; notify receives only the delivered Intent, matching
     * ActivityNewIntentHook.onNewIntent.
     */
    public interface ActivityNewIntent {

        void addActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntentHook);

        void removeActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntentHook);

        void notifyActivityNewIntent(Intent intent);
    }

    public interface ActivityRestart {

        void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestartHook);

        void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestartHook);

        void notifyActivityRestart(Activity activity);
    }
    
    /**
     * Same add, remove and notify shape as the others, but named without the Activity prefix;
     * notify takes the request code plus the permission and grant-result arrays that
     * RequestPermissionsResultHook expects.
     */
    public interface RequestPermissionsResult {

        void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResultHook);

        void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResultHook);

        void notifyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
