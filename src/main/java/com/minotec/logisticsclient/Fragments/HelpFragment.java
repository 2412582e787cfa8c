package com.minotec.logisticsclient.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minotec.logisticsclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help screen whose call row places a phone call to a fixed number when tapped.
 */
public class HelpFragment extends Fragment {
    private View mView;
    LinearLayout callLayout;

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_help, container, false);
        callLayout=(LinearLayout)mView.findViewById(R.id.calllayout);

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the call waits for the user's answer to the request.
                if (checkAndRequestPermissions())
                    launchCallScreen("5550100200");}
        });
        return mView;
    }

    /** The activity hands on the answer to the request with code 103; a grant starts the call. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            launchCallScreen("5550100200");
        }
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it asks for it with code
     * 103, and the result goes to the hosting activity.
     */
    private  boolean checkAndRequestPermissions() {
        int coarse_permissionCALL_PHONE = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (coarse_permissionCALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 103);
            return false;

        }
        return true;
    }
    public void launchCallScreen(String phoneNo) {
        try{
            checkAndRequestPermissions();
            String driverPhoneNo = phoneNo;
            // A null number is not cleaned and yields "tel:null". Otherwise outer and inner spaces
            // are dropped, e.g. " 98 76 5 " becomes "98765".
            if (phoneNo != null) {
                driverPhoneNo = driverPhoneNo.trim();
                driverPhoneNo = driverPhoneNo.replace(" ", "");
            }

            String uriPhone = "tel:" + driverPhoneNo;
            // ACTION_CALL starts the call without a dialer confirmation step, which is why it
            // needs CALL_PHONE.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(uriPhone));

            getContext().startActivity(callIntent);
        }catch (SecurityException e){
            e.printStackTrace();
        }

    }

}
