package com.telvevan.license.util;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class UpdateChecker {
    InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {

        @Override // InstallStateUpdatedListener
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == 11) {
                UpdateChecker.this.completeUpdate();
            } else if (installState.installStatus() == 4) {
                if (UpdateChecker.this.updateManager != null) {
                    UpdateChecker.this.updateManager.unregisterListener(UpdateChecker.this.installListener);
                }
            } else {
                Log.i("ContentValues", "InstallStateUpdatedListener: state: " + installState.installStatus());
            }
        }
    };
    private AppCompatActivity activity;
    private AppUpdateManager updateManager;

    public UpdateChecker(AppCompatActivity activity2) {
        this.activity = activity2;
    }

    private void completeUpdate() {
        AppUpdateManager manager = this.updateManager;
        if (manager != null) {
            manager.completeUpdate();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode != -1) {
            Log.e("ContentValues", "onActivityResult: app download failed");
        }
    }

    public void checkForUpdate() {
        this.updateManager = AppUpdateManagerFactory.create(this.activity);
        this.updateManager.registerListener(this.installListener);
        this.updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
                try {
                    this.updateManager.startUpdateFlowForResult(appUpdateInfo, 0, this.activity, 11);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == 11) {
                completeUpdate();
            } else {
                Log.e("ContentValues", "checkForAppUpdateAvailability: something else");
            }
        });
    }

    public void unregisterListener() {
        AppUpdateManager manager = this.updateManager;
        if (manager != null) {
            manager.unregisterListener(this.installListener);
        }
    }

}
