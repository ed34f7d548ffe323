/*
 * Runs a floating control menu as a service. onCreate has Main_Layout build a main button, a back
 * view, an app grid and four button panels, each panel from a layout resource and the ids of its
 * buttons. The public click methods then only switch visibility. The main button opens layout1
 * over the back view. Device and more step to layout2 and layout3, and the two back methods step
 * back. Favourites swaps layout1 for the favourites panel and then the app grid, and a tap on the
 * back view hides everything and brings the button back. onDestroy removes the button and sends a
 * broadcast.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class Easy_Touch_Service extends Service {
    /**
     * Builds every overlay view; the fields below keep what it returns so the click methods can
     * toggle them.
     */
    private Main_Layout mainLayout;
    private View mainButton, backView;
    /**
     * The three menu panels; each panel-switching method shows exactly one of them and hides the
     * other two.
     */
    public RelativeLayout layout1, layout2, layout3;
    LinearLayout appsGrid, favLayout;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

        mainLayout = new Main_Layout(this);
        mainButton = mainLayout.initiateMainButton();
        // Added before the panels, so it lies under them and catches only the taps around them.
        backView = mainLayout.initiateBackView();

        appsGrid = mainLayout.initiateGridLayout();

        //layout1--------------------------------------------------------

        final ArrayList<Integer> buttGroup = new ArrayList<>();
        buttGroup.add(R.id.home);
        buttGroup.add(R.id.boost);
        buttGroup.add(R.id.favourites);
        buttGroup.add(R.id.device);
        buttGroup.add(R.id.flashLight);
        buttGroup.add(R.id.lock);

        // The cast matches the root view type of the layout1 resource; favLayout below is cast to
        // LinearLayout for the same reason.
        layout1 = (RelativeLayout) mainLayout.initializeButtons(R.layout.layout1, buttGroup);
        mainLayout.invalidateLayout1(layout1);

        //layout2--------------------------------------------------------
        buttGroup.clear();
        // One list serves every panel: it is cleared and refilled before each initializeButtons
        // call, so each call gets only its own panel's ids.
        buttGroup.add(R.id.rotation);
        buttGroup.add(R.id.volumeplus);
        buttGroup.add(R.id.volumedown);
        buttGroup.add(R.id.mute);
        buttGroup.add(R.id.more);
        buttGroup.add(R.id.back1);

        layout2 = (RelativeLayout) mainLayout.initializeButtons(R.layout.layout2, buttGroup);
        mainLayout.invalidateLayout2(layout2);


        //layout3--------------------------------------------------------
        buttGroup.clear();
        buttGroup.add(R.id.wifi);
        buttGroup.add(R.id.bluetooth);
        buttGroup.add(R.id.brightness);
        buttGroup.add(R.id.setting);
        buttGroup.add(R.id.airplane);
        buttGroup.add(R.id.mobiledata);
        buttGroup.add(R.id.back2);

        layout3 = (RelativeLayout) mainLayout.initializeButtons(R.layout.layout3, buttGroup);
        mainLayout.invalidateLayout3(layout3);


        buttGroup.clear();
        buttGroup.add(R.id.fav1);
        buttGroup.add(R.id.fav2);
        buttGroup.add(R.id.fav3);
        buttGroup.add(R.id.fav4);
        buttGroup.add(R.id.fav5);
        buttGroup.add(R.id.fav6);
        buttGroup.add(R.id.fav7);
        buttGroup.add(R.id.fav8);
        buttGroup.add(R.id.fav9);

        favLayout = (LinearLayout) mainLayout.initializeButtons(R.layout.favlayout, buttGroup);

        super.onCreate();
    }



    /**
     * Hides the floating button and shows the first panel in its place, over the back view.
     */
    public void onMainButtonClick() {
        mainButton.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.VISIBLE);
    }

    public void onDeviceClick() {
        // Layout2 is refreshed on every visit, before it becomes visible.
        mainLayout.invalidateLayout2(layout2);

        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.VISIBLE);
        layout3.setVisibility(View.INVISIBLE);
    }

    public void onMoreClick() {
        // Layout3 is refreshed on every visit, before it becomes visible.
        mainLayout.invalidateLayout3(layout3);

        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.VISIBLE);
    }

    public void onBack1Click() {
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.INVISIBLE);
    }

    public void onBack2Click() {
        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.VISIBLE);
        layout3.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to the idle state: the main button is shown and the back view, all panels and the
     * grid are hidden.
     */
    public void onBackViewClick() {

        mainButton.setVisibility(View.VISIBLE);
        backView.setVisibility(View.INVISIBLE);
        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.INVISIBLE);
        favLayout.setVisibility(View.INVISIBLE);
        appsGrid.setVisibility(View.INVISIBLE);

//        to stop torch as soon as mainButton button is visible
        ImageButton torch = layout1.findViewById(R.id.flashLight);
        // The torch button is looked up in layout1 because the flashLight id was registered with
        // that panel in onCreate.
        mainLayout.stopFlashLight(torch);
    }

    public void onFavClick() {
        appsGrid.setVisibility(View.INVISIBLE);
        favLayout.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.INVISIBLE);
        // favLayout is refreshed on every visit, including right after ImageAdapter stores a new
        // favourite and calls this method.
        mainLayout.invalidateFavourites(favLayout);

    }

    /**
     * Swaps the favourites panel for the app grid, where tapping an icon fills the chosen slot.
     */
    public void onFavItemClick() {
        favLayout.setVisibility(View.INVISIBLE);
        appsGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {

        // The guard skips the removal when no layout was built.
        if(mainLayout!=null)
        mainLayout.removeView(mainButton);
        Log.i("Service Stop", "stoping....");
        // The broadcast is sent on every stop, so a receiver registered for this action learns
        // that the service ended.
        sendBroadcast(new Intent("com.droidudes.easytouch"));
        super.onDestroy();
    }


}
