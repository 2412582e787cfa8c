/*
 * Shows the passenger's ride history as a list loaded page by page from the server, and opens
 * RideHistoryDetailsFragment for a tapped row. onCreateView requests the first page. The scroll
 * listener asks for the next page, passing the last id the server returned, once the list nears
 * its end and no request is in flight. earningListener appends each page's "details" array to
 * mDataset and refreshes the adapter, keeping loading, lastId and the shared Params.IS_NO_DATA
 * flag in step with the requests.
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
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.GETAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Adapter.HistoryRideAdapter;
import com.minotec.logisticsclient.Models.RideHisroryItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.Params;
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

public class RideHistoryFragment extends Fragment  {

    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;
    List<RideHisroryItems> mDataset;
    View mView;
    FragmentManager manager;
    int backCount;
    public TextView noData;
    /**
     * True from the moment geRideDeatils sends a request until either callback of earningListener
     * clears it, so scrolling cannot start a second page request meanwhile.
     */
    private boolean loading;
    /**
     * Static, so it is shared by every instance and outlives this fragment; the first request
     * passes null and does not use it.
     */
    private static String lastId;
    private int totalItemCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ride_history, container, false);
        // A new list on each view creation, so returning to this screen loads the history again
        // from the first page.
        mDataset = new ArrayList<>();
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        noData = (TextView) mView.findViewById(R.id.noRideData);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets mDataset itself, which is then appended to in place, so
        // notifyDataSetChanged is enough to show new rows.
        mAdapter = new HistoryRideAdapter(mDataset, recyclerView);
        recyclerView.setAdapter(mAdapter);
        geRideDeatils(null);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(),recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        RideHistoryDetailsFragment rideHistoryDetailsFragment = new RideHistoryDetailsFragment();
                        // Position indexes mDataset directly, relying on the adapter showing rows
                        // in the same order.
                        RideHisroryItems rideHisroryItems = mDataset.get(position);
                        rideHistoryDetailsFragment.setRideHisroryItems(rideHisroryItems);
                        pushFragments(rideHistoryDetailsFragment,true,null);
                    }
                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int visibleItemCount = llm.getChildCount();
                int totalItemCount = llm.getItemCount();
                int pastVisibleItems = llm.findLastCompletelyVisibleItemPosition();
                Log.d("++LOGDATA++", "onScrollStateChanged: visibleItemCount "+visibleItemCount);
                Log.d("++LOGDATA++", "onScrollStateChanged: totalItemCount "+totalItemCount);
                Log.d("++LOGDATA++", "onScrollStateChanged: pastVisibleItems "+pastVisibleItems);
                Log.d("++LOGDATA++", "onScrollStateChanged: "+newState);
                // Near the end of the list: load the next page after the last received id, once
                // the page asked for before has come
                if (!loading && totalItemCount - pastVisibleItems <= 1) {
                    geRideDeatils(lastId);
                    Log.d("++LOGDATA++", "End of list");
                    if(Params.IS_NO_DATA) {
                        Toast.makeText(getActivity(), "No more rides...", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getActivity(), "Getting more rides...", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return mView;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clears the shared end-of-list flag so a later visit does not start out reporting no more
        // rides.
        Params.IS_NO_DATA = false;
    }
    FetchDataListener earningListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            Log.d("responseData", "onFetchComplete:>>> "+data);
            // Cleared before any parsing, so a failing or malformed response does not block
            // further page requests.
            loading = false;
            // Reset on every response and set true again below only when the details array is
            // empty.
            Params.IS_NO_DATA = false;
            RequestQueueService.cancelProgressDialog();
            final View view = mView.findViewById(android.R.id.content);
            // ErrorService gets the response and decides through checkError whether it is usable;
            // any other result shows the empty message.
            ErrorService errorService=new ErrorService(data,getActivity(),view);
            try {
                boolean errorFree=errorService.checkError();
                if (errorFree) {
                try {
                    if (data != null && data.has("response")) {

                        JSONObject response = data.getJSONObject("response");
                        if(response != null && response.has("lastId")){
                            // Saved before the details are read, so the next scroll request
                            // continues after this page even if parsing the details fails.
                            lastId = response.getString("lastId");
                            Log.d("++LOGDATA++", "onFetchComplete: ");
                        }
                        // A response without "details" shows the empty message even if earlier
                        // pages are listed. An empty array marks the end of the rides.
                        if(response != null && response.has("details")){
                            JSONArray jsonArray = response.getJSONArray("details");
                            Log.d("responseserver", "onFetchComplete: "+jsonArray);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // IDENTITY naming maps JSON keys to RideHisroryItems field names
                                // unchanged. Each page is appended and never replaces earlier
                                // rows.
                                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
                                mDataset.addAll(Arrays.asList(gson.fromJson(jsonArray.toString(), RideHisroryItems[].class)));
                                mAdapter.notifyDataSetChanged();
                                noData.setVisibility(View.GONE);
                            } else {
                                Params.IS_NO_DATA = true;
                            }
                        }else{
                            showNoData();
                            Log.d("here", "onFetchComplete: 1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("here", "onFetchComplete: 2");
                    // A parse failure shows the empty message even when rows from earlier pages
                    // are on screen.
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
            // A failed request turns IS_NO_DATA true, so the next end-of-list scroll reports no
            // more rides, though it still sends a request.
            loading = false;
            Params.IS_NO_DATA = true;
            RequestQueueService.cancelProgressDialog();
        }
        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(getActivity());
        }
    };


    /**
     * Builds a GET to rideDetailsLazyLoad for the stored userId as a passenger, 15 rows per page.
     * A null or empty id fetches the first page; otherwise lastId is added so the server continues
     * after it.
     */
    private void geRideDeatils(String id) {
        String userId = DatabaseHelper.getAccountDetails(getActivity(),"userId");
        DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal=Calendar.getInstance();
        df.format(cal.getTime());
        GETAPIRequest ApiRequest= new GETAPIRequest();
        // Set before sending so the scroll listener ignores end-of-list events until
        // earningListener answers.
        loading = true;
        try {
            String url = getResources().getString(R.string.server_url)+"/rideDetailsLazyLoad?id="+userId+"&type=PASSENGER&limit=15";
            if(id != null && !id.isEmpty()){
                url = getResources().getString(R.string.server_url)+"/rideDetailsLazyLoad?id="+userId+"&type=PASSENGER&limit=15&lastId="+id;
            }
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
     * Replaces whatever is in fragment_container with the given fragment, using zoom animations.
     * With shouldAdd, the change joins the "ScreenStack" back-stack entry so Back returns here.
     * Otherwise the whole back stack is popped, leaving the new fragment with nothing to go back
     * to.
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
