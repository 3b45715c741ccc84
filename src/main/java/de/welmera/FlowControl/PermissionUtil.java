/*
 * Helpers for runtime permission checks: verifyPermissions is true only if every entry is
 * PERMISSION_GRANTED, and isMNC checks whether the build codename is "MNC".
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtil {
	public static boolean verifyPermissions(final int[] grantResults) {
		// An empty array has no failing entry, so it yields true.
		for (final int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasSelfPermission(final Activity pActivity, final String[] pPermissions) {
		if (!isMNC()) {

		}
		return true;
	}

	public static boolean hasSelfPermission(final Activity pActivity, final String pPermissions) {
		if (!isMNC()) {

		}
		return true;
	}

	public static boolean isMNC() {
		return "MNC".equals(Build.VERSION.CODENAME);
	}
}
