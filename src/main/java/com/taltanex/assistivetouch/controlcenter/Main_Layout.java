/*
 * Builds the floating overlay windows for Easy_Touch_Service and handles every tap on them: a
 * draggable main button, a full-screen invisible back layer, an installed-app grid and panels of
 * buttons, all added through WindowManager as system alert windows. Navigation clicks are passed
 * back to the service, which decides which window to show, while device buttons change settings
 * such as Wi-Fi, Bluetooth, ringer, rotation and brightness directly. The drag code moves the main
 * button's params, and getParams stores centerparams and the drag tolerances. imgAdapter and
 * progressBar must be set by initiateGridLayout and invalidateLayout1 before favourite or boost
 * buttons are pressed. Boost runs on a worker thread and reports progress through progressHandler.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Main_Layout implements OnClickListener, OnTouchListener {
	Context context;
	private LayoutInflater inflater;
	private WindowManager wm;
	private ImageButton mainButton;
	/**
	 * Set by hand on the created views so onClick can tell them apart from the resource ids of
	 * inflated buttons.
	 */
	static final int MAIN_BUTTON_ID = 1112;
	static final int BACK_VIEW_ID = 1211;
	private WindowManager.LayoutParams params;
	private WindowManager.LayoutParams centerparams;
	/**
	 * Drag tolerance in pixels, one percent of the display size, set only by getParams; while they
	 * are still zero, any move counts as a drag.
	 */
	private int X_OFFSET;
	private int Y_OFFSET;

	MyDB database;
	ProgressBar progressBar;
	public ImageAdapter imgAdapter; 

	/**
	 * Touch state for the main button: the raw position of ACTION_DOWN and whether the finger has
	 * left the tolerance box since then.
	 */
	private boolean isMoving;
	private int xOnDown, yOnDown;
	Easy_Touch_Service service;
	Flash_Light_Activity flashLight;
	/**
	 * Holds the last layout made by initializeButtons; each call replaces it.
	 */
	View layout;

	/**
	 * The context must be the Easy_Touch_Service itself, because it is cast to that type here; any
	 * other context throws ClassCastException.
	 */
	public Main_Layout(Context context) {
		this.context = context;
		service = (Easy_Touch_Service) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		database = new MyDB(context);
		flashLight = new Flash_Light_Activity(context);
	}

	public void initiateProgressBar(View view) {
		progressBar = view.findViewById(R.id.progressBar);
	}

	/**
	 * The grid starts invisible and gets square centred params from getParams; the adapter gets
	 * the app list from getInstalledApps and shares this class's database.
	 */
	public LinearLayout initiateGridLayout() {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.grid,
				null);
		GridView grid = layout.findViewById(R.id.gridView1);
		
		imgAdapter = new ImageAdapter(context, getInstalledApps(false), database);
		grid.setAdapter(imgAdapter);
		grid.setClickable(true);
		layout.setBackgroundResource(R.drawable.mainbox);
		layout.setVisibility(View.INVISIBLE);
		wm.addView(layout, getParams());
		return layout;
	}

	/**
	 * Returning true from onTouch consumes every touch, so the click listener only runs through
	 * the performClick call in ACTION_UP.
	 */
	public View initiateMainButton() {
		mainButton = new ImageButton(context);
		mainButton.setId(MAIN_BUTTON_ID);
		mainButton.setOnTouchListener(this);
		mainButton.setScaleType(ScaleType.FIT_XY);
		mainButton.setBackgroundResource(R.drawable.appicon);
		mainButton.setPadding(0, 0, 0, 0);
		mainButton.setOnClickListener(this);
		// Not focusable and not touch-modal, so touches outside the button still reach the windows
		// underneath.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		// params stays in a field because onTouch changes its x and y while the button is dragged.
		wm.addView(mainButton, params);
		return mainButton;

	}

	/**
	 * A full-screen layer behind the panels; a tap on it reaches onClick as BACK_VIEW_ID and
	 * closes the panels through the service.
	 */
	public View initiateBackView() {
		WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

		RelativeLayout bvLayout = (RelativeLayout) inflater.inflate(
				R.layout.back_view, null);
		bvLayout.setId(BACK_VIEW_ID);
		bvLayout.setOnClickListener(this);
		bvLayout.setVisibility(View.INVISIBLE);
		wm.addView(bvLayout, params2);
		return bvLayout;
	}

	/**
	 * Must run before the boost button is used, because it sets the progressBar field that onClick
	 * and boost need.
	 */
	public void invalidateLayout1(View layout1) {
		initiateProgressBar(layout1);
		final ImageButton home = layout1.findViewById(R.id.home);
		home.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Opens the recent apps list through the hidden status bar service
				try {
					// Gets the status bar binder from the hidden ServiceManager, loads the
					// interface class named by its descriptor, and uses the first nested class's
					// asInterface to get a proxy that can call toggleRecentApps.
					Class<?> serviceManagerClass = Class
							.forName("android.os.ServiceManager");
					Method getService = serviceManagerClass.getMethod(
							"getService", String.class);
					IBinder retbinder = (IBinder) getService.invoke(
							serviceManagerClass, "statusbar");
					Class<?> statusBarClass = Class.forName(retbinder
							.getInterfaceDescriptor());
					Object statusBarObject = statusBarClass.getClasses()[0]
							.getMethod("asInterface", IBinder.class).invoke(
									null, new Object[] { retbinder });
					Method toggleRecentApps = statusBarClass
							.getMethod("toggleRecentApps");
					toggleRecentApps.setAccessible(true);
					toggleRecentApps.invoke(statusBarObject);
					service.onBackViewClick();
					
					// Returning true consumes the long press; after any failure it returns false,
					// so the press is not consumed.
					return true;
				} catch (Exception e) {
					
				}
				return false;

			}
		});

	}

	/**
	 * Hover drawables mark a feature that is on; the icons show the current rotation and ringer
	 * state.
	 */
	public void invalidateLayout2(View layout2) {
		ImageButton rotate = layout2.findViewById(R.id.rotation);
		if (isRotate()) {
			rotate.setImageResource(R.drawable.rotate_icon_hover);
		} else {
			rotate.setImageResource(R.drawable.rotation);
		}
		ImageButton mute = layout2.findViewById(R.id.mute);
		if (isMute()) {
			mute.setImageResource(R.drawable.mute_icon_hover);
		} else {
			mute.setImageResource(R.drawable.mute);
		}
	}

	public void invalidateLayout3(View layout3) {
		ImageButton btooth = layout3.findViewById(R.id.bluetooth);
		if (isBluetooth()) {
			btooth.setImageResource(R.drawable.bluetooth_icon_hover);
		} else {
			btooth.setImageResource(R.drawable.bluetooth);
		}

		ImageButton wifi = layout3.findViewById(R.id.wifi);
		if (isWifi()) {
			wifi.setImageResource(R.drawable.wifi_icon_hover);
		} else {
			wifi.setImageResource(R.drawable.wifi);
		}

		ImageButton airplane = layout3.findViewById(R.id.airplane);
		if (isAirplaneModeOn()) {
			airplane.setImageResource(R.drawable.airplace_mode_icon_hover);
		} else {
			airplane.setImageResource(R.drawable.airplane);
		}

		ImageButton mobiledata = layout3.findViewById(R.id.mobiledata);
		// Lit only when the active connection is not Wi-Fi; see isNetworkAvailable.
		if (isNetworkAvailable()) {
			mobiledata.setImageResource(R.drawable.mobile_data_icon_hover);
		} else {
			mobiledata.setImageResource(R.drawable.mobiledata);
		}
	}

	/**
	 * Every id in buttonID_List must exist in the inflated layout, because a missing one gives a
	 * null button and the listener call throws.
	 */
	public View initializeButtons(int layoutID,
			ArrayList<Integer> buttonID_List) {
		layout = inflater.inflate(layoutID, null);
		layout.setVisibility(View.INVISIBLE);
		layout.setBackgroundResource(R.drawable.mainbox);
		for (int layBtn : buttonID_List) {
			ImageButton tempButton = layout.findViewById(layBtn);
			tempButton.setOnClickListener(this);
		}
		wm.addView(layout, getParams());
		return layout;
	}

	public void invalidateFavourites(final LinearLayout layout) {
		// Slots run from 1 to 9; each is matched to a view by building the resource name "fav"
		// plus the slot number and looking it up at run time.
		for (int i = 1; i <= 9; i++) {
			final String packageName = database.select(i);
			// Slots whose stored package name is empty keep the layout's own icon and listeners.
			if (!packageName.equals("")) {
				int viewID = context.getResources().getIdentifier("fav" + i,
						"id", context.getPackageName());
				final ImageButton btn = layout.findViewById(viewID);
				try {
					btn.setImageDrawable(context.getPackageManager()
							.getApplicationIcon(packageName));
					// Copied into a final local so the long-click listener can use it.
					final int slot = i;
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A failure to launch the app, such as having no launch intent, shows
							// a toast and leaves the panels open.
							try {
								Intent startApp = context.getPackageManager()
										.getLaunchIntentForPackage(packageName);
								context.startActivity(startApp);
								service.onBackViewClick();
							} catch (Exception e) {
								Toast.makeText(context,
										"Unable to start app.",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});
					btn.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							imgAdapter.setFavPosition(slot);
							service.onFavItemClick();
							return true;
						}
					});
				} catch (NameNotFoundException e) { 
					e.printStackTrace();
				}
			}
		}
		// Uses centerparams from the latest getParams call, so the layout must already be added
		// and getParams must have run.
		wm.updateViewLayout(layout, centerparams);
	}

	/**
	 * Makes new params on each call and also sets the drag tolerances and the centerparams field.
	 * For a 1080 by 1920 display, X_OFFSET is 10, Y_OFFSET is 19, and the window is 980 pixels
	 * square, the smaller side less 100.
	 */
	public WindowManager.LayoutParams getParams() {
		final Display display = wm.getDefaultDisplay();
		final int defaultWidth = display.getWidth();
		final int defaultHeight = display.getHeight();
		X_OFFSET = defaultWidth / 100;
		Y_OFFSET = defaultHeight / 100;

		centerparams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		centerparams.gravity = Gravity.CENTER;
		centerparams.x = 0;
		centerparams.y = 0;
		final int size=defaultHeight < defaultWidth ? defaultHeight : defaultWidth;
		centerparams.width = size-100;
		centerparams.height = size-100;

		return centerparams;
	}

	@Override
	public void onClick(View v) {
		// Main button, back layer, back and menu buttons go to the service; the rest act on the
		// device here and most update their own icon.
		switch (v.getId()) {
		case MAIN_BUTTON_ID:
			service.onMainButtonClick();
			break;
		case BACK_VIEW_ID:
			service.onBackViewClick();
			break;
		case R.id.back1:
			service.onBack1Click();
			break;
		case R.id.back2:
			service.onBack2Click();
			break;
		case R.id.favourites:
			// The app list is read again each time the favourites panel opens, so newly installed
			// apps appear in the grid.
			if (imgAdapter != null) {
				imgAdapter.setAppinfo(getInstalledApps(false));
				imgAdapter.notifyDataSetChanged();
			}
			service.onFavClick();
			break;
		case R.id.device:
			service.onDeviceClick();
			break;
		case R.id.more:
			service.onMoreClick();
			break;
		case R.id.fav1:
			// These need imgAdapter, so initiateGridLayout must have run first.
			imgAdapter.setFavPosition(1);
			service.onFavItemClick();
			break;
		case R.id.fav2:
			imgAdapter.setFavPosition(2);
			service.onFavItemClick();
			break;
		case R.id.fav3:
			imgAdapter.setFavPosition(3);
			service.onFavItemClick();
			break;
		case R.id.fav4:
			imgAdapter.setFavPosition(4);
			service.onFavItemClick();
			break;
		case R.id.fav5:
			imgAdapter.setFavPosition(5);
			service.onFavItemClick();
			break;
		case R.id.fav6:
			imgAdapter.setFavPosition(6);
			service.onFavItemClick();
			break;
		case R.id.fav7:
			imgAdapter.setFavPosition(7);
			service.onFavItemClick();
			break;
		case R.id.fav8:
			imgAdapter.setFavPosition(8);
			service.onFavItemClick();
			break;
		case R.id.fav9:
			imgAdapter.setFavPosition(9);
			service.onFavItemClick();
			break;
		case R.id.home:
			goHome();
			service.onBackViewClick();
			break;
		case R.id.lock:
			lock();
			service.onBackViewClick();
			break;
		case R.id.setting:
			openSettings();
			break;
		case R.id.rotation:
			toggleRotate(v);
			break;
		case R.id.volumeplus:
			changeVolume(1);
			break;
		case R.id.volumedown:
			changeVolume(-1);
			break;
		case R.id.wifi:
			toggleWifi(v);
			break;
		case R.id.airplane:
			toggleAirplaneMode(v);
			break;
		case R.id.flashLight:
			// The tag holds the torch state as a Boolean; a missing tag counts as off, so the
			// first press sets it to true before toggleFlash.
			if (v.getTag() != null && (Boolean) v.getTag()) {
				v.setTag(false);
			} else {
				v.setTag(true);
			}
			flashLight.toggleFlash((ImageButton) v,
					service.layout1);
			break;
		case R.id.mute:
			toggleMute(v);
			break;
		case R.id.bluetooth:
			toggleBluetooth(v);
			break;
		case R.id.mobiledata:
			toggleMobileData(v);
			break;
		case R.id.brightness:
			increaseBrightness();
			break;
		case R.id.boost:
			// Needs progressBar, which invalidateLayout1 sets.
			progressBar.setVisibility(View.VISIBLE);
			boost();
			break;
		}

	}

	public void goHome() {
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from a service context, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	public void lock() {

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Locks only when MyAdminReceiver is an active device admin; otherwise it opens
		// Main_Activity in a new task.
		if (devicePolicyManager.isAdminActive(new ComponentName(context,
				MyAdminReceiver.class))) {
			devicePolicyManager.lockNow();
		} else {
			Intent intent = new Intent(context, Main_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	public boolean isRotate() {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
	}

	public void toggleRotate(View v) {
		// The setting is read again after writing, so the icon shows the value that was actually
		// stored.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, (isRotate() ? 0 : 1));
		((ImageButton) v).setImageResource(isRotate() ? R.drawable.rotate_icon_hover
				: R.drawable.rotation);
	}

	public void changeVolume(int volDelta) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Changes the ring stream by one step and shows the system volume UI. The layout2 icons
		// are refreshed afterwards because the volume level can change the ringer mode and so the
		// mute icon.
		int volume = am.getStreamVolume(AudioManager.STREAM_RING) + volDelta;
		am.setStreamVolume(AudioManager.STREAM_RING, volume,
				AudioManager.FLAG_SHOW_UI);
		invalidateLayout2(service.layout2);

	}

	public boolean isWifi() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The icon is set from the state asked for, not read back from the adapter.
	 */
	public void toggleWifi(View v) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (this.isWifi()) {
			wifiManager.setWifiEnabled(false);
			((ImageButton) v).setImageResource(R.drawable.wifi);
		} else {
			wifiManager.setWifiEnabled(true);
			((ImageButton) v).setImageResource(R.drawable.wifi_icon_hover);
		}
	}

	public void openSettings() {
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Closes the overlay panels after starting Settings; toggleMobileData also relies on this
		// when it falls back.
		service.onBackViewClick();
	}

	@SuppressLint("NewApi")
	private boolean isAirplaneModeOn() {

		// From API 17 on, the short-circuit makes this always return false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	@SuppressLint("NewApi")
	public void toggleAirplaneMode(View v) {
		// From API 17 on, the toggle opens the airplane mode settings screen, or the wireless
		// settings if that screen cannot be found, and then closes the panels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Intent intent = new Intent(
						Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				android.util.Log.e("exception", "" + e);
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			service.onBackViewClick();

			return;
		}

		// toggle airplane mode
		int airplaneMode = isAirplaneModeOn() ? 1 : 0;
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, airplaneMode == 0 ? 1 : 0);

		// Post an intent to reload

		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// The extra holds the new state: true when airplane mode was off and is being switched on.
		intent.putExtra("state", airplaneMode == 0);
		context.sendBroadcast(intent);
		((ImageButton) v)
				.setImageResource(isAirplaneModeOn() ? R.drawable.airplace_mode_icon_hover
						: R.drawable.airplane);
		

	}

	/**
	 * Vibrate counts as muted, matching toggleMute, which switches to vibrate rather than silent.
	 */
	public boolean isMute() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public void toggleMute(View v) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The icon is set from the mode asked for.
		if (!isMute()) {
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			((ImageButton) v).setImageResource(R.drawable.mute_icon_hover);
		} else {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			((ImageButton) v).setImageResource(R.drawable.mute);
		}
	}

	/**
	 * getDefaultAdapter returns null on devices without Bluetooth, which then counts as off.
	 */
	public boolean isBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void toggleBluetooth(View v) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A null adapter makes isBluetooth false, and the else-if then skips it, so on devices
		// without Bluetooth the button does nothing.
		if (isBluetooth()) {
			mBluetoothAdapter.disable();
			((ImageButton) v).setImageResource(R.drawable.bluetooth);
		} else if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
			((ImageButton) v).setImageResource(R.drawable.bluetooth_icon_hover);
		}
	}

	/**
	 * True only for a connected active network that is not Wi-Fi; it returns false with no network
	 * and with Wi-Fi.
	 */
	public boolean isNetworkAvailable() {

		boolean isAvailable = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			isAvailable = activeNetwork.getType() != ConnectivityManager.TYPE_WIFI;
		}
		return isAvailable;

		
	}

	private void toggleMobileData(View v) {
		try {
			// The target state is the opposite of isNetworkAvailable, so while on Wi-Fi a press
			// always asks for mobile data to be turned on.
			boolean isActived = !isNetworkAvailable();
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reads the hidden mService field of ConnectivityManager and calls its
			// setMobileDataEnabled method through reflection; any failure on the way leads to the
			// catch block.
			final Class<?> conmanClass = Class.forName(conman.getClass()
					.getName());
			final Field connectivityManagerField = conmanClass
					.getDeclaredField("mService");
			connectivityManagerField.setAccessible(true);
			final Object connectivityManager = connectivityManagerField
					.get(conman);
			final Class<?> connectivityManagerClass = Class
					.forName(connectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = connectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(connectivityManager, isActived);
			((ImageButton) v)
					.setImageResource(isActived ? R.drawable.mobile_data_icon_hover
							: R.drawable.mobiledata);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// If reflection fails, the user is sent to the main Settings screen instead.
			this.openSettings();
		}
	}

	/**
	 * Keeps user-installed apps and updated system apps and leaves out all other system apps;
	 * getSysPackages is not read. Any exception stops the scan and returns the apps gathered so
	 * far.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		try {
			List<ApplicationInfo> packs = context.getPackageManager()
					.getInstalledApplications(0);
			for (int i = 0; i < packs.size(); i++) {
				ApplicationInfo packageInfo = packs.get(i);
				if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					PInfo newInfo = new PInfo();
					newInfo.setAppname(packageInfo.loadLabel(
							context.getPackageManager()).toString());
					newInfo.setPname(packageInfo.packageName);
					newInfo.setVersionName(packageInfo.className);
					newInfo.setVersionCode(45);
					newInfo.setIcon(packageInfo.loadIcon(context
							.getPackageManager()));
					res.add(newInfo);
				} else if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					// System application
				} else {
					PInfo newInfo = new PInfo();
					newInfo.setAppname(packageInfo.loadLabel(
							context.getPackageManager()).toString());
					newInfo.setPname(packageInfo.packageName);
					newInfo.setVersionName(packageInfo.className);
					newInfo.setVersionCode(45);
					newInfo.setIcon(packageInfo.loadIcon(context
							.getPackageManager()));
					res.add(newInfo);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void increaseBrightness() {
		// Switches to manual brightness first, because with automatic mode on the stored
		// brightness value would not be the one that sets the screen.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		int brightness;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// Each press adds 10 to the stored brightness level.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness + 10);
		} catch (SettingNotFoundException e) { 
			e.printStackTrace();
		}

	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this object; the Boost thread posts here so progressBar and Toast are used on that thread.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The first message to reach 100 hides the bar and shows the toast; the final message
			// from Boost always sends 100.
			final int currentPercentage = Math.round((Float) msg.obj);
			progressBar.setProgress(currentPercentage);
			if (currentPercentage >= 100 && progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, "boosted", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sets the bar visible and starts a new worker thread on each call; progress then arrives
	 * through progressHandler.
	 */
	public void boost() {
		progressBar.setVisibility(View.VISIBLE);
		Boost boost = new Boost();
		boost.start();
	}

	public class Boost extends Thread {
		@Override
		public void run() {
			try {
				int counter = 0;
				int killed = 0;
				PackageManager pm = context.getPackageManager();
				List<ApplicationInfo> packages = pm.getInstalledApplications(0);
				// Progress counts every installed package, even those skipped, so the bar jumps
				// over runs of system apps.
				float factor = (float) 100 / packages.size();
				Log.i("factor", factor + "  " + packages.size());
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				for (ApplicationInfo packageInfo : packages) {
					counter++;
					// Only non-system packages other than this app are killed, and only they send
					// a progress message, spaced 50 ms apart.
					if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
							&& !packageInfo.packageName.equals(context.getPackageName())) {
						am.killBackgroundProcesses(packageInfo.packageName);
						killed++;
						Message msg = Message.obtain();
						msg.obj = counter * factor;
						msg.arg1 = killed;
						msg.setTarget(progressHandler);
						msg.sendToTarget();
						sleep(50);
					}
				}
				// Always sent after the loop so the bar reaches 100 even when the last packages
				// are system apps.
				Message msg = Message.obtain();
				msg.obj = 100.f;
				msg.arg1 = killed;
				msg.setTarget(progressHandler);
				msg.sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void stopFlashLight(ImageButton flashlightBtn) {
		flashLight.stop(flashlightBtn);
	}

	public void removeView(View v) {
		wm.removeView(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view itself moves during the drag.
			xOnDown = (int) event.getRawX();
			yOnDown = (int) event.getRawY();
			isMoving = false;
			v.setBackgroundResource(R.drawable.app_icon_hovered);
			break;
		case MotionEvent.ACTION_UP:

			if (!isMoving) {
				// Runs the click listener, which sends MAIN_BUTTON_ID to onClick.
				v.performClick();
			}
			v.setBackgroundResource(R.drawable.appicon);

			break;
		case MotionEvent.ACTION_MOVE:
			isMoving = true;
			int x_cord = (int) event.getRawX();
			int y_cord = (int) event.getRawY();

			// Puts the button's horizontal centre under the finger and its bottom edge at the
			// finger's height. For a 100 pixel button touched at 500, 800, the window moves to
			// 450, 700.
			params.y = y_cord - v.getHeight();
			params.x = x_cord - (v.getWidth() / 2);
			// Small movements around the touch-down point still count as a click
			if ((x_cord - X_OFFSET < xOnDown && x_cord + X_OFFSET > xOnDown)
					&& (y_cord - Y_OFFSET < yOnDown && y_cord + Y_OFFSET > yOnDown)) {
				isMoving = false;
			}

			wm.updateViewLayout(mainButton, params);
			break;
		default:
			// Other actions are not consumed.
			return false;
		}
		return true;
	}

}
