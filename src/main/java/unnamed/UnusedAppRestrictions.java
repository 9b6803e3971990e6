/*
 * Reports whether this app's permissions can be revoked when it goes unused, wrapped in a
 * StatusTask. isAvailable is true on API 30 and above, or below that when some package holds the
 * verification-agent permission, which verifierPackage looks up. status checks availability first,
 * then reads the exemption from the package manager on API 30 and above; on older devices with a
 * verifier it can only answer unknown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Android revokes the permissions of apps left unused (API 30 and above); below that only a
 * package verifier can offer the feature.
 */
public final class UnusedAppRestrictions {
    public static boolean isAvailable(PackageManager packageManager) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || verifierPackage(packageManager) != null;
    }

    /**
     * The package verifier (the holder of the verification-agent permission), or null.
     */
    public static String verifierPackage(PackageManager packageManager) {
        List<PackageInfo> holders = packageManager.getPackagesHoldingPermissions(
                new String[]{"android.permission.PACKAGE_VERIFICATION_AGENT"}, 0);
        // When several packages hold the permission, the first one listed is taken; an empty list
        // gives null, which isAvailable reads as no feature below API 30.
        return holders.isEmpty() ? null : holders.get(0).packageName;
    }

    /**
     * "unavailable" without the feature, "disabled" when this app is exempt, "enabled" when its
     * permissions may be revoked, and "unknown" below API 30, where the state is kept by the
     * verifier and not read here.
     */
    public static StatusTask status(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (!isAvailable(packageManager)) {
            return new StatusTask("unavailable");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // isAutoRevokeWhitelisted is true when the app is exempt from revocation, so true maps
            // to disabled and false to enabled.
            return new StatusTask(packageManager.isAutoRevokeWhitelisted() ? "disabled" : "enabled");
        }
        return new StatusTask("unknown");
    }
}
