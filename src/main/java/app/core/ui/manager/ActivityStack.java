/*
 * Tracks the app's activities through lifecycle callbacks, which must be registered through
 * getLifecycleCallbacks. Each created activity is appended to a list and removed when destroyed,
 * so the last entry is the newest one still alive. A started count marks app-wide switches: the
 * listener's onForeground is called when the count goes from 0 to 1, and onBackground when it
 * returns to 0. The finish methods loop over a copy of the list.
 */
package app.core.ui.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，并提供应用前后台切换的回调
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Activities between onStart and onStop. At 0, isInBackground reports background.
     */
    private int startedCount;
    private OnApplicationFrontBackgroundListener listener;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Only the step from 0 to 1 counts as coming to the foreground. Example: when A opens
            // B, B's start makes 2 and A's stop makes 1, so neither callback fires.
            if (startedCount == 1 && listener != null) {
                listener.onForeground(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // Reached only when the last started activity stops, such as on leaving the app.
            if (startedCount == 0 && listener != null) {
                listener.onBackground(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public void setOnApplicationFrontBackgroundListener(OnApplicationFrontBackgroundListener listener) {
        this.listener = listener;
    }

    public boolean isInBackground() {
        return startedCount <= 0;
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    public Activity getTopActivity() {
        // The newest activity still alive, not necessarily the resumed one; null when none are
        // tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity findActivity(Class<? extends Activity> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class match, so subclasses do not count; the search starts from the newest.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Class<? extends Activity> cls) {
        // Looping over a copy lets the list change during the loop without breaking it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void finishOthers(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void exitApp() {
        finishAll();
        // finish only asks each activity to close; the process is killed right after.
        Process.killProcess(Process.myPid());
    }

    /**
     * Empties the list and drops the listener; the callbacks stay registered and the started count
     * is kept.
     */
    public void release() {
        activities.clear();
        listener = null;
    }

    public interface OnApplicationFrontBackgroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
