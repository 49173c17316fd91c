/*
 * Tests UpdateChecker's in-app update flow by handing the activity the Play Core library's
 * FakeAppUpdateManager through a Robolectric shadow of AppUpdateManagerFactory.create. Each test
 * sets the fake's update state before the activity starts, then plays the user's and the
 * download's steps on the fake and checks its confirmation dialog and install screen. The cases
 * are: no update starts no flow and a failed result is logged; an available update starts and,
 * once downloaded, is completed; and after stop the listener misses the download, while the next
 * start completes it.
 */
package com.telvevan.license.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.telvevan.license.TNTKeyAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateCheckerTest.ShadowAppUpdateManagerFactory.class)
public class UpdateCheckerTest {
    /** Hands the activity the library's own fake in place of the Play Store. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * Static because the shadowed create is static; start() must set it before the activity is
         * built.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Returns the same fake for any context, so the test and the activity share one update
            // state.
            return fake;
        }
    }

    private final FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());

    private ActivityController<TNTKeyAdminActivity> start() {
        ShadowAppUpdateManagerFactory.fake = fake;
        ActivityController<TNTKeyAdminActivity> controller = Robolectric.buildActivity(TNTKeyAdminActivity.class).setup();
        // Idling lets the update check's listeners run before the test looks at the fake.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    @Test
    public void noUpdateStartsNoFlowAndAFailedResultIsLogged() {
        // Example: the fake reports no update, so no confirmation dialog may appear.
        fake.setUpdateNotAvailable();
        UpdateChecker checker = new UpdateChecker(start().get());
        assertFalse(fake.isConfirmationDialogVisible());
        // Result code 0, which is Activity.RESULT_CANCELED, must be logged as a failed download
        // under the tag ContentValues.
        checker.onActivityResult(11, 0, null);
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                .anyMatch(log -> log.msg.equals("onActivityResult: app download failed")));
    }

    @Test
    public void flexibleUpdateStartsAndADownloadedOneIsCompleted() {
        // Makes version code 2 available, so the update flow should start.
        fake.setUpdateAvailable(2);
        start();
        assertTrue(fake.isConfirmationDialogVisible());
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        shadowOf(getMainLooper()).idle();
        // The install splash screen shows only once completeUpdate has been called on the fake.
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    public void afterStopTheListenerNoLongerHearsAndTheNextStartCompletes() {
        fake.setUpdateAvailable(2);
        ActivityController<TNTKeyAdminActivity> controller = start();
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        // Pausing and stopping must unregister the install listener, so the completed download
        // goes unnoticed.
        controller.pause().stop();
        fake.downloadCompletes();
        shadowOf(getMainLooper()).idle();
        assertFalse(fake.isInstallSplashScreenVisible());
        // Starting again checks once more, finds the update already downloaded and completes it.
        controller.start();
        shadowOf(getMainLooper()).idle();
        assertTrue(fake.isInstallSplashScreenVisible());
    }
}
