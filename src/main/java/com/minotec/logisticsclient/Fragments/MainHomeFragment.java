/*
 * Runs the ride-booking home screen: a Google map with the pickup and drop points, a horizontal
 * carousel of car types with ETA and fares, coupon buttons, and the buttons that submit a ride or
 * call the customer-care line. Pickup and drop coordinates and addresses are read from and written
 * to DatabaseHelper account keys, and GlobalDataService carries location state between this screen
 * and the location-picker fragments. The GoogleApiClient is built about one second after onCreate;
 * onConnected calls setUpMap, which leads to onMapReady and then getMyLocation. onResume draws the
 * route whenever both ends are known. showCarList fills the carousel and starts a shared static
 * Timer that resends the stored request; going back, requesting a ride or destroying the view
 * cancels that Timer.
 */
package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Adapter.CarAdapter;
import com.minotec.logisticsclient.Models.Car;
import com.minotec.logisticsclient.Models.CarItems;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.CenterZoomLayoutManager;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;
import com.minotec.logisticsclient.Utils.RecyclerItemClickListener;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import static com.minotec.logisticsclient.Resources.Params.IS_COUPON_APPLIED;
import static com.minotec.logisticsclient.Resources.Params.IS_COUPON_DISPLAYED;

/**
 * Implements the GoogleApiClient callback interfaces so that setUpGClient can register this
 * fragment directly with the client builder. Of the PlaceSelectionListener methods, only onError
 * does anything: it logs the status.
 */
public class MainHomeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PlaceSelectionListener {
    private static final String LOG_TAG = "++LOGDATA++";
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466));
    /**
     * A static Timer, so it outlives any one fragment instance and a new MainHomeFragment sees a
     * timer that an earlier instance scheduled. Only startRequestTimer gives it work. The back
     * button, the ride button and onDestroyView cancel it and set it to null.
     */
    public static Timer t;
    /**
     * Mirrors the stored IS_COUPON_APPLIED value and is reloaded in onCreateView and onResume. The
     * code treats "NOTFOUND" as meaning that no coupon is applied.
     */
    public static String isCouponApplied = "NOTFOUND";
    /**
     * These static view references are reassigned on each onCreateView, so they always point into
     * the most recently inflated layout.
     */
    public static ImageView CouponCodeApply, CouponCodeApplied;
    public static ProgressBar progressBar;
    public static LinearLayout travelTimeBox;
    public static RelativeLayout progressLayout;
    public static EditText fromLocationEditText;
    Document document;
    View mview;
    private RecyclerView recyclerView;
    private CarAdapter carAdapter;
    private List<Car> carList;
    private LinearLayoutManager linearLayoutManager;
    private ImageView go;
    private TextView travelTime;
    private TextView travelTerms;
    private JSONObject passData = new JSONObject();
    private MainHomeFragment mainHomeFragment;
    private User user;
    private TextView toTest;
    String test;
    TextView toLocationTv;
    String userId;
    ImageView backBtn;
    ImageView clearText;
    int backCount;
    RelativeLayout parentLayout;
    private RelativeLayout carListContainer;
    Button ride;
    Button callHelpline;
    private RelativeLayout mapOverlay;
    /**
     * The device's last known fix, set only in getMyLocation's settings callback. It stays null
     * until a fix arrives, and zoomSource, onMapReady's camera setup and the marker step in
     * onResume are all skipped while it is null.
     */
    private LatLng sourceLatlng;
    private LatLng destinationLatLng = null;
    /**
     * The route endpoints. onResume and sendLocationsToServer build them from the stored
     * coordinate strings, and GetRouteTask and the background thread in sendLocationsToServer read
     * them off the UI thread.
     */
    private LatLng fromPosition;
    private LatLng toPosition;
    private String reqCarType = "";
    /**
     * A reusable Location that is only a holder for coordinates. Each caller sets its latitude and
     * longitude just before passing it to Util.getAddressFromLocation.
     */
    Location location = new Location("My Location");
    private String locationType;
    private GMapV2GetRouteDirection v2GetRouteDirection;
    boolean isAirPort;
    /**
     * Copies of the six stored location keys, filled by initialiseDbLocations. "NOTFOUND" is the
     * default and is what the checks in this class compare against to detect an end that has not
     * been chosen.
     */
    String dbFromLat = "NOTFOUND";
    String dbFromLng = "NOTFOUND";
    String dbFromStr = "NOTFOUND";
    String dbToLat= "NOTFOUND";
    String dbToLng= "NOTFOUND";
    String dbToStr= "NOTFOUND";

    /**
     * Filled from the tapped CarItems entry in the carousel tap listener and copied into the ride
     * request. Until a car is tapped they keep the string "0" and the time range keeps 0.
     */
    private String minFare = "0";
    private String maxFare = "0";
    private int minTimeInt = 0;
    private int maxTimeInt= 0;
    private String probableFare = "0";
    private String collectablefare = "0";

    public User getUser() {
        return user;
    }

    /**
     * onResume reads this user only when GlobalDataService's location type is FROM or TO, to
     * refill the matching address field. When the user is null, those fields are left as onStart
     * set them.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public JSONObject getPassData() {
        return passData;
    }

    public void setPassData(JSONObject passData) {
        this.passData = passData;
    }


    /**
     * setRetainInstance(true) keeps this object across configuration changes, so mview, the map
     * and the location fields survive and onCreateView can reuse the existing view tree. The
     * location client is set up here, once per instance, rather than once per view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHomeFragment = this;
        v2GetRouteDirection = new GMapV2GetRouteDirection();
        setUpGClient();

        setRetainInstance(true);

    }

    /**
     * Binds every view, restores coupon and travel-time visibility from stored flags, applies the
     * custom font and wires the click listeners. MapView.onCreate is forwarded here; onResume,
     * onPause and onDestroy forward the rest of the MapView lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainHomeFragment = this;
        // With a retained instance, inflating only once lets the same view tree, including the
        // MapView and its state, be returned again after a configuration change.
        if (mview == null) {
            if (container != null) {
                container.removeView(mview);
            }
            mview = inflater.inflate(R.layout.fragment_main_home, container, false);
        }
        // Loads the stored locations before anything else in the view setup can read the db
        // fields.
        initialiseDbLocations();
        progressBar = (ProgressBar) mview.findViewById(R.id.progress_Indicator_main);
        progressLayout = (RelativeLayout) mview.findViewById(R.id.progress_layout);
        travelTime = (TextView) mview.findViewById(R.id.travelTime);
        travelTerms = (TextView) mview.findViewById(R.id.travelTerms);
        travelTimeBox = (LinearLayout) mview.findViewById(R.id.travelTimeBox);
        mapOverlay = (RelativeLayout) mview.findViewById(R.id.mapWaitOverlay);
        CouponCodeApply = (ImageView) mview.findViewById(R.id.couponCodeButton);
        CouponCodeApplied = (ImageView) mview.findViewById(R.id.couponCodeButtonApplied);
        isCouponApplied = DatabaseHelper.getAccountDetails(getActivity(), IS_COUPON_APPLIED);
        // A running resend timer stays, so that it can still be stopped.
        if (t == null) {
            t = new Timer();
        }
        // Both coupon icons start hidden. onResume and showCarList then show at most one of them,
        // chosen by the stored IS_COUPON_APPLIED value.
        CouponCodeApplied.setVisibility(View.INVISIBLE);
        CouponCodeApply.setVisibility(View.INVISIBLE);
        // The global flag is compared case-insensitively with "TRUE". Any other value leaves the
        // travel-time box as the layout defines it.
        if (Params.IS_CAR_AVAILABLE.equalsIgnoreCase("TRUE")) {
            travelTimeBox.setVisibility(View.VISIBLE);
        }
        // If the custom font fails to load, the exception is logged and the view is still built
        // and returned with its default typeface.
        try {
            MyFont.applyCustomFont((ViewGroup) mview, MyFont.TYPEFACE.FontLight(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.checkNetStatus(getActivity());

        userId = DatabaseHelper.getAccountDetails(getActivity(), "userId");
        mMapView = (MapView) mview.findViewById(R.id.map);
        recyclerView = (RecyclerView) mview.findViewById(R.id.carList);
        go = (ImageView) mview.findViewById(R.id.go);
        carListContainer = (RelativeLayout) mview.findViewById(R.id.carListContainer);
        toLocationTv = (TextView) mview.findViewById(R.id.toLocationEditText);
        Log.d(LOG_TAG, "run: " + test);

        Toolbar mtoolbar = (Toolbar) mview.findViewById(R.id.search_toolbar);
        backBtn = (ImageView) mtoolbar.findViewById(R.id.backIcon);
        clearText = (ImageView) mtoolbar.findViewById(R.id.clearText);
        fromLocationEditText = (EditText) mtoolbar.findViewById(R.id.autocomplete_ET);
        fromLocationEditText.setVisibility(View.VISIBLE);
        fromLocationEditText.setHint(getResources().getString(R.string.what_is_your_pick_up_location));
        mapOverlay.setVisibility(View.VISIBLE);
        // Hides the activity's shared toolbar because this screen uses its own search toolbar,
        // whose back, clear and pickup views are found just above.
        Toolbar toolbar1 = (Toolbar) getActivity().findViewById(R.id.custom_toolbar);
        toolbar1.setVisibility(View.GONE);
        ride = (Button) mview.findViewById(R.id.ride);
        callHelpline = (Button) mview.findViewById(R.id.callHelp);
        // A horizontal layout manager for the car carousel. setHasFixedSize tells RecyclerView
        // that adapter changes do not alter its own size, so it can skip a full relayout on data
        // changes.
        CenterZoomLayoutManager layoutManager = new CenterZoomLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        // These click listeners are set again in onResume, which also adds the touch listener on
        // the pickup field.
        toLocationTv.setOnClickListener(toLocationListener);
        fromLocationEditText.setOnClickListener(fromLocationListener);

        try {
            HomeActivity.mToolbar.setVisibility(View.GONE);
            // MapView requires onCreate before its onResume and getMapAsync. Both run later, in
            // onResume and setUpMap.
            mMapView.onCreate(savedInstanceState);
            v2GetRouteDirection = new GMapV2GetRouteDirection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        backBtn.setOnClickListener(backBtnListener);
        clearText.setOnClickListener(clearTextListener);
        CouponCodeApply.setOnClickListener(CouponCodeApplyListener);
        CouponCodeApplied.setOnClickListener(CouponCodeAppliedListener);
        // Keeps the keyboard closed on entry. onStart and onResume set the soft input mode again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return mview;
    }

    /**
     * Reassigned by onMapReady and setMarkerOnMap. Its onFinish, about one second after start,
     * hides the waiting overlay and shows the map.
     */
    CountDownTimer countDownTimerOverlay;

    /**
     * Cancels any earlier Timer and schedules a fresh one. The task first runs after 10 seconds
     * and then every 30 seconds. Each run parses the stored "rideRequestDB" JSON and resends it
     * through HomeActivity.sendRequest, on the Timer's own thread. Because each run catches its
     * own exception, a failed parse or a detached fragment is only logged, and the schedule keeps
     * going.
     */
    public void startRequestTimer() {
        if (t != null) {
            t.cancel();
        }
        t = new Timer();
        if (t != null) {
            Params.IS_TIMER_STARTED = 1;
            t.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            try {
                                Log.d(LOG_TAG, ">>>>>>>run: every 15 sec " + DatabaseHelper.getAccountDetails(getActivity(), "rideRequestDB"));
                                HomeActivity.sendRequest(new JSONObject(DatabaseHelper.getAccountDetails(getActivity(), "rideRequestDB")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    10000,
                    30000);
        }
    }

    /**
     * Clears only the shared reference. It does not call cancel.
     */
    public static void setTimerNull() {
        t = null;
    }

    /**
     * Opens the coupon entry dialog. The applied-icon listener below only shows a confirmation
     * popup.
     */
    View.OnClickListener CouponCodeApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCouponPopup(getActivity());
        }
    };
    View.OnClickListener CouponCodeAppliedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeActivity.showPopup("Coupon code applied!", R.drawable.ic_smile);
        }
    };

    /**
     * Builds a cancellable dialog for coupon entry. Submitting empty text sets an error on the
     * input layout and keeps the dialog open. Any edit clears that error through the TextWatcher.
     * Non-empty text resets IS_COUPON_DISPLAYED, hands the code to applyCouponCode and closes the
     * dialog.
     */
    public void showCouponPopup(final Context context) {
        final Dialog popupdialog = new Dialog(context);
        popupdialog.setContentView(R.layout.coupon_popupview);
        final TextView view1 = (TextView) popupdialog.findViewById(R.id.thanksMsg);
        final EditText couponCode = (EditText) popupdialog.findViewById(R.id.couponCodeEditText);
        final Button couponSubmitBtn = (Button) popupdialog.findViewById(R.id.submitCouponBtn);
        final CustomTextInputLayout couponCodeLayout = (CustomTextInputLayout) popupdialog.findViewById(R.id.couponCodeLayout);
        couponCode.setVisibility(View.VISIBLE);
        couponSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!couponCode.getText().toString().isEmpty()) {
                    IS_COUPON_DISPLAYED = false;
                    applyCouponCode(couponCode.getText().toString(), context);
                    popupdialog.cancel();
                } else {
                    couponCodeLayout.setError(getString(R.string.cannot_be_empty));
                }
            }
        });
        couponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                couponCodeLayout.setError(null);
                couponCodeLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        popupdialog.setCanceledOnTouchOutside(true);
        popupdialog.setCancelable(true);
        popupdialog.setTitle("Coupon");
        popupdialog.show();
    }

    /**
     * Runs only when Util.checkNetStatus reports a connection. It takes the stored "rideRequestDB"
     * JSON, adds the code under "promocode" exactly as typed (upper-casing happens only in the log
     * line) and resends it through HomeActivity.sendRequest. If the stored text is missing or is
     * not valid JSON, the JSONException is logged and nothing is sent.
     */
    public void applyCouponCode(String refcode, Context context) {

        boolean internetEnabled = Util.checkNetStatus(getActivity());
        if (internetEnabled) {
            JSONObject p = new JSONObject();
            try {

                p.put("userId", userId);
                p.put("code", refcode);
                p.put("rideId", "");
                String data = DatabaseHelper.getAccountDetails(getActivity(), "rideRequestDB");
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.put("promocode", refcode);
                HomeActivity.sendRequest(jsonObject);
                Log.d(LOG_TAG, "applyCouponCode: " + userId + " " + refcode.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stored coupon state, replaces this screen with LandingHome while emptying the
     * back stack (shouldAdd is false), and then stops the resend timer and resets
     * IS_TIMER_STARTED.
     */
    View.OnClickListener backBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LandingHome landingHome = new LandingHome();
            DatabaseHelper.setAccountDetails(getActivity(), IS_COUPON_APPLIED, "NOTFOUND");
            IS_COUPON_DISPLAYED = false;
            pushbackFragments(landingHome, false, null);
            if (t != null) {
                t.purge();
                t.cancel();
                t = null;
                Params.IS_TIMER_STARTED = 0;
            }
        }
    };
    View.OnClickListener clearTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fromLocationEditText.setText("");
        }
    };
    /**
     * Stores a new MainHomeFragment, not this instance, as the screen to return to, sets the
     * location type to "TO", and pushes the drop-location picker onto the back stack. onResume
     * later reads that type to decide which field to refill.
     */
    View.OnClickListener toLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                MainHomeFragment mainHomeFragment = new MainHomeFragment();
                GlobalDataService.getInstance().setBackFragment(mainHomeFragment);
                GlobalDataService.getInstance().setLocationType("TO");
                WhereToLocationFragment whereTolocationFragment = new WhereToLocationFragment();
                pushFragments(whereTolocationFragment, true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The pickup counterpart of the drop listener: it records a fresh MainHomeFragment as the back
     * target, sets the type to "FROM" and pushes LocationFragment onto the back stack.
     */
    View.OnClickListener fromLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                MainHomeFragment mainHomeFragment = new MainHomeFragment();
                GlobalDataService.getInstance().setBackFragment(mainHomeFragment);
                GlobalDataService.getInstance().setLocationType("FROM");
                LocationFragment locationFragment = new LocationFragment();
                pushFragments(locationFragment, true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Acts only on ACTION_UP, and only when both network checks pass. Returning true consumes the
     * event, so the view's own touch handling does not run and the click listener does not push a
     * second LocationFragment. When a check fails or an exception is caught, it returns false, the
     * touch falls through, and the click listener still opens the picker.
     */
    View.OnTouchListener fromLocationListenerT = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean val = false;
            try {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Util.checkNetStatus(getActivity()) && Util.isNetworkAvailable(getActivity())) {
                        Log.d("ContentValues", "onTouch: fromLocationListenerT");
                        MainHomeFragment mainHomeFragment = new MainHomeFragment();
                        GlobalDataService.getInstance().setBackFragment(mainHomeFragment);
                        GlobalDataService.getInstance().setLocationType("FROM");
                        LocationFragment locationFragment = new LocationFragment();
                        pushFragments(locationFragment, true, null);
                        val = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                val = false;
            }
            return val;
        }
    };


    View.OnClickListener goListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (user != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
            }
        }
    };

    /**
     * Stores the map and, when fine location is granted, turns on buildings and traffic and
     * applies the raw style. If a fix is already known, the map is hidden while the camera target
     * is clamped to Util.toBounds(source, 20000) and the camera zooms to level 20; the overlay
     * timer shows the map again. getMyLocation then runs. Without the permission, the permission
     * is requested with code 103 and the map is left unstyled.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                mGoogleMap = googleMap;
                if (mGoogleMap != null) {
                    MapsInitializer.initialize(getActivity());
                    int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);

                    if (permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
                        mGoogleMap.setBuildingsEnabled(true);
                        mGoogleMap.setTrafficEnabled(true);
                        mGoogleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(
                                        getActivity(), R.raw.style));
                        if (sourceLatlng != null) {
                            countDownTimerOverlay = new CountDownTimer(1000, 5000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    Log.d(LOG_TAG, "====onTick:----> tick");
                                }

                                @Override
                                public void onFinish() {
                                    Log.d(LOG_TAG, "===onFinish:---> ");
                                    mapOverlay.setVisibility(View.GONE);
                                    mMapView.setVisibility(View.VISIBLE);
                                }
                            };
                            countDownTimerOverlay.start();
                            mMapView.setVisibility(View.INVISIBLE);
                            mGoogleMap.setLatLngBoundsForCameraTarget(Util.toBounds(sourceLatlng, 20000));
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sourceLatlng, 20f));
                            Log.d("++CAMERA++", "onCameraMoveStarted:1 ");
                        }

                        try {
                            getMyLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkAndRequestPermissions();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Fills the pickup and drop text from the stored address strings and skips any that are
     * "NOTFOUND". The locals shadow the fields of the same names, so the dbFromStr and dbToStr
     * fields are not changed here.
     */
    @Override
    public void onStart() {
        super.onStart();
        HomeActivity.backEnabled = true;
        String dbFromStr = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr");
        String dbToStr = DatabaseHelper.getAccountDetails(getActivity(), "toLocationStr");
        Log.d(LOG_TAG, "onStart: called ");
        if (!dbFromStr.equalsIgnoreCase("NOTFOUND")) {
            fromLocationEditText.setText(dbFromStr);
        }
        if (!dbToStr.equalsIgnoreCase("NOTFOUND")) {
            toLocationTv.setText(dbToStr);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Reloads the stored locations. If either address is empty or "NOTFOUND", it shows a prompt
     * instead of sending anything. Otherwise it parses both coordinate pairs, fetches a driving
     * route on a new thread, and sends a GetCarDetails request with the distance, the ETA in
     * minutes and the stored city.
     */
    private void sendLocationsToServer() {
        Log.d(LOG_TAG, "sendLocationsToServer: call");
        initialiseDbLocations();
        // The pickup prompt takes precedence over the drop prompt. When an address is the empty
        // string rather than "NOTFOUND", no prompt is shown. For example, pickup "" with drop set
        // matches neither inner branch.
        if (dbFromStr.equals("") || dbToStr.equals("") || dbFromStr.equals("NOTFOUND") || dbToStr.equals("NOTFOUND")) {
            if (dbFromStr.equals("NOTFOUND")) {
                showCustomSnackBar("Detecting your current Location..Tap on the top panel to change your pickup location");
            } else if (dbToStr.equals("NOTFOUND")) {
                showCustomSnackBar("Please select drop location");
            }
        } else {
            toPosition = new LatLng(Double.parseDouble(dbToLat), Double.parseDouble(dbToLng));
            fromPosition = new LatLng(Double.parseDouble(dbFromLat), Double.parseDouble(dbFromLng));
            new Thread(new Runnable() {
                JSONObject reqData = new JSONObject();

                @Override
                public void run() {
                    try {
                        Log.d(LOG_TAG, "sendLocationsToServer: in try");
                        if (fromPosition != null && toPosition != null) {
                            if (v2GetRouteDirection != null) {
                                document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
                                // The route duration is in seconds and is cut to whole minutes by
                                // integer division. For example, 1530 / 60 gives 25, and the half
                                // minute is dropped.
                                int eta = v2GetRouteDirection.getDurationValue(document) / 60;
                                JSONObject estimatedDistance = v2GetRouteDirection.getDistance(document);
                                Log.d(LOG_TAG, "sendLocationsToServer: eta " + eta + " dist " + estimatedDistance.toString());
                                reqData.put("userId", userId);
                                reqData.put("startLatitude", fromPosition.latitude);
                                reqData.put("startLongitude", fromPosition.longitude);
                                reqData.put("endLatitude", toPosition.latitude);
                                reqData.put("endLongitude", toPosition.longitude);
                                reqData.put("fromLocation", dbFromStr);
                                reqData.put("toLocation", dbToStr);
                                reqData.put("type", "GetCarDetails");
                                // The distance sent is the "distanceVal" string from the helper's
                                // distance object, and the ETA is the integer minute count
                                // computed above.
                                reqData.put("travelDistance", estimatedDistance.getString("distanceVal"));
                                reqData.put("eta", eta);
                                reqData.put("city", DatabaseHelper.getAccountDetails(getActivity(), "CITY_NAME"));
                                reqData.put("franchiseId", 78);
                                HomeActivity.sendRequest(reqData);
                                Log.d("", "onClick: " + reqData.toString());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }).start();
        }
    }


    /**
     * A missing end clears the map and shows a prompt, with pickup checked first. With both ends
     * set, it makes a fresh route helper and clears the map, then runs GetRouteTask. runOnUiThread
     * runs the clear at once when called on the UI thread, as it is from onResume, so the old
     * drawing is gone before the task adds new markers.
     */
    private void setRoute() {
        if (fromPosition == null) {
            mGoogleMap.clear();
            showCustomSnackBar("Please select a Pickup Location");
        } else if (toPosition == null) {
            mGoogleMap.clear();
            showCustomSnackBar("Please select a destination Location");
        } else {
            v2GetRouteDirection = new GMapV2GetRouteDirection();
            markerOptions = new MarkerOptions();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGoogleMap != null) {
                        mGoogleMap.clear();
                    }
                }
            });
            GetRouteTask getRoute = new GetRouteTask();
            getRoute.execute();
        }
    }

    /**
     * Opens the driver-request screen on top of the back stack with the zoom animations.
     */
    private void launcher() {
        DriverRequestAcceptFragment driverRequestAcceptFragment = new DriverRequestAcceptFragment();
        pushFragments(driverRequestAcceptFragment, true, null);
    }

    /**
     * Asks the MapView for its map. Both onConnected and onResume call this, so onMapReady can run
     * more than once for the same view.
     */
    private void setUpMap() {

        try {
            mMapView.getMapAsync(onMapReadyCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FragmentManager manager;

    /**
     * Replaces the fragment container using the zoom animations. With shouldAdd, the transaction
     * is recorded under "ScreenStack" so back returns here. Without it, the whole back stack is
     * popped first, because a null name with POP_BACK_STACK_INCLUSIVE removes every entry.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd, String tag) {
        backCount = 0;
        manager = getActivity().getSupportFragmentManager();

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
     * Same as pushFragments, except it uses the enter-from-right and exit-to-left animations. The
     * back button uses it to return to LandingHome.
     */
    public void pushbackFragments(Fragment fragment, boolean shouldAdd, String tag) {
        backCount = 0;
        manager = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.fragment_container, fragment, tag);
        if (shouldAdd) {
            ft.addToBackStack("ScreenStack");
        } else {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private GoogleApiClient googleApiClient;
    MarkerOptions markerOptions;

    /** The car tap listener that onResume last added, taken off before it adds a new one. */
    private RecyclerView.OnItemTouchListener carTapListener;

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Forwards destruction to the MapView and, if the client was ever built, removes location
     * updates for the same listener object and disconnects. The client is null when the fragment
     * is destroyed within about a second of onCreate, before setUpGClient's timer has built it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationlistener);
            googleApiClient.disconnect();
        }
    }

    /**
     * The car list from the latest showCarList call. Carousel taps index into it by adapter
     * position.
     */
    List<CarItems> posts;

    /**
     * Parses the server's car array with Gson using IDENTITY naming, so the JSON keys must match
     * CarItems field names exactly. It shows the first car's ETA range for the whole list, builds
     * a new adapter, and chooses the coupon icon from isCarAvailable and the stored coupon flag.
     * For example, minEta "4.7" and maxEta "12.0" become "4 min - 12 min" because intValue
     * truncates.
     */
    public void showCarList(JSONArray carArray, String isAirport, String isCarAvailable) {
        Log.d("", "showCarList:>>>>>> test");
        if (carArray != null) {
            travelTimeBox.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            Gson gson = new GsonBuilder()
                    .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                    .create();
            posts = new ArrayList<>();
            CarItems[] codes = gson.fromJson(carArray.toString(), CarItems[].class);
            posts.addAll(Arrays.asList(codes));
            Log.d(LOG_TAG, "showCarList:-- > "+posts.get(0).getMaxEta()+" - "+posts.get(0).getMinEta());
            travelTime.setVisibility(View.VISIBLE);
            if (isAirport != null) {
                if (isAirport.equalsIgnoreCase("true")){
                    travelTerms.setVisibility(View.VISIBLE);
                }
            }
            Double maxTime = Double.parseDouble(posts.get(0).getMaxEta());
            Double minTime = Double.parseDouble(posts.get(0).getMinEta());
            minTimeInt = minTime.intValue();
            maxTimeInt = maxTime.intValue();
            travelTime.setText(minTime.intValue()+" min"+" - "+maxTime.intValue()+" min");
            carAdapter = new CarAdapter(posts, getContext());
            recyclerView.setAdapter(carAdapter);
            recyclerView.addOnScrollListener(new CenterScrollListener());
            carAdapter.notifyDataSetChanged();
            // Scrolls back to the first card only when the list has more than one car.
            if (posts != null) {
                if (posts.size() > 1) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
            // When no car is available, both coupon icons are hidden. Otherwise the stored
            // IS_COUPON_APPLIED value picks the apply icon ("NOTFOUND") or the applied icon.
            if (isCarAvailable.equalsIgnoreCase("false")) {
                try {
                    CouponCodeApply.setVisibility(View.INVISIBLE);
                    CouponCodeApplied.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (DatabaseHelper.getAccountDetails(getActivity(), IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND")) {
                    CouponCodeApply.setVisibility(View.VISIBLE);
                    CouponCodeApplied.setVisibility(View.INVISIBLE);
                } else {
                    CouponCodeApplied.setVisibility(View.VISIBLE);
                    CouponCodeApply.setVisibility(View.INVISIBLE);
                }
            }
        }
        // These steps run even when carArray is null: the progress dialog is closed, the carousel
        // container is shown, and the resend timer is restarted.
        RequestQueueService.cancelProgressDialog();
        carListContainer.setVisibility(View.VISIBLE);
        try {
            // Every car list that arrives restarts the periodic resend with a fresh Timer.
            startRequestTimer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the carousel, both coupon icons and the travel time, and shows the helpline button in
     * place of the ride button.
     */
    public void hideCarList() {
        carListContainer.setVisibility(View.GONE);
        CouponCodeApply.setVisibility(View.INVISIBLE);
        CouponCodeApplied.setVisibility(View.INVISIBLE);
        travelTimeBox.setVisibility(View.GONE);
        ride.setVisibility(View.GONE);
        callHelpline.setVisibility(View.VISIBLE);
    }


    /**
     * Map setup waits for the location client's connection so that onMapReady can call
     * getMyLocation on a connected client.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            setUpMap();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }



    /**
     * Waits about one second and then builds a GoogleApiClient with the Location and both Places
     * APIs, with this fragment as the callback target, and connects it. A successful connection
     * reaches onConnected. An exception while building, such as one caused by no longer being
     * attached, is logged and leaves googleApiClient unset.
     */
    private synchronized void setUpGClient() {
        new CountDownTimer(1000, 2000) {

            public void onTick(long millisUntilFinished) {
                Log.d(LOG_TAG, "onTick: --->runtimer");
            }

            public void onFinish() {
                try {
                    googleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addConnectionCallbacks(mainHomeFragment)
                            .addOnConnectionFailedListener(mainHomeFragment)
                            .addApi(LocationServices.API)
                            .addApi(Places.GEO_DATA_API)
                            .addApi(Places.PLACE_DETECTION_API)
                            .build();
                    googleApiClient.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Restores the whole screen each time it becomes visible. It reloads stored locations,
     * requests the map, refreshes the coupon icon, rebuilds both route ends, re-marks the pickup
     * or fetches a fix, draws the route when both ends exist, refills the field for the last
     * picker type, hides both action buttons, and rewires the carousel tap, helpline and ride
     * handlers.
     */
    @Override
    public void onResume() {
        super.onResume();
        initialiseDbLocations();
        setUpMap();
        // Creates an idle Timer with no task so that later purge and cancel calls have an object
        // to act on. Only startRequestTimer schedules work.
        if (t == null) {
            t = new Timer();
        }
        isCouponApplied = DatabaseHelper.getAccountDetails(getActivity(), IS_COUPON_APPLIED);
        if (isCouponApplied.equalsIgnoreCase("NOTFOUND")) {
            CouponCodeApply.setVisibility(View.VISIBLE);
        } else {
            CouponCodeApplied.setVisibility(View.VISIBLE);
        }
        Log.d("RESUME", "RESUME11111");
        zoomSource();
        HomeActivity.backEnabled = true;
        // Either end may not be chosen yet, on a first visit.
        if (!dbToLat.equalsIgnoreCase("NOTFOUND")) {
            // The stored coordinate strings are parsed only when the latitude is not "NOTFOUND".
            // The longitude of each pair is assumed to be stored alongside it.
            toPosition = new LatLng(Double.parseDouble(dbToLat), Double.parseDouble(dbToLng));
        }
        if (!dbFromLat.equalsIgnoreCase("NOTFOUND")) {
            fromPosition = new LatLng(Double.parseDouble(dbFromLat), Double.parseDouble(dbFromLng));
        }
        toLocationTv.setOnClickListener(toLocationListener);
        fromLocationEditText.setOnClickListener(fromLocationListener);
        fromLocationEditText.setOnTouchListener(fromLocationListenerT);
        try{
            // Forwards resume to the MapView. zoomPosition does nothing unless both of its points
            // are non-null.
            mMapView.onResume();
            zoomPosition(sourceLatlng, destinationLatLng);
        }catch (Exception e){
            e.printStackTrace();
        }

        // With a known fix, places the pickup marker, geocodes the fix, removes any literal "null"
        // text from the address, and writes the result to GlobalDataService, the pickup field and
        // the three stored pickup keys. Without a fix, getMyLocation is tried instead.
        if (sourceLatlng != null) {
            Double sourceLat = sourceLatlng.latitude;
            Double sourceLong = sourceLatlng.longitude;
            location.setLatitude(sourceLat);
            location.setLongitude(sourceLong);
            setMarkerOnMap(sourceLatlng, "FROM");
            String address = Util.getAddressFromLocation(getActivity(), location).replace("null", "");
            GlobalDataService.getInstance().setFromlocationStr(address);
            GlobalDataService.getInstance().setFromlocationLatLng(sourceLatlng);
            fromLocationEditText.setText(address);
            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLatitude", String.valueOf(sourceLatlng.latitude));
            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLongitude", String.valueOf(sourceLatlng.longitude));
            DatabaseHelper.setAccountDetails(getActivity(), "fromLocationStr", address.replace("null", ""));
        } else {
            getMyLocation();
        }
        if (toPosition != null && fromPosition != null) {
            setRoute();
            Log.d(LOG_TAG, "onResume: yes route");
        } else {
            Log.d(LOG_TAG, "onResume: no route");
        }
        // The type was set by whichever picker listener ran last. The text is applied on the UI
        // thread through runOnUiThread and only when a user object has been set.
        locationType = GlobalDataService.getInstance().getLocationType();
        HomeActivity.showDbValues();

        if (locationType.equalsIgnoreCase("FROM")) {
            if (user != null) {
                Log.d(LOG_TAG, "RESUME: from " + user.getFromLatitude() + " " + user.getFromLongitude());
                Log.d(LOG_TAG, "RESUME: from " + user.getFromLocationStr());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fromLocationEditText.setText(user.getFromLocationStr());
                            }
                        });
                    }
                }).start();

            }
        } else if (locationType.equalsIgnoreCase("TO")) {
            if (user != null) {
                Log.d(LOG_TAG, "RESUME: to " + user.getToLatitiude() + " " + user.getToLongitude());
                Log.d(LOG_TAG, "RESUME: to " + user.getToLocationStr());
                toLocationTv.setText(user.getFromLocationStr());
                Toast.makeText(getActivity(), user.getToLocationStr(), Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "RESUME: to " + toLocationTv.getText().toString());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toLocationTv.setText(user.getToLocationStr());
                            }
                        });
                    }
                }).start();
            }
        }

        // Both action buttons stay hidden until a carousel tap picks a car with a "true" or
        // "false" availability.
        ride.setVisibility(View.GONE);
        callHelpline.setVisibility(View.GONE);


        recyclerView.removeOnItemTouchListener(carTapListener);
        recyclerView.addOnItemTouchListener(carTapListener =
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Copies the tapped car's type and fares into the fields that the ride
                        // button sends. Availability "false" shows the helpline and an unavailable
                        // message in 12 sp text. Availability "true" shows the ride button and
                        // restores the ETA range kept by showCarList. Any other value changes only
                        // the copied fields.
                        reqCarType = posts.get(position).getCartype();
                        minFare = posts.get(position).getMinfare();
                        maxFare = posts.get(position).getMaxfare();
                        probableFare = posts.get(position).getProbablefare();
                        collectablefare = posts.get(position).getCollectableFare();
                        if (posts.get(position).getIsAvailable().equalsIgnoreCase("false")) {
                            ride.setVisibility(View.GONE);
                            callHelpline.setVisibility(View.VISIBLE);
                            travelTime.setText("Sorry, "+reqCarType + " is unavailable.\nPlease try after sometime.");
                            travelTime.setTextSize(12);
                        } else if (posts.get(position).getIsAvailable().equalsIgnoreCase("true")) {
                            ride.setVisibility(View.VISIBLE);
                            callHelpline.setVisibility(View.GONE);
                            travelTime.setText(minTimeInt+" min"+" - "+maxTimeInt+" min");

                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );


        // Reads the stored city customer-care number. If the number fails the check below, an
        // indefinite snackbar with the err06 text is shown. Otherwise the CALL_PHONE permission
        // decides between dialling now and asking for the permission.
        callHelpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CCPhoneNo;
                CCPhoneNo = DatabaseHelper.getAccountDetails(getActivity(), "CITY_CUST_CARE");
                if(CCPhoneNo.isEmpty() || CCPhoneNo.equals("0000000000")){
                    try{
                        HomeActivity.showCustomSnackBar(getResources().getString(R.string.err06), BaseTransientBottomBar.LENGTH_INDEFINITE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    int permissionCall = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    if (permissionCall == PackageManager.PERMISSION_GRANTED) {
                        try {
                            callCustCarePhone(CCPhoneNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkAndRequestCallPermissions();
                    }
                }
            }
        });



        // Builds the ride from the stored "rideRequest" JSON, a different key from the
        // "rideRequestDB" that the timer resends. It adds the chosen fares, car type, coupon value
        // and current time in milliseconds. It disables the button and shows progress before
        // handing the request to HomeActivity, then stops the resend timer. If any step throws,
        // such as parsing missing stored JSON, the button is re-enabled and progress is hidden.
        ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    final String reqDataStr = DatabaseHelper.getAccountDetails(getActivity(), "rideRequest");
                    final JSONObject rideObjectdata = new JSONObject(reqDataStr);
                    rideObjectdata.put("maxFare", maxFare);
                    rideObjectdata.put("minFare", minFare);
                    rideObjectdata.put("probableFare", probableFare);
                    rideObjectdata.put("collectableFare", collectablefare);
                    rideObjectdata.put("carType", reqCarType);
                    rideObjectdata.put("couponId", DatabaseHelper.getAccountDetails(getActivity(), IS_COUPON_APPLIED));
                    rideObjectdata.put("time", System.currentTimeMillis());
                    DatabaseHelper.setAccountDetails(getActivity(), "driverCarType", reqCarType);
                    ride.setEnabled(false);
                    ride.setClickable(false);
                    progressLayout.setVisibility(View.VISIBLE);
                    HomeActivity.genarateRequest(rideObjectdata);
                    if (t != null) {
                        t.purge();
                        t.cancel();
                        t = null;
                        Params.IS_TIMER_STARTED = 0;

                    }

                    Log.d("++carreq+++", "onClick: " + rideObjectdata);
                    IS_COUPON_DISPLAYED = false;
                } catch (Exception e) {
                    progressLayout.setVisibility(View.GONE);
                    ride.setEnabled(true);
                    ride.setClickable(true);
                    e.printStackTrace();
                }
            }
        });
        Log.d(LOG_TAG, "onResume: ------> HIDE CODE");

        // Each call replaces the window's whole soft input mode, so the window ends with
        // SOFT_INPUT_STATE_HIDDEN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }



    /**
     * Removes surrounding and inner spaces and dials with ACTION_CALL, which places the call
     * directly and needs CALL_PHONE. For example, " 12 34 56" becomes "tel:123456". A
     * SecurityException is logged, and no call is made.
     */
    private void callCustCarePhone(String phoneNo) {
        try {
            checkAndRequestCallPermissions();
            String driverPhoneNo;
            driverPhoneNo = phoneNo;

            if (driverPhoneNo != null) {
                driverPhoneNo = driverPhoneNo.trim().replace(" ", "");
            }
            String uriPhone = "tel:" + driverPhoneNo;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(uriPhone));
            getContext().startActivity(callIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }



    /**
     * Returns true when CALL_PHONE is already granted. Otherwise it starts the asynchronous
     * permission request with code 103 and returns false without waiting for the answer.
     */
    private boolean checkAndRequestCallPermissions() {
        boolean isGranted = false;
        int permissionCall = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 103);
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * The location counterpart of the call-permission check. It uses the same request code, 103,
     * for ACCESS_FINE_LOCATION.
     */
    private boolean checkAndRequestPermissions() {
        boolean isGranted = false;
        int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 103);
        } else {
            isGranted = true;
        }
        return isGranted;
    }


    /**
     * Shows a plain long snackbar on the activity's content view.
     */
    public void showSnackBar(String msg) {
        Snackbar errsnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        errsnackbar.show();
    }

    private Location mylocation;
    /**
     * The same instance is passed to requestLocationUpdates and to removeLocationUpdates in
     * onDestroy, and removal only matches when it is that same object.
     */
    LocationListener locationlistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
        }
    };


    /**
     * Returns early when a non-empty pickup address is already stored. Otherwise it needs a
     * connected client and the fine-location permission. It reads the last fix, requests
     * high-accuracy updates every 3 seconds, and checks the device location settings. The settings
     * result decides what happens next. When the client is null or not connected, nothing happens.
     */
    private void getMyLocation() {
        if (!DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr").equalsIgnoreCase("NOTFOUND") && !DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr").equalsIgnoreCase("")) {
            Log.d(LOG_TAG, "getMyLocation: DB has value " + DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr"));
        } else {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    int permissionLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                        // getLastLocation can return null until the device has a fix. The SUCCESS
                        // branch below handles that case.
                        mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                        LocationRequest locationRequest = new LocationRequest();
                        locationRequest.setInterval(3000);
                        locationRequest.setFastestInterval(3000);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                .addLocationRequest(locationRequest);
                        // setAlwaysShow asks for the settings dialog to be shown whenever
                        // resolution is needed.
                        builder.setAlwaysShow(true);
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(googleApiClient, locationRequest, locationlistener);
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                                .checkLocationSettings(googleApiClient, builder.build());

                        result.setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(@NonNull Result result) {

                                final com.google.android.gms.common.api.Status status = result.getStatus();

                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied. The client can
                                        // initialize location
                                        // requests here.

                                        int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.ACCESS_FINE_LOCATION);
                                        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                            // With a fix, the same LatLng becomes both
                                            // sourceLatlng and fromPosition. Its coordinates and
                                            // its geocoded address, with "null" text removed, are
                                            // stored and shown, and the camera moves to it.
                                            if (mylocation != null) {
                                                Double latitude = mylocation.getLatitude();
                                                Double longitude = mylocation.getLongitude();
                                                sourceLatlng = new LatLng(latitude, longitude);
                                                fromPosition = sourceLatlng;
                                                DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLatitude", String.valueOf(sourceLatlng.latitude));
                                                DatabaseHelper.setAccountDetails(getActivity(), "fromLocationLongitude", String.valueOf(sourceLatlng.longitude));

                                                location.setLatitude(latitude);
                                                location.setLongitude(longitude);
                                                String address = Util.getAddressFromLocation(getActivity(), location);
                                                Log.d(LOG_TAG, "onResult: setting current location");
                                                fromLocationEditText.setText(address);
                                                DatabaseHelper.setAccountDetails(getActivity(), "fromLocationStr", Util.getAddressFromLocation(getActivity(), location).replace("null", ""));

                                                HomeActivity.showDbValues();
                                                zoomSource();
                                            } else {
                                                // Without a fix, reads the last location again and
                                                // calls getMyLocation again, which repeats the
                                                // settings check and request.
                                                mylocation = LocationServices.FusedLocationApi
                                                        .getLastLocation(googleApiClient);
                                                getMyLocation();
                                            }
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        // Location settings are not satisfied, but can be fixed
                                        // by showing the user a dialog; the result arrives in
                                        // onActivityResult().
                                        try {
                                            // Code 105 ties this settings dialog to the matching
                                            // case in onActivityResult.
                                            status.startResolutionForResult(getActivity(), 105);
                                        } catch (IntentSender.SendIntentException e) {
                                            // Ignore the error.
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        // Location settings are not satisfied and cannot be fixed,
                                        // so no dialog is shown.

                                        break;
                                }
                            }
                        });
                    } else {
                        googleApiClient.connect();
                    }
                }
            }
        }
    }

    /**
     * Geocodes the fix into GlobalDataService, adds the pickup marker, and animates to zoom 15
     * with no tilt. Before the map is ready, the exception from addMarker on a null map is caught
     * and logged, so onResume's early call has no visible effect.
     */
    private synchronized void zoomSource() {
        try {
            if (sourceLatlng != null) {
                Double sourceLat = sourceLatlng.latitude;
                Double sourceLong = sourceLatlng.longitude;
                location.setLatitude(sourceLat);
                location.setLongitude(sourceLong);
                String address = Util.getAddressFromLocation(getActivity(), location);
                GlobalDataService.getInstance().setFromlocationStr(address);
                GlobalDataService.getInstance().setFromlocationLatLng(sourceLatlng);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(sourceLatlng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
                mGoogleMap.addMarker(markerOptions);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(sourceLatlng).zoom(15).tilt(0).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                Log.d("++CAMERA++", "onCameraMoveStarted:4 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Geocodes the point into GlobalDataService and adds a marker. A type of "From" or "To", in
     * any case, picks the pickup or drop icon; any other type keeps the default marker. The
     * MapView is set to GONE while the camera target is clamped to Util.toBounds(pos, 20000) and
     * the camera animates. The overlay timer shows it again about a second later.
     */
    private void setMarkerOnMap(LatLng LatlngPos, String locationType) {
        try {
            if (LatlngPos != null) {
                Double sourceLat = LatlngPos.latitude;
                Double sourceLong = LatlngPos.longitude;
                location.setLatitude(sourceLat);
                location.setLongitude(sourceLong);
                String address = Util.getAddressFromLocation(getActivity(), location);
                GlobalDataService.getInstance().setFromlocationStr(address);
                GlobalDataService.getInstance().setFromlocationLatLng(sourceLatlng);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(LatlngPos);
                if (locationType.equalsIgnoreCase("From")) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
                } else if (locationType.equalsIgnoreCase("To")) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_dest_marker));
                }
                mGoogleMap.addMarker(markerOptions);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(LatlngPos).zoom(15).tilt(0).build();

                countDownTimerOverlay = new CountDownTimer(1000, 8000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d(LOG_TAG, "====onTick:----> tick");
                    }

                    @Override
                    public void onFinish() {
                        Log.d(LOG_TAG, "===onFinish:---> ");
                        mapOverlay.setVisibility(View.GONE);
                        mMapView.setVisibility(View.VISIBLE);
                    }

                };
                countDownTimerOverlay.start();
                mGoogleMap.setLatLngBoundsForCameraTarget(Util.toBounds(LatlngPos, 20000));
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                mMapView.setVisibility(View.GONE);
                Log.d("++CAMERA++", "onCameraMoveStarted:2 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 105 from the location-settings dialog is handled. RESULT_OK runs getMyLocation
     * again, RESULT_CANCELED offers the GPS snackbar, and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 105:
                switch (resultCode) {
                    case Activity.RESULT_OK: {

                        // All required changes were successfully made
                        getMyLocation();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not
                        // to
                        showLocationSnackBar();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    /**
     * The snackbar action hides the clicked action view and calls getMyLocation again, which can
     * bring up the settings dialog again.
     */
    public void showLocationSnackBar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please turn on your GPS to continue", Snackbar.LENGTH_LONG)
                .setAction("TURN ON GPS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        getMyLocation();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Like showSnackBar, but recolours the message text through the support library's
     * snackbar_text view.
     */
    public void showCustomSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView tview = (TextView) sbView.findViewById(R.id.snackbar_text);
        tview.setTextColor(Color.parseColor("#fcc71a"));
        snackbar.show();
    }

    @Override
    public void onPlaceSelected(Place place) {

    }

    @Override
    public void onError(com.google.android.gms.common.api.Status status) {
        Log.e("Error", "onError: Status = " + status.toString());
    }

    /**
     * Hides the progress layer and stops the resend timer. Because the timer is static, this stops
     * it even when another instance scheduled it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressLayout.setVisibility(View.GONE);
        if (t != null) {
            t.purge();
            t.cancel();
            t = null;
            Params.IS_TIMER_STARTED = 0;

        }
    }

    /**
     * Fetches the driving route in doInBackground, off the UI thread, into the shared document
     * field. onPostExecute then draws the route on the UI thread. response is set to "Success"
     * whenever doInBackground returns, so only a null map skips the drawing.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {

        String response = "";

        @Override
        protected String doInBackground(String... urls) {
            document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
            response = "Success";
            Log.d("++LOGDATA++", "doInBackground: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (response.equalsIgnoreCase("Success") && mGoogleMap != null) {
                    // Adds pickup and drop markers with their own icons, draws the route points as
                    // a 6-pixel polyline, and fits the camera to the bounds of those points. An
                    // empty point list makes LatLngBounds.Builder.build throw; the exception is
                    // caught and logged, so only the markers remain. The camera listeners only
                    // log.
                    Marker startPos = mGoogleMap.addMarker(new MarkerOptions().position(fromPosition));
                    Marker endPos = mGoogleMap.addMarker(new MarkerOptions().position(toPosition));
                    startPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
                    endPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_dest_marker));
                    ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
                    PolylineOptions rectLine = new PolylineOptions().width(6).color(Color.parseColor("#7F000000"));
                    Log.d("GETTSKROUTE", "I'm here");
                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    mGoogleMap.addPolyline(rectLine);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : directionPoint) {
                        builder.include(point);
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 150; // offset from edges of the map in pixels
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mGoogleMap.animateCamera(cu);
                    mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int i) {
                            Log.d("++CAMERA++", "onCameraMoveStarted:5 ");
                        }
                    });
                    mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {

                        }
                    });
                    Log.d("++CAMERA++", "onCameraMoveStarted:5 ");
                } else {
                    Log.d(LOG_TAG, "onPostExecute: gmap " + String.valueOf(mGoogleMap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Frames both points with 150 pixels of padding. It does nothing when either point is null,
     * and any exception from the map is logged.
     */
    private void zoomPosition(LatLng pickUpLatLng, LatLng dropLatLng) {
        if (pickUpLatLng != null && dropLatLng != null) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                builder.include(pickUpLatLng);
                builder.include(dropLatLng);


                LatLngBounds bounds = builder.build();

                int padding = 150; // offset from edges of the map in pixels
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mGoogleMap.animateCamera(cu);
                Log.d("++CAMERA++", "onCameraMoveStarted:3 ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the six stored location keys into the db fields. The values stay strings, and callers
     * parse them only after checking for "NOTFOUND".
     */
    public void initialiseDbLocations() {
        dbFromLat = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude");
        dbFromLng = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude");
        dbFromStr = DatabaseHelper.getAccountDetails(getActivity(), "fromLocationStr");
        dbToLat = DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude");
        dbToLng = DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude");
        dbToStr = DatabaseHelper.getAccountDetails(getActivity(), "toLocationStr");
    }

    public static void hideKeyboard(Context ctx) {
        Log.d("++HIDE++", "------>HIDE: hide ");
    }


    /**
     * Uses INVISIBLE rather than GONE, so the coupon icons and the travel-time box keep their
     * layout space while hidden.
     */
    public void hideMainHomeFragmentUIElements(){
        Log.d(LOG_TAG, "hideMainHomeFragmentUIElements: here");
        CouponCodeApply.setVisibility(View.INVISIBLE);
        CouponCodeApplied.setVisibility(View.INVISIBLE);
        travelTimeBox.setVisibility(View.INVISIBLE);
    }


}
