/*
 * Shows a map of charging points around the user and reloads them whenever the visible region
 * settles. onResume calls setupMapIfNeeded, which asks for the map asynchronously. Once the map is
 * ready, it enables the location layer, requests network location updates and installs the camera,
 * marker and info-window listeners. The first location fix zooms the camera there and stops
 * updates. Each camera change, throttled until the camera has been still for 1500 ms, queries
 * OCMApiManager's service for points around the centre of the visible bounds and replaces all
 * markers. currentPOIs and currentMarkers are kept in the same order, so a tapped info window maps
 * back to its point and opens CPDetailsFragment.
 */
package com.quaretix.myenergica.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.helpers.OCMApiManager;
import com.quaretix.myenergica.model.Const;
import com.quaretix.myenergica.model.ocm.POI;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CPFragment extends Fragment implements LocationListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * The child map fragment, looked up by id in this fragment's layout and used only to request
     * the map.
     */
    private SupportMapFragment mapFrag;

    /**
     * Null until onMapReady runs; setupMapIfNeeded uses it to tell whether the map has already
     * been requested and set up.
     */
    private GoogleMap mMap;

    private CameraPosition mSavedPosition;

    /**
     * Set in setupMap. It stays null if the map never became ready, which is why onDestroy checks
     * it.
     */
    private LocationManager locationManager;

    /**
     * Bounds of the last region that was loaded. A camera change triggers a load only when the new
     * visible bounds differ from these.
     */
    private LatLngBounds currentCameraBounds;

    /**
     * The points behind the markers, in the same order as currentMarkers.
     */
    private List<POI> currentPOIs;

    /**
     * Markers for currentPOIs, added in the same order, so an index in one list finds the matching
     * item in the other.
     */
    private List<Marker> currentMarkers;

    /**
     * Minimum time between location updates, in milliseconds.
     */
    private final long MIN_TIME = 400;

    /**
     * Minimum movement between location updates, in meters.
     */
    private final float MIN_DISTANCE = 1000;

    public CPFragment() {
    }

    public static CPFragment newInstance() {
        CPFragment frag = new CPFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists start empty, so the listeners never see null before the first load.
        currentPOIs = new ArrayList<POI>();
        currentMarkers = new ArrayList<Marker>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_chgpt, container, false);
        ImageView bckBtn = (ImageView) root.findViewById(R.id.topbar_left_btn);
        bckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the map is requested only while mMap is still null.
        setupMapIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are asked for once, in setupMap; release them if no fix came.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    private void setupMapIfNeeded() {

        if (mMap == null) {
            // The map fragment is declared in the inflated layout, so it is looked up in the child
            // manager.
            mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            // The callback runs later on the main thread, so mMap is still null when this method
            // returns.
            mapFrag.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;

                    if (mMap != null) {

                        setupMap();
                    }

                    // Starting bounds, so the first camera change is compared against the initial
                    // view.
                    currentCameraBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {


                        }
                    });

                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        // Quiet time in milliseconds that the camera must hold before its region
                        // loads when changes come in bursts.
                        private int CAMERA_MOVE_REACT_THRESHOLD_MS = 1500;
                        // Long.MIN_VALUE makes the first check false, because MIN_VALUE plus 1500
                        // stays far below any clock time, so the first change loads at once.
                        private long lastCallMs = Long.MIN_VALUE;
                        // Loads the region where the camera settled after a change that was put off.
                        private Handler settleHandler = new Handler();
                        private Runnable settled = new Runnable() {
                            @Override
                            public void run() {
                                // Resetting the timestamp forces the replayed call into the
                                // loading branch. currentCameraBounds was not updated while the
                                // load was put off, so the bounds still differ unless the camera
                                // returned to the loaded view.
                                lastCallMs = Long.MIN_VALUE;
                                onCameraChange(mMap.getCameraPosition());
                            }
                        };
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {

                            // Bounds are re-read from the map rather than taken from
                            // cameraPosition, so the replayed call sees where the camera is now.
                            LatLngBounds newBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                            if (currentCameraBounds.northeast.latitude != newBounds.northeast.latitude ||
                                    currentCameraBounds.northeast.longitude != newBounds.northeast.longitude ||
                                    currentCameraBounds.southwest.latitude != newBounds.southwest.latitude ||
                                    currentCameraBounds.southwest.longitude != newBounds.southwest.longitude) {
                                // Only reload points once the camera has been still for the threshold
                                long currentCallMs = System.currentTimeMillis();
                                // A change within 1500 ms of the previous one pushes the timer
                                // forward and is loaded once the camera has been still for 1500 ms.
                                // For callbacks at 0 and 1000 ms, the first loads, and the second's
                                // region loads at 2500 ms.
                                if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > currentCallMs) {
                                    lastCallMs = currentCallMs;
                                    // Cancels any pending replay, so only the last deferred change
                                    // runs.
                                    settleHandler.removeCallbacks(settled);
                                    settleHandler.postDelayed(settled, CAMERA_MOVE_REACT_THRESHOLD_MS);
                                } else {
                                    lastCallMs = currentCallMs;
                                    // Saved before the request returns, so further changes that
                                    // end at the same view do not query again.
                                    currentCameraBounds = newBounds;

                                    Location northEast = new Location("northEast");
                                    northEast.setLatitude(newBounds.northeast.latitude);
                                    northEast.setLongitude(newBounds.northeast.longitude);
                                    Location southWest = new Location("southWest");
                                    southWest.setLatitude(newBounds.southwest.latitude);
                                    southWest.setLongitude(newBounds.southwest.longitude);

                                    // distanceTo gives meters, so the radius is half the diagonal
                                    // in thousands of meters; a 20,000 m diagonal gives 10.
                                    final float radius = northEast.distanceTo(southWest) / 2000;
                                    // The centre is the midpoint on each axis: latitudes 44 and 46
                                    // give 45. Longitude is averaged the same way.
                                    double latitude = newBounds.southwest.latitude + (newBounds.northeast.latitude - newBounds.southwest.latitude) / 2;
                                    double longitude = newBounds.southwest.longitude + (newBounds.northeast.longitude - newBounds.southwest.longitude) / 2;

                                    // The connector filter from Help is passed to the query
                                    // unchanged.
                                    String portTypes = Help.getConnectors();

                                    // The request is asynchronous. Markers are rebuilt only in
                                    // success, so a failed call leaves the current markers and
                                    // lists as they were.
                                    OCMApiManager.getApiService().getPOIs(Const.MAX_CPOINTS_PER_CALL, (float) latitude, (float) longitude, radius, Const.DISTANCE_UNIT, portTypes, new retrofit.Callback<List<POI>>() {
                                        @Override
                                        public void success(List<POI> pois, Response response) {

                                            currentPOIs = pois;

                                            // The copy keeps every point in the same order, so
                                            // positions still match the markers built from pois
                                            // below.
                                            List<POI> filteredPois = new ArrayList<POI>();

                                            for (POI poi : pois) {
                                                filteredPois.add(poi);
                                            }

                                            currentPOIs = filteredPois;

                                            // Clears the map's markers and the marker list
                                            // together before rebuilding, so the marker list and
                                            // currentPOIs stay the same length.
                                            mMap.clear();
                                            currentMarkers.clear();
                                            // One marker is added per point in list order, so
                                            // marker i belongs to item i of currentPOIs.
                                            for (POI poi : pois) {
                                                LatLng poiPosition = new LatLng(poi.getAddressInfo().getLatitude(), poi.getAddressInfo().getLongitude());
                                                Help.d("poi = " + poi.getAddressInfo().getTitle());
                                                String snippet = String.format("%s - %s", poi.getAddressInfo().getAddressLine1(), poi.getAddressInfo().getTown());
                                                // Points with fast charging get a green marker (hue
                                                // 120) and all others get a red one (hue 0).
                                                boolean batteryCompatible = Help.hasFastCharge(poi.getConnections());
                                                BitmapDescriptor bpmDesc;
                                                if (batteryCompatible) {
                                                    bpmDesc = BitmapDescriptorFactory.defaultMarker(120);
                                                } else {
                                                    bpmDesc = BitmapDescriptorFactory.defaultMarker(0);
                                                }
                                                Marker marker = mMap.addMarker(new MarkerOptions()
                                                        .icon(bpmDesc)
                                                        .position(poiPosition)
                                                        .title(poi.getAddressInfo().getTitle())
                                                        .snippet(snippet));

                                                currentMarkers.add(marker);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });
                                }
                            }
                        }
                    });

                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Set as the panel opens; CPDetailsFragment.removeCPDetails clears it.
                            MainActivity.cpDetailsOpen = true;
                            // The marker's index in currentMarkers is the point's index in
                            // currentPOIs. Both lists are replaced on the same load, and clearing
                            // the map removes older markers.
                            POI selectedPOI = currentPOIs.get(currentMarkers.indexOf(marker));
                            CPDetailsFragment mDetailsFrag = CPDetailsFragment.newInstance(selectedPOI);
                            // The panel is added rather than swapped in, so whatever else is in
                            // that container stays in place.
                            getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.cghpt_container, mDetailsFrag)
                                    .commit();
                        }
                    });

                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning true on every path stops the map's default tap handling.
                            // Tapping the open marker again hides its window, and tapping another
                            // marker moves the window to it.
                            if(lastOpened != null) {
                                lastOpened.hideInfoWindow();
                                if(lastOpened.equals(marker)){
                                    lastOpened = null;
                                    return true;
                                }
                            }

                            marker.showInfoWindow();
                            lastOpened = marker;
                            return true;
                        }
                    });

                }
            });

            if (mMap != null) {
                setupMap();
            }
        } else {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            if (mSavedPosition != null) {
                mapOptions.camera(mSavedPosition);
            }
        }
    }

    private void setupMap() {

        // Shows the user's location layer, which requires location permission to be granted
        // already.
        mMap.setMyLocationEnabled(true);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Network-based updates come at most every 400 ms and 1000 m; onLocationChanged removes
        // them after the first fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

    }

    @Override
    public void onLocationChanged(Location location) {

        // Centres on the fix at zoom 6.5. The resulting camera change loads the nearby points.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 6.5f);

        mMap.animateCamera(cameraUpdate);

        // Stopping after one fix keeps later updates from pulling the camera away from where the
        // user has moved it.
        locationManager.removeUpdates(this);


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The marker whose info window was last opened by a tap, or null when none is open.
     */
    private Marker lastOpened = null;

}
