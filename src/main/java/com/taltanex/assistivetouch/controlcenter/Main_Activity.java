/*
 * Launcher screen that starts Easy_Touch_Service only once the needed grants are in place. Below
 * Android M it starts the service at once. From M on it checks the overlay permission, the camera
 * runtime permission and system write-settings access. Each check opens one settings screen or
 * permission dialog, and its result callback moves on to the next missing grant, starting the
 * service when none is left. A separate button turns this app's device admin on or off and records
 * it in the isActivated preference, which the admin result under request code 1 keeps in step.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class Main_Activity extends AppCompatActivity {

    /**
     * Request codes tell the result callbacks apart; the device-admin request uses 1 inline, so
     * these must not equal 1.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static final int Camera_PERMISSION_REQ_CODE = 1111;
    public static final int Settings_PERMISSION_REQ_CODE = 1112;

    /**
     * Default shared preferences; the isActivated key records whether device admin was granted
     * through this screen.
     */
    SharedPreferences prefs;
    public DevicePolicyManager mDevicePolicyManager;
    /**
     * Names MyAdminReceiver as the admin component passed to both the enable request and
     * removeActiveAdmin.
     */
    ComponentName mComponentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mComponentName = new ComponentName(this, MyAdminReceiver.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            /*  BELOW MARSHMALLOW NO RUNTIME PERMISSIONS ARE NEEDED   */
            startService(new Intent(Main_Activity.this, Easy_Touch_Service.class));
        } else {
            // Here the order is overlay, then camera, then write-settings; each branch opens a
            // single request, and the result callbacks carry on from there.
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);

            } else if (ContextCompat.checkSelfPermission(Main_Activity.this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                /*ON MARSHMALLOW AND ABOVE ACTION */
                checkForPermissions();

            } else if (!Settings.System.canWrite(getApplicationContext())) {

                requestWriteSettings();

            } else {
                startService(new Intent(this, Easy_Touch_Service.class));
            }

        }


        ImageView fab = findViewById(R.id.fab);
        if (prefs.getBoolean("isActivated", false)) {
            fab.setImageResource(R.drawable.btn1);
        } else {
            fab.setImageResource(R.drawable.btn1);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove device admin if it is active, otherwise ask to enable it
                if (prefs.getBoolean("isActivated", false)) {
                    mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    mDevicePolicyManager.removeActiveAdmin(mComponentName);
                    // commit writes synchronously, so the cleared flag is stored before the
                    // snackbar shows.
                    prefs.edit().putBoolean("isActivated", false).commit();
                    Snackbar.make(view, "Device Policy Manager Disabled", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "description");
                    // Request code 1 routes this screen's result to the first case of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:
                // RESULT_OK means the user activated the admin; any other result, including
                // backing out, clears the flag.
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("DeviceAdminSample", "Admin enabled!");
                    prefs.edit().putBoolean("isActivated", true).commit();
                    Toast.makeText(Main_Activity.this, "Device Manager Policy Enabled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Main_Activity.this, "Could not Perform Action", Toast.LENGTH_LONG).show();
                    Log.i("DeviceAdminSample", "Admin enable FAILED!");
                    prefs.edit().putBoolean("isActivated", false).commit();
                }
                break;

            case OVERLAY_PERMISSION_REQ_CODE:
                // With the overlay granted the flow goes on to write-settings, or to the camera
                // check when write access is already granted; else the toast asks for the overlay.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(Main_Activity.this, "Please allow this to draw over other apps to use.",
                            Toast.LENGTH_LONG).show();
                } else if (!Settings.System.canWrite(getApplicationContext())) {
                    requestWriteSettings();
                } else {
                    checkForPermissions();
                }
                break;

            case Settings_PERMISSION_REQ_CODE:
                if (!Settings.System.canWrite(getApplicationContext())) {

                    Toast.makeText(Main_Activity.this, "Please allow this to change settings.",
                            Toast.LENGTH_LONG).show();

                } else {
                    // With write access granted, the flow goes on to the camera check, which
                    // starts the service when the camera is already granted.
                    checkForPermissions();
                }
                break;

            default:
                // Any other request code is passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only the camera request is handled; results for any other code are ignored.
        switch (requestCode) {
            case Camera_PERMISSION_REQ_CODE: {
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Write-settings is asked for next if it is still missing; its result starts
                    // the service.
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        requestWriteSettings();
                    } else {
                        startService(new Intent(Main_Activity.this, Easy_Touch_Service.class));
                    }
                } else {
                    // On denial the chain stops here, and nothing is asked again until onCreate
                    // runs once more.
                    Toast.makeText(Main_Activity.this, "Please allow this to use Torch.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Opens the system screen where the user lets this package change system settings; the package
     * URI picks this app on that screen.
     */
    private void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, Settings_PERMISSION_REQ_CODE);
    }

    /**
     * Starts the service if the camera is granted, else requests it; both request branches send
     * the same request, so no rationale is shown.
     */
    private void checkForPermissions() {

        // When the camera is already granted, the service starts now and no dialog is shown.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, Easy_Touch_Service.class));
            return;

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, Camera_PERMISSION_REQ_CODE);

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, Camera_PERMISSION_REQ_CODE);
        }
    }

}
