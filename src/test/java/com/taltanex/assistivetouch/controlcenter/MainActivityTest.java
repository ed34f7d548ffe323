/*
 * Robolectric tests of the launch screen's permission chain and its device-admin button. Rights
 * are set through Robolectric shadows: the overlay setting, runtime grants for the camera and
 * write-settings, and the write-settings app-op. Each test feeds activity results or permission
 * results back into Main_Activity by hand. It then checks which request, toast or snackbar came
 * next and whether Easy_Touch_Service was started, which happens only after the last missing right
 * is granted.
 */
package com.taltanex.assistivetouch.controlcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Grants runtime permissions to the whole test application, so they also hold for activities
     * set up later in the same test.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Sets the write-settings app-op for this app's uid and package; MODE_ERRORED makes the check
     * fail and MODE_ALLOWED makes it pass.
     */
    private static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Pops the next started service and fails unless it is Easy_Touch_Service.
     */
    private static void assertServiceStarted(ShadowActivity activity) {
        assertEquals(Easy_Touch_Service.class.getName(),
                activity.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launchWithEveryRight_startsTheService() {
        // With every right in place, the launch starts the service straight away and opens no
        // settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        ShadowActivity activity = shadowOf(Robolectric.setupActivity(Main_Activity.class));
        assertServiceStarted(activity);
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void launchWithoutRights_asksOverlayThenWriteSettingsThenCameraThenStarts() {
        // From nothing, the requests must come in the order overlay, write-settings, camera, each
        // sent only after the previous result reports its right granted; the service waits for the
        // camera result.
        allowWriteSettings(false);
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Main_Activity.OVERLAY_PERMISSION_REQ_CODE, request.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(Main_Activity.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(Main_Activity.Settings_PERMISSION_REQ_CODE, request.requestCode);

        allowWriteSettings(true);
        activity.onActivityResult(Main_Activity.Settings_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest camera = shadow.getLastRequestedPermission();
        assertEquals(Main_Activity.Camera_PERMISSION_REQ_CODE, camera.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, camera.requestedPermissions);
        assertNull(shadow.getNextStartedService());

        // A granted camera result ends the chain and starts the service, even though the camera
        // was never granted through the shadow.
        activity.onRequestPermissionsResult(Main_Activity.Camera_PERMISSION_REQ_CODE,
                camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertServiceStarted(shadow);
    }

    @Test
    public void refusedRights_showTheirToastAndStartNothing() {
        // Only the overlay right exists here.
        ShadowSettings.setCanDrawOverlays(true);
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Camera comes before write-settings on launch.
        assertEquals(Main_Activity.Camera_PERMISSION_REQ_CODE, shadow.getLastRequestedPermission().requestCode);

        // A denied camera result and an empty result array both count as refusals and show the
        // torch toast.
        activity.onRequestPermissionsResult(Main_Activity.Camera_PERMISSION_REQ_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow this to use Torch.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onRequestPermissionsResult(Main_Activity.Camera_PERMISSION_REQ_CODE, new String[0], new int[0]);
        assertEquals("Please allow this to use Torch.", ShadowToast.getTextOfLatestToast());

        // Each refused result shows its own toast and asks for nothing more, so the service is
        // never started.
        allowWriteSettings(false);
        activity.onActivityResult(Main_Activity.Settings_PERMISSION_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Please allow this to change settings.", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(false);
        activity.onActivityResult(Main_Activity.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Please allow this to draw over other apps to use.", ShadowToast.getTextOfLatestToast());
        // The latest request is still the launch's camera request: no write-settings follows.
        assertEquals(Main_Activity.Camera_PERMISSION_REQ_CODE, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedService());
    }

    @Test
    public void launchAskingCameraOrOverlayFirst_startsTheServiceWhenTheLastRightIsGranted() {
        // The first half asks for the camera and then write-settings; once write-settings is
        // allowed, its result starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        allowWriteSettings(false);
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(Main_Activity.Camera_PERMISSION_REQ_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadow.getNextStartedService());
        assertEquals(Main_Activity.Settings_PERMISSION_REQ_CODE, shadow.getNextStartedActivityForResult().requestCode);
        allowWriteSettings(true);
        activity.onActivityResult(Main_Activity.Settings_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertServiceStarted(shadow);

        // The second launch reuses the camera grant and write-settings app-op set above, so only
        // the overlay is missing and its granted result starts the service at once.
        ShadowSettings.setCanDrawOverlays(false);
        activity = Robolectric.setupActivity(Main_Activity.class);
        shadow = shadowOf(activity);
        assertEquals(Main_Activity.OVERLAY_PERMISSION_REQ_CODE, shadow.getNextStartedActivityForResult().requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(Main_Activity.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertServiceStarted(shadow);
    }

    @Test
    public void fab_addsTheDeviceAdminAndRemovesItWhenActive() {
        // The floating action button asks to add MyAdminReceiver as device admin while it is not
        // active; each getBoolean default is the opposite of the expected value so a missing key
        // fails.
        ShadowSettings.setCanDrawOverlays(true);
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        ComponentName admin = new ComponentName(activity, MyAdminReceiver.class);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        activity.findViewById(R.id.fab).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The result for the admin request stores isActivated as false with an error toast when
        // cancelled, and as true with a confirmation toast when accepted.
        activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("isActivated", true));
        assertEquals("Could not Perform Action", ShadowToast.getTextOfLatestToast());

        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isActivated", false));
        assertEquals("Device Manager Policy Enabled", ShadowToast.getTextOfLatestToast());

        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the admin active, the button removes it, clears the flag and shows a snackbar;
        // idling the main looper runs pending main-thread work before the checks.
        shadowOf(dpm).setActiveAdmin(admin);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(prefs.getBoolean("isActivated", true));
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Device Policy Manager Disabled", snackbar.getText().toString());
    }
}
