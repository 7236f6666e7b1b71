/*
 * Reports whether a service of the given class is running by matching its fully qualified name
 * against the class name of each entry the ActivityManager lists, returning true at the first
 * match.
 */
package com.valnolia.brain.android.other;

import android.app.ActivityManager;
import android.content.Context;

public class IsMyServiceRunning {

    /**
     * Asks the ActivityManager whether a service of the given class is running.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped list; an empty
        // list falls through to false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
