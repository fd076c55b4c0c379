/*
 * Carries the outcome of one permission request, with its request code and permission groups.
 * EIPermissionActivity posts it on the bus given to newIntent.
 */
package com.ei.controls.permissions;

import java.util.ArrayList;

/**
 * Result of a permission request, posted (sticky) on the EventBus given to
 * EIActivity.actionCheckPermission.
 */
public class EIPermissionResult {

    /**
     * The values of result: the permissions were already granted, newly granted, refused, or the
     * request ended without an answer.
     */
    public static final int ALREADY_GRANTED = 0;
    public static final int GRANTED = 1;
    public static final int DENIED = 2;
    public static final int CANCELED = 3;

    public final int requestCode;
    public final int result;
    public final ArrayList<EIPermission> permissions;

    public EIPermissionResult(int requestCode, int result, ArrayList<EIPermission> permissions) {
        this.requestCode = requestCode;
        this.result = result;
        this.permissions = permissions;
    }
}
