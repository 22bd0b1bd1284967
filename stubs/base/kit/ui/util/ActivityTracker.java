package base.kit.ui.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the UI kit's activity tracker: the live activities and the current one.
 */
public class ActivityTracker {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void setCurrent(Activity activity) {
        current = activity;
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }
}
