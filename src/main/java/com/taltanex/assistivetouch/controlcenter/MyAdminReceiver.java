package com.taltanex.assistivetouch.controlcenter;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin, asked for by Main_Activity, so that the lock button can call lockNow.
 */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
