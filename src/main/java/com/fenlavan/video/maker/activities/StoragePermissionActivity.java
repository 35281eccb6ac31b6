/*
 * Base activity that turns the platform's permission-result callback into hooks. A granted result
 * for request code 1000 calls onGranted. Any other result calls onDenied, then asks the platform
 * whether a rationale should be shown for the first listed permission and branches to one of two
 * private handlers.
 */
package com.fenlavan.video.maker.activities;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import androidx.fragment.app.FragmentActivity;

public class StoragePermissionActivity extends FragmentActivity {

    private String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    private void checkPermission() {
        // A false answer, which the platform also gives after the user chose not to be asked
        // again, leads to onPermanentlyDenied.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            onRationaleShown();
        } else {
            onPermanentlyDenied();
        }
    }

    private void onRationaleShown() {
    }

    private void onPermanentlyDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1000 with a first result other than PERMISSION_DENIED counts as
        // granted. An empty result array counts as denied.
        if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            onGranted();
        } else {
            handleDenied();
        }
    }

    private void handleDenied() {
        // onDenied runs before the rationale check, so subclass code sees the denial before either
        // private handler runs.
        onDenied();
        checkPermission();
    }

    protected void onDenied() {
    }

    protected void onGranted() {
    }
}
