/*
 * Runs a runtime permission request as an activity with no screen of its own. newIntent stores the
 * caller's EventBus in a static map under the request code and puts the code and the permission
 * groups in the intent. onCreate asks only for the permissions that are not yet granted, or
 * answers at once when none is missing. sendResult removes the bus from the map, posts a sticky
 * EIPermissionResult on it, sets the same result as the activity result and finishes.
 */
package com.ei.controls.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Invisible screen that asks Android for the missing permissions, then posts an
 * {@link EIPermissionResult} (sticky) on the EventBus of the request and returns it as its result.
 */
public class EIPermissionActivity extends Activity {

    /**
     * Keys of the intent extras, used both for the request and for the returned data.
     */
    public static final String EXTRA_REQUEST_CODE = "EIPermissionActivity.requestCode";
    public static final String EXTRA_PERMISSIONS = "EIPermissionActivity.permissions";
    public static final String EXTRA_RESULT = "EIPermissionActivity.result";

    /* The buses cannot travel in an intent: they wait here, by request code. */
    private static final SparseArray<EventBus> buses = new SparseArray<>();

    private int requestCode;
    private ArrayList<EIPermission> permissions;

    public static Intent newIntent(Context context, int requestCode, ArrayList<EIPermission> permissions, EventBus bus) {
        // The bus is stored before the intent exists; a second request with the same code replaces
        // the bus stored by the first one.
        synchronized (buses) {
            buses.put(requestCode, bus);
        }
        Intent intent = new Intent(context, EIPermissionActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        permissions = (ArrayList<EIPermission>) getIntent().getSerializableExtra(EXTRA_PERMISSIONS);
        // If the activity is recreated while the system dialog is open, the request is not sent
        // again; its answer still comes to onRequestPermissionsResult.
        if (savedInstanceState == null) {
            ArrayList<String> missing = EIPermissionUtils.getMissingPermissions(this, permissions);
            if (missing.isEmpty()) {
                sendResult(EIPermissionResult.ALREADY_GRANTED);
            } else {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
        super.onRequestPermissionsResult(code, asked, grantResults);
        // An empty grant array gives CANCELED; any refused entry gives DENIED, for example
        // [granted, refused] gives DENIED; if every entry is granted the result stays GRANTED.
        int result = EIPermissionResult.GRANTED;
        if (grantResults == null || grantResults.length == 0) {
            result = EIPermissionResult.CANCELED;
        } else {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    result = EIPermissionResult.DENIED;
                }
            }
        }
        sendResult(result);
    }

    private void sendResult(int result) {
        EventBus bus;
        synchronized (buses) {
            bus = buses.get(requestCode);
            buses.remove(requestCode);
        }
        if (bus != null) {
            // A sticky post stays on the bus, so a subscriber that registers after the post still
            // receives the result.
            bus.postSticky(new EIPermissionResult(requestCode, result, permissions));
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        data.putExtra(EXTRA_PERMISSIONS, permissions);
        // RESULT_OK is sent for every outcome; the real outcome is in EXTRA_RESULT.
        setResult(RESULT_OK, data);
        finish();
    }
}
