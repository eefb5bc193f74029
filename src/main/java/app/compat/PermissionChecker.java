/*
 * Checks a permission in two stages: first the runtime grant for the given pid and uid, then, if
 * the permission maps to an app op, whether that op is allowed for the package.
 * checkSelfPermission runs the same check for the calling process.
 */
package app.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {
	public PermissionChecker() {
	}

	public static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
		if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
			return PackageManager.PERMISSION_DENIED;
		} else {
			String op = AppOpsManagerCompat.permissionToOp(permission);
			if (op == null) {
				return PackageManager.PERMISSION_GRANTED;
			} else {
				// Without a package name, the first package that shares the uid is checked, and a
				// uid with no packages is denied.
				if (packageName == null) {
					String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
					if (packageNames == null || packageNames.length <= 0) {
						return PackageManager.PERMISSION_DENIED;
					}

					packageName = packageNames[0];
				}

				// Any mode other than MODE_ALLOWED returns -2, which callers can tell apart from
				// the PERMISSION_DENIED of the first stage.
				return AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) != AppOpsManagerCompat.MODE_ALLOWED ? -2 : PackageManager.PERMISSION_GRANTED;
			}
		}
	}

	public static int checkSelfPermission(Context context, String permission) {
		return checkPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
	}
}
