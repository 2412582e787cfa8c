/*
 * Lists rides shared with the user, fetched from the getShareDetails endpoint by the stored phone
 * number, and opens TrackRideFragment for a tapped row. onCreateView sets up the list and sends
 * one request. earningListener parses the response array into SharedRideItems, appends them to
 * mDataset and refreshes the adapter. It shows the empty message when the response is missing,
 * rejected or fails. There is no paging: the list holds only what this single request returns.
 */
package com.minotec.logisticsclient.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.GETAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Adapter.SharedRideAdapter;
import com.minotec.logisticsclient.Models.SharedRideItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.RecyclerItemClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedRideFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;
    List<SharedRideItems> mDataset;
    View mView;
    FragmentManager manager;
    int backCount;
    /**
     * Shown by showNoData and hidden only when a non-empty array arrives, so an empty array leaves
     * it as the layout sets it.
     */
    TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_shared_ride, container, false);
        // A fresh list on each view creation, so each visit shows rides from a new request rather
        // than appending to old ones.
        mDataset = new ArrayList<>();
        recyclerView = (RecyclerView) mView.findViewById(R.id.sharedRides);
        noData = (TextView) mView.findViewById(R.id.noSharedData);
        // Any exception while wiring the list or sending the request is printed, and the view is
        // still returned, possibly without rows or a click listener.
        try {
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            mAdapter = new SharedRideAdapter(mDataset);
            recyclerView.setAdapter(mAdapter);

            geRideDeatils();
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(),recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View view, int position) {
                            TrackRideFragment trackRideFragment = new TrackRideFragment();
                            // Position indexes mDataset directly; the tapped item is handed to the
                            // new fragment before it is pushed.
                            SharedRideItems sharedRideItems = mDataset.get(position);
                            trackRideFragment.setSharedRideItems(sharedRideItems);
                            pushFragments(trackRideFragment,true,null);
                        }
                        @Override public void onItemLongClick(View view, int position) {
                        }
                    })
            );
        }catch (Exception e){
            e.printStackTrace();
        }
        return mView;
    }

    FetchDataListener earningListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            Log.d("responseData", "onFetchComplete:>>> "+data);
            RequestQueueService.cancelProgressDialog();
            // Unlike the ride-history list, the view passed to ErrorService is the activity's
            // content view, so the fragment must still be attached to an activity when the
            // response arrives.
            final View view = getActivity().findViewById(android.R.id.content);
            ErrorService errorService=new ErrorService(data,getActivity(),view);
            try {
                boolean errorFree=errorService.checkError();
                if (errorFree) {
                    try {
                        if (data != null && data.has("response")) {

                            // Here "response" is read as a JSON array itself, not as an object
                            // holding "details" and "lastId" as in the ride-history endpoint.
                            JSONArray jsonArray = data.getJSONArray("response");
                            Log.d("responseserver", "onFetchComplete: "+jsonArray);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // IDENTITY naming maps JSON keys to SharedRideItems field names
                                // unchanged.
                                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
                                mDataset.addAll(Arrays.asList(gson.fromJson(jsonArray.toString(), SharedRideItems[].class)));
                                mAdapter.notifyDataSetChanged();
                                noData.setVisibility(View.GONE);
                            }
                        }else{
                            showNoData();
                            Log.d("here", "onFetchComplete: 1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("here", "onFetchComplete: 2");
                        // Any parse or mapping failure shows the empty message.
                        showNoData();
                    }

                }else {
                    RequestQueueService.cancelProgressDialog();
                    showNoData();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFetchFailure(String msg) {
            RequestQueueService.cancelProgressDialog();
            // A network failure closes the progress dialog and shows the empty message.
            showNoData();
        }
        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(getActivity());
        }
    };


    private void geRideDeatils() {
        // The request is keyed by the phone number stored under "userPhone", not by user id.
        String phone = DatabaseHelper.getAccountDetails(getActivity(),"userPhone");
        DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal=Calendar.getInstance();
        df.format(cal.getTime());
        GETAPIRequest ApiRequest= new GETAPIRequest();
        try {
            String url = getResources().getString(R.string.server_url)+"/getShareDetails?phone="+phone;
            Log.d("getearningDeatils", "url>>: "+url);
            ApiRequest.request(getContext(), earningListener, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public  void showNoData(){
        noData.setVisibility(View.VISIBLE);
    }
    private void launcher() {
    }

    /**
     * Works as in the ride-history list: it replaces fragment_container with zoom animations. It
     * adds to the "ScreenStack" back-stack entry when shouldAdd is true and otherwise pops the
     * whole back stack.
     */
    public  void pushFragments(Fragment fragment,boolean shouldAdd,String tag) {
        backCount=0;
        manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
        ft.replace(R.id.fragment_container, fragment,tag);
        if (shouldAdd)
            ft.addToBackStack("ScreenStack");
        else
            manager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.commit();
    }

}
