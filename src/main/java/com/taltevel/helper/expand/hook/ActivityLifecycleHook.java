/*
 * Defines the callback types that the ActivityLifecycleObservable contracts register, one nested
 * interface per event, each with exactly one method. Seven callbacks receive the Activity
 * involved, while onActivityResult, onNewIntent and onRequestPermissionsResult receive only event
 * data. The outer class holds nothing and serves as a namespace.
 */
package com.taltevel.helper.expand.hook;

import android.app.Activity;
import android.content.Intent;

public class ActivityLifecycleHook {

    public interface ActivityCreateHook {

        void onCreate(Activity activity);
    }

    public interface ActivityStartHook {

        void onStart(Activity activity);
    }

    public interface ActivityResumeHook {

        void onResume(Activity activity);
    }

    public interface ActivityPauseHook {

        void onPause(Activity activity);
    }

    public interface ActivityStopHook {

        void onStop(Activity activity);
    }

    public interface ActivityDestroyHook {

        void onDestroy(Activity activity);
    }

    public interface ActivityResultHook {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface ActivityNewIntentHook {

        void onNewIntent(Intent intent);
    }

    public interface ActivityRestartHook {

        void onRestart(Activity activity);
    }

    public interface RequestPermissionsResultHook {

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }


}
