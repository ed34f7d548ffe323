/*
 * Feeds a grid of app icons from a list of PInfo entries. When an icon is tapped, its package name
 * is stored through MyDB in the favourite slot chosen earlier with setFavPosition. The slot is
 * then reset to -1 and the owning Easy_Touch_Service shows its favourites panel again.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    public Context context;
    ArrayList<PInfo> appinfo;
    MyDB database;
    public static int griditem;
    /**
     * Favourite slot to fill on the next icon tap; -1 means none is chosen, and the field starts
     * at 0 until it is set.
     */
    int favPosition;

    public ImageAdapter(Context c, ArrayList<PInfo> apps, MyDB db) {
        context = c;
        appinfo = apps;
        this.database = db;
    }

    public int getCount() {
        return appinfo.size();
    }

    /**
     * getView reads items straight from appinfo, so getItem and getItemId play no part in binding.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate or reuse the grid item view and bind the app icon to it
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view is reused as it is; only its icon and click listener are replaced
            // below.
            convertView = inflater.inflate(R.layout.griditem, null);
        }

        imageView = convertView.findViewById(R.id.grid_item_image);

        imageView.setImageDrawable(appinfo.get(position).getIcon());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else branch covers both an app that is already stored and no chosen slot
                // (-1), so a second tap after a save also ends in the toast.
                if (!database.isAppExists(appinfo.get(position).getPname()) && getFavPosition() != -1) {
                    if (database.select(getFavPosition()).equals("")) {
                        database.insert(getFavPosition(), appinfo.get(position).getPname());
                    } else {
                        database.update(getFavPosition(), appinfo.get(position).getPname());
                    }
                    setFavPosition(-1);
                    ((Easy_Touch_Service) context).onFavClick();
                } else {
                    Toast.makeText(context, "This app is already saved in favourites.", Toast.LENGTH_LONG).show();
                }

            }
        });

        convertView.setFocusable(true);
        convertView.setFocusableInTouchMode(true);
        return convertView;
    }

    public int getFavPosition() {
        return favPosition;
    }

    public void setFavPosition(int favPosition) {
        this.favPosition = favPosition;
    }

    public ArrayList<PInfo> getAppinfo() {
        return appinfo;
    }

    public void setAppinfo(ArrayList<PInfo> appinfo) {
        this.appinfo = appinfo;
    }


}
