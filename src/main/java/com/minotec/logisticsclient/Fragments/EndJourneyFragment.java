/*
 * Drives a rider's in-trip screen: a map with the planned route, a driver marker that turns and
 * glides toward each position arriving by local broadcast, an estimated arrival time, driver and
 * car details, and the fare with an optional coupon. onCreate builds the location client;
 * onCreateView binds views and asks for the map; onResume fills details, registers the "liveTrack"
 * receiver and starts GetRouteTask, whose completion sets isReady so later broadcasts may move the
 * marker. Static fields such as mGoogleMap, driverMarker and endJourneyFragment let the static
 * marker helpers reach the latest instance. Much state is read from DatabaseHelper account
 * details, where the string "NOTFOUND" is treated as absent.
 */
package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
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
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.AsyncImageLoaderService;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Resources.RoundedImageView;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.Utils.Validator;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Implements the connection callbacks so setUpGClient can register this fragment (through the
 * static endJourneyFragment) with the GoogleApiClient; only onConnected does any work.
 */
public class EndJourneyFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Tag used for most debug logging here; a few calls use their own tags instead.
     */
    private static final String LOG_TAG = "++LOGDATA++";
    /**
     * Paging constants for snapToRoads: a request carries at most PAGE_SIZE_LIMIT points, and each
     * page after the first is meant to rewind by PAGINATION_OVERLAP points.
     */
    private static final int PAGE_SIZE_LIMIT = 10;
    private static final int PAGINATION_OVERLAP = 10;
    /**
     * Points handed to snapToRoads; moveMarker replaces this list on every move with exactly two
     * entries, the marker's current position and its target.
     */
    private static List<com.google.maps.model.LatLng> mCapturedLocations = new ArrayList<>();
    /**
     * Roads API context, recreated in onCreateView with the key from the google_api_key string
     * resource.
     */
    private static GeoApiContext geoApiContext;
    /**
     * Becomes true once GetRouteTask.onPostExecute has finished; onMessageReceiver moves the
     * driver marker only after that, so the route and its markers are drawn first.
     */
    private static boolean isReady = false;
    /**
     * Options for the driver marker; rebuilt by setRoute, moveMarker and every animateMarker
     * frame, and moveMarker uses it together with driverMarker to tell a first fix from a later
     * one.
     */
    private static MarkerOptions markerOptions;
    /**
     * Set in onMapReady and shared by the static marker helpers; onMessageReceiver checks it is
     * non-null before doing anything.
     */
    private static GoogleMap mGoogleMap;
    /**
     * Created by setRoute just before GetRouteTask runs, which fetches and parses the route
     * through it.
     */
    static GMapV2GetRouteDirection v2GetRouteDirection;
    /**
     * Phone-number field of the currently open share dialog, kept static so onActivityResult can
     * fill it after a contact is picked.
     */
    static EditText shareNumber = null;
    public static Handler handler = new Handler();
    LinearLayout SlideDownData, SlideUpData;
    SlidingUpPanelLayout mLayout;
    String shareContact = "";
    private TextView ETA;
    private LatLng fromPosition;
    private LatLng toPosition;
    /**
     * Created on the first moveMarker call and replaced by a fresh Marker on every animation
     * frame, so other code must not keep an old reference.
     */
    private static Marker driverMarker;
    private TextView carName;
    private TextView carNo;
    private ImageView carImage;
    private NetworkImageView driverImage;
    private TextView toAddress;
    private Button changeDestBtn;
    private Button shareRideBtn;
    private static ImageView locateCar;
    private TextView timeDist;
    private TextView driverName;
    private TextView collapseToAddress;
    private TextView collapseETA;
    private TextView collapseTimeDist;
    SupportMapFragment mapFragment;
    public TextView fare;
    public TextView discountFare;
    public ImageView couponCodeButton;
    private Location mylocation;
    private GoogleApiClient googleApiClient;
    private RatingBar rating;
    private LatLng driverLocation = null;
    /**
     * Created in onCreate or recreated in onResume when null, and cancelled and cleared in
     * onDetach and onDestroy.
     */
    public Timer getDataTimer;
    /**
     * Guards rotateMarker so only one turn animation runs at a time; a request arriving meanwhile
     * is dropped.
     */
    private static boolean isMarkerRotating = false;
    /**
     * Latest instance, reassigned in onCreate, onCreateView, onStart and onResume; static helpers
     * reach the activity and this fragment's callbacks through it.
     */
    private static EndJourneyFragment endJourneyFragment;
    Location driverLoc;
    float dynamicTime = 0, dynamicDistance = 0;
    private float estTime = 0, estDist = 0;
    private JSONObject responseServer = null;
    /**
     * Route duration in minutes and distance as a string, filled by GetRouteTask from the
     * directions document.
     */
    private float dTime = 0;
    private String ddis = "0";
    /**
     * Route points returned by the server in getGoogleDistanceTime.
     */
    private JSONArray locationArray = new JSONArray();
    public static boolean isJourneyStart = false;
    private LatLng sourceLatlng;
    private Double driverLat, driverLon;
    private LatLng driverLatlng;
    /**
     * Reset to zero whenever pushFragments swaps screens.
     */
    private int backCount;
    /**
     * When set, GetRouteTask takes the route's start and end from this JSON instead of from user
     * or stored details.
     */
    public void setResponseServer(JSONObject responseServer) {
        this.responseServer = responseServer;
    }
    public User getUser() {
        return user;
    }
    /**
     * Supplies driver, car and fare details read in onCreateView and onResume, so it should be
     * called before the view is created.
     */
    public void setUser(User user) {
        this.user = user;

    }

    /**
     * Starts as an empty User, so the user != null checks below only fail after setUser(null).
     */
    User user = new User();
    int height;
    Document document;
    /**
     * Route endpoints as strings, written by GetRouteTask.doInBackground before parsing.
     */
    String sourcelat, destlat, distance, sourcelng, destlng, time;
    LinearLayout shareRide;
    LinearLayout emergencyCall;
    View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        endJourneyFragment = this;
        getDataTimer = new Timer();
        setUpGClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view field; onResume and the listeners assume these are set, so nothing here
        // may be moved after the first onResume.
        mView = inflater.inflate(R.layout.fragment_end_journey, container, false);
        mLayout = (SlidingUpPanelLayout) mView.findViewById(R.id.sliding_layout);
        SlideDownData = (LinearLayout) mView.findViewById(R.id.SlideDownData1);
        SlideUpData = (LinearLayout) mView.findViewById(R.id.SlideupData);
        driverName = (TextView) mView.findViewById(R.id.driverName);
        carName = (TextView) mView.findViewById(R.id.select_car_name);
        carNo = (TextView) mView.findViewById(R.id.select_car_no);
        driverImage = (RoundedImageView) mView.findViewById(R.id.driver_image);
        carImage = (ImageView) mView.findViewById(R.id.select_car_img);
        rating = (RatingBar) mView.findViewById(R.id.ratingValue);
        this.toAddress = (TextView) mView.findViewById(R.id.addressTo);
        this.ETA = (TextView) mView.findViewById(R.id.arrival_time);
        this.timeDist = (TextView) mView.findViewById(R.id.est_timeDist);
        couponCodeButton = (ImageView) mView.findViewById(R.id.couponCodeButton);
        fare = (TextView) mView.findViewById(R.id.ride_fare);
        discountFare = (TextView) mView.findViewById(R.id.ride_discount_fare);

        endJourneyFragment = EndJourneyFragment.this;
        // A new view gets a fresh point list and a new Roads API context keyed from resources.
        mCapturedLocations = new ArrayList<>();
        geoApiContext = new GeoApiContext();
        geoApiContext.setApiKey(getResources().getString((R.string.google_api_key)));
        this.collapseToAddress = (TextView) mView.findViewById(R.id.collapse_to_address);
        this.collapseETA = (TextView) mView.findViewById(R.id.collase_etaData);
        this.collapseTimeDist = (TextView) mView.findViewById(R.id.collapse_timeDist);
        shareRideBtn = (Button) mView.findViewById(R.id.shareRideBtn);
        changeDestBtn = (Button) mView.findViewById(R.id.changeDestination);
        locateCar = (ImageView) mView.findViewById(R.id.locateCar);
        locateCar.setVisibility(View.VISIBLE);
        shareRide = (LinearLayout) mView.findViewById(R.id.shareRideData);
        emergencyCall = (LinearLayout) mView.findViewById(R.id.emergengyCallData);
        emergencyCall.setOnClickListener(emergencyCallListener);
        shareRideBtn.setOnClickListener(shareRideListener);
        changeDestBtn.setOnClickListener(changeDestBtnListener);
        locateCar.setOnClickListener(locateCarListener);
        // Without a stored coupon the coupon button and plain probable fare show; otherwise the
        // collectable fare shows beside the struck-through probable fare. Fares are printed with
        // two decimals, e.g. "250" becomes "₹250.00".
        if (DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND")) {
            couponCodeButton.setVisibility(View.VISIBLE);
            if (user.getProbableFare() != null) {
                fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getProbableFare())));
            }
            discountFare.setVisibility(View.GONE);
        } else {
            discountFare.setVisibility(View.VISIBLE);
            couponCodeButton.setVisibility(View.GONE);
            discountFare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getCollectableFare())));
            fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getProbableFare())));
            fare.setPaintFlags(fare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        couponCodeButton.setOnClickListener(couponCodeButtonListener);
        // Tapping the faded area over the map collapses the panel again.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Font failures are only printed, so view creation continues.
        try {
            MyFont.applyCustomFont((ViewGroup) mView, MyFont.TYPEFACE.FontLight(getActivity()));

        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            endJourneyFragment = this;
            // The map fragment is a child of this fragment's layout, so it is found through the
            // child fragment manager; a failure here is caught so the rest of the view still
            // builds.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_home);
            mapFragment.getMapAsync(onMapReadyCallback);
            HomeActivity.mToolbar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shows the content block that matches the panel's current state; the listener below keeps
        // this in step afterwards.
        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            SlideUpData.setVisibility(View.VISIBLE);
            SlideDownData.setVisibility(View.GONE);
        } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            SlideDownData.setVisibility(View.VISIBLE);
            SlideUpData.setVisibility(View.GONE);
            mLayout.setPanelHeight(mLayout.getPanelHeight() / 4);
        }
        if (user.getDriverCarType() != null) {
            setCarIcon(user.getDriverCarType());
        } else if (!DatabaseHelper.getAccountDetails(getActivity(), "driverCarType").equalsIgnoreCase("NOTFOUND")) {
            setCarIcon(DatabaseHelper.getAccountDetails(getActivity(), "driverCarType"));
        } else {
            carImage.setImageResource(R.drawable.ic_general_car);
        }
        // The panel's collapsed height is a quarter of the display height, e.g. 1920 px gives 480
        // px, replacing any height set above.
        Display disp = this.getActivity().getWindowManager().getDefaultDisplay();
        height = disp.getHeight();
        mLayout.setPanelHeight(height / 4);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Expanded shows SlideUpData and hides SlideDownData, collapsed does the reverse;
                // dragging and anchored only log.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    SlideUpData.setVisibility(View.VISIBLE);
                    SlideDownData.setVisibility(View.GONE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    SlideUpData.setVisibility(View.GONE);
                    SlideDownData.setVisibility(View.VISIBLE);
                    Log.d(LOG_TAG, "onPanelStateChanged: COLLAPSED");
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    Log.d(LOG_TAG, "onPanelStateChanged: DRAGGING");
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    Log.d(LOG_TAG, "onPanelStateChanged: ANCHORED");
                }
            }
        });
        mLayout.setParallaxOffset(5);
        // The panel always starts collapsed, whatever state was read above.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        try {
            // Rating comes from user first, then the stored "DRIVER_RATING", else 0, rounded to a
            // whole star, e.g. "4.6" becomes 5; an unparsable value is caught and leaves the bar
            // unchanged.
            if (user.getDriverRating() != null) {
                Log.d(LOG_TAG, "run if: >>>>>" + Math.round(Float.valueOf(user.getDriverRating())));
                rating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
            } else if (!DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING").equalsIgnoreCase("NOTFOUND")) {
                rating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
                Log.d(LOG_TAG, "run else if : >>>>>" + Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
            } else {
                Log.d(LOG_TAG, "run else ");
                rating.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Needs endJourneyFragment to be set and attached, since the toast uses its activity.
     */
    public static void displayToast(String msg) {

        Toast.makeText(endJourneyFragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * First call, or any call before driverMarker exists, creates the marker at the given point;
     * later calls record the move and hand it to rotateMarker, which turns the camera and then
     * glides the marker. Everything is wrapped so a failure only prints.
     */
    public static void moveMarker(final LatLng currentLatLng, final Context context) {
        try {
            if (driverMarker != null && markerOptions != null && currentLatLng != null) {
                // Marker and map calls are made on the UI thread, as the Maps API requires.
                endJourneyFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The start point is where the marker currently sits, so each move
                            // continues from the last drawn position.
                            LatLng startLatLng = driverMarker.getPosition();
                            LatLng targetLatLng = new LatLng(currentLatLng.latitude, currentLatLng.longitude);

                            com.google.maps.model.LatLng startLatLong = new com.google.maps.model.LatLng(startLatLng.latitude, startLatLng.longitude);
                            com.google.maps.model.LatLng targetLatLong = new com.google.maps.model.LatLng(currentLatLng.latitude, currentLatLng.longitude);

                            mCapturedLocations = new ArrayList<>();
                            mCapturedLocations.add(startLatLong);
                            mCapturedLocations.add(targetLatLong);

                            // The worker thread only posts rotateMarker back to the UI thread, so
                            // the rotation is queued behind the work already there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        endJourneyFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                rotateMarker(currentLatLng, context);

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

            } else {

                markerOptions = new MarkerOptions();
                // Icon choice follows the stored car type: "e-rickshaw" or "toto" in any letter
                // case gives the toto icon, anything else the yellow car.
                if (DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("e-rickshaw") || DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("toto")) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_toto_tv));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow_car));
                }
                markerOptions.position(currentLatLng);
                driverMarker = mGoogleMap.addMarker(markerOptions);
                // Centring the anchor puts the icon's middle on the driver's coordinates instead
                // of its bottom edge.
                driverMarker.setAnchor(0.5f, 0.5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Slides the driver marker linearly from its current position to toPosn over about one second,
     * redrawing every 16 ms; at the end the marker is hidden or shown according to hideMarker.
     */
    public synchronized static void animateMarker(final LatLng toPosn,
                                                  final boolean hideMarker, final Context context) {
        final LatLng toPosition = toPosn;

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // Round-tripping through screen coordinates gives the start as the marker's point under
        // the current camera projection.
        Projection proj = mGoogleMap.getProjection();
        Point startPoint = proj.toScreenLocation(driverMarker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed share of 1000 ms; after 250 ms t is 0.25, so lat = 0.25 ×
                // target + 0.75 × start, a quarter of the way along.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / (float) 1000);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                if (driverMarker != null) {

                    // Each frame removes the marker and adds a new one at the interpolated point,
                    // picking the icon from the stored car type again, so driverMarker always
                    // holds the latest copy.
                    driverMarker.remove();
                    markerOptions = new MarkerOptions();
                    if (DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("e-rickshaw") || DatabaseHelper.getAccountDetails(context, "driverCarType").equalsIgnoreCase("toto")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_toto_tv));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow_car));
                    }
                    markerOptions.position(new LatLng(lat, lng));
                    driverMarker.setPosition(new LatLng(lat, lng));
                    driverMarker = mGoogleMap.addMarker(markerOptions);
                    driverMarker.setAnchor(0.5f, 0.5f);
                }
                // Frames repeat every 16 ms while t is below 1, roughly 60 per second.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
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
     * Location.bearingTo gives degrees east of true north, between -180 and 180.
     */
    private static float bearingBetweenLatLngs(LatLng beginLatLng, LatLng endLatLng) {
        Location beginLocation = convertLatLngToLocation(beginLatLng);
        Location endLocation = convertLatLngToLocation(endLatLng);

        return beginLocation.bearingTo(endLocation);
    }

    private static Location convertLatLngToLocation(LatLng latLng) {
        // The provider string is only a label needed by the Location constructor.
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Computes the bearing from the marker's position to toPosn, then, unless a turn is already
     * running, turns the camera toward it over one second and only afterwards calls animateMarker,
     * so a move shows as a one-second turn followed by a one-second slide.
     */
    private static synchronized void rotateMarker(final LatLng toPosn,
                                                  final Context context) {
        Projection proj = mGoogleMap.getProjection();
        Point startPoint = proj.toScreenLocation(driverMarker.getPosition());
        LatLng startLatLng = proj.fromScreenLocation(startPoint);

        LatLng toPosition = toPosn;

        LatLng startPos = new LatLng(startLatLng.latitude, startLatLng.longitude);
        final float toRotation = bearingBetweenLatLngs(startPos, toPosition);

        //make only one rotation.
        if (!isMarkerRotating) {
            // A turn already in progress makes this call a no-op; the new target is not queued.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            // The marker's own rotation is reset to 0 on every frame below and recreated markers
            // start unrotated, so this is usually 0 and the camera turns from bearing 0.
            final float startRotation = driverMarker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    // Linear blend of the start and target bearings; from 0 to 90 at t = 0.5 gives
                    // 45.
                    float rot = t * toRotation + (1 - t) * startRotation;

                    float bear;
                    // A blended value below -180 is halved, e.g. -200 becomes -100; otherwise the
                    // blend is used as is.
                    if (-rot > 180) {
                        bear = rot / 2;
                    } else {
                        bear = rot;
                    }
                    // Only the bearing changes: the camera stays on the marker, flat, at the
                    // current zoom, so turning is shown by rotating the map under the car.
                    CameraPosition cameraPosition =
                            new CameraPosition.Builder()
                                    .target(driverMarker.getPosition())
                                    .tilt(0.0f)
                                    .bearing(bear)
                                    .zoom(mGoogleMap.getCameraPosition().zoom)
                                    .build();

                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    try {
                        endJourneyFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGoogleMap.animateCamera(cameraUpdate);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The icon is held at rotation 0 and the loop continues until t reaches 1;
                    // then the slide starts and the flag is cleared so the next move can turn.
                    if (driverMarker != null) {
                        driverMarker.setRotation(0);

                        if (t < 1.0) {
                            handler.postDelayed(this, 16);
                        } else {
                            animateMarker(toPosn, false, context);
                            isMarkerRotating = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends mCapturedLocations to the Roads API in pages with interpolation on and gathers the
     * snapped points. await blocks on the network, so this must run off the main thread. With the
     * two points moveMarker stores, one page [0, 2) is sent, every result is kept because offset
     * is 0, and offset becomes 2, ending the loop.
     */
    private static List<SnappedPoint> snapToRoads(GeoApiContext context) throws Exception {
        List<SnappedPoint> snappedPoints = new ArrayList<>();

        int offset = 0;
        while (offset < mCapturedLocations.size()) {
            if (offset > 0) {
                offset -= PAGINATION_OVERLAP;   // Rewind to include some previous entries for context
            }
            int lowerBound = offset;
            int upperBound = Math.min(offset + PAGE_SIZE_LIMIT, mCapturedLocations.size());

            com.google.maps.model.LatLng[] page = mCapturedLocations
                    .subList(lowerBound, upperBound)
                    .toArray(new com.google.maps.model.LatLng[upperBound - lowerBound]);

            SnappedPoint[] points = RoadsApi.snapToRoads(context, true, page).await();

            boolean passedOverlap = false;
            for (SnappedPoint point : points) {
                // On the first page every point is kept; on later pages points are skipped until
                // one whose originalIndex is at least PAGINATION_OVERLAP - 1, and that point and
                // all after it are kept.
                if (offset == 0 || point.originalIndex >= PAGINATION_OVERLAP - 1) {
                    passedOverlap = true;
                }
                if (passedOverlap) {
                    snappedPoints.add(point);
                }
            }

            offset = upperBound;
        }

        return snappedPoints;
    }

    /**
     * Does nothing unless the client exists and is connected. With fine location granted, it reads
     * the last known location, asks for high-accuracy updates every 3000 ms, and checks device
     * location settings; without the permission it only calls connect again.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    mylocation = LocationServices.FusedLocationApi
                            .getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi
                            .requestLocationUpdates(googleApiClient, locationRequest, locationlistener);
                    PendingResult result2 = LocationServices.SettingsApi
                            .checkLocationSettings(googleApiClient, builder.build());
                    // The settings answer arrives asynchronously; SUCCESS stores sourceLatlng from
                    // the last location, RESOLUTION_REQUIRED shows the system settings dialog with
                    // request code 105, and SETTINGS_CHANGE_UNAVAILABLE does nothing.
                    result2.setResultCallback(new ResultCallback() {

                        @Override
                        public void onResult(@NonNull Result result) {
                            // The answer may come after another screen took this one's place.
                            if (getActivity() == null) {
                                return;
                            }
                            final Status status = result.getStatus();

                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:

                                    int permissionLocation = ContextCompat
                                            .checkSelfPermission(getActivity(),
                                                    Manifest.permission.ACCESS_FINE_LOCATION);

                                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                        if (mylocation != null) {
                                            Double latitude = mylocation.getLatitude();
                                            Double longitude = mylocation.getLongitude();
                                            sourceLatlng = new LatLng(latitude, longitude);
                                            Location location = new Location("location");
                                            location.setLatitude(latitude);
                                            location.setLongitude(longitude);
                                            Log.d(LOG_TAG, "get my location ---------> " + mylocation.toString());

                                        } else {
                                            // With no last location yet, it reads again and
                                            // re-enters getMyLocation, repeating the request and
                                            // settings check until one is available.
                                            mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                            getMyLocation();
                                        }

                                    }
                                    break;

                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(getActivity(), 105);
                                    } catch (IntentSender.SendIntentException e) {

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
        } else {
            Log.d(LOG_TAG, "get my location ---------> nulll");
        }
    }

    /**
     * Receives the periodic updates requested in getMyLocation without using them; the same object
     * is passed to removeLocationUpdates in onDestroy, so the two must stay the same instance.
     */
    LocationListener locationlistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

    };

    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMessageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        endJourneyFragment = this;

    }

    @Override
    public void onResume() {
        super.onResume();
        locateCar.setVisibility(View.VISIBLE);
        collapseTimeDist.setVisibility(View.GONE);
        timeDist.setVisibility(View.GONE);
        try {
            // Starts a fresh route fetch and drawing on every resume; failures are only printed.
            setUpRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "onResume:CouponCode " + DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED));
        // Same coupon and fare logic as in onCreateView, so a coupon applied while away shows on
        // return.
        if (DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED)
                .equalsIgnoreCase("NOTFOUND")) {
            couponCodeButton.setVisibility(View.VISIBLE);
            if (user.getProbableFare() != null) {
                fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getProbableFare())));
            }

            discountFare.setVisibility(View.GONE);
        } else {
            couponCodeButton.setVisibility(View.GONE);
            discountFare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getCollectableFare())));
            fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getProbableFare())));
            fare.setPaintFlags(fare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        couponCodeButton.setOnClickListener(couponCodeButtonListener);
        // onDetach or onDestroy may have cancelled and cleared the timer, so it is recreated here.
        if (getDataTimer == null) {
            getDataTimer = new Timer();
        }
        endJourneyFragment = this;
        try {
            // Live driver positions arrive as "liveTrack" local broadcasts with "lat" and "lon"
            // extras handled by onMessageReceiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMessageReceiver, new IntentFilter("liveTrack"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapFragment.getMapAsync(onMapReadyCallback);
        try {
            if (user != null) {

                try {
                    if (user.getDriverCarType() != null) {
                        setCarIcon(user.getDriverCarType());

                    } else if (!DatabaseHelper.getAccountDetails(getActivity(), "driverCarType").equalsIgnoreCase("NOTFOUND")) {
                        setCarIcon(DatabaseHelper.getAccountDetails(getActivity(), "driverCarType"));
                    } else {
                        carImage.setImageResource(R.drawable.ic_general_car);
                    }
                    driverName.setText(user.getDriverName());
                    carNo.setText(user.getDriverCarRegNo());
                    carName.setText(user.getDriverCarType());
                    // time and distance are kept in fields; distance is tested later in
                    // displayTimeDate.
                    time = user.getActualTripDuration();
                    distance = user.getRideDistance();
                    toAddress.setText(user.getToLocationStr());
                    collapseToAddress.setText(user.getToLocationStr());
                    try {
                        // The photo URL is the server_url resource, a slash, and the stored
                        // "DRIVER_IMAGE_URL" path, loaded through the shared image loader.
                        String driverImageStr = DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_IMAGE_URL");
                        if (driverImageStr != null && !driverImageStr.equalsIgnoreCase("NOTFOUND")) {
                            String imgUrl = (getString(R.string.server_url)) + "/" + driverImageStr;
                            driverImage.setImageUrl(imgUrl, AsyncImageLoaderService.getInstance(getActivity()).getImageLoader());
                        }
                        try {
                            if (user.getDriverRating() != null) {
                                Log.d(LOG_TAG, "run if: >>>>>" + Math.round(Float.valueOf(user.getDriverRating())));
                                rating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
                            } else if (!DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING").equalsIgnoreCase("NOTFOUND")) {
                                rating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
                                Log.d(LOG_TAG, "run else if : >>>>>" + Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_RATING"))));
                            } else {
                                Log.d(LOG_TAG, "run else ");
                                rating.setRating(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Driver position comes from user when both coordinates are set, otherwise
                    // from the stored strings; a stored value that does not parse throws, the
                    // catch below takes it, and driverLocation keeps its old value.
                    if (user.getDriverLatitude() != null && user.getDriverLongitude() != null) {
                        driverLat = user.getDriverLatitude();
                        driverLon = user.getDriverLongitude();
                        driverLocation = new LatLng(driverLat, driverLon);

                    } else {
                        driverLat = Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLatitude"));
                        driverLon = Double.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "driverLongitude"));
                        driverLocation = new LatLng(driverLat, driverLon);

                    }
                    shareRide.setOnClickListener(shareRideListener);
                    emergencyCall.setOnClickListener(emergencyCallListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener couponCodeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCouponPopup(getActivity());
        }
    };
    /**
     * Only shows a short toast; it does not move the camera.
     */
    View.OnClickListener locateCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getActivity(), "LOL", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Replaces whatever is in fragment_container. With shouldAdd the change joins the
     * "ScreenStack" back stack; otherwise every back-stack entry is popped so the new fragment
     * becomes the root.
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
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    View.OnClickListener changeDestBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens while offline; otherwise the rider must confirm before leaving this
            // screen.
            if (Util.checkNetStatus(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(getString(R.string.HULI));
                alertDialog.setMessage("Changing the destination will alter your final fare.\nAre you sure you want to continue?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        WhereToLocationFragment whereToLocationFragment = new WhereToLocationFragment();
                        // This local variable shadows the static field, so a new
                        // EndJourneyFragment becomes the back target without changing the current
                        // static reference.
                        EndJourneyFragment endJourneyFragment = new EndJourneyFragment();
                        // Sets up the destination picker to choose the "TO" location and return
                        // here, marks "ChangeDestination" as "true", and pushes it onto the back
                        // stack.
                        whereToLocationFragment.setBackFragment("EndJourneyFragment");
                        GlobalDataService.getInstance().setBackFragment(endJourneyFragment);
                        GlobalDataService.getInstance().setLocationType("TO");
                        DatabaseHelper.setAccountDetails(getActivity(), "ChangeDestination", "true");
                        pushFragments(whereToLocationFragment, true, null);
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining records "ChangeDestination" as "false" and closes the dialog.
                        DatabaseHelper.setAccountDetails(getActivity(), "ChangeDestination", "false");
                        alertDialog.dismiss();
                        alertDialog.cancel();
                    }
                });
                alertDialog.show();

            }
        }
    };
    View.OnClickListener shareRideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Util.checkNetStatus(getActivity())) {
                showShareRidePage();
            }
        }
    };
    /**
     * Shows a toast, then places a direct call to 112 only when CALL_PHONE is granted; otherwise
     * permissions are requested and the rider must tap again after granting.
     */
    View.OnClickListener emergencyCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getActivity(), "Connecting you to 112", Toast.LENGTH_SHORT).show();

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    try {
                        // This can still raise a permission prompt when fine location is missing,
                        // because both permissions are requested together.
                        checkAndRequestPermissions();
                        String uriPhone = "tel:" + 112;
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(uriPhone));
                        getContext().startActivity(callIntent);

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                checkAndRequestPermissions();
            }

        }
    };

    private void setUpRoute() {
        // Parsing the four stored coordinates first means a missing or non-numeric value throws
        // before setRoute, onResume catches it, and no route is requested.
        if (Util.checkNetStatus(getActivity())) {
            LatLng sourceLocation = new LatLng(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude")));
            LatLng destinationLocation = new LatLng(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude")));
            setRoute();
        }

    }

    /**
     * GETs getTimeAndDistance from the app server with the driver's stored position as start and
     * the stored destination as end, e.g.
     * "…/getTimeAndDistance?startLatitude=10.0&startLongitude=20.0&endLatitude=10.5&endLongitude=20.5".
     * A clean response stores its distance and duration, then showETA recomputes the arrival time.
     */
    public void getGoogleDistanceTime() {
        try {
            String url = getResources().getString(R.string.server_url) + "/getTimeAndDistance?";
            url += "startLatitude=" + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT) + "&startLongitude=" + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON) + "&endLatitude=" + DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude") + "&endLongitude=" + DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude");
            Log.d(LOG_TAG, "getGoogleDistanceTime: " + url);
            GETAPIRequest getapiRequest = new GETAPIRequest();
            getapiRequest.request(getActivity(), new FetchDataListener() {
                @Override
                public void onFetchComplete(JSONObject data) {
                    Log.d(LOG_TAG, "onFetchComplete:google " + data.toString());
                    ErrorService errorService = new ErrorService(data, getActivity(), mView);
                    try {
                        // The response is used only when ErrorService finds no error and a
                        // "response" object is present.
                        boolean errorFree = errorService.checkError();
                        if (errorFree && data.has("response")) {
                            JSONObject response = data.getJSONObject("response");
                            if (response.has("location")) {
                                locationArray = response.getJSONArray("location");
                                ArrayList<LatLng> directionPoint = new ArrayList<LatLng>();
                                if (locationArray.length() > 0) {
                                    // Each row needs numeric "lat" and "lng"; a row missing either
                                    // throws, the catch below takes it, and distance and duration
                                    // are then not stored.
                                    for (int i = 0; i < locationArray.length(); i++) {
                                        JSONObject row = locationArray.getJSONObject(i);
                                        double latitude = row.getDouble("lat");
                                        double longitude = row.getDouble("lng");
                                        directionPoint.add(i, new LatLng(latitude, longitude));
                                    }
                                }

                                PolylineOptions rectLine = new PolylineOptions().width(6).color(Color.parseColor("#f39c12"));
                                Log.d("GETTSKROUTE", "I'm here");
                            }
                            // These stored values are what showETA later scales against the
                            // driver's remaining distance.
                            if (response.has("distance")) {
                                String distance = response.getString("distance");
                                DatabaseHelper.setAccountDetails(getActivity(), Params.START_JOURNEY_DIST, String.valueOf(distance));
                            }
                            if (response.has("duration")) {
                                String eta = response.getString("duration");
                                DatabaseHelper.setAccountDetails(getActivity(), Params.START_JOURNEY_ETA, String.valueOf(eta));
                            }
                            showETA();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFetchFailure(String msg) {

                }

                @Override
                public void onFetchStart() {

                }
            }, url);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void displayTimeDate(final float dTime1, final String ddis1) {
        // Runs on the UI thread because GetRouteTask calls it from its background thread; nothing
        // happens once the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result;
                    if (dTime1 > 60.0) {
                        int hours, min;
                        // The cast binds before the division, so 135.9 minutes becomes 135, giving
                        // 2 hours and 15 minutes and the text "2 hrs. 15 min"; 75 gives "1 hr. 15
                        // min".
                        hours = (int) dTime1 / 60;
                        min = (int) dTime1 % 60;

                        if (hours > 1) {
                            result = String.format("%d", hours) + " hrs. ";
                        } else {
                            result = String.format("%d", hours) + " hr. ";
                        }
                        if (min > 1) {
                            result += min + " min";
                        } else
                            result += min + " min";
                    } else if (dTime1 > 1) {
                        // Under an hour only the whole minutes show, e.g. 45.7 gives "45 min".
                        result = (int) dTime1 + " min";
                    } else {
                        result = (int) dTime1 + " min";
                    }
                    if (distance != null && !distance.equalsIgnoreCase("null")) {
                        timeDist.setText(String.valueOf(result));
                        collapseTimeDist.setText(String.valueOf(result));
                    } else {
                        collapseTimeDist.setText(String.valueOf(result));
                        timeDist.setText(String.valueOf(result));
                    }
                    // Arrival is now plus the whole minutes, in 12-hour form; at 10:50 AM with 45
                    // minutes the text is "11:35 AM".
                    Calendar calendar = Calendar.getInstance();
                    System.out.println(calendar.getTime());
                    calendar.add(Calendar.MINUTE, (int) dTime1);
                    SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                    String needTime = df.format(calendar.getTime());
                    if (calendar.get(Calendar.MINUTE) < 10)
                        String.valueOf("0" + calendar.get(Calendar.MINUTE));
                    else
                        String.valueOf(calendar.get(Calendar.MINUTE));
                    if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {

                    }
                    ETA.setText(" " + needTime);
                    collapseETA.setText("Time of arrival: " + needTime);
                }
            });

        }
    }

    public BroadcastReceiver onMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra reads as 0, so a zero latitude or longitude is treated as no fix
                // and ignored, as is any broadcast before the map is ready.
                Double lat = intent.getDoubleExtra("lat", 0);
                Double lon = intent.getDoubleExtra("lon", 0);
                if (lat != 0 && lon != 0 && mGoogleMap != null) {

                    getMyLocation();
                    LatLng latLng = new LatLng(lat, lon);
                    // The driver's position is stored so getGoogleDistanceTime and showETA can
                    // read it back.
                    driverLatlng = latLng;
                    DatabaseHelper.setAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT, String.valueOf(lat));
                    DatabaseHelper.setAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON, String.valueOf(lon));
                    // Params.IS_GOOGLEAPICALLEDE is static and shared, so only the first broadcast
                    // while it is 0 asks the server for distance and duration; later ones rescale
                    // the stored values in showETA.
                    if (Params.IS_GOOGLEAPICALLEDE == 0) {
                        Params.IS_GOOGLEAPICALLEDE += 1;
                        getGoogleDistanceTime();
                    } else {
                        Log.d(LOG_TAG, "onReceive: getGoogleDistanceTime" + Params.IS_GOOGLEAPICALLEDE);
                        showETA();
                    }

                    // The marker moves only after the route has been drawn.
                    if (isReady) {
                        moveMarker(latLng, getActivity());
                    }
                }
            }
        }
    };

    /**
     * Estimates arrival by scaling the stored server duration by the driver's straight-line
     * distance to the destination: factor = duration ÷ distance, estimate = factor × metres. With
     * duration 20, distance 8000 and the driver 4000 m away, factor is 0.0025 and the estimate 10
     * minutes. Without stored values the default of 120 minutes is used.
     */
    public void showETA() {
        String db_dist = DatabaseHelper.getAccountDetails(getActivity(), Params.START_JOURNEY_DIST);
        String db_eta = DatabaseHelper.getAccountDetails(getActivity(), Params.START_JOURNEY_ETA);
        double est_eta = 120, mult_factor = 0;
        if (!db_dist.equalsIgnoreCase("NOTFOUND") && !db_eta.equalsIgnoreCase("NOTFOUND")) {
            Location srcLoc = new Location("srcLoc");
            srcLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude")));
            srcLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude")));
            Location destLoc = new Location("destLoc");
            destLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude")));
            destLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude")));
            Location driverLoc = new Location("driverLoc");
            destLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT)));
            destLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON)));
            Float straightlineDistRef = Float.valueOf(srcLoc.distanceTo(destLoc));
            float[] dist = new float[1];
            // Location.distanceBetween writes the straight-line distance in metres into dist[0].
            Location.distanceBetween(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude")), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT)), Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON)), dist);
            mult_factor = Double.parseDouble(db_eta) / Double.parseDouble(db_dist);


            // A zero factor, which happens when the stored duration is 0, falls back to the stored
            // duration itself.
            if (mult_factor != 0) {
                est_eta = mult_factor * dist[0];
            } else {
                est_eta = Double.parseDouble(db_eta);
            }
            Log.d(LOG_TAG, "showETA: " + est_eta + " mult_factor  " + mult_factor + " straightlineDist " + dist[0] / 1000);
            Log.d(LOG_TAG, "showETA: srclat " + DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude") + " srclon " + DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude"));
            Log.d(LOG_TAG, "showETA: driverlat " + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LAT) + " driverlon " + DatabaseHelper.getAccountDetails(getActivity(), Params.DRIVER_SOURCE_LON));

        }
        Calendar calendar = Calendar.getInstance();
        System.out.println(calendar.getTime());
        // The estimate is truncated to whole minutes before being added, e.g. 10.9 becomes 10.
        calendar.add(Calendar.MINUTE, (int) est_eta);
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String needTime = df.format(calendar.getTime());
        if (calendar.get(Calendar.MINUTE) < 10)
            String.valueOf("0" + calendar.get(Calendar.MINUTE));
        else
            String.valueOf(calendar.get(Calendar.MINUTE));
        if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {

        }
        ETA.setText(" " + needTime + "(approx.)");
        collapseETA.setText("Time of arrival: " + needTime + "(approx.)");
    }

    /**
     * Scales the route distance by how much of the straight-line trip remains: estDist = ddis ÷
     * (source-to-destination) × (driver-to-destination), estTime = dTime ÷ ddis × estDist. With
     * ddis 10000, dTime 20, 8000 m source to destination and 4000 m remaining, estDist is 5000 and
     * estTime 10.
     */
    private void getDataToLocation(int dTime, String ddis) {
        String needTime = "";
        Calendar calendar = Calendar.getInstance();
        System.out.println(calendar.getTime());
        calendar.add(Calendar.MINUTE, dTime);
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        needTime = df.format(calendar.getTime());
        // Float division, so a dTime of 0 gives Infinity or NaN instead of an exception; the rate
        // is only logged.
        float distRate = Float.parseFloat(ddis) / dTime;
        if (Float.parseFloat(ddis) > 0 && dTime > 0) {
            Log.d(LOG_TAG, "getDataToLocation----> time " + dTime + " dist " + ddis + " rate " + distRate + " ETA " + needTime);
        } else {
            Log.d(LOG_TAG, " zero cond getDataToLocation----> time " + dTime + " dist " + ddis + " rate " + distRate);
        }
        try {
            Location srcLoc = new Location("srcLoc");
            srcLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude")));
            srcLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude")));
            Location destLoc = new Location("destLoc");
            destLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude")));
            destLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude")));
            Float straightlineDistRef = Float.valueOf(srcLoc.distanceTo(destLoc));
            driverLoc = new Location("driverLoc");
            // Uses the stored "driverLatitude" and "driverLongitude"; a value that does not parse
            // is caught below and nothing is displayed.
            driverLoc.setLatitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "driverLatitude")));
            driverLoc.setLongitude(Double.parseDouble(DatabaseHelper.getAccountDetails(getActivity(), "driverLongitude")));
            Float straightlineDist = driverLoc.distanceTo(destLoc);
            // Both route time and distance must be positive before an estimate is computed and
            // shown.
            if (dTime > 0 && Float.parseFloat(ddis) > 0) {
                estDist = (Float.parseFloat(ddis) / straightlineDistRef) * straightlineDist;
                estTime = dTime / Float.parseFloat(ddis) * estDist;
                displayTimeDate(estTime, String.valueOf(estDist));
            }
            Log.d(LOG_TAG, "---->data: " + straightlineDistRef);
            Log.d(LOG_TAG, "----->data: dist " + estDist + " time " + estTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The map is kept in the static field for the marker helpers, limited to zoom 11 and
            // closer, with buildings drawn.
            mGoogleMap = googleMap;
            if (mGoogleMap != null) {
                mGoogleMap.setMinZoomPreference(11);
                mGoogleMap.setBuildingsEnabled(true);
                // Initializing the maps library allows BitmapDescriptorFactory to build marker
                // icons.
                MapsInitializer.initialize(getActivity());

                // The custom style from res/raw is applied only with fine location granted;
                // otherwise both permissions are requested and the default style remains.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkAndRequestPermissions();
                }
            }


        }
    };

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            mapFragment.getMapAsync(onMapReadyCallback);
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

    /**
     * When either fine location or phone call permission is missing, both are requested together
     * with code 103 and false is returned; true only when both are already granted. The answer
     * goes to the activity.
     */
    private boolean checkAndRequestPermissions() {
        int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCall = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED || permissionCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    103);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the map fragment.
        mapFragment.onLowMemory();
    }

    /**
     * Builds the client only once per instance, with location and places APIs, and connects it at
     * once; needs an attached context, which onCreate provides.
     */
    private synchronized void setUpGClient() {
        try {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getContext())
                        .addConnectionCallbacks(endJourneyFragment)
                        .addOnConnectionFailedListener(endJourneyFragment)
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

    private void setRoute() {
        // A fresh directions helper and marker options are set before the task runs, since
        // GetRouteTask reads v2GetRouteDirection.
        v2GetRouteDirection = new GMapV2GetRouteDirection();
        markerOptions = new MarkerOptions();

        try {
            EndJourneyFragment.GetRouteTask getRouteTask = new GetRouteTask();
            getRouteTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the share dialog: the two stored emergency numbers prefill their rows, a manual number
     * field, and a contact picker. Each send button validates its number, posts a "ShareRide" JSON
     * through HomeActivity.sendSharedDetails, and closes the dialog.
     */
    public void showShareRidePage() {
        final Dialog popupdialog = new Dialog(getActivity());
        popupdialog.setContentView(R.layout.share_ride_popup);
        Spinner spinner = (Spinner) popupdialog.findViewById(R.id.citySpinner);
        Button useEmergency1 = (Button) popupdialog.findViewById(R.id.useEmergency1);
        Button useEmergency2 = (Button) popupdialog.findViewById(R.id.useEmergency2);
        Button getContactData = (Button) popupdialog.findViewById(R.id.selectContact);
        Button shareNowBtn = (Button) popupdialog.findViewById(R.id.shareNowButton);
        LinearLayout useBox1 = (LinearLayout) popupdialog.findViewById(R.id.useBox1);
        LinearLayout useBox2 = (LinearLayout) popupdialog.findViewById(R.id.useBox2);
        String emergencyNo1 = DatabaseHelper.getAccountDetails(getActivity(), "USER_SHARE_NUMBER1");
        String emergencyNo2 = DatabaseHelper.getAccountDetails(getActivity(), "USER_SHARE_NUMBER2");
        final EditText emergencyNo1ET = (EditText) popupdialog.findViewById(R.id.emergencyNumber1);
        final EditText emergencyNo2ET = (EditText) popupdialog.findViewById(R.id.emergencyNumber2);
        // Publishing the field statically lets onActivityResult place a picked contact's number
        // into it.
        shareNumber = (EditText) popupdialog.findViewById(R.id.shareNumber);
        // A stored number that is "NOTFOUND" or empty hides its whole row, so only saved numbers
        // can be reused.
        if (!emergencyNo1.equalsIgnoreCase("NOTFOUND") && !emergencyNo1.equalsIgnoreCase("")) {
            emergencyNo1ET.setText(emergencyNo1);
        } else {
            emergencyNo1ET.setText("");
            useBox1.setVisibility(View.GONE);
        }
        if (!emergencyNo2.equalsIgnoreCase("NOTFOUND") && !emergencyNo2.equalsIgnoreCase("")) {
            emergencyNo2ET.setText(emergencyNo2);
        } else {
            emergencyNo2ET.setText("");
            useBox2.setVisibility(View.GONE);
        }
        useEmergency1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emergencyNo1ET.getText().toString().isEmpty()) {
                    emergencyNo1ET.setError("Cannot be Empty");
                } else {
                    final String number = emergencyNo1ET.getText().toString();
                    // The entered number is saved as the first emergency number for next time.
                    DatabaseHelper.setAccountDetails(getActivity(), "USER_SHARE_NUMBER1", number);
                    try {
                        if (emergencyNo1ET.getText().toString().isEmpty()) {
                            emergencyNo1ET.setError("Cannot be empty.");
                            emergencyNo1ET.requestFocus();
                        } else if (new Validator().isValidPhoneNumber(emergencyNo1ET.getText().toString())) {
                            JSONObject params = new JSONObject();
                            params.put("type", "ShareRide");
                            params.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                            params.put("name", DatabaseHelper.getAccountDetails(getActivity(), "userName"));
                            // The phone value is the literal "91" followed by the digits typed,
                            // e.g. "12345" becomes "9112345".
                            params.put("phone", "91" + number);
                            Toast.makeText(getActivity(), "Trip details have been shared successfully", Toast.LENGTH_SHORT).show();
                            Util.hideSoftKeyBoardFragment(getActivity(), mView);
                            HomeActivity.sendSharedDetails(params);
                            popupdialog.dismiss();
                            popupdialog.cancel();

                        } else {
                            emergencyNo1ET.setError("Invalid Phone No.");
                            emergencyNo1ET.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        useEmergency2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emergencyNo2ET.getText().toString().isEmpty() || emergencyNo2ET.getText().toString().equalsIgnoreCase("") || emergencyNo2ET.getText().toString().equalsIgnoreCase("NOTFOUND")) {
                    emergencyNo2ET.setError("Please enter a number");
                } else {
                    final String number = emergencyNo2ET.getText().toString();
                    DatabaseHelper.setAccountDetails(getActivity(), "USER_SHARE_NUMBER2", number);
                    // The second emergency number is also copied into the manual field with the
                    // same "91" prefix.
                    shareNumber.setText("91" + number);
                    try {
                        if (emergencyNo2ET.getText().toString().isEmpty()) {
                            emergencyNo2ET.setError("Cannot be empty.");
                            emergencyNo2ET.requestFocus();
                        } else if (new Validator().isValidPhoneNumber(emergencyNo2ET.getText().toString())) {
                            JSONObject params = new JSONObject();
                            params.put("type", "ShareRide");
                            params.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                            params.put("name", DatabaseHelper.getAccountDetails(getActivity(), "userName"));
                            params.put("phone", "91" + number);
                            Toast.makeText(getActivity(), "Trip details have been shared successfully", Toast.LENGTH_SHORT).show();
                            Util.hideSoftKeyBoardFragment(getActivity(), mView);
                            HomeActivity.sendSharedDetails(params);
                            popupdialog.dismiss();
                            popupdialog.cancel();

                        } else {
                            emergencyNo2ET.setError("Invalid Phone No.");
                            emergencyNo2ET.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        emergencyNo1ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the error shown by a failed validation.
                emergencyNo1ET.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        emergencyNo2ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                emergencyNo2ET.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        shareNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The manual field is checked for empty, then validated, then sent with the
                    // "91" prefix like the emergency rows.
                    if (shareNumber.getText().toString().isEmpty()) {
                        shareNumber.setError("Cannot be empty.");
                        shareNumber.requestFocus();
                    } else if (new Validator().isValidPhoneNumber(shareNumber.getText().toString())) {
                        JSONObject params = new JSONObject();
                        params.put("type", "ShareRide");
                        params.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                        params.put("name", DatabaseHelper.getAccountDetails(getActivity(), "userName"));
                        params.put("phone", "91" + shareNumber.getText().toString());
                        Toast.makeText(getActivity(), "Trip details have been shared successfully", Toast.LENGTH_SHORT).show();
                        Util.hideSoftKeyBoardFragment(getActivity(), mView);
                        HomeActivity.sendSharedDetails(params);
                        popupdialog.dismiss();
                        popupdialog.cancel();
                    } else {
                        shareNumber.setError("Invalid Phone No.");
                        shareNumber.requestFocus();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Tapping outside or pressing back closes the dialog without sharing.
        popupdialog.setCanceledOnTouchOutside(true);
        popupdialog.setCancelable(true);
        popupdialog.show();
        getContactData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The picker is started from the activity, so its result reaches this
                    // fragment's onActivityResult only if the activity passes it on; without
                    // contacts permission only the request is made.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        getActivity().startActivityForResult(intent, 206);
                    } else {
                        askReadContactPermission();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests only the missing permissions among fine location and contacts, with code 103;
     * returns true when both are already granted.
     */
    private boolean askReadContactPermission() {

        int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionContact = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    103);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only request code 206, the contact picker, is handled; an empty number clears the share
        // field and shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (206):
                    Log.d("++CONTACT++", "onActivityResult:----> " + data);
                    shareContact = retrieveContactNumber(data);
                    if (shareContact == null || shareContact.isEmpty() || shareContact.equalsIgnoreCase("")) {
                        try {
                            shareNumber.setText("");
                            Toast.makeText(getActivity(), "Invalid contact", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            shareNumber.setText(shareContact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Finds the picked contact's ID, then the first phone of mobile type for that ID. Spaces are
     * removed and a number longer than 10 characters goes through Util.getLastnCharacters with 10;
     * when nothing is found a toast shows and "" is returned.
     */
    private String retrieveContactNumber(Intent data) {
        String contactNumber = "";
        String contactID = "";

        // getData() method will have the Content Uri of the selected contact
        Uri uriContact = data.getData();
        Cursor cursorID = getActivity().getApplicationContext().getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        // With no row the ID stays "", so the phone query below matches nothing and the result is
        // empty.
        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursorID.close();

        Cursor cursorPhone = getActivity().getApplicationContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactID},
                null);
        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        // The result is also kept in shareContact, which onActivityResult then overwrites with the
        // same value.
        shareContact = contactNumber;
        Log.d("++Contact++", " Phone " + contactNumber);
        cursorPhone.close();
        if (shareContact == null || shareContact.isEmpty() || shareContact.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Invalid contact", Toast.LENGTH_SHORT).show();
            shareContact = "";
        } else {
            shareContact = shareContact.replace(" ", "").trim();
            if (shareContact.length() > 10) {
                shareContact = Util.getLastnCharacters(shareContact, 10);
            }
        }
        return shareContact;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy: ");
        super.onDestroy();
        // Removes the same listener instance used in getMyLocation before disconnecting, so
        // updates stop with the screen.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationlistener);
            googleApiClient.disconnect();
        }
        if (getDataTimer != null) {
            getDataTimer.cancel();
            getDataTimer.purge();
            getDataTimer = null;
        }
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "onDetach: ");
        super.onDetach();
        if (getDataTimer != null) {
            getDataTimer.cancel();
            getDataTimer.purge();
            getDataTimer = null;
        }
    }

    /**
     * Matches the exact, case-sensitive car type text; any other value gets the sedan image. A
     * null type throws, so callers check for null first.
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
                carImage.setImageResource(R.drawable.toto_side_view);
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
                break;
        }
    }


    /**
     * Shows the coupon entry field only while no coupon is stored, otherwise the thank-you text.
     * Submit does nothing once a coupon is stored; an empty code shows the cannot_be_empty error,
     * anything else is sent through applyCouponCode and the dialog closes.
     */
    public void showCouponPopup(final Context context) {
        final Dialog popupdialog = new Dialog(context);
        popupdialog.setContentView(R.layout.coupon_popupview);
        TextView thanks = (TextView) popupdialog.findViewById(R.id.thanksMsg);
        TextView view = (TextView) popupdialog.findViewById(R.id.couponMsg);

        LinearLayout layout = (LinearLayout) popupdialog.findViewById(R.id.couponMsgLayout);
        final EditText couponCode = (EditText) popupdialog.findViewById(R.id.couponCodeEditText);
        Button couponSubmitBtn = (Button) popupdialog.findViewById(R.id.submitCouponBtn);
        final CustomTextInputLayout couponCodeLayout = (CustomTextInputLayout) popupdialog.findViewById(R.id.couponCodeLayout);
        if (DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND")) {
            thanks.setVisibility(View.GONE);
            couponCode.setVisibility(View.GONE);
            couponCode.setVisibility(View.VISIBLE);

        } else {
            thanks.setVisibility(View.VISIBLE);
            couponCode.setVisibility(View.VISIBLE);
            couponCode.setVisibility(View.GONE);

        }
        couponSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND")) {
                    if (!couponCode.getText().toString().isEmpty()) {
                        applyCouponCode(couponCode.getText().toString(), context);
                        popupdialog.cancel();
                    } else {
                        couponCodeLayout.setError(getString(R.string.cannot_be_empty));
                    }

                }
            }
        });
        couponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears both the error text and the error space in the layout.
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
     * Does nothing offline. Otherwise POSTs userId, promocode and rideId to /directDiscount; the
     * stored "rideRequestDB" is parsed first, so a missing or malformed value skips the request
     * through the outer catch.
     */
    public void applyCouponCode(final String refcode, Context context) {
        boolean internetEnabled = Util.checkNetStatus(getActivity());
        if (internetEnabled) {
            JSONObject params = new JSONObject();
            try {
                params.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                params.put("promocode", refcode);
                params.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                String data = DatabaseHelper.getAccountDetails(getActivity(), "rideRequestDB");
                JSONObject jsonObject1 = new JSONObject(data);
                jsonObject1.put("promocode", refcode);
                POSTAPIRequest postapiRequest = new POSTAPIRequest();

                try {
                    postapiRequest.request(getActivity(), applyCouponListener, params, "/directDiscount");
                } catch (Exception e) {
                    // A failure while sending is reported through the listener's failure path so
                    // the rider sees a message.
                    applyCouponListener.onFetchFailure("Something went wrong.");
                    e.printStackTrace();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    FetchDataListener applyCouponListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            RequestQueueService.cancelProgressDialog();
            Log.d("iiiiiiiiiiii", "onFetchComplete: " + data.toString());
            ErrorService errorService = new ErrorService(data, getActivity(), mView);
            try {
                boolean errorFree = errorService.checkError();
                if (errorFree) {
                    try {
                        Log.d(LOG_TAG, ">>>CoupononFetchComplete: " + data.toString());
                        if (data != null && data.has("response")) {
                            JSONObject response = data.getJSONObject("response");
                            if (response.has("message")) {
                                HomeActivity.getUserLastState();
                                HomeActivity.showPopup(response.getString("message"), R.mipmap.ic_coupon_applied);
                                if (response.has("couponId")) {
                                    // The returned couponId is stored as the applied-coupon marker
                                    // and the fare with two decimals as the discounted fare, e.g.
                                    // "199.5" becomes "199.50".
                                    DatabaseHelper.setAccountDetails(getActivity(), Params.IS_COUPON_APPLIED, response.getString("couponId"));
                                    if (response.has("fare")) {
                                        String discountedFareStr = String.format("%.2f", Double.parseDouble(response.getString("fare")));
                                        DatabaseHelper.setAccountDetails(getActivity(), Params.DISCOUNTED_FARE, discountedFareStr);

                                        // The couponId was just stored, so the discounted branch
                                        // runs unless that ID is itself "NOTFOUND".
                                        if (DatabaseHelper.getAccountDetails(getActivity(), Params.IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND")) {
                                            couponCodeButton.setVisibility(View.VISIBLE);
                                            if (user.getCollectableFare() != null) {
                                                fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getCollectableFare())));
                                            }

                                            discountFare.setVisibility(View.GONE);
                                        } else {
                                            discountFare.setVisibility(View.VISIBLE);
                                            couponCodeButton.setVisibility(View.GONE);
                                            discountFare.setText("₹" + DatabaseHelper.getAccountDetails(getActivity(), Params.DISCOUNTED_FARE));
                                            fare.setText("₹" + String.format("%.2f", Double.parseDouble(user.getProbableFare())));
                                            fare.setPaintFlags(fare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        }
                                    }
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFetchFailure(String msg) {
            // Closes the progress dialog and shows the failure message in the activity's popup.
            RequestQueueService.cancelProgressDialog();
            HomeActivity.showPopup(msg, R.drawable.ic_sadface);
        }

        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(getActivity());
        }
    };

    /**
     * Fetches the driving route off the main thread and draws it when done. Endpoints come from
     * responseServer if set, else from user, else from stored details; the duration becomes
     * minutes for the time display and markers, polyline and camera bounds are added afterwards.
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
                } else if (user != null) {
                    sourcelat = String.valueOf(user.getFromLatitude());
                    sourcelng = String.valueOf(user.getFromLongitude());
                    destlat = String.valueOf(user.getToLatitiude());
                    destlng = String.valueOf(user.getToLongitude());
                } else {

                    Log.d(LOG_TAG, "doInBackground: null");
                    sourcelat = String.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLatitude"));
                    sourcelng = String.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "fromLocationLongitude"));
                    destlat = String.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLatitude"));
                    destlng = String.valueOf(DatabaseHelper.getAccountDetails(getActivity(), "toLocationLongitude"));
                }

                Log.d(LOG_TAG, "doInBackground: user.getFromLatitude()" + user.getFromLatitude() + " user.getFromLongitude() " + " String.valueOf(user.getToLatitiude()) " + user.getToLatitiude() + " String.valueOf(user.getToLongitude() " + user.getToLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }

            double slat, slng, dlat, dlng;
            slat = Double.parseDouble(sourcelat);
            slng = Double.parseDouble(sourcelng);
            dlat = Double.parseDouble(destlat);
            dlng = Double.parseDouble(destlng);
            fromPosition = new LatLng(slat, slng);
            toPosition = new LatLng(dlat, dlng);
            // The directions request and its parsing run here in the background thread because
            // they block on the network.
            document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");

            // Duration divided by 60 gives dTime in minutes; the same value is stored under "TIME"
            // and shown through displayTimeDate, which posts to the UI thread.
            dTime = v2GetRouteDirection.getDurationValue(document) / 60;
            ddis = String.valueOf(v2GetRouteDirection.getDistanceValue(document));
            Log.d("ddis", "googletime+++" + ddis);
            DatabaseHelper.setAccountDetails(getActivity(), "TIME", String.valueOf(v2GetRouteDirection.getDurationValue(document) / 60));
            Log.d("dtime", "googletime+++" + dTime);
            displayTimeDate(dTime, ddis);
            response = "Success";
            return (response);

        }

        @Override
        protected void onPostExecute(String result) {
            try {


                if (response.equalsIgnoreCase("Success")) {
                    // Start and end get their own marker icons; the route polyline is drawn in the
                    // given colour with width 6.
                    Marker startPos = mGoogleMap.addMarker(new MarkerOptions().position(fromPosition));
                    Marker endPos = mGoogleMap.addMarker(new MarkerOptions().position(toPosition));
                    if (driverLocation != null) {
                    }
                    startPos.setIcon(BitmapDescriptorFactory.fromResource((R.mipmap.ic_marker)));
                    endPos.setIcon(BitmapDescriptorFactory.fromResource((R.mipmap.ic_dest_marker)));
                    ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
                    PolylineOptions rectLine = new PolylineOptions().width(6).color(
                            Color.parseColor("#7F000000"));
                    Log.d("GETTSKROUTE", "I'm here");
                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    mGoogleMap.addPolyline(rectLine);
                    // The camera fits all route points with 150 px padding; with no points the
                    // bounds builder throws and the catch skips the camera move.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : directionPoint) {
                        builder.include(point);
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 150; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mGoogleMap.animateCamera(cu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isReady is set even when drawing failed, so live moves start after the task ends
            // either way.
            isReady = true;

        }
    }
}
