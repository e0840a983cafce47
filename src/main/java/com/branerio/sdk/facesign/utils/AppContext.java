/*
 * Holds two statics: the Application passed to init and the activity most recently created or
 * resumed, kept current by lifecycle callbacks that init registers. getInstance returns null until
 * init runs. getTopActivity is package-private and lets DialogUtils show a dialog when it is given
 * no context.
 */
package com.branerio.sdk.facesign.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The application the SDK runs in (SdkManager.init registers it) and its top activity, for the
 * dialogs that are shown without a context.
 */
public class AppContext {
    private static Application application;
    /**
     * Null before any activity is created, and null again after the tracked activity is destroyed.
     */
    private static Activity topActivity;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                topActivity = activity;
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is still the tracked one. Going back
                // from B to A resumes A first, so B's later destroy leaves A in place.
                if (topActivity == activity) topActivity = null;
            }
        });
    }

    public static Context getInstance() {
        return application;
    }

    static Activity getTopActivity() {
        return topActivity;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from the application context as well as from an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
