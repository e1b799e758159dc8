// Stand-in for the Google Maps SDK, whose map lives in Google Play services and cannot run under Robolectric.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain light view in place of the map and hands its GoogleMap to getMapAsync callbacks,
 * posted to the main looper once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.view = view;
        }
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
