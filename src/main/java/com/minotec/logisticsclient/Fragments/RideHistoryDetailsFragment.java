/*
 * Fills a ride-history detail screen from one RideHisroryItems record that the caller hands in
 * through setRideHisroryItems before the view is built. onCreateView inflates the layout, looks up
 * every text view and both cards, then calls setAllData. setAllData reads the record and picks
 * between a paid-ride layout and a cancelled-ride layout by the record's state. The record must be
 * set before onCreateView runs, because it is only read there.
 */
package com.minotec.logisticsclient.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minotec.logisticsclient.Models.RideHisroryItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.Util;

public class RideHistoryDetailsFragment extends Fragment {

    View mView;
    /**
     * Record to display. If setRideHisroryItems is never called it stays null, and setAllData
     * leaves every view with its layout text.
     */
    RideHisroryItems rideHisroryItems;
    TextView rideDate,driverName,carType,rideTime,ridepickupAddress,ridedropAddress,
             tripFare,tripTax,tripCess,totalTripFare,cashType,pickupTime,rideEta,cancelText;
    /**
     * setAllData makes exactly one of these two cards visible: rideDetailsCardView for paid rides,
     * cancelCardView for every other state.
     */
    CardView rideDetailsCardView, cancelCardView;

    /**
     * Only stores the record; calling it after the view exists does not refresh the screen unless
     * setAllData runs again.
     */
    public void setRideHisroryItems(RideHisroryItems rideHisroryItems) {
        this.rideHisroryItems = rideHisroryItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.fragment_ride_history_details, container, false);
            rideDate = (TextView) mView.findViewById(R.id.ride_date);
            driverName = (TextView) mView.findViewById(R.id.driver_name);
            carType = (TextView) mView.findViewById(R.id.car_type);
            rideTime = (TextView) mView.findViewById(R.id.ride_time);
            ridepickupAddress = (TextView) mView.findViewById(R.id.ridepickup_address);
            ridedropAddress = (TextView) mView.findViewById(R.id.ridedrop_address);
            tripFare = (TextView) mView.findViewById(R.id.trip_fare);
            tripTax = (TextView) mView.findViewById(R.id.trip_tax);
            tripCess = (TextView) mView.findViewById(R.id.trip_cess);
            totalTripFare = (TextView) mView.findViewById(R.id.totaltrip_fare);
            pickupTime = (TextView) mView.findViewById(R.id.pick_up_time);
            rideEta = (TextView) mView.findViewById(R.id.ride_eta);
            cashType = (TextView) mView.findViewById(R.id.cash_type);
            cancelText = (TextView) mView.findViewById(R.id.cancelText);
            rideDetailsCardView = (CardView) mView.findViewById(R.id.cv4);
            cancelCardView = (CardView) mView.findViewById(R.id.cancelDetails);
            // Runs after all lookups, since setAllData writes to the view fields found above.
            setAllData();
        return mView;
    }

    /**
     * A null record means nothing is written.
     */
    public void setAllData(){

        if(rideHisroryItems != null){
            driverName.setText(rideHisroryItems.getDriverName());
            carType.setText(rideHisroryItems.getCarType());
            // Removes every literal "null" substring from the address text, so a location built
            // from missing parts shows blanks instead of the word.
            ridepickupAddress.setText(rideHisroryItems.getFromLocation().replace("null",""));
            ridedropAddress.setText(rideHisroryItems.getToLocation().replace("null",""));
            carType.setText(rideHisroryItems.getCarType());

            // Any state other than "PAYMENT", compared ignoring case, takes the cancelled branch,
            // including states that are neither cancellation value.
            if(rideHisroryItems.getState().equalsIgnoreCase("PAYMENT")) {

                cancelCardView.setVisibility(View.GONE);
                rideDetailsCardView.setVisibility(View.VISIBLE);

                try {
                    // The start time is parsed as a long, and Util.getDateTimeEpochAt returns one
                    // string with the date and time split by "@". The date goes to rideDate and
                    // the time to both rideTime and pickupTime. A non-numeric value or a result
                    // without "@" is caught here and leaves these three views unchanged.
                    String time = rideHisroryItems.getStartTime();
                    long val = Long.valueOf(time.trim());
                    String completeDate = Util.getDateTimeEpochAt(val);
                    String[] splitDate = completeDate.split("@");
                    String date = splitDate[0];
                    rideDate.setText(date.trim());
                    String rtime = splitDate[1];
                    rideTime.setText(rtime.trim());
                    pickupTime.setText(rtime.trim());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Amounts are parsed as doubles and shown with two decimals, e.g. "120.5" becomes
                // "₹ 120.50". These parses sit outside the try, so a null or non-numeric fare
                // throws out of setAllData.
                tripFare.setText("₹ " +String.format("%.2f",Double.parseDouble(rideHisroryItems.getBaseFare())));
                tripTax.setText("₹ " +String.format("%.2f",Double.parseDouble(rideHisroryItems.getTax())));
                tripCess.setText("₹ " + String.format("%.2f",Double.parseDouble(rideHisroryItems.getOnlineMarkUp())));

                // With no collected fare, or a collected fare of exactly "0", the total is the sum
                // of the three parts, e.g. 100 + 18 + 2 shows "₹ 120.00". Any other collected fare
                // is shown as the total instead.
                if (rideHisroryItems.getCollectedFare() == null) {
                    Double total_trip_fare = Double.parseDouble(rideHisroryItems.getBaseFare()) + Double.parseDouble(rideHisroryItems.getTax()) +
                                             Double.parseDouble(rideHisroryItems.getOnlineMarkUp());
                    totalTripFare.setText("₹ " + String.format("%.2f",total_trip_fare));
                } else if (rideHisroryItems.getCollectedFare().equalsIgnoreCase("0")) {
                    Double total_trip_fare = Double.parseDouble(rideHisroryItems.getBaseFare()) + Double.parseDouble(rideHisroryItems.getTax()) +
                                             Double.parseDouble(rideHisroryItems.getOnlineMarkUp());
                    totalTripFare.setText("₹ " + String.format("%.2f",total_trip_fare));
                } else {
                    totalTripFare.setText("₹ " + String.format("%.2f",Double.parseDouble(rideHisroryItems.getCollectedFare())));
                }

                String transportTime = null;
                // Travel time in minutes from the epoch-millisecond start and end times
                Double sTime =  Double.parseDouble(rideHisroryItems.getEndTime()) - Double.parseDouble(rideHisroryItems.getStartTime());
                // Converts milliseconds to minutes. For example, end 1,450,000 minus start
                // 1,000,000 is 450,000, divided by 60,000 gives 7.5, and Math.round shows "8 min".
                sTime = sTime / 60000;
                if(Math.round(sTime) > 1){
                    transportTime = Math.round(sTime) + " " + "min";
                }else{
                    transportTime = Math.round(sTime) + " "+"min";
                }
                rideEta.setText(transportTime);
                cashType.setText(rideHisroryItems.getPaymentType());
            }else{
                cancelCardView.setVisibility(View.VISIBLE);
                rideDetailsCardView.setVisibility(View.GONE);

                // Only the two cancellation states set a message; any other non-PAYMENT state
                // keeps the layout's text.
                if(rideHisroryItems.getState().equalsIgnoreCase("DRIVER_CANCELLED")) {
                    cancelText.setText(R.string.calcelled_driver);
                }else if(rideHisroryItems.getState().equalsIgnoreCase("PASSENGER_CANCELLED")){
                    cancelText.setText(R.string.cancelled_passenger);
                }

                // Cancelled rides show a plain "0", without the currency prefix or two decimals
                // used for paid rides.
                totalTripFare.setText("0");

                try {
                    // Uses the same "@"-split date formatting as the paid branch, but from the
                    // requested time, and leaves pickupTime untouched.
                    String time = rideHisroryItems.getRequestedTime();
                    long val = Long.valueOf(time.trim());
                    String completeDate = Util.getDateTimeEpochAt(val);
                    String[] splitDate = completeDate.split("@");
                    String date = splitDate[0];
                    rideDate.setText(date.trim());
                    String rtime = splitDate[1];
                    rideTime.setText(rtime.trim());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
