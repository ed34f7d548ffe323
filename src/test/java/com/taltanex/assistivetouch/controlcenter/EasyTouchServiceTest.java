/*
 * Robolectric tests of the floating-button service, driven through the windows it adds when
 * created. The setup finds the floating button and back view among the window manager's views by
 * their ids, while the panels, favourites panel and app grid are read from the service's fields.
 * Each test taps or drags the button or clicks panel buttons. It then checks which windows are
 * visible, which activity or toast came next, and what changed in system settings, audio, Wi-Fi,
 * Bluetooth, the camera or the favourites database.
 */
package com.taltanex.assistivetouch.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {

    private Easy_Touch_Service service;
    private View mainButton, backView;

    @Before
    public void startService() {
        // Creating the service is what adds its windows, so the lookup below needs no start
        // command.
        service = Robolectric.buildService(Easy_Touch_Service.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // Only the floating button and back view are found by id; if neither id matched, both
        // fields would stay null and the first touch would throw.
        for (View window : windows.getViews()) {
            if (window.getId() == Main_Layout.MAIN_BUTTON_ID) mainButton = window;
            if (window.getId() == Main_Layout.BACK_VIEW_ID) backView = window;
        }
    }

    /**
     * Events use a down time of 0, the current uptime and no meta state, and go straight to the
     * floating button, so the coordinates given are what the button's touch handling receives.
     */
    private void touch(int action, int x, int y) {
        mainButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move between them, which the service must treat
     * as a tap.
     */
    private void tapMainButton() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private ImageButton button(View panel, int id) {
        return panel.findViewById(id);
    }

    /**
     * Reads back the resource id the button's current image was made from, which is how the tests
     * tell an icon's plain state from its hover state.
     */
    private static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * The resting state: only the floating button is visible, and the back view, the three panels,
     * the favourites panel and the app grid are all hidden.
     */
    private void assertCollapsed() {
        assertTrue(shown(mainButton));
        for (View view : new View[]{backView, service.layout1, service.layout2, service.layout3,
                service.favLayout, service.appsGrid}) {
            assertFalse(shown(view));
        }
    }

    private Intent nextActivity() {
        return shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void floatingButton_dragMovesItAndTapOpensPanel1() {
        assertCollapsed();
        // Dragging from (50,50) to (200,300) must move the window so the button is centred
        // horizontally on the finger with its bottom edge at the finger's y, and must not open any
        // panel.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainButton.getLayoutParams();
        assertEquals(200 - mainButton.getWidth() / 2, params.x);
        assertEquals(300 - mainButton.getHeight(), params.y);
        assertCollapsed();

        // A tap swaps the button for the first panel plus the back view, and clicking the back
        // view restores the resting state.
        tapMainButton();
        assertFalse(shown(mainButton));
        assertTrue(shown(service.layout1));
        assertTrue(shown(backView));
        backView.performClick();
        assertCollapsed();
    }

    @Test
    public void dragWithinOnePercentOfTheDisplay_stillCountsAsTap() {
        android.view.Display display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // The tap threshold is one percent of each display dimension, in either direction: on a
        // 1080-pixel-wide display xOffset is 10, so a move of 9 pixels still opens the panel while
        // a move of 10 is a drag.
        int xOffset = display.getWidth() / 100, yOffset = display.getHeight() / 100;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + xOffset - 1, 100 - yOffset + 1);
        touch(MotionEvent.ACTION_UP, 100 + xOffset - 1, 100 - yOffset + 1);
        assertTrue(shown(service.layout1));

        backView.performClick();
        // A horizontal move of exactly xOffset, with no vertical move, already counts as a drag,
        // so the panel stays closed.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + xOffset, 100);
        touch(MotionEvent.ACTION_UP, 100 + xOffset, 100);
        assertCollapsed();
    }

    @Test
    public void backView_closesEveryPanelAndTheGrid() {
        // The back view must close whatever is open: the second panel, the favourites panel, and
        // the app grid reached from a favourite slot.
        tapMainButton();
        button(service.layout1, R.id.device).performClick();
        backView.performClick();
        assertCollapsed();

        tapMainButton();
        button(service.layout1, R.id.favourites).performClick();
        assertTrue(shown(service.favLayout));
        backView.performClick();
        assertCollapsed();

        tapMainButton();
        button(service.layout1, R.id.favourites).performClick();
        button(service.favLayout, R.id.fav1).performClick();
        assertTrue(shown(service.appsGrid));
        backView.performClick();
        assertCollapsed();
    }

    @Test
    public void panelNavigation_deviceMoreAndBack() {
        // Each navigation button hides the panel it sits on as it shows the next: device leads to
        // panel 2, more to panel 3, and back2 and back1 walk back.
        tapMainButton();
        button(service.layout1, R.id.device).performClick();
        assertTrue(shown(service.layout2));
        assertFalse(shown(service.layout1));
        button(service.layout2, R.id.more).performClick();
        assertTrue(shown(service.layout3));
        assertFalse(shown(service.layout2));
        button(service.layout3, R.id.back2).performClick();
        assertTrue(shown(service.layout2));
        assertFalse(shown(service.layout3));
        button(service.layout2, R.id.back1).performClick();
        assertTrue(shown(service.layout1));
        assertFalse(shown(service.layout2));
    }

    @Test
    public void home_goesHomeAndLongPressTogglesTheRecentApps() {
        // The long press must report itself as handled and collapse the panel; a plain click must
        // start a MAIN intent with the HOME category and collapse too.
        tapMainButton();
        assertTrue(button(service.layout1, R.id.home).performLongClick());
        assertCollapsed();
        tapMainButton();
        button(service.layout1, R.id.home).performClick();
        Intent home = nextActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertCollapsed();
    }

    @Test
    public void lock_locksWithAnActiveAdminElseOpensMainActivity() {
        // Without an active device admin the lock button opens Main_Activity instead of locking.
        tapMainButton();
        button(service.layout1, R.id.lock).performClick();
        assertEquals(Main_Activity.class.getName(), nextActivity().getComponent().getClassName());
        assertCollapsed();

        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once MyAdminReceiver is the active admin, the same button locks the keyguard and starts
        // no activity; no reopened panel is needed because performClick runs the listener whether
        // or not the panel is shown.
        shadowOf(dpm).setActiveAdmin(new ComponentName(service, MyAdminReceiver.class));
        button(service.layout1, R.id.lock).performClick();
        assertTrue(((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(nextActivity());
    }

    @Test
    public void boost_killsBackgroundAppsAndHidesTheBarAt100() throws Exception {
        // A second package is registered so there is another app whose background processes the
        // boost can kill.
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.example.notes", "com.example.notes.Main"));
        tapMainButton();
        button(service.layout1, R.id.boost).performClick();
        ProgressBar bar = service.layout1.findViewById(R.id.progressBar);
        assertTrue(shown(bar));
        // Boosting runs over time, so the test waits up to 250 rounds of 20 ms, about five
        // seconds, idling the main looper each round so posted progress updates run, until the bar
        // is gone.
        for (int i = 0; i < 250 && bar.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
        // At the end the bar must read 100, a boosted toast must have shown, and the activity
        // manager must have been asked to kill the registered package's background processes.
        assertEquals(100, bar.getProgress());
        assertEquals("boosted", ShadowToast.getTextOfLatestToast());
        ShadowActivityManager activityManager = Shadow.extract(service.getSystemService(Context.ACTIVITY_SERVICE));
        assertEquals("com.example.notes", activityManager.getBackgroundPackage());
    }

    @Test
    public void flashLight_turnsTheTorchOnAndOffOrSaysNotAvailable() {
        // These clicks work on the hidden first panel; with no flash modes set on the camera, the
        // first click only shows the not-available toast.
        ImageButton torch = button(service.layout1, R.id.flashLight);
        torch.performClick();
        assertEquals("Sorry Flash light in not available", ShadowToast.getTextOfLatestToast());
        torch.performClick();
        ShadowToast.reset();

        // Giving the camera's parameters the off and torch modes makes the flash available; the
        // test then reads the mode back from the same Parameters object it configured.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();

        // Each click now switches between torch and off and swaps the background between the blue
        // and white images, with no toast shown.
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(R.drawable.flash_light_blue, shadowOf(torch.getBackground()).getCreatedFromResId());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(R.drawable.flash_light_white, shadowOf(torch.getBackground()).getCreatedFromResId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panel2_rotationVolumeAndMute() {
        // Rotation toggles the accelerometer-rotation setting between 1 and 0 and its icon with
        // it; each read uses the opposite default so a missing setting fails.
        ImageButton rotation = button(service.layout2, R.id.rotation);
        rotation.performClick();
        assertEquals(1, Settings.System.getInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.rotate_icon_hover, image(rotation));
        rotation.performClick();
        assertEquals(0, Settings.System.getInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1));
        assertEquals(R.drawable.rotation, image(rotation));

        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Both streams start at 4: one volume-up gives 5 and two volume-downs give 3 on the ring
        // stream, while the music stream stays at 4, so only the ring stream is changed.
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        button(service.layout2, R.id.volumeplus).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        button(service.layout2, R.id.volumedown).performClick();
        button(service.layout2, R.id.volumedown).performClick();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Mute toggles the ringer between vibrate and normal, not silent, and switches its icon
        // between hover and plain.
        ImageButton mute = button(service.layout2, R.id.mute);
        mute.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.mute_icon_hover, image(mute));
        mute.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.mute, image(mute));
    }

    @Test
    public void panel3_wifiBluetoothAndBrightness() {
        WifiManager wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off first so the first click toggles from a known state: on with the
        // hover icon, then off with the plain icon.
        wifi.setWifiEnabled(false);
        ImageButton wifiButton = button(service.layout3, R.id.wifi);
        wifiButton.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi_icon_hover, image(wifiButton));
        wifiButton.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi, image(wifiButton));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        ImageButton bluetoothButton = button(service.layout3, R.id.bluetooth);
        bluetoothButton.performClick();
        assertTrue(bluetooth.isEnabled());
        assertEquals(R.drawable.bluetooth_icon_hover, image(bluetoothButton));
        bluetoothButton.performClick();
        assertFalse(bluetooth.isEnabled());
        assertEquals(R.drawable.bluetooth, image(bluetoothButton));

        // With Bluetooth unsupported, a newly built service's button changes nothing visible and
        // keeps its plain icon.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Easy_Touch_Service noBluetooth = Robolectric.buildService(Easy_Touch_Service.class).create().get();
        bluetoothButton = button(noBluetooth.layout3, R.id.bluetooth);
        bluetoothButton.performClick();
        assertEquals(R.drawable.bluetooth, image(bluetoothButton));

        // From automatic mode at brightness 100, one click switches to manual mode and raises the
        // level by 10 to 110; the -1 defaults make a missing setting fail.
        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        button(service.layout3, R.id.brightness).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(110, Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void panel3_settingsAirplaneAndMobileDataOpenTheirScreens() {
        // The settings button opens the system settings and collapses the panels; airplane mode
        // opens its own settings screen, while the mobile-data button opens the general settings
        // screen.
        tapMainButton();
        button(service.layout1, R.id.device).performClick();
        button(service.layout2, R.id.more).performClick();
        button(service.layout3, R.id.setting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
        assertCollapsed();
        button(service.layout3, R.id.airplane).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        button(service.layout3, R.id.mobiledata).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void mobileDataIcon_isOnOnlyForAConnectedNetworkThatIsNotWifi() {
        // onMoreClick recomputes the mobile-data icon from the active network: a connected Wi-Fi
        // network shows the plain icon, a connected mobile network the hover icon, and no network
        // the plain icon.
        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        ImageButton mobileData = button(service.layout3, R.id.mobiledata);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        service.onMoreClick();
        assertEquals(R.drawable.mobiledata, image(mobileData));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        service.onMoreClick();
        assertEquals(R.drawable.mobile_data_icon_hover, image(mobileData));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        service.onMoreClick();
        assertEquals(R.drawable.mobiledata, image(mobileData));
    }

    /**
     * Registers a package with one launcher activity and a green application icon so it can appear
     * in the app grid, and returns that activity's component for checking the launch.
     */
    private ComponentName installApp(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        PackageManager packages = service.getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
        shadowOf(packages).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        return main;
    }

    /**
     * Finds the app's position by package name in the adapter's own list and clicks a freshly made
     * item view, so the click handling must be attached in getView; fails the test if the app is
     * missing.
     */
    private void pickApp(String packageName) {
        GridView grid = service.appsGrid.findViewById(R.id.gridView1);
        ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getAppinfo().get(i).getPname().equals(packageName)) {
                adapter.getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError(packageName + " is not in the grid");
    }

    @Test
    public void favourites_pickSaveLaunchAndReplace() throws Exception {
        ComponentName notes = installApp("com.example.notes");
        installApp("com.example.maps");
        tapMainButton();
        button(service.layout1, R.id.favourites).performClick();
        ImageButton slot = button(service.favLayout, R.id.fav3);
        slot.performClick();
        assertTrue(shown(service.appsGrid));
        assertFalse(shown(service.favLayout));

        pickApp("com.example.notes");
        assertEquals("com.example.notes", new MyDB(service).select(3));
        assertTrue(shown(service.favLayout));
        assertFalse(shown(service.appsGrid));
        assertSame(service.getPackageManager().getApplicationIcon("com.example.notes"), slot.getDrawable());

        // A filled slot launches its app's launcher activity and collapses everything, while a
        // long press is consumed and reopens the grid so a new pick replaces row 3.
        slot.performClick();
        assertEquals(notes, nextActivity().getComponent());
        assertCollapsed();

        assertTrue(slot.performLongClick());
        assertTrue(shown(service.appsGrid));
        pickApp("com.example.maps");
        assertEquals("com.example.maps", new MyDB(service).select(3));
    }

    @Test
    public void favourites_refuseAnAppAlreadySavedOrNoPendingSlot() throws Exception {
        // After a pick no slot is pending, so a second pick is refused with the already-saved
        // toast and stores nothing; the favourites buttons are clicked while hidden.
        installApp("com.example.notes");
        installApp("com.example.maps");
        button(service.layout1, R.id.favourites).performClick();
        button(service.favLayout, R.id.fav1).performClick();
        pickApp("com.example.notes");
        ShadowToast.reset();
        pickApp("com.example.maps");
        assertEquals("This app is already saved in favourites.", ShadowToast.getTextOfLatestToast());
        assertFalse(new MyDB(service).isAppExists("com.example.maps"));

        ShadowToast.reset();
        // Choosing slot 2 and then an app already stored in slot 1 gives the same toast, leaves
        // row 2 empty, and keeps the grid open for another pick.
        button(service.favLayout, R.id.fav2).performClick();
        pickApp("com.example.notes");
        assertEquals("This app is already saved in favourites.", ShadowToast.getTextOfLatestToast());
        assertEquals("", new MyDB(service).select(2));
        assertTrue(shown(service.appsGrid));
    }
}
