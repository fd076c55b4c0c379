package com.ei.controls.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Helpers for the runtime permissions.
 */
public final class EIPermissionUtils {

    private EIPermissionUtils() {
    }

    /**
     * @return true if the manifest of the application asks for the given permission.
     */
    public static boolean hasPermissionInManifest(Context context, String permission) {
        // Any failure, including an unknown package, gives false.
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Null when the manifest requests no permission.
            if (requested != null) {
                for (String p : requested) {
                    // Exact string match only.
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * @return the Android permissions of the given list that are not granted yet.
     */
    public static ArrayList<String> getMissingPermissions(Context context, ArrayList<EIPermission> permissions) {
        // Keeps the order of first appearance, each permission once. For example, [A, B] and [B,
        // C] with B and C refused give [B, C].
        ArrayList<String> missing = new ArrayList<>();
        // The list must not be null. An empty list gives an empty result.
        for (EIPermission permission : permissions) {
            for (String p : permission.getPermissions()) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED
                        && !missing.contains(p)) {
                    missing.add(p);
                }
            }
        }
        return missing;
    }
}
