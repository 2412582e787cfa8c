/*
 * Sets "where to" as the search hint and handles taps on the suggestion list. A tapped
 * suggestion's placeId is resolved into coordinates through the Places API, and pick stores the
 * destination in the account store. pick then branches on backFragment, either sending a
 * ChangeDestination request for the current ride or passing the new destination to a fresh
 * MainHomeFragment.
 */
package com.minotec.logisticsclient.Fragments;

import android.view.View;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Adapter.PlacesAutoCompleteAdapter;
import com.minotec.logisticsclient.Listener.RecyclerListener;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.DatabaseHelper;

import org.json.JSONObject;

/**
 * The destination search, twin of the pickup search: a picked place becomes the destination, the
 * cars are asked for and the booking screen opens. With the ride in progress as its back target
 * ("EndJourneyFragment"), it sends the ride's new destination instead, and the reply brings the
 * ride back.
 */
public class WhereToLocationFragment extends LocationFragment {

    @Override
    public void onResume() {
        super.onResume();
        autocompleteView.setHint(getResources().getString(R.string.where_to));
        recyclerView.addOnItemTouchListener(new RecyclerListener(getActivity(), new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is read when the tap happens, since the adapter's list can be replaced
                // by a later filter run before the lookup answers.
                final PlacesAutoCompleteAdapter.PlaceAutocomplete item = customiseAdapter.getItem(position);
                Places.GeoDataApi.getPlaceById(googleApiClient, String.valueOf(item.placeId)).setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        // The lookup answers asynchronously, so the fragment may already be
                        // detached; an empty result or a missing activity drops the tap.
                        if (places.getCount() > 0 && getActivity() != null) {
                            pick(places.get(0).getLatLng(), String.valueOf(item.description));
                        }
                    }
                });
            }
        }));
    }

    private void pick(LatLng latLng, String description) {
        // The destination is saved before the branch, so both paths leave the same stored
        // coordinates and text.
        DatabaseHelper.setAccountDetails(getActivity(), "toLocationLatitude", String.valueOf(latLng.latitude));
        DatabaseHelper.setAccountDetails(getActivity(), "toLocationLongitude", String.valueOf(latLng.longitude));
        DatabaseHelper.setAccountDetails(getActivity(), "toLocationStr", description);
        // Comparing from the literal side means a null backFragment simply takes the booking path.
        if ("EndJourneyFragment".equals(backFragment)) {
            try {
                JSONObject change = new JSONObject();
                change.put("type", "ChangeDestination");
                // The ride is identified by the "rideId" held in the account store.
                change.put("rideId", DatabaseHelper.getAccountDetails(getActivity(), "rideId"));
                change.put("toLocation", description);
                change.put("endLatitude", latLng.latitude);
                change.put("endLongitude", latLng.longitude);
                HomeActivity.sendRequest(change);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Only the destination fields are filled; the pickup and every other field stay null in
        // this object.
        User user = new User();
        user.setToLatitiude(latLng.latitude);
        user.setToLongitude(latLng.longitude);
        user.setToLocationStr(description);
        sendLocationsToServer();
        MainHomeFragment mainHomeFragment = new MainHomeFragment();
        mainHomeFragment.setUser(user);
        pushFragments(mainHomeFragment, true, null);
    }
}
