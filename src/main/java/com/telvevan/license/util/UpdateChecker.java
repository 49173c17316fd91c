/*
 * Runs a Play Core flexible in-app update for one activity. checkForUpdate must be called first:
 * it creates the AppUpdateManager, registers installListener and, when an update is available and
 * flexible updates are allowed, starts the update flow with request code 11. installListener
 * completes the update once the download finishes and unregisters itself after installation. The
 * activity must forward onActivityResult here for a refused or failed flow to be logged, and it
 * should call unregisterListener when it stops listening.
 */
package com.telvevan.license.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateChecker {
    /**
     * One instance is shared by checkForUpdate, which registers it, and by both unregister paths,
     * so the same object is always the one removed.
     */
    InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {

        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                UpdateChecker.this.completeUpdate();
            } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                if (UpdateChecker.this.updateManager != null) {
                    UpdateChecker.this.updateManager.unregisterListener(UpdateChecker.this.installListener);
                }
            } else {
                Log.i("ContentValues", "InstallStateUpdatedListener: state: " + installState.installStatus());
            }
        }
    };
    private AppCompatActivity activity;
    /**
     * Null until checkForUpdate runs, which is why completeUpdate and unregisterListener check it
     * first.
     */
    private AppUpdateManager updateManager;

    public UpdateChecker(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void completeUpdate() {
        if (this.updateManager != null) {
            this.updateManager.completeUpdate();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 matches the request code passed to startUpdateFlowForResult; any other result for it,
        // including a cancelled flow, is logged as a failure.
        if (requestCode == 11 && resultCode != Activity.RESULT_OK) {
            Log.e("ContentValues", "onActivityResult: app download failed");
        }
    }

    public void checkForUpdate() {
        // Creates a new manager on each call, replacing the one held from any earlier call.
        this.updateManager = AppUpdateManagerFactory.create(this.activity);
        this.updateManager.registerListener(this.installListener);
        this.updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    this.updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this.activity, 11);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                completeUpdate();
            } else {
                Log.e("ContentValues", "checkForAppUpdateAvailability: something else");
            }
        });
    }

    public void unregisterListener() {
        if (this.updateManager != null) {
            this.updateManager.unregisterListener(this.installListener);
        }
    }

}
