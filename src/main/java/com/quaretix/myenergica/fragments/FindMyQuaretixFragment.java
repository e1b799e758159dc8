package com.quaretix.myenergica.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.model.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/***********************************************
 * Find my Quaretix Fragment implementation
 ***********************************************/

public class FindMyQuaretixFragment extends Fragment implements
        LocationListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    //----------------------------------------------------------------------------------------------
    //  Private attributes
    //----------------------------------------------------------------------------------------------

    private final int GOOGLE_API_CLIENT_ID = 0;

    // Google Places API Client
    private GoogleApiClient mGoogleApiClient;

    // Minimum time in ms to receive update when user's reference point changes.
    private final long MIN_TIME = 400;

    // Minimum distance in meter to receive update when user's reference point changes.
    private final float MIN_DISTANCE = 1000;

    private Location actualPosition;
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    private SupportMapFragment mapFragment;

    private CameraPosition _savedCameraPosition = null;

    private LocationManager locationManager;

    private IntentFilter gpsFilter;

    private Marker mBikeMarker;
    private AlertDialog noBikeLocationDialog;

    //----------------------------------------------------------------------------------------------
    //  Fragment Life Cycle
    //----------------------------------------------------------------------------------------------

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FindMyQuaretixFragment.
     */
    public static FindMyQuaretixFragment newInstance() {
        FindMyQuaretixFragment frag = new FindMyQuaretixFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public FindMyQuaretixFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Create the 'No Bike location' AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = inflater.inflate(R.layout.dialog_simple_message,null);
        TextView msgView = (TextView)v.findViewById(R.id.dialog_message);
        msgView.setText(getString(R.string.find_myenergica_no_bike_location));
        builder.setView(v);
        noBikeLocationDialog = builder.create();

        // Check for stored coordinates of last known bike position.
        String latStr = Help.getSharedPrefs(getActivity()).getString("lastKnownLat", "");
        String lonStr = Help.getSharedPrefs(getActivity()).getString("lastKnownLon", "");
        if (latStr.equals("") || lonStr.equals("")) {
            // Show dialog with info message.
            noBikeLocationDialog.show();

            // Hide the dialog after some msecs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noBikeLocationDialog != null) {
                        noBikeLocationDialog.dismiss();
                    }
                }
            }, 2000);
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_find_myenergica, container, false);

        ImageView backBtn = (ImageView)rootView.findViewById(R.id.topbar_left_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setUpMapIfNeeded();

        gpsFilter = new IntentFilter(Const.NEW_GPS_RECEIVED);
        getActivity().registerReceiver(this.gpsReceiver, this.gpsFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Location updates are asked for once, in setUpMap; release them if no fix came.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    //----------------------------------------------------------------------------------------------
    //  Map
    //----------------------------------------------------------------------------------------------

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.. This will ensure that we only ever
     * call {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p/>
     * If it isn't installed {@link SupportMapFragment } (and
     * {@link com.google.android.gms.maps.MapView
     * MapView}) will show a prompt for the user to install/update the Google Play services APK on
     * their device.
     * <p/>
     * A user can return to this FragmentActivity after following the prompt and correctly
     * installing/updating/enabling the Google Play services. Since the FragmentActivity may not
     * have been completely destroyed during this process (it is likely that it would only be
     * stopped or paused), {@link #onCreateView} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;

                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        setUpMap();
                    }

                    // Set callback to be called when the map has been loaded.
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // Try to add last stored position
                            String latStr = Help.getSharedPrefs(getActivity()).getString("lastKnownLat", "0");
                            String lonStr = Help.getSharedPrefs(getActivity()).getString("lastKnownLon", "0");

                            double latD = Double.parseDouble(latStr);
                            double lonD = Double.parseDouble(lonStr);

                            // If both coordinates are zero, then show the AlertDialog.
                            if (latD == 0 && lonD == 0) {
                                // Show dialog with info message.
                                noBikeLocationDialog.show();

                                // Hide the dialog after some msecs.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noBikeLocationDialog != null) {
                                            noBikeLocationDialog.dismiss();
                                        }
                                    }
                                }, 2000);
                            }
                            else {
                                // Add last stored position marker.
                                LatLng latLng = new LatLng(latD, lonD);

                                BitmapDescriptor bpmDesc;

                                int bikeModel = Help.getSharedPrefs(getActivity()).getInt("selectedModel", 0);

                                switch (bikeModel) {
                                    case 1:
                                        bpmDesc = BitmapDescriptorFactory.fromResource(R.drawable.bike_eva_thumb);
                                        break;
                                    default:
                                        bpmDesc = BitmapDescriptorFactory.fromResource(R.drawable.quaretix_marker);
                                        break;
                                }

                                mBikeMarker = mMap.addMarker(new MarkerOptions()
                                        .title(getString(R.string.find_myenergica_marker_title))
                                        .icon(bpmDesc)
                                        .position(latLng));
                            }
                        }
                    });
                }
            });

            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        } else {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            if (_savedCameraPosition != null) {
                mapOptions.camera(_savedCameraPosition);
            }
        }
    }

    /**
     * Enables the my-location layer and requests location updates from the network provider.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
    }

    //----------------------------------------------------------------------------------------------
    //  Location Manager interface
    //----------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Help.w("latlng = " + latLng);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 8.5f);
        mMap.animateCamera(cameraUpdate);

        actualPosition = location;

        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Help.d("onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Help.d("onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Help.d("onStatusChanged");
    }

    //----------------------------------------------------------------------------------------------
    //  Google Play interface
    //----------------------------------------------------------------------------------------------

    @Override
    public void onConnected(Bundle bundle) {
        Help.i("Google Places API connected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Help.e("Google Places API connection failed with error code: " + result.getErrorCode());

        Toast.makeText(getActivity(), "Google Places API connection failed with error code:" +
                result.getErrorCode(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Help.e("Google Places API connection suspended.");
    }

    //----------------------------------------------------------------------------------------------
    //  Event Receivers
    //----------------------------------------------------------------------------------------------

    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Do something if map is already instantiated.
            if (mMap != null) {
                double lat = intent.getDoubleExtra("lastKnownLat", 0);
                double lon = intent.getDoubleExtra("lastKnownLon", 0);

                // Check for a (0, 0)
                if (lat == 0 && lon == 0) {
                    // Show dialog with info message.
                    noBikeLocationDialog.show();

                    // Hide the dialog after some msecs.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noBikeLocationDialog != null) {
                                noBikeLocationDialog.dismiss();
                            }
                        }
                    }, 2000);
                }
                else {
                    // Add last stored position marker.
                    LatLng latLng = new LatLng(lat, lon);

                    BitmapDescriptor bpmDesc;

                    int bikeModel = Help.getSharedPrefs(getActivity()).getInt("selectedModel", 0);

                    switch (bikeModel) {
                        case 1:
                            bpmDesc = BitmapDescriptorFactory.fromResource(R.drawable.bike_eva_thumb);
                            break;
                        default:
                            bpmDesc = BitmapDescriptorFactory.fromResource(R.drawable.quaretix_marker);
                            break;
                    }

                    // Remove current position marker. This is to avoid duplicated markers
                    if (mBikeMarker != null) {
                        mBikeMarker.remove();
                    }

                    mMap.clear();
                    mBikeMarker = mMap.addMarker(new MarkerOptions()
                            .title(getString(R.string.find_myenergica_marker_title))
                            .icon(bpmDesc)
                            .position(latLng));
                }
            }
        }
    };

}
