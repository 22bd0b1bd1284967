package base.core.analytics;

import android.content.Context;
import android.util.Log;

import base.kit.data.EventData;

/**
 * Stand-in for the analytics service: it sends nothing. Each event is written as one log line
 * under the tag "Analytics", so that a run can read it.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context, String apiToken, String appKey) {
    }

    public static void logEvent(Context context, String category, String value) {
        Log.i(TAG, category + " " + value);
    }

    public static void logAppEvent(Context context, String event, String packageName, EventData.Extras extras) {
        Log.i(TAG, event + " " + packageName + " " + extras);
    }
}
