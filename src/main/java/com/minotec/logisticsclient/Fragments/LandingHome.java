package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Adapter.RecentRideAdapter;
import com.minotec.logisticsclient.Models.RecentRideItems;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;
import com.minotec.logisticsclient.Utils.RecyclerItemClickListener;
import com.minotec.logisticsclient.Utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import static android.content.ContentValues.TAG;

/**
 * Serves as its own GoogleApiClient connection callback and place-selection listener, though only
 * onConnected and onError have bodies.
 */
@SuppressWarnings("unchecked")
public class LandingHome extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PlaceSelectionListener {

    private static final String LOG_TAG = "++LOGDATA++";
    /**
     * Static, and reassigned on every onCreateView to the label in the current view;
     * showRecentRideList makes it visible only when the parsed ride array is empty.
     */
    public static TextView noData;
    /**
     * Rides parsed by showRecentRideList. The tap listener reads from it by adapter position, so
     * it must hold the same list the adapter shows.
     */
    List<RecentRideItems> posts;
    /**
     * Saved state from the latest onCreateView, passed on to each RecentRideAdapter.
     */
    Bundle bundle;
    /**
     * The inflated layout is kept across onCreateView calls, so coming back to this fragment
     * reuses the same view tree instead of inflating a new one.
     */
    View mview;
    /**
     * Has an empty body; it exists so requestLocationUpdates has a listener, and onDestroy removes
     * this same instance. Position updates therefore never change mylocation.
     */
    LocationListener locationlistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };
    /**
     * Created in onCreate and again in onCreateView; pushed when a recent ride is tapped.
     */
    private MainHomeFragment mainHomeFragment;
    private LocationFragment locationFragment;
    /**
     * Set in onMapReady.
     */
    private GoogleMap mGoogleMap;
    /**
     * Device position taken from mylocation when the location-settings check succeeds; stays null
     * until then.
     */
    private LatLng sourceLatlng;
    /**
     * Destination field. It is made non-focusable so a touch goes to toLocationListener and opens
     * the picker instead of the keyboard.
     */
    private EditText autocompleteET;
    private MapView mMapView;
    /**
     * Built only when the network check in onCreate passes, otherwise null; getMyLocation and
     * onDestroy both check for null before using it.
     */
    private GoogleApiClient googleApiClient;
    private EditText toWhere;
    private RecyclerView recentRideContainer;
    /** The recent-ride tap listener that onResume last added, taken off before it adds a new one. */
    private RecyclerView.OnItemTouchListener recentRideTapListener;
    private RecentRideAdapter recentRideAdpater;
    private ProgressBar loader;
    private FragmentManager manager;
    /**
     * Reset to zero by pushFragments.
     */
    private int backCount;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private LatLng fromPosition;
    private LatLng toPosition;
    /**
     * Last known fix from the fused provider; null while the provider has none.
     */
    private Location mylocation;
    private LatLng destinationLatLng = null;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;

    /**
     * Reference to this fragment for the anonymous classes below, where this would mean the inner
     * object; also handed to the API client builder and the adapter.
     */
    private LandingHome landingHome;
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * connect() in setUpGClient is asynchronous, so the getMyLocation call just after it finds the
     * client not yet connected and does nothing. The real fetch comes later through onConnected
     * and the map callback.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landingHome = this;
        if (Util.checkNetStatus(getActivity())) {
            setUpGClient();
            getMyLocation();
            locationFragment = new LocationFragment();
            mainHomeFragment = new MainHomeFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls re-bind the fields below to the kept view.
        if (mview == null) {
            if (container != null) {
                container.removeView(mview);
            }
            mview = (View) inflater.inflate(R.layout.fragment_landing_home, container, false);
            // The location type is set to "TO" only when the view is first inflated;
            // toLocationListener sets it again before opening the picker.
            GlobalDataService.getInstance().setLocationType("TO");
        }
        // Stored so showRecentRideList can hand it to the adapter.
        bundle = savedInstanceState;
        landingHome = this;
        mMapView = (MapView) mview.findViewById(R.id.map);
        noData = (TextView) mview.findViewById(R.id.noData);
        recentRideContainer = (RecyclerView) mview.findViewById(R.id.recentPlaces);
        loader = (ProgressBar) mview.findViewById(R.id.progress_Indicator_landing);
        // Top-to-bottom layout for now; showRecentRideList replaces it with a reversed one once
        // data arrives.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recentRideContainer.setLayoutManager(layoutManager1);
        // Loader and empty-list label start hidden each time the view is bound.
        loader.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // MapView needs its host's onCreate passed on before getMapAsync can deliver a map; a
        // failure is printed and the screen carries on.
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Applies the light font to the whole layout; a failure only leaves the default font.
            MyFont.applyCustomFont((ViewGroup) mview,
                    MyFont.TYPEFACE.FontLight(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Recreated here whatever the network check in onCreate decided, so mainHomeFragment
            // is not null when a tapped ride pushes it.
            locationFragment = new LocationFragment();
            mainHomeFragment = new MainHomeFragment();
            // The listener is attached on every bind because mview, and so this field, may be the
            // same kept view.
            autocompleteET = (EditText) mview.findViewById(R.id.toLocationET);
            autocompleteET.setFocusable(false);
            autocompleteET.setOnTouchListener(toLocationListener);
            // These use HomeActivity's static toolbar and title; if either throws, the catch below
            // also skips getRecentLocations.
            HomeActivity.actionbarTitle.setText(getResources().getString(R.string.tygr));
            HomeActivity.mToolbar.setVisibility(View.VISIBLE);
            // Recent trips are requested each time the view is bound.
            getRecentLocations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mview;
    }

    //Google ApiClient.............
    private synchronized void setUpGClient() {
        // Registers this fragment for the connection result and adds the location and two places
        // APIs; the outcome of connect() arrives in onConnected or onConnectionFailed.
        try {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(landingHome)
                    .addOnConnectionFailedListener(landingHome)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when fine location is already granted. Otherwise it asks through the activity
     * with request code 103 and returns false; the grant is handled in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {

        int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 103);

            return false;
        }
        return true;
    }

    /**
     * Does nothing unless the client exists and is connected. With permission it reads the last
     * fix, starts updates and checks location settings asynchronously; without it, it only calls
     * connect() again.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // May be null when the provider has no fix yet; the settings callback handles
                    // that case.
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    // Updates are asked for every 3000 ms at most, only after a move of at least
                    // 10 m, at high accuracy.
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setSmallestDisplacement(10);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    // Updates go to the empty locationlistener, so mylocation changes only through
                    // getLastLocation.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationlistener);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback() {

                        @Override
                        public void onResult(@NonNull Result result) {
                            // The answer may come after another screen took this one's place.
                            if (getActivity() == null) {
                                return;
                            }
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // Permission is checked again because this callback runs later
                                    // than the first check.
                                    int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionLocation
                                            == PackageManager.PERMISSION_GRANTED) {
                                        // With a fix: store the pickup coordinates, the bounds box
                                        // and the address under fixed account keys.
                                        if (mylocation != null) {
                                            Double latitude = mylocation.getLatitude();
                                            Double longitude = mylocation.getLongitude();
                                            sourceLatlng = new LatLng(latitude, longitude);

                                            Location location = new Location("location");
                                            // These keys are read back by sendLocationsToServer as
                                            // the trip's start point.
                                            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLatitude", String.valueOf(sourceLatlng.latitude));
                                            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLongitude", String.valueOf(sourceLatlng.longitude));

                                            // Bounds around the pickup point from Util.toBounds;
                                            // stored both in Params.BOUNDS and as its string form
                                            // under LOCAL_BOUND.
                                            LatLngBounds LatLngBound = Util.toBounds(sourceLatlng, 100000);
                                            Log.d("++LOGDATA++", "onResult: LOCAL BOUND " + LatLngBound.toString());
                                            Params.BOUNDS = LatLngBound;
                                            DatabaseHelper.setAccountDetails(getActivity(), "LOCAL_BOUND", String.valueOf(LatLngBound));

                                            location.setLatitude(latitude);
                                            location.setLongitude(longitude);
                                            Log.d("++LOGDATA++", "onResult: setting current location");
                                            // The address has every "null" substring removed, so
                                            // "nullMain Road" is stored as "Main Road".
                                            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationStr", Util.getAddressFromLocation(getActivity(), location).replace("null", ""));

                                        } else {
                                            // Without a fix it reads the last location again and
                                            // re-runs the whole method, which starts another
                                            // update request and settings check. This repeats
                                            // until a fix arrives.
                                            mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                            getMyLocation();
                                        }
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                                default:
                                    break;
                            }
                            // Second pass over the same status: SUCCESS falls through into the
                            // RESOLUTION_REQUIRED branch, so both call startResolutionForResult
                            // with code 105, which onActivityResult handles. A SendIntentException
                            // is ignored.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        Log.d("++LOGDATA++", "onResult: here ");
                                        status.startResolutionForResult(
                                                getActivity(), 105);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });
                } else {
                    // Without permission it only reconnects; permission itself is requested from
                    // onMapReady.
                    googleApiClient.connect();
                }
            }
        }
    }

    /**
     * Sends {"userId": stored id, "type": "tripDetails"} through HomeActivity.sendRequest, for
     * example {"userId":"42","type":"tripDetails"}. Any failure while building or sending is
     * printed and nothing is sent.
     */
    public void getRecentLocations() {
        try {
            String userId = DatabaseHelper.getAccountDetails(getActivity(), "userId");
            JSONObject reqData = new JSONObject();
            reqData.put("userId", userId);
            reqData.put("type", "tripDetails");
            Log.d(TAG, "getRecentLocations: --->");
            HomeActivity.sendRequest(reqData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null array no list is built, but the progress dialog is still closed and the
     * container made visible. Each call replaces the adapter and the posts list.
     */
    public void showRecentRideList(JSONArray data) {
        Log.d("++data++", "showRecentRideList:>>>>>> " + data);
        if (data != null) {
            // IDENTITY naming means JSON keys must match RecentRideItems field names exactly.
            Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.IDENTITY).create();
            posts = new ArrayList<>();
            RecentRideItems[] codes = gson.fromJson(data.toString(), RecentRideItems[].class);
            posts.addAll(Arrays.asList(codes));
            recentRideAdpater = new RecentRideAdapter(posts, landingHome, googleApiClient, bundle);
            recentRideContainer.setAdapter(recentRideAdpater);
            // Reverse layout puts position 0 at the bottom; with three rides the list then scrolls
            // to show position 1, the second ride.
            recentRideContainer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
            recentRideAdpater.notifyDataSetChanged();
            if (posts != null && posts.size() > 1)
                recentRideContainer.smoothScrollToPosition(1);

            // Only an empty array shows the label; a non-empty one does not hide it again.
            if (posts.size() <= 0) {
                noData.setVisibility(View.VISIBLE);
            }
        }
        RequestQueueService.cancelProgressDialog();
        recentRideContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        HomeActivity.backEnabled = true;
    }

    /** The activity hands on the answer to the request with code 103; a grant fetches the location. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
    }

    /**
     * Removes updates with the same listener instance that was registered and disconnects; skipped
     * when onCreate never built the client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationlistener);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String[] str = {"All our drivers seems to be busy.\nPlease try after sometime"};
        int min = 0;
        int max = str.length;
        int random = ThreadLocalRandom.current().nextInt(min, max - 1 + 1);

        HomeActivity.backEnabled = true;
        // The popup is shown once and the shared flag cleared, so a later resume does not show it
        // again until something sets the flag.
        if (Util.isAutocancel) {
            Log.d(TAG, "onResume: if " + Util.isAutocancel);
            HomeActivity.showPopup(str[0], R.drawable.ic_sick);
            Util.isAutocancel = false;
        } else {
            Log.d(TAG, "onResume: else " + Util.isAutocancel);

        }

        // Removes the listener the last resume added before adding a new one, so repeated resumes
        // do not stack listeners and fire several times per tap. On the first resume the field is
        // still null.
        recentRideContainer.removeOnItemTouchListener(recentRideTapListener);
        recentRideContainer.addOnItemTouchListener(recentRideTapListener = new RecyclerItemClickListener(getActivity(), recentRideContainer, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap does anything only when both network checks pass.
                if (Util.checkNetStatus(getActivity()) && Util.isNetworkAvailable(getActivity())) {
                    String toLocation;
                    Double endLatitude, endLongitude;

                    // The destination is read from posts at the tapped position, so the adapter
                    // and posts must stay in step.
                    endLatitude = Double.valueOf(posts.get(position).getEndLatitude());
                    endLongitude = Double.valueOf(posts.get(position).getEndLongitude());
                    toLocation = posts.get(position).getToLocation();


                    // Stored under the to-location keys that sendLocationsToServer reads right
                    // after; HomeActivity's static instance serves as the context.
                    DatabaseHelper.setAccountDetails(HomeActivity.homeActivity, "toLocationLatitude", String.valueOf(endLatitude));
                    DatabaseHelper.setAccountDetails(HomeActivity.homeActivity, "toLocationLongitude", String.valueOf(endLongitude));
                    DatabaseHelper.setAccountDetails(HomeActivity.homeActivity, "toLocationStr", toLocation);

                    // The request is built on its own thread, so the screen change below does not
                    // wait for it.
                    sendLocationsToServer();

                    pushFragments(mainHomeFragment, true, null);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private synchronized void zoomSource() {
        try {
            if (sourceLatlng != null) {
                Location mylocation = new Location("My Location");
                Double latitude = sourceLatlng.latitude;
                Double longitude = sourceLatlng.longitude;
                mylocation.setLatitude(latitude);
                mylocation.setLongitude(longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 105, the location-settings resolution, is handled: OK fetches the location again,
     * cancel shows the GPS snackbar, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Check for the integer request code originally supplied to startResolutionForResult().
            case 105:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity(), "test", Toast.LENGTH_SHORT).show();
                        getMyLocation();
                        break;
                    case Activity.RESULT_CANCELED:

                        showLocationSnackBar();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The action hides its own button and retries getMyLocation; needs the fragment attached,
     * since getActivity() supplies the root view and the color.
     */
    public void showLocationSnackBar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please turn on your GPS to continue", Snackbar.LENGTH_LONG).setAction("TURN ON GPS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                getMyLocation();
            }
        }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        snackbar.show();
    }

    /**
     * A long snackbar on the activity's content view with its text recolored; it also needs the
     * fragment attached.
     */
    public void showCustomSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        TextView tview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tview.setTextColor(Color.parseColor("#fcc71a"));
        snackbar.show();
    }

    /**
     * The map is delivered later to onMapReadyCallback.
     */
    private void setUpMap() {
        try {
            mMapView.getMapAsync(onMapReadyCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for permission instead of fetching location when fine location is not yet granted.
     * onRequestPermissionsResult fetches it after the grant.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                mGoogleMap = googleMap;
                if (mGoogleMap != null) {
                    // getActivity() is null once the fragment is detached, and then nothing is
                    // done.
                    if (getActivity() != null) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            try {
                                getMyLocation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            checkAndRequestPermissions();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces whatever is in fragment_container with animation. With shouldAdd the change goes on
     * the back stack under "ScreenStack" so Back returns here; otherwise every back-stack entry is
     * popped first, and tag may be null.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd, String tag) {
        backCount = 0;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragment, tag);
        if (shouldAdd) {
            ft.addToBackStack("ScreenStack");
        } else {
            // POP_BACK_STACK_INCLUSIVE with a null name pops all entries; the pop is queued before
            // this transaction's commit.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
        ft.commit();
    }

    /**
     * Acts only on ACTION_UP, so one tap opens one picker. It records this fragment as the back
     * target and "TO" as the location type in GlobalDataService, then pushes
     * WhereToLocationFragment and consumes the event; other events, or failed network checks,
     * return false.
     */
    View.OnTouchListener toLocationListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Util.checkNetStatus(getActivity()) && Util.isNetworkAvailable(getActivity())) {
                        Log.d(TAG, "onTouch: toLocationListener");
                        GlobalDataService.getInstance().setBackFragment(landingHome);
                        GlobalDataService.getInstance().setLocationType("TO");
                        WhereToLocationFragment whereToLocationFragment = new WhereToLocationFragment();
                        pushFragments(whereToLocationFragment, true, null);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return false;
        }
    };

    /**
     * Start of the chain from connection to map to location fetch.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            setUpMap();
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

    @Override
    public void onPlaceSelected(Place place) {

    }

    @Override
    public void onError(Status status) {
        // Place-selection errors are only logged.
        Log.d(LOG_TAG, "onError: " + status.toString());
    }

    /**
     * Reads the six stored trip values. Work starts only when both address strings are non-empty,
     * not "NOTFOUND" and not "null" in any case; the coordinate strings must then parse as
     * doubles.
     */
    private void sendLocationsToServer() {
        Log.d(LOG_TAG, "sendLocationsToServer: call");
        String dbFromLat = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude");
        String dbFromLng = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude");
        String dbFromStr = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr");
        String dbToLat = DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude");
        String dbToLng = DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude");
        String dbToStr = DatabaseHelper.getAccountDetails(getActivity(), "toLocationStr");

        if (!dbFromStr.equals("") && !dbToStr.equals("") && !dbFromStr.equals("NOTFOUND") && !dbToStr.equals("NOTFOUND") && !dbToStr.equalsIgnoreCase("null") && !dbFromStr.equalsIgnoreCase("null")) {
            LatLng toPosition = new LatLng(Double.parseDouble(dbToLat), Double.parseDouble(dbToLng));
            LatLng fromPosition = new LatLng(Double.parseDouble(dbFromLat), Double.parseDouble(dbFromLng));
            // Route lookup and request building run on a new thread; the two positions above are
            // captured as effectively final locals.
            Thread locationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(LOG_TAG, "sendLocationsToServer: in try");
                        if (fromPosition != null && toPosition != null) {
                            JSONObject reqData = new JSONObject();
                            JSONObject sendRideReqData = new JSONObject();
                            int duration = 0;
                            JSONObject distance = null;

                            GMapV2GetRouteDirection v2GetRouteDirection = new GMapV2GetRouteDirection();
                            if (v2GetRouteDirection != null) {
                                try {
                                    Document doc = null;
                                    doc = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
                                    // -1 passes through unchanged; other values are divided by 60
                                    // with integer division, so 754 gives 12.
                                    if (v2GetRouteDirection.getDurationValue(doc) == -1) {
                                        duration = -1;
                                    } else {
                                        duration = v2GetRouteDirection.getDurationValue(doc) / 60;
                                    }
                                    distance = v2GetRouteDirection.getDistance(doc);
                                } catch (Exception e) {
                                    duration = -1;
                                    Log.d("QUERY", "Query Limit Over");
                                }

                                // Uses the stored userId unless it reads "NOTFOUND", in which case
                                // the id comes from GlobalDataService.
                                if (DatabaseHelper.getAccountDetails(getActivity(), "userId").equalsIgnoreCase("NOTFOUND")) {
                                    reqData.put("userId", GlobalDataService.getInstance().getUserId());
                                } else {
                                    reqData.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                                }
                                reqData.put("startLatitude", fromPosition.latitude);
                                reqData.put("startLongitude", fromPosition.longitude);
                                reqData.put("endLatitude", toPosition.latitude);
                                reqData.put("endLongitude", toPosition.longitude);
                                reqData.put("fromLocation", dbFromStr);
                                reqData.put("toLocation", dbToStr);
                                // reqData is the payload sent now; sendRideReqData repeats the
                                // same trip fields with type GenerateTxnId and is only stored, not
                                // sent.
                                reqData.put("type", "GetCarDetails");
                                if (distance != null && distance.has("distanceVal")) {
                                    reqData.put("travelDistance", distance.getString("distanceVal"));
                                    Log.d("++LOGDATA++", "onCreateView: eta " + duration + " dist " + distance.toString());
                                } else {
                                    reqData.put("travelDistance", "-1");
                                }
                                reqData.put("eta", duration);
                                reqData.put("city", DatabaseHelper.getAccountDetails(getActivity(), "CITY_NAME"));
                                reqData.put("franchiseId", 78);

                                //Ride Request Data
                                sendRideReqData.put("userId", reqData.getString("userId"));
                                sendRideReqData.put("startLatitude", fromPosition.latitude);
                                sendRideReqData.put("startLongitude", fromPosition.longitude);
                                sendRideReqData.put("endLatitude", toPosition.latitude);
                                sendRideReqData.put("endLongitude", toPosition.longitude);
                                sendRideReqData.put("fromLocation", dbFromStr);
                                sendRideReqData.put("toLocation", dbToStr);
                                sendRideReqData.put("type", "GenerateTxnId");
                                if (distance != null && distance.has("distanceVal")) {
                                    sendRideReqData.put("travelDistance", distance.getString("distanceVal"));
                                    Log.d("++LOGDATA++", "onCreateView: eta " + duration + " dist " + distance.toString());
                                } else {
                                    sendRideReqData.put("travelDistance", "-1");
                                }
                                sendRideReqData.put("eta", duration);
                                sendRideReqData.put("city", DatabaseHelper.getAccountDetails(getActivity(), "CITY_NAME"));
                                sendRideReqData.put("franchiseId", 78);

                                // Kept as a JSON string under rideRequest, built from the same
                                // distance and eta as the sent request.
                                DatabaseHelper.setAccountDetails(getActivity(), "rideRequest", sendRideReqData.toString());

                                // Reset to 0 right before each send.
                                Params.IS_DUPLICATE = 0;
                                HomeActivity.sendRequest(reqData);
                                Log.d("++whereto++", "onClick: " + reqData.toString());
                                Log.d("++whereto++", "onClick: --" + DatabaseHelper.getAccountDetails(getActivity(), "rideRequest"));
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error or a failed send here is printed, and the thread ends
                        // without retrying.
                        e.printStackTrace();
                    }

                }
            });
            locationThread.start();
        } else if (dbFromStr.equals("NOTFOUND")) {
            showCustomSnackBar("Detecting your current Location..Tap on the top panel to change your pickup location");
        } else if (dbToStr.equals("NOTFOUND")) {
            showCustomSnackBar("Please select drop location");
        }
    }
}
