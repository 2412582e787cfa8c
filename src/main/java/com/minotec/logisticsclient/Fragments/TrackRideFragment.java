/*
 * Shows the live track of one shared ride on a Google map. The ride passed to setSharedRideItems
 * fills the pickup, drop, distance and vehicle labels when the view is built. A timer then asks
 * the server for the ride's recorded locations every 30 seconds, and each good reply becomes a
 * LatLng list that setUpRoute draws as a polyline with pickup, drop and car markers. The map
 * arrives asynchronously through onMapReadyCallback, so drawing is skipped while it is null. The
 * map and timer fields are static and so shared by every instance; the timer is cancelled in
 * onDestroyView and onDestroy.
 */
package com.minotec.logisticsclient.Fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.GETAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Models.SharedRideItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class TrackRideFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Route helper: getDocument fetches a driving route between two points and getDirection turns
     * that document into a list of points for GetRouteTask.
     */
    GMapV2GetRouteDirection v2GetRouteDirection;
    View mView;
    private Object driverLocation;
    SupportMapFragment mapFragment;
    private GoogleApiClient googleApiClient;
    /**
     * Null until onMapReady runs; setUpRoute checks it before drawing anything.
     */
    private static GoogleMap mGoogleMap;
    private boolean isReady;
    /**
     * Built in onCreate with the key from the google_api_key string resource.
     */
    private static GeoApiContext geoApiContext;
    private LatLng fromPosition;
    private LatLng toPosition;
    Document document;
    private MarkerOptions markerOptions;
    TrackRideFragment trackRideFragment;
    SharedRideItems sharedRideItems;
    /**
     * Polling timer, kept in a field so the teardown callbacks can purge and cancel it.
     */
    static Timer t;
    /**
     * Rebuilt from scratch on every successful location fetch.
     */
    ArrayList<LatLng> trackingPoints;
    TextView fromLocation,toLocation,distance,vehicleName;
    /**
     * Coordinates copied as strings from the ride items and parsed to doubles only when a marker
     * or route needs them.
     */
    private String sourcelat,sourcelng,destlat,destlng;


    public SharedRideItems getSharedRideItems() {
        return sharedRideItems;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and every poll in
     * getRideDetails read these items.
     */
    public void setSharedRideItems(SharedRideItems sharedRideItems) {
        this.sharedRideItems = sharedRideItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setUpGClient because that method registers this reference as the
        // connection and failure callback.
        trackRideFragment = this;

        v2GetRouteDirection = new GMapV2GetRouteDirection();
        geoApiContext = new GeoApiContext();
        geoApiContext.setApiKey(getResources().getString(R.string.google_api_key));


        // Connects the client here; when it reports connected, onConnected asks the map fragment
        // for the map again.
        setUpGClient();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_track_ride, container, false);

        // Any failure here, such as missing ride items or an unparsable distance, is only printed
        // and leaves the labels empty; polling still starts below.
        try {
            trackRideFragment = this;
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.track_map_home);
            mapFragment.getMapAsync(onMapReadyCallback);



            fromLocation = mView.findViewById(R.id.fromLocation);
            toLocation = mView.findViewById(R.id.toLocation);
            distance = mView.findViewById(R.id.distance);
            vehicleName = mView.findViewById(R.id.vehicleName);

            fromLocation.setText(getSharedRideItems().getFromLocation());
            toLocation.setText(getSharedRideItems().getToLocation());
            // The ride distance string is read as metres: "12345" becomes 12.345 and is shown as
            // "12.35 KM" with two decimals.
            Double dist = Double.parseDouble(getSharedRideItems().getRideDistance())/1000;
            distance.setText(String.format("%.2f", dist)+" KM");
            vehicleName.setText(getSharedRideItems().getDriverCarNo());
            HomeActivity.mToolbar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts polling whether or not the labels above were filled.
        getRideDetailsRepeat();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the client only once, while the field is still null, and adds the location and places
     * APIs. connect() returns at once and reports later through onConnected or onConnectionFailed.
     */
    private synchronized void setUpGClient() {
        try {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(trackRideFragment)
                    .addOnConnectionFailedListener(trackRideFragment)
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
            // A second map request covers the case where the map was not yet ready. If the client
            // connects before onCreateView has set mapFragment, this throws and the exception is
            // only printed.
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


    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored in the static field that setUpRoute and GetRouteTask draw on.
            mGoogleMap = googleMap;

            if (mGoogleMap != null) {
                // Keeps the user from zooming out past level 11.
                mGoogleMap.setMinZoomPreference(11.0f);
                MapsInitializer.initialize(getActivity());
                // The raw-resource map style is applied only when fine location is already
                // granted; otherwise permissions are requested and this ready call leaves the
                // default style.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Customise the styling of the base map using a JSON object defined
                        // in a raw resource file.
                        mGoogleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                getActivity(), R.raw.style));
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
     * Returns true when fine location is granted. Otherwise it requests fine location and
     * phone-call permissions together with request code 103 and returns false. The user's answer
     * goes to the activity, not to this method.
     */
    private boolean checkAndRequestPermissions() {
        boolean value;
        int permissionFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray
                (new String[listPermissionsNeeded.size()]), 103);
            value = false;
        } else {
            value = true;
        }
        return value;
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the child map fragment.
        mapFragment.onLowMemory();
    }

    /**
     * Fetches a driving route between the ride's pickup and drop points off the main thread, then
     * draws markers and the route on the map in onPostExecute.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {

        String response = "";

        @Override
        protected String doInBackground(String... urls) {
            //Get All Route values
            try {
                if (getSharedRideItems() != null) {
                    sourcelat = getSharedRideItems().getFromLat();
                    sourcelng = getSharedRideItems().getFromLon();
                    destlat = getSharedRideItems().getToLat();
                    destlng = getSharedRideItems().getToLon();
                } else {
                    Log.d("++data++", "doInBackground: null");
                }

                Log.d("++data++", "doInBackground: user.getFromLatitude()" + getSharedRideItems().getFromLat() +
                    " user.getFromLongitude()  String.valueOf(user.getToLatitiude()) " + getSharedRideItems().getFromLon() + " String.valueOf(user.getToLongitude() " + getSharedRideItems().getToLat() + " " + getSharedRideItems().getToLon());


            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the ride items were null, these parse whatever coordinate strings the fields
            // already held.
            double slat = Double.parseDouble(sourcelat);
            double slng = Double.parseDouble(sourcelng);
            double dlat = Double.parseDouble(destlat);
            double dlng = Double.parseDouble(destlng);
            fromPosition = new LatLng(slat, slng);
            toPosition = new LatLng(dlat, dlng);
            // Runs in doInBackground, so the route lookup stays off the main thread; the document
            // is kept in a field for onPostExecute.
            document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");


            // Set to "Success" whenever the lookup returns without throwing, whatever the document
            // holds.
            response = "Success";
            return response;

        }

        /**
         * Resets the route helper and marker options, then starts a fresh task that fetches and
         * draws the route.
         */
        private void setRoute() {
            v2GetRouteDirection = new GMapV2GetRouteDirection();
            markerOptions = new MarkerOptions();
            //default route
            GetRouteTask getRouteTask = new GetRouteTask();
            getRouteTask.execute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Checks the task's own response field, which holds the same value doInBackground
                // returned.
                if (response.equalsIgnoreCase("Success")) {
                    Marker startPos = mGoogleMap.addMarker(new MarkerOptions().position(fromPosition));
                    Marker endPos = mGoogleMap.addMarker(new MarkerOptions().position(toPosition));
                    if (driverLocation != null) {
                    }
                    //subir icone na lat e long de start (Pickup)
                    startPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
                    //subir icone na lat e long de end (Drop off)
                    endPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_dest_marker));

                    // Turns the fetched document into the ordered points that the polyline follows
                    // and the camera bounds include.
                    ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
                    PolylineOptions rectLine = new PolylineOptions().width(8).color(Color.parseColor("#fcc71a"));
                    Log.d("GETTSKROUTE", "I'm here");
                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    mGoogleMap.addPolyline(rectLine);

                    //Fit the camera to the whole route
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng item : directionPoint) {
                        builder.include(item);
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 150; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mGoogleMap.animateCamera(cu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when drawing failed, because it sits outside the try block.
            isReady = true;
        }

    }


    //Draws the tracked route with pickup, drop and driver markers
    private void setUpRoute(ArrayList<LatLng> latLngPoints) {

        // Clears all earlier markers and lines so each poll redraws from scratch. It needs at
        // least one point: an empty list throws at get(0), and the caller in onFetchComplete
        // catches it.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            LatLng lng = latLngPoints.get(0);
            // The last tracked point is taken as the driver's current position and gets the car
            // marker below.
            LatLng dest = latLngPoints.get(latLngPoints.size() - 1);


            if (getSharedRideItems() != null) {
                sourcelat = getSharedRideItems().getFromLat();
                sourcelng = getSharedRideItems().getFromLon();
                destlat = getSharedRideItems().getToLat();
                destlng = getSharedRideItems().getToLon();
            } else {
                Log.d("++data++", "doInBackground: null");
            }


            // Pickup and drop markers use the ride's stored coordinates, not the tracked points,
            // so they stay fixed while the route grows.
            Marker startPos = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(sourcelat), Double.valueOf(sourcelng))));
            Marker endPos = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(destlat), Double.valueOf(destlng))));

            //subir icone na lat e long de start (Pickup)
            startPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker));
            //subir icone na lat e long de end (Drop off)
            endPos.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_dest_marker));


            MarkerOptions markerOptions = new MarkerOptions()
                .position(dest);
            Marker driverMarker = mGoogleMap.addMarker(markerOptions);
            driverMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow_car));


            ArrayList<LatLng> directionPoint = latLngPoints;
            PolylineOptions rectLine = new PolylineOptions().width(8).color(Color.parseColor("#fcc71a"));
            Log.d("GETTSKROUTE", "I'm here");
            Log.d("GETTSKROUTE", "latlndpoints size " + latLngPoints.size());

            // Joins the points in the order the server returned them.
            for (int i = 0; i < directionPoint.size(); i++) {
                rectLine.add(directionPoint.get(i));
            }
            mGoogleMap.addPolyline(rectLine);

            //Fit the camera to the whole route
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng item : directionPoint) {
                builder.include(item);
            }
            // Bounds cover only the tracked points, so the camera follows the driven path rather
            // than the pickup and drop markers.
            LatLngBounds bounds = builder.build();
            int padding = 150; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mGoogleMap.animateCamera(cu);

        }
    }

    private void getRideDetailsRepeat() {

        t = new Timer();
        // Fixed-rate schedule: the first fetch runs 1 second after the view is created, then every
        // 30 seconds. run() executes on the timer's own background thread, not the UI thread.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("++track++", "run: -----> call after 30secs");
                getRideDetails();
            }
        }, 1000, 30000);//first run after 1 second, then every 30 seconds
    }


    private void getRideDetails() {

        // Reads the ride id on every poll, so the ride items must still be set when the timer
        // fires.
        String rideId = getSharedRideItems().getRideId();
        GETAPIRequest ApiRequest = new GETAPIRequest();
        String url = null;
        try {
            // Builds the location URL from the server_url resource. For example, ride id "42"
            // gives server_url + "/getLocationByRideId?rideId=42".
            url = getResources().getString(R.string.server_url) + "/getLocationByRideId?rideId=" + rideId;
            Log.d("ridedataforloc", "url>>: " + url);
            // The request reports its progress and result through earningListener.
            ApiRequest.request(getContext(), earningListener, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the polled location reply: it shows a progress dialog while loading and closes it on
     * success or failure.
     */
    FetchDataListener earningListener = new FetchDataListener() {
        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(getActivity());
        }

        @Override
        public void onFetchComplete(JSONObject data) {
            Log.d("responseData", "onFetchComplete:>>> " + data);

            // Closes the dialog before any parsing, so it goes away even if the reply cannot be
            // used.
            RequestQueueService.cancelProgressDialog();
            View view = mView.findViewById(android.R.id.content);
            ErrorService errorService = new ErrorService(data, getActivity(), view);
            boolean errorFree = false;
            try {
                // Points are parsed only when ErrorService finds no error in the reply.
                errorFree = errorService.checkError();
                if (errorFree) {

                    try {

                        // A fresh list on each reply keeps points from piling up across polls.
                        trackingPoints = new ArrayList<LatLng>();

                        if (trackingPoints.size() > 0) {
                            trackingPoints.clear();
                        }

                        // Expects a reply such as {"response":[{"lat":..,"lon":..}, ...]}. A row
                        // missing lat or lon throws and aborts the whole update, so the map keeps
                        // the route from the last successful poll.
                        if (data != null && data.has("response")) {

                            JSONArray response = data.getJSONArray("response");
                            Log.d("responseserver","onFetchComplete: "+response.toString());

                            if (response != null && response instanceof JSONArray) {
                                Log.d("responseserver","onFetchComplete: size "+response.length());
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject row = response.getJSONObject(i);
                                    double latitude = row.getDouble("lat");
                                    double longitude = row.getDouble("lon");

                                    trackingPoints.add(new LatLng(latitude, longitude));
                                }
                                // Redraws only after every row has parsed.
                                setUpRoute(trackingPoints);
                            }
                        } else {
                            Log.d("here", "onFetchComplete: 1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("here", "onFetchComplete: 2");

                    }
                } else {
                    RequestQueueService.cancelProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFetchFailure(String msg) {
            // Shows the failure message briefly and closes the progress dialog; the timer keeps
            // polling.
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            RequestQueueService.cancelProgressDialog();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling and drops pending tasks, then disconnects the location client that
        // setUpGClient connected.
        if (t != null) {
            t.purge();
            t.cancel();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        Log.d("++track++", "onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling as soon as the view is torn down, because each reply reads mView and draws
        // on the map.
        if (t != null) {
            t.purge();
            t.cancel();
        }
        Log.d("++track++", "onDestroy: ");
    }

}
