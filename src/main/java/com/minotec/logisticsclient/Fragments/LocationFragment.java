/*
 * Lets the user search for a pickup place and turns the chosen suggestion into stored coordinates,
 * a ride estimate request and a move to the home screen. onCreate and onCreateView build a Google
 * API client, and the places adapter uses it. onResume attaches a text watcher that feeds typed
 * text to the adapter's filter, and a touch listener that resolves a tapped suggestion by its
 * place id. For a "FROM" selection the result goes to GlobalDataService, the User model and
 * DatabaseHelper; sendLocationsToServer then reads the stored pickup and drop values back and
 * builds two request payloads on a worker thread. Both the back icon and a selection leave this
 * screen through pushFragments.
 */
package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Adapter.PlacesAutoCompleteAdapter;
import com.minotec.logisticsclient.Listener.RecyclerListener;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.GMapV2GetRouteDirection;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Registers itself as the connection and failure callbacks of its own client. All three callbacks
 * are empty, so the client's state is read only through isConnected in the text watcher.
 */
public class LocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    View mview;
    PlacesAutoCompleteAdapter customiseAdapter;
    GoogleApiClient googleApiClient;
    private static final String LOG_TAG = "++LOGDATA++";
    /**
     * Static, so a replacement from Params.BOUNDS in onCreateView stays in place for every later
     * instance of this fragment. The two corners here are the south-west and north-east defaults,
     * used while Params.BOUNDS is null.
     */
    private  static LatLngBounds BOUNDS_INDIA=new LatLngBounds(
            new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466)
    );
    EditText autocompleteView;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ImageView clear;
    private ImageView back,clearText;
    private User user;
    private int backCount;
    String backFragment;
    /**
     * Empty until onCreateView copies it from GlobalDataService. Only the value "FROM", in any
     * case, sets the pickup hint in onResume and lets a tapped suggestion be saved.
     */
    String locationType="";
    /**
     * Holds this instance so that setUpGoogleClient can register it as callbacks; it is set before
     * the first client is built.
     */
    LocationFragment locationFragment;
    /** The listeners that onResume last added, taken off again before it adds new ones. */
    TextWatcher searchWatcher;
    RecyclerView.OnItemTouchListener suggestionTapListener;




    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public LocationFragment(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setUpGoogleClient, which passes this field to the builder's callback
        // registrations.
        locationFragment=this;
        setUpGoogleClient();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects only the latest client, because setUpGoogleClient has already disconnected
        // any earlier one.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    public void setBackFragment(String backFragment){
        this.backFragment=backFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
         mview = inflater.inflate(com.minotec.logisticsclient.R.layout.fragment_location, container, false);
        recyclerView = (RecyclerView) mview.findViewById(com.minotec.logisticsclient.R.id.recycler_View);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
          // Read each time the view is created, so a type changed in GlobalDataService while this
          // fragment was off screen takes effect when its view is rebuilt.
          locationType=GlobalDataService.getInstance().getLocationType();
        locationFragment=this;
        try{
            // A font failure is printed and ignored, so the screen still loads.
            MyFont.applyCustomFont((ViewGroup)mview, MyFont.TYPEFACE.FontLight(getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
       clear=(ImageView)mview.findViewById(com.minotec.logisticsclient.R.id.clearText);

        Toolbar toolbar=(Toolbar) getActivity().findViewById(com.minotec.logisticsclient.R.id.search_toolbar);
        Toolbar mtoolbar=(Toolbar)mview.findViewById(com.minotec.logisticsclient.R.id.search_toolbar);
        // The back icon, clear icon and search field are looked up inside this fragment's own
        // toolbar, not the activity's.
        back=(ImageView)mtoolbar.findViewById(com.minotec.logisticsclient.R.id.backIcon);
        clearText=(ImageView) mtoolbar.findViewById(com.minotec.logisticsclient.R.id.clearText);
        autocompleteView=(EditText)mtoolbar.findViewById(com.minotec.logisticsclient.R.id.autocomplete_ET);
        String locationText=autocompleteView.getText().toString();
        Toolbar toolbar1=(Toolbar)getActivity().findViewById(com.minotec.logisticsclient.R.id.custom_toolbar);
        // Hides the activity's custom toolbar while this search screen is shown. Both HomeActivity
        // toolbars are hidden below, and onResume makes the search toolbar visible again.
        toolbar1.setVisibility(View.GONE);
        try{
            HomeActivity.mToolbar.setVisibility(View.GONE);
            HomeActivity.mSearchToolbar.setVisibility(View.GONE);
            // Builds and connects another client in place of the one created in onCreate, which it
            // disconnects. The adapter below receives this newer one.
            setUpGoogleClient();
        }catch (Exception e){
            e.printStackTrace();
        }
        clearText.setOnClickListener(clearTextListener);
        back.setOnClickListener(backIconListener);


        // When Params.BOUNDS is set it overwrites the static default before the adapter is
        // created, so the adapter is built with those bounds from then on.
        if(Params.BOUNDS!=null){
            BOUNDS_INDIA=Params.BOUNDS;
            Log.d(LOG_TAG, "onCreateView: Params.BOUNDS changed "+BOUNDS_INDIA);
        }
        else{
            Log.d(LOG_TAG, "onCreateView: Params.BOUNDS NULL");
        }
        // The adapter keeps the client built just above. Replacing googleApiClient later without
        // rebuilding the adapter would leave the adapter holding the old client.
        customiseAdapter = new PlacesAutoCompleteAdapter(getActivity(),com.minotec.logisticsclient.R.layout.search_row,
                googleApiClient, BOUNDS_INDIA,null);
        recyclerView.setAdapter(customiseAdapter);
        autocompleteView.requestFocus();

        return mview;
    }


    /**
     * Disconnects the previous client before replacing it, so at most one client built here stays
     * connected. The new client connects right away. Because onConnected is empty, nothing waits
     * for the connection, and the text watcher skips filtering until isConnected is true.
     */
    private synchronized void setUpGoogleClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(locationFragment)
                .addOnConnectionFailedListener(locationFragment)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        if(googleApiClient!=null)
            googleApiClient.connect();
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
     * Clearing the text also fires the watcher with an empty sequence, which it ignores, so the
     * suggestion list is not filtered again.
     */
    View.OnClickListener clearTextListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            autocompleteView.setText("");
        }
    };
    View.OnClickListener backIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
              // The screen to return to is taken from GlobalDataService, not from the backFragment
              // field set by setBackFragment.
              Fragment fragment = GlobalDataService.getInstance().getBackFragment();

            if(fragment!=null){
                try {
                    // A MainHomeFragment has its request timer restarted and its UI elements
                    // hidden before it is shown again. Any failure there is printed, and the
                    // navigation still goes ahead.
                    if (fragment instanceof MainHomeFragment) {
                        try {

                            final MainHomeFragment mainHomeFragment=(MainHomeFragment)fragment;
                            mainHomeFragment.startRequestTimer();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainHomeFragment.hideMainHomeFragmentUIElements();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The transaction goes on the back stack, so pressing back afterwards returns to
                // this search screen.
                pushFragments(fragment, true, null);
            }
            else{
                // With no stored back fragment, the button only logs and the screen stays as it
                // is.
                Log.d(LOG_TAG, "onClick: NULL");
            }
            Log.d(LOG_TAG, "onClick: "+GlobalDataService.getInstance().getBackFragment());

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume: in location fragment");

        try{
            // Resets the activity's back-press counter each time the screen comes back, and shows
            // the search toolbar again. A failure with these static views is caught and printed.
            HomeActivity.backCount=0;
            HomeActivity.mSearchToolbar.setVisibility(View.VISIBLE);

        }catch (Exception e){
            e.printStackTrace();
        }

        autocompleteView.requestFocus();
        // For a pickup search the field is cleared and given the pickup hint on every resume, so
        // an earlier query does not remain. Other types keep whatever text was already there.
        if (locationType.equalsIgnoreCase("FROM")) {
            GlobalDataService.getInstance().setLocationType("FROM");
            autocompleteView.setVisibility(View.VISIBLE);
            autocompleteView.setHint(getResources().getString(com.minotec.logisticsclient.R.string.what_is_your_pick_up_location));
            autocompleteView.setText("");

        }

        autocompleteView.requestFocus();
        // Each onResume replaces the text watcher and item touch listener that it added before.
        autocompleteView.removeTextChangedListener(searchWatcher);
        autocompleteView.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Query suggestions only on every third character typed
                if (googleApiClient != null) {
                    if (!charSequence.toString().equals("")) {
                        if (googleApiClient.isConnected()) {
                            // The check is on length, so it also fires while deleting. For
                            // example, typing "Mum" (3) filters, "Mumb" (4) and "Mumba" (5) do
                            // not, and "Mumbai" (6) filters again; deleting back to "Mum" filters
                            // once more.
                            if (charSequence.length()%3==0) {
                                customiseAdapter.getFilter().filter(charSequence.toString());
                            }
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView.removeOnItemTouchListener(suggestionTapListener);
        recyclerView.addOnItemTouchListener(suggestionTapListener = new RecyclerListener(getActivity(), new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's current results. The place id is resolved
                // through the Places API, and the answer is handled asynchronously in the
                // callback.
                final PlacesAutoCompleteAdapter.PlaceAutocomplete item = customiseAdapter.getItem(position);
                final String placeId = String.valueOf(item.placeId);
                final String desc=String.valueOf(item.description);
                final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient, placeId);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        try{
                            // An empty buffer shows the error toast. An exception anywhere in the
                            // handling shows the same toast, and the finally block releases the
                            // buffer in every case.
                            if ((places.getCount()) > 0) {
                                LatLng locationLatLng = places.get(0).getLatLng();
                                String location=places.get(0).getAddress().toString();
                                // The suggestion's description, not the resolved address, is what
                                // gets stored as the pickup text. The address only has to be
                                // non-empty.
                                String saveLocation=desc;
                                if(!location.isEmpty()&& !location.equalsIgnoreCase("") && locationLatLng!=null){
                                    locationLatLng = places.get(0).getLatLng();
                                    Toast.makeText(getContext(), locationLatLng.toString() + "\n" + location, Toast.LENGTH_LONG).show();
                                    Log.d(LOG_TAG, "onResult: direct "+locationLatLng.toString());
                                    Log.d(LOG_TAG, "onResult: direct "+saveLocation);
                                    // A new User replaces the field. Only a "FROM" selection fills
                                    // it and moves on; for any other type the toast above is shown
                                    // and the screen stays.
                                    user=new User();
                                    if (locationType.equalsIgnoreCase("FROM")) {

                                        GlobalDataService.getInstance().setFromlocationLatLng(locationLatLng);
                                     GlobalDataService.getInstance().setFromlocationStr(saveLocation);
                                        MainHomeFragment mainHomeFragment=new MainHomeFragment();
                                        user.setFromLatitude(locationLatLng.latitude);
                                        user.setFromLongitude(locationLatLng.longitude);
                                        user.setFromLocationStr(saveLocation);
                                        mainHomeFragment.setUser(user);
                                        // The pickup is stored as strings under the same keys that
                                        // sendLocationsToServer reads back. Any "null" text is
                                        // removed from the stored description.
                                        DatabaseHelper.setAccountDetails(getActivity(),"fromLocationLatitude",String.valueOf(locationLatLng.latitude));
                                        DatabaseHelper.setAccountDetails(getActivity(),"fromLocationLongitude",String.valueOf(locationLatLng.longitude));
                                        DatabaseHelper.setAccountDetails(getActivity(),"fromLocationStr",saveLocation.replace("null",""));
                                        Log.d(LOG_TAG, "onResult: user from "+user.getFromLocationStr());
                                        Log.d(LOG_TAG, "onResult: user from "+user.getFromLatitude()+" "+user.getFromLongitude());
                                        HomeActivity.showDbValues();
                                        // Must run after the database writes above, because it
                                        // reads the values back from DatabaseHelper rather than
                                        // from user.
                                        sendLocationsToServer();
                                        // The new MainHomeFragment carries the filled User and is
                                        // added to the back stack.
                                        pushFragments(mainHomeFragment, true, null);
                                        }
                                }
                                }
                            else{
                                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                        }catch(Exception E){
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            E.printStackTrace();
                        }finally {
                            places.release();
                        }
                    }
                });
            }
        }));
    }




    /**
     * Replaces whatever is in fragment_container with the given fragment, using zoom animations.
     * With shouldAdd the transaction goes on the back stack under "ScreenStack". Without it, the
     * whole back stack is popped first, so back cannot return to earlier screens. Both callers in
     * this class pass true.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd,String tag){
        backCount=0;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(com.minotec.logisticsclient.R.anim.zoom_in, com.minotec.logisticsclient.R.anim.zoom_out);
        ft.replace(com.minotec.logisticsclient.R.id.fragment_container, fragment,tag);
        if(shouldAdd){
            ft.addToBackStack("ScreenStack");
        }else{
            manager.popBackStack(null, manager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    /**
     * Sends a car details request only when both pickup and drop are stored. For example, a stored
     * pickup with a drop of "NOTFOUND" gives the drop snackbar. A pickup of "NOTFOUND" gives the
     * detecting snackbar whatever the drop is, because that branch is checked first. An empty
     * string in either value, with no "NOTFOUND", sends nothing and shows nothing.
     */
    void sendLocationsToServer(){

        Log.d(LOG_TAG, "sendLocationsToServer: call");
        final String  dbFromLat=DatabaseHelper.getAccountDetails(getActivity(),"fromLocationLatitude");
        final String dbFromLng=DatabaseHelper.getAccountDetails(getActivity(),"fromLocationLongitude");
        final String  dbFromStr=DatabaseHelper.getAccountDetails(getActivity(),"fromLocationStr");
        final String  dbToLat=DatabaseHelper.getAccountDetails(getActivity(),"toLocationLatitude");
        final String dbToLng=DatabaseHelper.getAccountDetails(getActivity(),"toLocationLongitude");
        final String  dbToStr=DatabaseHelper.getAccountDetails(getActivity(),"toLocationStr");

        if(!dbFromStr.equals("")&& !dbToStr.equals("") && !dbFromStr.equals("NOTFOUND")&& !dbToStr.equals("NOTFOUND")) {

            // The coordinates are parsed here on the calling thread, before the worker starts.
            final LatLng toPosition = new LatLng(Double.parseDouble(dbToLat), Double.parseDouble(dbToLng));
            final LatLng fromPosition = new LatLng(Double.parseDouble(dbFromLat), Double.parseDouble(dbFromLng));

            // The route lookup and the request run on a worker thread, and UI feedback from it is
            // posted back to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        Log.d(LOG_TAG, "sendLocationsToServer: in try");
                        if (fromPosition != null && toPosition != null){
                            JSONObject reqData = new JSONObject();
                            JSONObject sendRideReqData = new JSONObject();
                            JSONObject estimatedDistance=null;
                            GMapV2GetRouteDirection v2GetRouteDirection = new GMapV2GetRouteDirection();
                            if (v2GetRouteDirection != null) {
                                int eta;
                                try {
                                    Document document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");

                                    // The eta is in whole minutes, by integer division of the
                                    // duration value; for example, 1250 gives 20. It is -1 when
                                    // the duration value is -1 or when the lookup throws.
                                    if (v2GetRouteDirection.getDurationValue(document) == -1)
                                        eta = -1;
                                    else
                                        eta = v2GetRouteDirection.getDurationValue(document) / 60;

                                    // Stays null if the lookup throws, so both payloads fall back
                                    // to a travelDistance of "-1".
                                    estimatedDistance = v2GetRouteDirection.getDistance(document);

                                    Log.d(LOG_TAG, "sendLocationsToServer: eta " + eta + " dist " + estimatedDistance.toString());
                                } catch (Exception e) {
                                    eta = -1;
                                    Log.d("QUERY", "Query Limit Over");
                                }


                                // The userId comes from the database unless that reads "NOTFOUND",
                                // and then from GlobalDataService. The sendRideReqData payload
                                // below uses the database value without this fallback.
                                if (DatabaseHelper.getAccountDetails(getActivity(), "userId").equalsIgnoreCase("NOTFOUND")) {
                                    reqData.put("userId", GlobalDataService.getInstance().getUserId());
                                } else {
                                    reqData.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                                }
                                reqData.put("startLatitude", fromPosition.latitude);
                                reqData.put("startLongitude", fromPosition.longitude);
                                reqData.put("endLatitude", toPosition.latitude);
                                reqData.put("endLongitude", toPosition.longitude);
                                // replace removes every "null" substring, including one inside a
                                // word.
                                reqData.put("fromLocation", dbFromStr.replace("null", ""));
                                reqData.put("toLocation", dbToStr.replace("null", ""));
                                reqData.put("type", "GetCarDetails");
                                if (estimatedDistance != null && estimatedDistance.has("distanceVal")) {
                                    reqData.put("travelDistance", estimatedDistance.getString("distanceVal"));
                                    Log.d(LOG_TAG, "onCreateView: eta " + eta + " dist " + estimatedDistance.toString());
                                } else {
                                    reqData.put("travelDistance", "-1");
                                }
                                reqData.put("eta", eta);
                                reqData.put("city", DatabaseHelper.getAccountDetails(getActivity(), "CITY_NAME"));
                                reqData.put("franchiseId", 78);

                                // A second payload with the same route fields but type
                                // GenerateTxnId. It is not sent here; it is saved under
                                // "rideRequest".
                                sendRideReqData.put("userId", DatabaseHelper.getAccountDetails(getActivity(), "userId"));
                                sendRideReqData.put("startLatitude", fromPosition.latitude);
                                sendRideReqData.put("startLongitude", fromPosition.longitude);
                                sendRideReqData.put("endLatitude", toPosition.latitude);
                                sendRideReqData.put("endLongitude", toPosition.longitude);
                                sendRideReqData.put("fromLocation", dbFromStr.replace("null", ""));
                                sendRideReqData.put("toLocation", dbToStr.replace("null", ""));
                                sendRideReqData.put("type", "GenerateTxnId");
                                if (estimatedDistance != null && estimatedDistance.has("distanceVal")) {
                                    sendRideReqData.put("travelDistance", estimatedDistance.getString("distanceVal"));
                                    Log.d(LOG_TAG, "onCreateView: eta " + eta + " dist " + estimatedDistance.toString());
                                } else {
                                    sendRideReqData.put("travelDistance", "-1");
                                }
                                sendRideReqData.put("eta", eta);
                                sendRideReqData.put("city", DatabaseHelper.getAccountDetails(getActivity(), "CITY_NAME"));
                                sendRideReqData.put("franchiseId", 78);
                                DatabaseHelper.setAccountDetails(getActivity(), "rideRequest", sendRideReqData.toString());
                                // The coupon flag and Params.IS_DUPLICATE are reset before the new
                                // estimate request goes out.
                                DatabaseHelper.setAccountDetails(getActivity(), Params.IS_COUPON_APPLIED, "NOTFOUND");
                                Params.IS_DUPLICATE = 0;
                                HomeActivity.sendRequest(reqData);
                                Log.d("", "onClick: " + reqData.toString());


                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // This runs on the worker thread, so the snackbar is posted to the main
                        // looper. Any failure after parsing ends here, including JSON errors.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.showCustomSnackBar("Something went wrong", Snackbar.LENGTH_SHORT);
                            }
                        });
                    }

                }

            }).start();
        }

        else if(dbFromStr.equals("NOTFOUND")){
            HomeActivity.showCustomSnackBar("Detecting your current Location..Tap on the top panel to change your pickup location",Snackbar.LENGTH_SHORT);

        }
        else if(dbToStr.equals("NOTFOUND")){

            HomeActivity.showCustomSnackBar("Please select drop location",Snackbar.LENGTH_SHORT);

        }
    }
}
