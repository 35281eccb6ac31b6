/*
 * Runs work that needs READ_EXTERNAL_STORAGE: subclasses call checkStoragePermission and implement
 * onStoragePermissionGranted, which runs once the permission is held. When it is missing, the
 * check either asks the system with request code 4321 or, if the platform says a rationale is due,
 * shows a snackbar whose action opens the app's settings page. Coming back from settings (code
 * 1234) repeats the check, and a refused request shows the snackbar again.
 */
package com.fenlavan.video.maker.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenlavan.video.maker.R;

public abstract class StoragePermissionActivity2 extends AppCompatActivity {
    /**
     * The decor view fallback means Snackbar.make always gets a view, even in layouts without
     * R.id.coordinator_layout.
     */
    private View getSnackbarAnchor() {
        // Get snackbar anchor - try finding a CoordinatorLayout or use the root View
        View snackbarAnchor = findViewById(R.id.coordinator_layout);
        if(snackbarAnchor == null) {
            // If the activity has no CoordinatorLayout, try the root View
            snackbarAnchor = getWindow().getDecorView();
        }
        return snackbarAnchor;
    }

    private void showPermissionSnackbar() {
        // The explanation stays on screen until the user taps the action or dismisses it.
        Snackbar snackbar = Snackbar.make(getSnackbarAnchor(), getString(R.string.activity_gallery_permission_request_explanation), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.activity_gallery_permission_request_settings, new View.OnClickListener() {
            public void onClick(View v) {
                // Opens this app's own details page in system settings. Request code 1234 sends the
                // return to onActivityResult for a fresh check.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", StoragePermissionActivity2.this.getPackageName(), null));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StoragePermissionActivity2.this.startActivityForResult(intent, 1234);
            }
        });
        snackbar.show();
    }

    /**
     * Runs on each path that finds the permission held, so it can run more than once, e.g. each
     * time the user comes back from settings with the permission on.
     */
    public abstract void onStoragePermissionGranted();

    /**
     * resultCode and data are not read for 1234 because the check reads the live permission state
     * instead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1234) {
            checkStoragePermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 4321) {
            // Only the first result is read since one permission is requested; an empty array, as
            // when the request is interrupted, counts as a refusal and shows the snackbar.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
            } else {
                showPermissionSnackbar();
            }

        }
    }

    public void checkStoragePermission() {
        if(ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Once the user has refused before, the rationale is true and the user is sent toward
            // settings rather than asked again; on a first ask it is false, so the system dialog
            // appears.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                showPermissionSnackbar();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 4321);
            }
        } else {
            onStoragePermissionGranted();
        }

    }
}
