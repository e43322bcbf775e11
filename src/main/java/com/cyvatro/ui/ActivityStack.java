/*
 * Keeps one process-wide list of live activities, appended on creation and removed on destruction,
 * so other code can ask whether a screen of a given class is still open. The started, resumed,
 * paused and stopped hooks receive every lifecycle event but change nothing.
 */
package com.cyvatro.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live screens, in the order they were created; AbsAppCompatActivity reports each
 * screen's lifecycle here. Only creation and destruction change the stack.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        activities.add(activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Removes the first entry equal to this activity; a screen never reported as created
        // leaves the list unchanged.
        activities.remove(activity);
    }

    /**
     * Whether a screen of this class is alive.
     */
    public boolean contains(Class<?> activityClass) {
        for (Activity activity : activities) {
            // An exact class match: an instance of a subclass of activityClass does not count.
            if (activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }
}
