/*
 * Shows a ride in progress: a map with the pickup marker, a moving driver marker and a route line,
 * plus a sliding panel with driver and vehicle details, call and cancel actions, and an
 * arrival-time line. Driver positions arrive as local "liveTrack" broadcasts. Each broadcast is
 * stored through DatabaseHelper and leads either to a one-time server fetch of distance and
 * duration, guarded by Params.IS_GOOGLEAPICALLEDJ, or to a local re-estimate in showETA, and then
 * to moveMarker, rotateMarker and animateMarker. onResume registers the receiver and starts
 * GetRouteTask, whose onPostExecute draws the route from the point array that the distance fetch
 * stored. The map, the driver marker and the current fragment are kept in static fields so that
 * the static animation methods can reach them.
 */
package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.google.maps.RoadsApi;
import com.google.maps.model.SnappedPoint;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.GETAPIRequest;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.AsyncImageLoaderService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Resources.RoundedImageView;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;
import com.minotec.logisticsclient.Utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as its own GoogleApiClient connection and failure listener, so the location client built in
 * setUpGClient reports back to this instance.
 */
public class JourneyFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = "++LOGDATA++";
    /**
     * Static so that the static marker methods can reach it. It is set in onMapReady and stays
     * null until the map has loaded, which is why the broadcast receiver checks it before moving
     * the marker.
     */
    private static GoogleMap mGoogleMap;
    /**
     * Rebuilt in every onCreate with the API key from string resources. snapToRoads takes a
     * context of this type for its Roads requests.
     */
    private static GeoApiContext geoApiContext;
    /**
     * Path fed to snapToRoads. moveMarker replaces it on every position change with a fresh
     * two-point list holding the marker's current position and the new target.
     */
    private static List<com.google.maps.model.LatLng> mCapturedLocations = new ArrayList<>();
    /**
     * Lets only one rotation animation run at a time. The first frame sets it and the last frame
     * clears it after handing off to animateMarker, so positions that arrive in between start no
     * second rotation.
     */
    private static boolean isMarkerRotating = false;
    /**
     * Number of points each snapToRoads page after the first re-sends from the previous page, so
     * the snapped segments can be joined.
     */
    private static int PAGINATION_OVERLAP = 10;
    /**
     * Largest number of points sent in one snapToRoads request. Each page covers the points from
     * the page's offset up to this many points beyond it, capped at the list size.
     */
    private static int PAGE_SIZE_LIMIT = 10;
    /**
     * rotateMarker and animateMarker each create a local Handler instead of using this shared one.
     */
    public static Handler handler = new Handler();
    /**
     * Driver marker on the map. animateMarker replaces it with a newly added marker on every
     * frame, so other code must re-read this field rather than keep the old reference.
     */
    private static Marker driverMarker;
    private static MarkerOptions markerOptions;
    /**
     * Most recent instance, set in onCreate and onResume. The static moveMarker uses it to reach
     * the hosting activity's UI thread.
     */
    private static JourneyFragment journeyFragment;
    View view;
    int height;
    Document document;
    /**
     * Self-reference handed to the GoogleApiClient builder as its callbacks. onCreate sets it
     * before calling setUpGClient so that the builder never receives null.
     */
    private JourneyFragment requestJourneyConfirmFragment;
    private Location mylocation;
    RelativeLayout buttonBox, firstchild,
            ExpandedData, ExpandedCarData;
    LinearLayout callDriver, cancelRide, slideDownData, llayout;
    TextView progressBar, RideIdTxt;
    private TextView driverName, carName, carNo,
            driverETA, driverETA2, collapseDriverName,
            collapseCarName, collapseCarNo;
    private SlidingUpPanelLayout mLayout;
    private GoogleApiClient googleApiClient;
    Button btnNext;
    private ImageView carImage, downArrow;
    private User user;
    private RatingBar rating;
    SupportMapFragment mapFragment;
    Socket trackDriver;
    private NetworkImageView driverImage, driverImageCollapsed;
    /**
     * Ride details supplied through setResponseServer. When present, GetRouteTask takes the start
     * and end coordinates from it in preference to the User object.
     */
    JSONObject responseServer = null;
    /**
     * Coordinates kept as strings. GetRouteTask fills them from one of three sources and parses
     * the source pair before routing.
     */
    String sourcelat, sourcelng, destlng, destlat;
    /**
     * sourceLatlng is the device's last known position from getMyLocation. fromPosition is the
     * pickup point that GetRouteTask resolves.
     */
    private LatLng sourceLatlng,fromPosition;
    /**
     * Driver position resolved by GetRouteTask. onPostExecute falls back to it when no live
     * position has been stored yet.
     */
    private LatLng toPosition;
    private GMapV2GetRouteDirection v2GetRouteDirection;
    /**
     * Empty until onResume copies it from the User. The call listener shows an error snackbar
     * instead of dialing while it is empty or null.
     */
    String driverPhoneNo = "";
    private MarkerOptions mMarkerOptions;
    int backCount;
    JSONObject passData = new JSONObject();
    private Double driverLat,driverLon;
    private LatLng driverLocation = null;
    /**
     * Route duration read from the direction document. Callers divide it by 60 and add the
     * quotient to the clock as minutes, so a value of 750 moves the shown time 12 minutes ahead
     * (integer division).
     */
    private int driverETAValue=0;
    /**
     * Route points returned by the distance fetch, each an object with "lat" and "lng". It stays
     * empty until a fetch succeeds, and while it is empty onPostExecute draws no route and does
     * not move the camera.
     */
    private JSONArray locationArray = new JSONArray();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public JSONObject getPassData() {
        return passData;
    }

    public void setPassData(JSONObject passData) {
        this.passData = passData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference must point at the live instance before any broadcast reaches
        // moveMarker.
        requestJourneyConfirmFragment = this;
        journeyFragment = this;
        // A new context is built on every creation, so the API key is always taken from the
        // current resources.
        geoApiContext = new GeoApiContext();
        geoApiContext.setApiKey(getResources().getString(R.string.google_api_key));
        // Built here because setUpGClient needs a Context and creates the client only once. The
        // repeat call in onCreateView then does nothing.
        setUpGClient();

    }

    public void setResponseServer(JSONObject responseServer) {
        this.responseServer = responseServer;
    }

    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        // Pairs with the registration in onResume, so positions are not delivered while the
        // fragment is paused and the receiver is not registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMessageReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are removed with the same listener instance that getMyLocation
        // registered, and then the client is disconnected.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationlistener);
            googleApiClient.disconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_journey, container, false);

        requestJourneyConfirmFragment = this;

        // Resets the one-time guard so that the first live position received after the view is
        // created triggers a fresh server fetch of distance and duration.
        Params.IS_GOOGLEAPICALLEDJ = 0;

        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        downArrow = (ImageView) view.findViewById(R.id.downArrow);
        progressBar = (TextView) view.findViewById(R.id.progressBar);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        slideDownData = (LinearLayout) view.findViewById(R.id.slideDownData);
        callDriver = (LinearLayout) view.findViewById(R.id.callDriver);
        cancelRide = (LinearLayout) view.findViewById(R.id.cancel_ride);
        firstchild = (RelativeLayout) view.findViewById(R.id.firstchild);
        buttonBox = (RelativeLayout) view.findViewById(R.id.buttonBox);
        ExpandedData = (RelativeLayout) view.findViewById(R.id.ExpandedData);
        ExpandedCarData = (RelativeLayout) view.findViewById(R.id.ExpandedCarData);
        collapseDriverName = (TextView) view.findViewById(R.id.collapse_driver_name);
        collapseCarName = (TextView) view.findViewById(R.id.collapse_car_name);
        collapseCarNo = (TextView) view.findViewById(R.id.collapse_car_no);
        driverName = (TextView) view.findViewById(R.id.driverName);
        carName = (TextView) view.findViewById(R.id.select_car_name);
        carNo = (TextView) view.findViewById(R.id.select_car_no);
        driverImage = (RoundedImageView) view.findViewById(R.id.driver_img2);
        driverImageCollapsed = (RoundedImageView) view.findViewById(R.id.driver_img);
        carImage = (ImageView) view.findViewById(R.id.select_car_img);
        rating = (RatingBar) view.findViewById(R.id.ratingValue);
        driverETA = (TextView) view.findViewById(R.id.driverETA);
        driverETA2 = (TextView) view.findViewById(R.id.driverETA2);
        RideIdTxt = (TextView) view.findViewById(R.id.rideIdBetaJ);

        // The collapsed-only views start hidden. They appear only when the panel listener reports
        // COLLAPSED.
        slideDownData.setVisibility(View.GONE);
        driverETA.setVisibility(View.GONE);
        firstchild.setVisibility(View.INVISIBLE);
        driverETA.setTextSize(14);
        driverETA2.setTextSize(14);
        driverETA.setSingleLine();
        driverETA2.setSingleLine();

        // Picks the vehicle image from the User's car type first, then from the stored account
        // value, and otherwise shows a generic car. DatabaseHelper returns the text "NOTFOUND" for
        // a missing key, which is why stored values are compared against it.
        if (user.getDriverCarType() != null) {
            setCarIcon(user.getDriverCarType());
        } else if (!DatabaseHelper.getAccountDetails(getActivity(), "driverCarType").equalsIgnoreCase("NOTFOUND")) {
            setCarIcon(DatabaseHelper.getAccountDetails(getActivity(), "driverCarType"));
        } else {
            carImage.setImageResource(R.drawable.ic_general_car);

        }
        callDriver.setOnClickListener(callDriverListener);
        cancelRide.setOnClickListener(cancelRideListener);

        progressBar.setVisibility(View.GONE);
        // Font failures are only printed, so a missing typeface never stops the view from being
        // built.
        try {
            MyFont.applyCustomFont((ViewGroup) view, MyFont.TYPEFACE.FontLight(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            HomeActivity.mToolbar.setVisibility(View.VISIBLE);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_home);
            // The map loads asynchronously, and onMapReady stores it in the static field.
            // onConnected asks for it again once the location client connects.
            mapFragment.getMapAsync(onMapReadyCallback);
            setUpGClient();
        } catch (Exception e) {
            e.printStackTrace();
        }

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // The panel's peek height is a quarter of the display height, for example 480 px on a 1920
        // px tall screen.
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mLayout.setPanelHeight((height / 4));

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.d("Slide", "ABC");
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Expanded and collapsed states show mutually exclusive views. The expanded state
                // shows full details, the buttons and the second ETA label. The collapsed state
                // shows the compact row and the first ETA label.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    progressBar.setVisibility(View.GONE);
                    slideDownData.setVisibility(View.GONE);
                    ExpandedData.setVisibility(View.VISIBLE);
                    ExpandedCarData.setVisibility(View.VISIBLE);
                    driverETA2.setVisibility(View.VISIBLE);
                    driverETA.setVisibility(View.GONE);
                    buttonBox.setVisibility(View.VISIBLE);
                    firstchild.setVisibility(View.INVISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    progressBar.setVisibility(View.GONE);
                    slideDownData.setVisibility(View.VISIBLE);
                    firstchild.setVisibility(View.VISIBLE);
                    ExpandedData.setVisibility(View.GONE);
                    ExpandedCarData.setVisibility(View.GONE);
                    buttonBox.setVisibility(View.GONE);
                    driverETA.setVisibility(View.VISIBLE);
                    driverETA2.setVisibility(View.GONE);
                    Log.d(LOG_TAG, "onPanelStateChanged: COLLAPSED");
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    Log.d(LOG_TAG, "onPanelStateChanged: DRAGGING");
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    Log.d(LOG_TAG, "onPanelStateChanged: ANCHORED");
                }

            }
        });

        mLayout.setParallaxOffset(5);
        // The panel starts ANCHORED, a state in which the listener changes no visibility, so the
        // views keep the hidden state set above until the user moves the panel.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        try {
            // The stored rating string is rounded to a whole number of stars, so "4.6" shows 5 and
            // "4.4" shows 4. A non-numeric value throws NumberFormatException, which the catch
            // absorbs and leaves the bar as it was.
            if (user.getDriverRating() != null) {
                Log.d(LOG_TAG, "run if: >>>>>" + (Math.round(Float.valueOf(user.getDriverRating()))));
                rating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
            } else if (!DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING").equalsIgnoreCase("NOTFOUND")) {
                rating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
                Log.d(LOG_TAG, "run else if : >>>>>" + (Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING")))));
            } else {
                Log.d(LOG_TAG, "run else ");
                rating.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Compares the screen height with the panel height and hides llayout only when the panel
     * covers the whole screen.
     */
    private void checkscreenHeight() {
        int panelHeight = mLayout.getPanelHeight();
        Log.d("PanelHt", String.valueOf(panelHeight));
        Log.d("ScrnHt", String.valueOf(height));
        if (height == panelHeight) {
            llayout.setVisibility(View.INVISIBLE);
        } else {
            llayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the feedback screen and keeps this screen on the back stack.
     */
    private void launcher() {
        FeedbackFragment landingHomeFragment = new FeedbackFragment();
        pushFragments(landingHomeFragment, true, null);
    }

    /**
     * Replaces the main container with a zoom animation. With shouldAdd true the transaction joins
     * the "ScreenStack" back stack. With false every existing back-stack entry is popped first, so
     * Back cannot return to earlier screens.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd, String tag) {
        backCount = 0;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
        ft.replace(R.id.fragment_container, fragment, tag);
        if (shouldAdd) {
            ft.addToBackStack("ScreenStack");
        } else {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    /**
     * Starts route loading on a background thread. The route is drawn later in
     * GetRouteTask.onPostExecute, so the map is not updated by the time this returns.
     */
    public void setRoute() {
        Log.d(LOG_TAG, "setRoute: setroute");
        mMarkerOptions = new MarkerOptions();
        GetRouteTask getRouteTask = new GetRouteTask();
        getRouteTask.execute();
    }

    /**
     * Does nothing unless the client is connected. With location permission it reads the last
     * known location, starts high-accuracy updates every 3000 ms, and checks whether the device
     * settings allow them. Without permission it only reconnects the client.
     */
    private void getMyLocation() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(3000);
                locationRequest.setFastestInterval(3000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                // Asks Play services to show the settings dialog without a "never" option when a
                // change is needed.
                builder.setAlwaysShow(true);
                LocationServices.FusedLocationApi
                        .requestLocationUpdates(googleApiClient, locationRequest, locationlistener);
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi
                                .checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            // When the settings are satisfied, the last known location becomes
                            // sourceLatlng. If there is none yet, the whole method runs again,
                            // registering updates and checking settings once more, until a
                            // location is available.
                            case LocationSettingsStatusCodes.SUCCESS:
                                //Location settings already satisfied
                                int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.ACCESS_FINE_LOCATION);
                                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                    if (mylocation != null) {
                                        Double latitude = mylocation.getLatitude();
                                        Double longitude = mylocation.getLongitude();
                                        sourceLatlng = new LatLng(latitude, longitude);
                                    } else {
                                        mylocation = LocationServices.FusedLocationApi
                                                .getLastLocation(googleApiClient);
                                        getMyLocation();
                                    }
                                }

                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                //Ask the user to change the location settings

                                try {
                                    // Shows the system dialog for changing location settings. The
                                    // outcome is delivered to the activity with request code 105.
                                    status.startResolutionForResult(getActivity(), 105);
                                } catch (IntentSender.SendIntentException e) {

                                    //failed to show Dialog
                                }

                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                        }
                    }
                });
            } else {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Collects whichever of fine location and phone call permission is missing and requests them
     * together with request code 103. It returns false when anything was missing and true only
     * when both are already granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionFineLocation = ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCall = ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 103);
            return false;
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map fragment is told about low memory along with this fragment.
        mapFragment.onLowMemory();
    }

    /**
     * Synchronized and guarded by the null check, so at most one client is built per instance.
     * Calling connect leads to onConnected once Play services are ready.
     */
    private synchronized void setUpGClient() {
        try {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getContext())
                        .addConnectionCallbacks(requestJourneyConfirmFragment)
                        .addOnConnectionFailedListener(requestJourneyConfirmFragment)
                        .addApi(LocationServices.API)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .build();
                googleApiClient.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // A connected client is needed for location, so the map is requested again and
            // location lookup starts only from here or from onMapReady.
            mapFragment.getMapAsync(onMapReadyCallback);
            getMyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        // Stores the map in the static field used by the marker animations. setMyLocationEnabled
        // needs fine location permission, so all map setup is skipped and permissions are
        // requested when it is missing.
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mGoogleMap = googleMap;
            if (mGoogleMap != null) {
                MapsInitializer.initialize(getActivity());
                int permissionFineLocation = ContextCompat
                        .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionFineLocation == PackageManager.PERMISSION_GRANTED) {

                    try {
                        mGoogleMap.setMyLocationEnabled(true);
                        // Zoom levels below 11 are not allowed. The style comes from a raw JSON
                        // resource, and a failure to load it lands in the catch below.
                        mGoogleMap.setMinZoomPreference(11);
                        mGoogleMap.setTrafficEnabled(true);
                        mGoogleMap.setBuildingsEnabled(true);

                        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style));
                        getMyLocation();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    checkAndRequestPermissions();
                }
            }

        }
    };

    /**
     * Registered with the fused location updates in getMyLocation. The same instance must be
     * passed when removing updates in onDestroy.
     */
    LocationListener locationlistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The views are reset to their pre-collapse state on every resume, matching onCreateView.
        slideDownData.setVisibility(View.GONE);
        driverETA.setVisibility(View.GONE);
        firstchild.setVisibility(View.INVISIBLE);
        journeyFragment = this;
        try {
            // Subscribes to local "liveTrack" broadcasts, which carry "lat" and "lon" extras.
            // onPause removes the subscription.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMessageReceiver,
                    new IntentFilter("liveTrack"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // GetRouteTask runs asynchronously, so the ETA text computed below still uses the
            // driverETAValue from the previous run. On the first resume that value is 0.
            setRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (user.getDriverCarType() != null) {
            setCarIcon(user.getDriverCarType());
        } else if (!DatabaseHelper.getAccountDetails(getActivity(), "driverCarType").equalsIgnoreCase("NOTFOUND")) {
            setCarIcon(DatabaseHelper.getAccountDetails(getActivity(), "driverCarType"));
        } else {
            carImage.setImageResource(R.drawable.ic_general_car);

        }
        RideIdTxt.setVisibility(View.GONE);
        try {
            if (mapFragment != null) {
                mapFragment.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The background thread only posts to the UI thread, so every view update below runs on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        slideDownData.setVisibility(View.GONE);
                        if (user != null) {
                            try {
                                collapseDriverName.setText(user.getDriverName());
                                collapseCarNo.setText(user.getDriverCarRegNo());
                                collapseCarName.setText(user.getDriverCarType());

                                try {
                                    if (user.getDriverRating() != null) {
                                        Log.d(LOG_TAG, "run if: >>>>>" + (Math.round(Float.valueOf(user.getDriverRating()))));
                                        rating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
                                    } else if (!DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING").equalsIgnoreCase("NOTFOUND")) {
                                        rating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
                                        Log.d(LOG_TAG, "run else if : >>>>>" + (Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING")))));
                                    } else {
                                        Log.d(LOG_TAG, "run else ");
                                        rating.setRating(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                RideIdTxt.setVisibility(View.GONE);

                                driverName.setText(user.getDriverName());
                                carName.setText(user.getDriverCarType());
                                carNo.setText(user.getDriverCarRegNo());

                                // Copies the driver's phone number and position from the User so
                                // that the call button and GetRouteTask have them.
                                driverPhoneNo = user.getDriverPhoneNo();
                                driverLat = user.getDriverLatitude();
                                driverLon = user.getDriverLongitude();

                                callDriver.setOnClickListener(callDriverListener);
                                cancelRide.setOnClickListener(cancelRideListener);
                                // The image path is stored relative to the server. For example, a
                                // stored value "img/d1.png" becomes the server URL followed by
                                // "/img/d1.png". Both the collapsed and expanded avatars load the
                                // same URL.
                                String driverImageStr = DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_IMAGE_URL");
                                if (driverImageStr != null && !driverImageStr.equalsIgnoreCase("NOTFOUND")) {
                                    String imgUrl = getString(R.string.server_url) + "/" + driverImageStr;
                                    driverImageCollapsed.setImageUrl(imgUrl, AsyncImageLoaderService.getInstance(getActivity()).getImageLoader());
                                    driverImage.setImageUrl(imgUrl, AsyncImageLoaderService.getInstance(getActivity()).getImageLoader());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        }).start();

        // Builds and logs a GetDriverPosition request containing the stored user and driver ids.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject uploadData = new JSONObject();
                    uploadData.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                    uploadData.put("driverId", DatabaseHelper.getAccountDetails(getActivity(), "driverId"));
                    uploadData.put("type", "GetDriverPosition");
                    Log.d("requestDriverLocation ", " JF+" + uploadData.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The arrival time is now plus driverETAValue/60 whole minutes, formatted as a 12-hour
        // clock with AM/PM. For example, a value of 900 at 10:55 AM gives "11:10 AM".
        Calendar calendar = Calendar.getInstance();
        System.out.println(calendar.getTime());
        calendar.add(calendar.MINUTE, (driverETAValue/60));
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String needTime = df.format(calendar.getTime());
        String uploadData;
        if (calendar.get(calendar.MINUTE) < 10) {
            uploadData = "0" + calendar.get(calendar.MINUTE);
            uploadData = String.valueOf(uploadData);
        } else {
            uploadData = String.valueOf(calendar.get(calendar.MINUTE));
        }

        if (calendar.get(calendar.HOUR_OF_DAY) > 12) {

        }
        driverETA.setTextSize(14);
        driverETA2.setTextSize(14);
        driverETA.setText("Ride is arriving at " + needTime + " (approx.)");
        driverETA2.setText("Ride is arriving at " + needTime + " (approx.)");

    }


    /**
     * Requests permissions but dials without waiting for the answer. If CALL_PHONE is still
     * denied, startActivity throws a SecurityException, which is caught here.
     */
    private void callDriverPhone(String phoneNo) {
        try {
            checkAndRequestPermissions();

            String driverPhoneNo = phoneNo;
            if (phoneNo != null) {
                // Removes surrounding and inner spaces, so " 98 76 5 " becomes "98765" and the URI
                // becomes "tel:98765".
                driverPhoneNo = driverPhoneNo.trim().replace(" ", "");
            }
            String uriPhone = "tel:" + driverPhoneNo;
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE permission is required.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(uriPhone));
            getContext().startActivity(callIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener callDriverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no number known, the user sees the err06 message instead of a call attempt.
            if ((driverPhoneNo == null || driverPhoneNo.isEmpty())) {
                try {
                    HomeActivity.showCustomSnackBar(getResources().getString(R.string.err06), -2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int permissionCall = ContextCompat
                        .checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                if (permissionCall == PackageManager.PERMISSION_GRANTED) {
                    try {
                        callDriverPhone(driverPhoneNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkAndRequestPermissions();
                }
            }
        }
    };
    /**
     * Handles each live driver position. The coordinates are stored under
     * driverLatitude/driverLongitude even when they are zero. Only a usable position on a loaded
     * map refreshes the estimate and moves the marker.
     */
    public BroadcastReceiver onMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // 0.0 is the default when an extra is missing, so a position with either
                // coordinate exactly zero is treated as missing below.
                Double lat = intent.getDoubleExtra("lat", 0.0);
                Double lon = intent.getDoubleExtra("lon", 0.0);
                DatabaseHelper.setAccountDetails(JourneyFragment.this.getActivity(), "driverLatitude", lat.toString());
                DatabaseHelper.setAccountDetails(JourneyFragment.this.getActivity(), "driverLongitude", lon.toString());

                if (lat != 0.0 && lon != 0.0 && mGoogleMap != null) {

                    LatLng latLng = new LatLng(lat, lon);
                    Log.d("receive", latLng.toString());
                    // These keys feed getGoogleDistanceTime, showETA and GetRouteTask, which read
                    // the driver's latest position from storage rather than from this broadcast.
                    DatabaseHelper.setAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT, String.valueOf(lat));
                    DatabaseHelper.setAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON, String.valueOf(lon));

                    Log.d(LOG_TAG, "onReceive: IS_GOOGLEAPICALLEDJ "+Params.IS_GOOGLEAPICALLEDJ);
                    // Fetch distance and time from the server once, afterwards only re-estimate locally
                    if(Params.IS_GOOGLEAPICALLEDJ == 0){
                        Params.IS_GOOGLEAPICALLEDJ++;
                        getGoogleDistanceTime();
                    }else {
                        showETA();
                    }
                    moveMarker(latLng, getActivity());
                }
            } else {
                Log.d(LOG_TAG, "onReceive: else1");
            }
        }
    };

    /**
     * Static so it can be called without an instance. The first call creates the driver marker at
     * the given position. Later calls record the start and target points and hand the target to
     * rotateMarker on the UI thread, which turns the camera and then slides the marker.
     */
    public static void moveMarker(LatLng currentLatLng, Context context) {

        try {

            if (driverMarker == null || markerOptions == null || currentLatLng == null) {

                markerOptions = new MarkerOptions();
                // Stored types "e-rickshaw" and "toto", in any letter case, get the three-wheeler
                // icon, and every other type gets the yellow car. setCarIcon, by contrast, matches
                // exact case.
                if (DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("e-rickshaw") || DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("toto")) {

                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_toto_tv));
                } else {

                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow_car));
                }

                markerOptions.position(currentLatLng);
                driverMarker = mGoogleMap.addMarker(markerOptions);

                // Anchoring at the centre keeps the icon centred on its coordinate while it moves
                // and turns.
                driverMarker.setAnchor(0.5f, 0.5f);

            } else {

                journeyFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            com.google.android.gms.maps.model.LatLng startLatLng = driverMarker.getPosition();
                            final com.google.android.gms.maps.model.LatLng targetLatLng = new com.google.android.gms.maps.model.LatLng(currentLatLng.latitude, currentLatLng.longitude);
                            com.google.maps.model.LatLng startLatLong = new com.google.maps.model.LatLng(startLatLng.latitude, startLatLng.longitude);
                            com.google.maps.model.LatLng targetLatLong = new com.google.maps.model.LatLng(currentLatLng.latitude, currentLatLng.longitude);

                            // Replaced rather than appended, so snapToRoads would see only the two
                            // points of the latest move.
                            mCapturedLocations = new ArrayList<com.google.maps.model.LatLng>();
                            mCapturedLocations.add(startLatLong);
                            mCapturedLocations.add(targetLatLong);

                            // The worker thread only posts back to the UI thread, because
                            // rotateMarker touches the map and the marker and must run on the main
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        journeyFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                rotateMarker(targetLatLng, context);
                                            }
                                        });

                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the camera toward the direction of travel over 1000 ms in frames about 16 ms apart,
     * then calls animateMarker to slide the marker. Calls made while a rotation is running compute
     * a bearing but start nothing.
     */
    private static synchronized void rotateMarker(final com.google.android.gms.maps.model.LatLng toPosn, final Context context) {

        final com.google.android.gms.maps.model.LatLng startPos;
        Projection proj = mGoogleMap.getProjection();
        // The marker position goes to screen pixels and back, so the start point is the on-screen
        // position rounded to the pixel grid.
        Point startPoint = proj.toScreenLocation(driverMarker.getPosition());
        LatLng startLatLng = proj.fromScreenLocation(startPoint);
        startPos = new com.google.android.gms.maps.model.LatLng(startLatLng.latitude, startLatLng.longitude);

        // Bearing in degrees from the start point to the target, from -180 to 180. Due east is
        // about 90.
        final float toRotation = bearingBetweenLatLngs(startPos, toPosn);

        if (!isMarkerRotating) {

            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = driverMarker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {

                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    // Linear blend from the marker's current rotation to the target bearing. For
                    // example, start 0 and target 90 at 500 ms give t 0.5 and a rotation of 45.
                    float rot = t * toRotation + (1 - t) * startRotation;

                    float bear = -rot > 180 ? rot / 2 : rot;

                    // The camera keeps its zoom, stays flat, is centred on the marker and is
                    // turned to the blended bearing, so the map rotates under the marker.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(driverMarker.getPosition())
                            .tilt(0)
                            .bearing(bear)
                            .zoom(mGoogleMap.getCameraPosition().zoom)
                            .build();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    mGoogleMap.animateCamera(cameraUpdate);

                    if (driverMarker != null) {

                        // The marker icon is held at rotation 0. The turning is shown by the
                        // camera bearing instead.
                        driverMarker.setRotation(0);

                        if (t < 1.0) {

                            handler.postDelayed(this, 16);
                        } else {

                            // Once t reaches 1 the slide to the target starts, and the flag is
                            // cleared so that the next position can rotate again.
                            animateMarker(toPosn, false, context);
                            isMarkerRotating = false;
                        }
                    }
                }
            });
        }
    }


    /**
     * Slides the driver marker from its current on-screen position to toPosn over 1000 ms, about
     * every 16 ms. On each frame the old marker is removed and a new one is added at the
     * interpolated point. The final frame shows or hides the marker according to hideMarker.
     */
    public static synchronized void animateMarker(final com.google.android.gms.maps.model.LatLng toPosn,
                                                  final boolean hideMarker, final Context context) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mGoogleMap.getProjection();
        Point startPoint = proj.toScreenLocation(driverMarker.getPosition());
        final com.google.android.gms.maps.model.LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                double t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear interpolation of each coordinate. For example, from (22.50, 88.30) to
                // (22.52, 88.34) at t 0.5 the marker sits at (22.51, 88.32).
                double lng = t * toPosn.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosn.latitude + (1 - t) * startLatLng.latitude;

                if (driverMarker != null) {

                    driverMarker.remove();
                    markerOptions = new MarkerOptions();
                    // The icon choice repeats moveMarker's rule so that the replacement marker
                    // looks the same as the one it replaces.
                    if (DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("e-rickshaw") || DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("toto")) {
                        markerOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_toto_tv));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_yellow_car));
                    }

                    markerOptions.position(new LatLng(lat, lng));
                    driverMarker.setPosition(new LatLng(lat, lng));
                    // The static field now points at the newly added marker, so the next frame and
                    // later moves act on it.
                    driverMarker = mGoogleMap.addMarker(markerOptions);
                    driverMarker.setAnchor(0.5f, 0.5f);
                }

                if (t < 1.0) {

                    handler.postDelayed(this, 16);

                } else {

                    // Visibility is applied only after the last frame, to whichever marker that
                    // frame added.
                    if (hideMarker) {
                        driverMarker.setVisible(false);
                    } else {
                        driverMarker.setVisible(true);
                    }
                }
            }
        });
    }


    /**
     * Uses Location.bearingTo on two Location objects built from the points, giving degrees east
     * of true north.
     */
    private static float bearingBetweenLatLngs(com.google.android.gms.maps.model.LatLng beginLatLng, com.google.android.gms.maps.model.LatLng endLatLng) {

        Location beginLocation = convertLatLngToLocation(beginLatLng);
        Location endLocation = convertLatLngToLocation(endLatLng);

        return beginLocation.bearingTo(endLocation);
    }

    /**
     * The provider name is only a label, and only latitude and longitude are set.
     */
    private static Location convertLatLngToLocation(com.google.android.gms.maps.model.LatLng latLng) {

        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Snaps mCapturedLocations to roads page by page and joins the pages into one list. RoadsApi's
     * await blocks until the response arrives, so this must run off the main thread. With the
     * two-point list from moveMarker, a single page covers indexes 0 to 2, every snapped point is
     * kept, and the loop ends because the offset becomes 2.
     */
    private static List<SnappedPoint> snapToRoads(GeoApiContext context) throws Exception {

        List<SnappedPoint> snappedPoints = new ArrayList<>();
        int offset = 0;
        while (offset < mCapturedLocations.size()) {

            // Calculate which points to include in this request, keeping some overlap with
            // the previous page.
            if (offset > 0) {
                offset -= PAGINATION_OVERLAP;   // Rewind to include some previous points.
            }
            int lowerBound = offset;
            int upperBound = Math.min(offset + PAGE_SIZE_LIMIT, mCapturedLocations.size());

            // Grab the data we need for this page.
            com.google.maps.model.LatLng[] page = mCapturedLocations
                    .subList(lowerBound, upperBound)
                    .toArray(new com.google.maps.model.LatLng[upperBound - lowerBound]);

            // Perform the request. Because we have interpolate=true, we will get extra data points
            // between our originally requested path. To ensure we can concatenate these points, we
            // only start adding once we've hit the first new point (i.e. skip the overlap).
            SnappedPoint[] points = RoadsApi.snapToRoads(context, true, page).await();
            boolean passedOverlap = false;
            for (SnappedPoint point : points) {

                // Once a point at or past the overlap is seen, every later point in the page is
                // kept as well. The flag never switches back within a page.
                if (offset == 0 || point.originalIndex >= PAGINATION_OVERLAP - 1) {

                    passedOverlap = true;
                }

                if (passedOverlap) {
                    snappedPoints.add(point);
                }
            }

            // The next page starts where this page ended, before the rewind at the top of the
            // loop.
            offset = upperBound;
        }

        return snappedPoints;
    }

    /**
     * With a known device location, adds a pin there and animates the camera to it at zoom 15.
     * Without one it does nothing.
     */
    private synchronized void zoomSource() {
        try {

            if (sourceLatlng != null) {

                Location location = new Location("My Location");

                Double sourceLat = sourceLatlng.latitude;
                Double sourceLong = sourceLatlng.longitude;

                location.setLatitude(sourceLat);
                location.setLongitude(sourceLong);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(sourceLatlng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
                Marker marker = mGoogleMap.addMarker(markerOptions);

                CameraPosition cameraPosition = new CameraPosition
                        .Builder().target(sourceLatlng)
                        .zoom(15).tilt(0).build();

                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the argument is non-null.
     */
    private boolean isNull(String string) {

        return string != null ? true : false;
    }

    /**
     * Returns true when the argument is non-null.
     */
    private boolean isDoubleNull(Double string) {

        return string != null ? true : false;
    }


    View.OnClickListener cancelRideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a network connection the tap does nothing, so a cancel request is never sent
            // while offline.
            if (Util.checkNetStatus(getActivity())) {

                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                final AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(getString(R.string.HULI));
                alertDialog.setMessage("Are you sure you want to cancel the ride?");

                alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Stops the activity's periodic driver-location timer, so no further
                            // position polling runs for the cancelled ride.
                            if (HomeActivity.getDriverLocationTimer != null) {
                                HomeActivity.getDriverLocationTimer.purge();
                                HomeActivity.getDriverLocationTimer.cancel();
                            }
                            JSONObject passData = new JSONObject();
                            passData.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                            passData.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                            passData.put("driverId", DatabaseHelper.getAccountDetails(getActivity(), "driverId"));
                            // The cancel request carries the stored user, ride and driver ids,
                            // marks the passenger as the canceller and records the current time in
                            // milliseconds.
                            passData.put("canceledBy", "PASSENGER");
                            passData.put("time", System.currentTimeMillis());
                            Log.d("reject", "+" + passData.toString());
                            Util.isJourneyStarted = false;

                            // Resets the one-time fetch guard, so the next ride's first live
                            // position again asks the server for distance and duration.
                            Params.IS_GOOGLEAPICALLEDJ = 0;
                            HomeActivity.cancelRequest(passData);
                            MainHomeFragment homeFragment = new MainHomeFragment();
                            // Pushing with shouldAdd false clears the back stack, so Back does not
                            // bring back the cancelled ride's screen.
                            pushFragments(homeFragment, false, null);

                            Log.d("reject", "+" + DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                            Log.d("reject", "+" + DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                            Log.d("reject", "+" + user.getRideId());
                            Log.d("reject", "+" + user.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining records "false" under ChangeDestination before closing the
                        // dialog.
                        DatabaseHelper.setAccountDetails(getActivity(), "ChangeDestination", "false");
                        alertDialog.dismiss();
                        alertDialog.cancel();

                    }
                });
                alertDialog.show();

            }
        }
    };


    /**
     * Matches the type exactly, letter case included, so "sedan" falls through to the default
     * sedan image. Callers pass a non-null type, because a switch on a null String throws
     * NullPointerException.
     */
    public void setCarIcon(String carType) {
        switch (carType) {
            case "Sedan (AC)":
                carImage.setImageResource(R.drawable.ic_sedan_ac);
                break;
            case "SUV (AC)":
                carImage.setImageResource(R.drawable.ic_suv);
                break;
            case "SUV":
                carImage.setImageResource(R.drawable.ic_suv);
                break;
            case "Hatchback(mini)":
                carImage.setImageResource(R.drawable.ic_hatchback_mini);
                break;
            case "E-Rickshaw":
                carImage.setImageResource(R.drawable.auto_side_view);
                break;
            case "Toto":
                carImage.setImageResource(R.drawable.toto_side_view);
                break;
            case "Sedan":
                carImage.setImageResource(R.drawable.ic_sedan_png);
                break;
            case "Mini":
                carImage.setImageResource(R.drawable.ic_hatchback_png);
                break;
            case "Hatchback":
                carImage.setImageResource(R.drawable.ic_hatchback_png);
                break;
            case "Bike":
                carImage.setImageResource(R.drawable.ic_bike);
                break;
            default:
                carImage.setImageResource(R.drawable.ic_sedan_png);
        }
    }

    /**
     * Asks the server for distance and duration from the driver's stored live position to the
     * stored pickup point. On success it keeps the route points for GetRouteTask, stores distance
     * and duration, and refreshes the ETA. If the stored keys are missing, "NOTFOUND" is placed in
     * the query instead of a coordinate.
     */
    public void getGoogleDistanceTime() {
        try {
            String url = getResources().getString(R.string.server_url) + "/" + "getTimeAndDistance?";

            url = url + "startLatitude=" + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT) + "&startLongitude=" + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON) + "&endLatitude=" + DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude") + "&endLongitude=" + DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude");


            Log.d(LOG_TAG, "getGoogleDistanceTime: " + url);
            GETAPIRequest getapiRequest = new GETAPIRequest();
            getapiRequest.request(getActivity(), new FetchDataListener() {
                @Override
                public void onFetchStart() {

                }

                @Override
                public void onFetchComplete(JSONObject data) {
                    Log.d(LOG_TAG, "onFetchComplete:google " + data.toString());

                    ErrorService errorService = new ErrorService(data, getActivity(), view);
                    try {
                        // Parsing continues only when checkError returns true. Any other outcome
                        // leaves the stored values as they were.
                        boolean errorFlag = errorService.checkError();
                        if (errorFlag) {

                            if (data.has("response")) {

                                JSONObject response = data.getJSONObject("response");

                                if (response.has("location")) {

                                    // Saved in the field so that the next
                                    // GetRouteTask.onPostExecute can draw these points as the
                                    // route.
                                    locationArray = response.getJSONArray("location");
                                    ArrayList<LatLng> directionPoint = new ArrayList<LatLng>();
                                    if (locationArray.length() > 0) {

                                        for (int i = 0; i < locationArray.length(); i++) {
                                            JSONObject row = locationArray.getJSONObject(i);
                                            double latitude = row.getDouble("lat");
                                            double longitude = row.getDouble("lng");
                                            directionPoint.add(i, new LatLng(latitude, longitude));

                                        }

                                    }

                                    PolylineOptions rectLine = new PolylineOptions().width(6)
                                            .color(Color.parseColor("#f39c12"));

                                    Log.d("GETTSKROUTE", "I'm here");


                                }


                                if (response.has("distance")) {
                                    String db_dist = response.getString("distance");
                                    // Distance and duration are stored as the server's strings.
                                    // showETA later divides one by the other.
                                    DatabaseHelper.setAccountDetails(getActivity(), Params.START_JOURNEY_DIST, String.valueOf(db_dist));

                                }
                                if (response.has("duration")) {

                                    String db_eta = response.getString("duration");
                                    DatabaseHelper.setAccountDetails(getActivity(), Params.START_JOURNEY_ETA, String.valueOf(db_eta));

                                }
                                showETA();

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFetchFailure(String msgError) {
                    // The next live position asks again.
                    Params.IS_GOOGLEAPICALLEDJ = 0;
                }
            }, url);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Estimates arrival from the stored server distance and duration, scaled to the current
     * straight-line distance between pickup and driver. When either stored value is missing, the
     * estimate stays 0 and the current time is shown.
     */
    public void showETA(){

        String db_dist = DatabaseHelper.getAccountDetails(getActivity(), Params.START_JOURNEY_DIST);
        String db_eta= DatabaseHelper.getAccountDetails(getActivity(), Params.START_JOURNEY_ETA);

        double est_eta = 0;
        if(!db_dist.equalsIgnoreCase("NOTFOUND") && !db_eta.equalsIgnoreCase("NOTFOUND")) {

            Location location1 = new Location("srcLoc");

            location1.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude")));
            location1.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude")));

            Location location2 = new Location("destLoc");
            location2.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude")));
            location2.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude")));

            Location location3 = new Location("driverLoc");
            location2.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT)));
            location2.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON)));

            Float distanceInMeters = location1.distanceTo(location2);

            float[] straightlineDist = new float[1];
            // Writes the straight-line distance in metres between the pickup point and the
            // driver's stored position into straightlineDist[0].
            Location.distanceBetween(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT)), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON)), straightlineDist);
            // Scale the server's duration/distance ratio to the current straight-line distance
            double mult_factor = Double.parseDouble(db_eta) / Double.parseDouble(db_dist);

            if(mult_factor != 0){
                // For example, a stored ratio of 0.003 and a straight-line distance of 2500 m give
                // an estimate of 7.5.
                est_eta = mult_factor * straightlineDist[0];
            }else {
                est_eta = Double.parseDouble(db_eta);
            }
            Log.d(LOG_TAG, "showETA: "+ est_eta + " mult_factor  "+mult_factor+" straightlineDist "+ (straightlineDist[0] / 1000));
            Log.d(LOG_TAG, "showETA: srclat "+DatabaseHelper.getAccountDetails(getActivity(),"fromLocationLatitude")+" srclon "+DatabaseHelper.getAccountDetails(getActivity(),"fromLocationLongitude"));
            Log.d(LOG_TAG, "showETA: driverlat "+DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT) +" driverlon "+DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON));

        }

        Calendar calendar = Calendar.getInstance();
        System.out.println(calendar.getTime());
        // The estimate is added as whole minutes, and the cast truncates, so 7.5 becomes 7.
        calendar.add(calendar.MINUTE, (int) est_eta);
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String needTime = df.format(calendar.getTime());
        String uploadData;
        if (calendar.get(calendar.MINUTE) < 10) {
            uploadData = "0" + calendar.get(calendar.MINUTE);
            uploadData = String.valueOf(uploadData);
        } else {
            uploadData = String.valueOf(calendar.get(calendar.MINUTE));
        }

        if (calendar.get(calendar.HOUR_OF_DAY) > 12) {

        }
        // Both labels get the same text, because only one of them is visible depending on the
        // panel state.
        driverETA.setText("Ride is arriving at " + needTime + " (approx.)");
        driverETA2.setText("Ride is arriving at " + needTime + " (approx.)");

    }
    /**
     * Set to true after each route task finishes drawing.
     */
    private boolean isReady = false;

    /**
     * Resolves the pickup and driver positions and fetches a driving-direction document off the
     * main thread. The route is then drawn on the UI thread in onPostExecute. The source for
     * coordinates is chosen in order: responseServer, then the User, then stored account values.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {
        String response = "";

        @Override
        protected String doInBackground(String... urls) {

            try {

                if (responseServer != null) {

                    sourcelat = responseServer.getString("startLatitude");
                    sourcelng = responseServer.getString("startLongitude");
                    destlat = responseServer.getString("endLatitude");
                    destlng = responseServer.getString("endLongitude");

                    // The driver position comes from the User when both coordinates are set, and
                    // otherwise from storage. A stored "NOTFOUND" makes Double.valueOf throw
                    // NumberFormatException, which the outer catch absorbs, leaving driverLat and
                    // driverLon as they were.
                    if(user.getDriverLatitude() != null && user.getDriverLongitude() != null){

                        driverLat = user.getDriverLatitude();
                        driverLon = user.getDriverLongitude();
                        driverLocation = new LatLng(driverLat,driverLon);

                    }else {
                        driverLat = Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLatitude"));
                        driverLon =Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLongitude") );
                        driverLocation = new LatLng(driverLat,driverLon);
                    }
                } else if (user != null) {

                    sourcelat = String.valueOf(user.getFromLatitude());
                    sourcelng = String.valueOf(user.getFromLongitude());
                    destlat = String.valueOf(user.getToLatitiude());
                    destlng = String.valueOf(user.getToLongitude());

                    if(user.getDriverLatitude() != null && user.getDriverLongitude() != null){

                        driverLat = user.getDriverLatitude();
                        driverLon = user.getDriverLongitude();
                        driverLocation = new LatLng(driverLat,driverLon);

                    }else {
                        driverLat = Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLatitude"));
                        driverLon =Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLongitude") );
                        driverLocation = new LatLng(driverLat,driverLon);
                    }

                } else {

                    sourcelat = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude");
                    sourcelng = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude");

                    driverLat = Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLatitude"));
                    driverLon =Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLongitude") );
                    driverLocation = new LatLng(driverLat,driverLon);

                    Log.d(LOG_TAG, "doInBackground: null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If no branch above set sourcelat, for example because responseServer lacked a key,
            // there is no pickup to route to, and the task ends without drawing.
            double slat, slng;
            try {
                slat = Double.parseDouble(sourcelat);
                slng = Double.parseDouble(sourcelng);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return response;
            }

            // The pickup becomes fromPosition and the driver becomes toPosition only when the
            // driver position is known. Otherwise the user is told the route is still loading, and
            // both fields keep their previous values.
            if (driverLat != null && driverLon != null) {

                fromPosition = new LatLng(slat,slng);

                toPosition = new LatLng(driverLat,driverLon);
                Log.d(LOG_TAG, "doInBackground: from" + fromPosition.latitude+" to"+fromPosition.longitude);
                Log.d(LOG_TAG, "doInBackground: to" + toPosition.latitude+" to"+toPosition.longitude);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.showCustomSnackBar("Waiting to load route", -1);
                    }
                });

            }
            String drvLat =   DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT);
            String drvLon =   DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON);

            v2GetRouteDirection = new GMapV2GetRouteDirection();

            // The route runs from the position last received by broadcast (DRIVER_SOURCE_LAT/LON)
            // to the pickup, fromPosition. It is skipped until a broadcast has stored that position, in which
            // case document keeps its previous value.
            if(fromPosition != null && toPosition != null && drvLat != null && drvLon != null && !drvLat.equalsIgnoreCase("NOTFOUND")  && !drvLon.equalsIgnoreCase("NOTFOUND")) {

                LatLng jLatlonDriver = new LatLng(Double.parseDouble(drvLat),Double.parseDouble(drvLon));
                Log.d("amit", "doInBackground: "+ jLatlonDriver.toString());
                document = v2GetRouteDirection.getDocument(jLatlonDriver, fromPosition,
                        "driving");
            }

            try {
                // A failure to read the duration leaves driverETAValue at its previous value.
                driverETAValue = v2GetRouteDirection.getDurationValue(document);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Any run that gets past the coordinate parse reports "Success", including runs where
            // no direction document was fetched.
            response = "Success";
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows a placeholder arrival text. showETA replaces it once a live position or
            // distance fetch arrives.
            try {
                Calendar calendar = Calendar.getInstance();
                System.out.println(calendar.getTime());
                calendar.add(calendar.MINUTE, (driverETAValue/60));
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                String needTime = df.format(calendar.getTime());
                String uploadData;
                if (calendar.get(calendar.MINUTE) < 10) {
                    uploadData = "0" + calendar.get(calendar.MINUTE);
                    uploadData = String.valueOf(uploadData);
                } else {
                    uploadData = String.valueOf(calendar.get(calendar.MINUTE));
                }

                if (calendar.get(calendar.HOUR_OF_DAY) > 12) {

                }
                driverETA.setText("Ride is arriving at ... (approx.)");
                driverETA2.setText("Ride is arriving at ... (approx.)");
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
            }


            try {
                if (mGoogleMap != null) {
                    Log.d("amit", "onPostExecute: I am clearing map");
                    // Clears every marker and line drawn before, so the pickup pin and route are
                    // redrawn from scratch.
                    mGoogleMap.clear();
                }

                // Rebuilds the route from the points the last distance fetch stored. An empty
                // array gives an empty line and no camera move.
                ArrayList<LatLng> directionPoint = new ArrayList<LatLng>();
                if (locationArray.length() > 0) {

                    for (int i = 0; i < locationArray.length(); i++) {
                        JSONObject row = locationArray.getJSONObject(i);
                        double latitude = row.getDouble("lat");
                        double longitude = row.getDouble("lng");
                        directionPoint.add(i, new LatLng(latitude, longitude));

                    }

                }

                if (result.equalsIgnoreCase("Success")) {

                    if (mGoogleMap != null) {

                        mGoogleMap.clear();
                    }

                    PolylineOptions rectLine = new PolylineOptions().width(6)
                            .color(Color.parseColor("#7F000000"));

                    Log.d("GETTSKROUTE", "I'm here");
                    String drvLat =   DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT);
                    String drvLon =   DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON);
                    // Before the first live position there is none stored, and the driver stays where
                    // the ride's state put him.
                    LatLng jLatlonDriver = drvLat.equalsIgnoreCase("NOTFOUND") || drvLon.equalsIgnoreCase("NOTFOUND") ? toPosition
                            : new LatLng(Double.parseDouble(drvLat),Double.parseDouble(drvLon));

                    // The pickup point gets the same pin icon that zoomSource uses for the device
                    // location.
                    Marker startPos = mGoogleMap.addMarker(new MarkerOptions().position(fromPosition));
                    startPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));

                    rectLine.addAll(directionPoint);
                    mGoogleMap.addPolyline(rectLine);
                    final LatLngBounds.Builder builder = LatLngBounds.builder();

                    // LatLngBounds.Builder.build throws when no point has been added, so the
                    // camera fits the route only when there are route points.
                    if (directionPoint.size() > 0) {
                        for (LatLng point : directionPoint) {
                            builder.include(point);
                        }
                        final LatLngBounds bounds = builder.build();
                        int padding = 150; // offset from the map edges in pixels
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        mGoogleMap.animateCamera(cu);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after every run, whether or not the route could be drawn.
            isReady = true;
        }
    }
}
