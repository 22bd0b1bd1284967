package base.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Replacement for the SDK's package helpers, on the platform's settings and package manager.
 */
public class PackageUtils {
    /**
     * The package of the selected input method, or null when none is selected.
     */
    public static String getKeyboardPackage(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = id == null ? null : ComponentName.unflattenFromString(id);
        return component == null ? null : component.getPackageName();
    }

    public static int getAppVersion(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }

    /**
     * The package's versionCode, -1 when the package is null or not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        if (packageName == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
