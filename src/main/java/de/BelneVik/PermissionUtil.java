/*
 * Static helpers for runtime permissions. verifyPermissions checks the grant array passed to
 * onRequestPermissionsResult. Both hasSelfPermission overloads return true without looking at
 * their arguments, and isMNC tests the platform build codename.
 */
package de.BelneVik;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helpers for runtime permission checks.
 */

public abstract class PermissionUtil {

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // A single denied entry makes the result false; an empty array passes the loop and
            // yields true.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        // Neither the activity nor the names are consulted.
        return true;
    }

    /**
     * Always returns true.
     */
    public static boolean hasSelfPermission(Activity activity, String permission) {
        return true;
    }


    public static boolean isMNC() {
        // Compares only Build.VERSION.CODENAME with "MNC", so a release build, whose codename is
        // "REL", gives false.
        return Build.VERSION.CODENAME.equals("MNC");
    }

}
