package com.telvevan.license.util;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class UpdateChecker {
    c.a.a.c.a.b.c_2 installListener = new c.a.a.c.a.b.c_2() {

        @Override // c.a.a.c.a.b.c_2
        public void a(c.a.a.c.a.b.b_2 installState) {
            if (installState.d() == 11) {
                UpdateChecker.this.completeUpdate();
            } else if (installState.d() == 4) {
                if (UpdateChecker.this.updateManager != null) {
                    UpdateChecker.this.updateManager.e(UpdateChecker.this.installListener);
                }
            } else {
                Log.i("ContentValues", "InstallStateUpdatedListener: state: " + installState.d());
            }
        }
    };
    private androidx.appcompat.app.c_2 activity;
    private c.a.a.c.a.a.b_2 updateManager;

    public UpdateChecker(androidx.appcompat.app.c_2 activity2) {
        this.activity = activity2;
    }

    private void completeUpdate() {
        c.a.a.c.a.a.b_2 manager = this.updateManager;
        if (manager != null) {
            manager.a();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode != -1) {
            Log.e("ContentValues", "onActivityResult: app download failed");
        }
    }

    public void checkForUpdate() {
        this.updateManager = c.a.a.c.a.a.c_2.a(this.activity);
        this.updateManager.c(this.installListener);
        this.updateManager.b().b(appUpdateInfo -> {
            if (appUpdateInfo.r() == 2 && appUpdateInfo.n(0)) {
                try {
                    this.updateManager.d(appUpdateInfo, 0, this.activity, 11);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.m() == 11) {
                completeUpdate();
            } else {
                Log.e("ContentValues", "checkForAppUpdateAvailability: something else");
            }
        });
    }

    public void unregisterListener() {
        c.a.a.c.a.a.b_2 manager = this.updateManager;
        if (manager != null) {
            manager.e(this.installListener);
        }
    }

}
