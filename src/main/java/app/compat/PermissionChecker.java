package app.compat;

import android.content.Context;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {
	public PermissionChecker() {
	}

	/**
	 * Returns 0 when granted, -1 when the permission is denied or the uid has no package, and -2
	 * when the app op is refused.
	 */
	public static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
		if (context.checkPermission(permission, pid, uid) == -1) {
			return -1;
		} else {
			String op = AppOpsManagerCompat.permissionToOp(permission);
			if (op == null) {
				// With no matching app op, the permission check alone decides.
				return 0;
			} else {
				if (packageName == null) {
					String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
					if (packageNames == null || packageNames.length <= 0) {
						return -1;
					}

					// A null packageName falls back to the uid's first package.
					packageName = packageNames[0];
				}

				return AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) != 0 ? -2 : 0;
			}
		}
	}

	public static int checkSelfPermission(Context context, String permission) {
		return checkPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
	}
}
