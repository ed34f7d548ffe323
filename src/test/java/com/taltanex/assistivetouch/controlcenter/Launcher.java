package com.taltanex.assistivetouch.controlcenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The start (not part of the test run): Robolectric does what Android does when the user taps the
 * app's icon and grants what it asks, then prints the windows of the floating button and panels.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // Overlay, camera and write-settings rights are granted beforehand so Main_Activity starts
        // the service at once without asking.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        // The service gets the very intent Main_Activity started and runs onStartCommand with
        // flags 0 and start id 1.
        Intent started = shadowOf(activity).getNextStartedService();
        Easy_Touch_Service service = Robolectric.buildService(Easy_Touch_Service.class, started)
                .create().startCommand(0, 1).get();

        // Keyed by identity so lookup never depends on how a view defines equality.
        Map<View, String> names = new IdentityHashMap<>();
        names.put(activity.getWindow().getDecorView(), "Main_Activity");
        names.put(service.layout1, "layout1");
        names.put(service.layout2, "layout2");
        names.put(service.layout3, "layout3");
        names.put(service.favLayout, "favlayout");
        names.put(service.appsGrid, "app grid");
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The floating button and back view are told apart by id; any other window not in the
            // map prints as null.
            String name = view.getId() == Main_Layout.MAIN_BUTTON_ID ? "floating button"
                    : view.getId() == Main_Layout.BACK_VIEW_ID ? "back view" : names.get(view);
            System.out.println(name + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
