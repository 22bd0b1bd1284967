package base.sdk.core;

import android.content.Context;

/**
 * Stand-in for the keyboard SDK's manager: init keeps the context and starts nothing.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private Context context;

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
