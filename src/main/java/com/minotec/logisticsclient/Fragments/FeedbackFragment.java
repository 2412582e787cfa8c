/*
 * Drives the screen shown after a ride ends, with the fare, trip duration, driver name, photo and
 * rating, and then either a pay-now prompt or a star-and-comment feedback form, chosen by the
 * stored payment status. onCreateView binds the views and starts a background read of
 * "paymentStatus" and IS_PAYMENT_ONLINE, and onStart and onResume repeat that same check. onResume
 * also resolves the ride, user and driver ids, duration and fare from the User given through
 * setUser, falling back to stored account details, so the User should be set before the fragment
 * resumes. Submitting feedback hands a JSON request to HomeActivity.giveFeedBack, resets coupon
 * and cash-back values, and swaps in LandingHome. Pay now marks the payment as online and starts
 * PaymentActivity in a cleared task.
 */
package com.minotec.logisticsclient.Fragments;

import MyFont.MyFont;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Activity.PaymentActivity;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.AsyncImageLoaderService;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Resources.RoundedImageView;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.Util;

import org.json.JSONObject;

/**
 * Ids, trip values and the fare are kept as strings in fields, so the click listeners send
 * whatever onResume last resolved.
 */
public class FeedbackFragment extends Fragment {

    JSONObject responseData = new JSONObject();
    /**
     * Starts as an empty User, so the getters give that object's defaults until setUser replaces
     * it. onCreateView reads the driver name and rating from it, and onResume reads the ids,
     * distance, duration, fare and old fare.
     */
    private User user =new User();
    /**
     * Only exposed through its getter and setter; no other code in this class reads it.
     */
    private JSONObject passData =new JSONObject();
    EditText comment;
    TextView driverName;
    TextView rideIdtxt;
    RatingBar driverRating;
    RatingBar giveRating;
    Button submitFeedback;
    NetworkImageView driverImage;
    View mView;
    TextView cashMsg;
    Button paynowBtn;
    TextView fareAmount;
    TextView oldfareAmount;
    TextView rideDistance;
    TextView rideDuration;
    LinearLayout starCommentLayout;
    TextView paymentMsg;
    TextView paymentMsgHeading;
    ProgressBar progressBar;
    /**
     * Reset to 0 by pushFragments; nothing else in this class reads it.
     */
    int backCount;
    /**
     * Filled in by onResume from the User or from storage, and sent unchanged by both listeners.
     */
    String userId="";
    String driverId=DatabaseHelper.getAccountDetails(getActivity(),"driverId");
    String rideId="";
    /**
     * Stays "1" until onResume replaces it with the fare formatted to two decimals, and is passed
     * to PaymentActivity as the "amount" extra.
     */
    String amount="1";
    String tripDuration="";
    String tripDistance="";
    /**
     * Body text under the heading when the ride is unpaid and payment is not marked online.
     */
    String msg="Just hand over the cash to driver.";
    /**
     * Body text when the payment is marked online but is not yet SUCCESS.
     */
    String msg1="Pay online to take more rides.";
    /**
     * Heading text once the status is SUCCESS and the payment was not online.
     */
    String msg3="You paid in cash.";
    /**
     * Heading text when the payment is marked online but is not yet SUCCESS.
     */
    String paymentPending="Payment Pending";

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public JSONObject getPassData() {
        return passData;
    }

    public void setPassData(JSONObject passData) {
        this.passData = passData;
    }
    public JSONObject setResponseData(JSONObject data) {
        return responseData;
    }
    /**
     * Returns "1" before onResume has run, and a two-decimal string such as "150.00" after it.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Inflates and binds the views, hides the payment texts until the status thread decides,
     * starts that thread and sets the driver rating. Every exception in the body is caught and
     * logged, so the method still returns mView, which is null if inflation itself failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
           // The toolbar is a static field on HomeActivity and is made visible whenever this
           // screen is built.
           HomeActivity.mToolbar.setVisibility(View.VISIBLE);
            mView = inflater.inflate(R.layout.fragment_feedback, container, false);

            submitFeedback = (Button) mView.findViewById(R.id.submitFeedback);
            paynowBtn = (Button) mView.findViewById(R.id.paynow_btn);
            fareAmount=(TextView) mView.findViewById(R.id.fareAmount);
            oldfareAmount=(TextView) mView.findViewById(R.id.oldfareAmount);
            comment=(EditText) mView.findViewById(R.id.etcomment);
            giveRating=(RatingBar) mView.findViewById(R.id.giveDriverRating);
            driverName= (TextView) mView.findViewById(R.id.driverName);
            driverRating = (RatingBar) mView.findViewById(R.id.ratingValue);
            rideDistance = (TextView) mView.findViewById(R.id.trip_dist);
            rideDuration = (TextView) mView.findViewById(R.id.dest_time);
            // The view is cast to RoundedImageView but stored as a NetworkImageView, which
            // compiles only because RoundedImageView extends NetworkImageView.
            driverImage =(RoundedImageView) mView.findViewById(R.id.passenger_img);
            cashMsg=(TextView)mView .findViewById(R.id.feedbackMsg);
            paymentMsg=(TextView)mView .findViewById(R.id.paymentMsg);
            paymentMsgHeading=(TextView)mView .findViewById(R.id.paymentMsgHeading);
            progressBar = (ProgressBar) mView.findViewById(R.id.progress_Indicator_feedback);
            rideIdtxt=(TextView)mView.findViewById(R.id.rideIdBeta);
            starCommentLayout=(LinearLayout) mView.findViewById(R.id.starcommentcontainer);
            // Both message texts and the spinner start hidden, and the status thread then shows
            // the ones that fit.
            cashMsg.setVisibility(View.GONE);
            paymentMsg.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            paymentMsg.setText(msg);

            driverImage.setDefaultImageResId(R.drawable.ic_profile_img);
            // With the give-rating bar at 0, a feedback submitted without touching the stars sends
            // a rating of 0.0.
            giveRating.setRating(0);
            // A step size of 1 keeps the driver's displayed rating to whole stars.
            driverRating.setStepSize(1);

            // A font failure is logged and does not stop the remaining setup.
            try {
                MyFont.applyCustomFont((ViewGroup) mView, MyFont.TYPEFACE.FontLight(getActivity()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // The stored payment status is read off the main thread, and the views are changed
            // back on it. The activity is taken before the thread starts, so the thread still has
            // it when the fragment has been detached meanwhile. onStart and onResume run the
            // same block. Whichever thread finishes last sets the final state, and all of them
            // agree unless the stored values change in between.
            final FragmentActivity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // The stored status is compared to "SUCCESS" ignoring case, and any other
                    // value takes the pending branch.
                    if(DatabaseHelper.getAccountDetails(activity,"paymentStatus").equalsIgnoreCase("SUCCESS"))
                    {
                        // In the paid branch the feedback form appears and the pay button hides.
                        // The heading then reports an online or a cash payment, depending on
                        // whether IS_PAYMENT_ONLINE is "1".
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Log.d("++feedback++", "run: if oncreate");
                                starCommentLayout.setVisibility(View.VISIBLE);
                                submitFeedback.setVisibility(View.VISIBLE);
                                paynowBtn.setVisibility(View.GONE);
                                paymentMsg.setVisibility(View.GONE);
                                paymentMsgHeading.setTypeface(Typeface.DEFAULT);

                                // This second stored read runs on the UI thread, inside the posted
                                // Runnable.
                                if(DatabaseHelper.getAccountDetails(activity,Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1"))
                                {
                                    paymentMsgHeading.setText(R.string.yoi_paid_online);
                                }
                                else {
                                    paymentMsgHeading.setText(msg3);
                                }
                                cashMsg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        // In the unpaid branch the feedback form hides and the pay button and body
                        // message appear, so no rating can be sent before payment succeeds.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("++feedback++", "run: else oncreate ");
                                submitFeedback.setVisibility(View.GONE);
                                starCommentLayout.setVisibility(View.GONE);
                                paymentMsg.setVisibility(View.VISIBLE);

                                if(DatabaseHelper.getAccountDetails(activity,Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1"))
                                {
                                    // For an online payment that is still pending, the heading
                                    // becomes the bold blue "Payment Pending" text with msg1 below
                                    // it.
                                    paymentMsgHeading.setTextColor(Color.parseColor("#146cff"));
                                    paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    paymentMsg.setText(msg1);
                                    paymentMsgHeading.setText(paymentPending);
                                }
                                else
                                {
                                    // The last setTypeface call wins, so for cash the heading ends
                                    // up plain black and keeps its layout text, while the body
                                    // shows msg.
                                    paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    paymentMsgHeading.setTextColor(Color.BLACK);
                                    paymentMsgHeading.setTypeface(Typeface.DEFAULT);
                                    paymentMsg.setText(msg);
                                }
                                paynowBtn.setVisibility(View.VISIBLE);
                                cashMsg.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }).start();

            // setOnClickListener replaces any earlier listener, so attaching the same listeners
            // again in onStart and onResume still leaves one of each.
            paynowBtn.setOnClickListener(paynowListener);
            submitFeedback.setOnClickListener(feedbackListener);

                    // When the name is null, the TextView keeps the text it has from the layout.
                    if (user.getDriverName() != null) {
                        driverName.setText(user.getDriverName());
                    }
                    try {
                        // The rating comes first from the User, then from the stored DRIVER_RATING
                        // unless that is "NOTFOUND", and is otherwise 0. Math.round turns "3.6"
                        // into 4 stars and "3.4" into 3, while an unparseable string throws, is
                        // logged, and leaves the bar unchanged.
                        if(user.getDriverRating()!=null)
                        {
                            Log.d("++LOGDATA++", "run if: >>>>>" + (Math.round(Float.valueOf(user.getDriverRating()))));
                            driverRating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
                        }
                        else if(!DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING").equalsIgnoreCase("NOTFOUND"))
                        {
                            driverRating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING"))));
                            Log.d("++LOGDATA++", "run else if : >>>>>" + (Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING")))));
                        }
                        else {
                            Log.d("++LOGDATA++", "run else ");
                            driverRating.setRating(0);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * The same User is handed to the landing fragment, which is pushed with a back-stack entry
     * under the tag "landing".
     */
    private void launchToHome() {
        LandingHome landingHome = new LandingHome();
        landingHome.setUser(user);
        pushFragments(landingHome, true, "landing");
    }

    /**
     * Replaces the content of fragment_container using zoom animations. With shouldAdd set, the
     * change is recorded under "ScreenStack"; without it, a pop of the whole back stack is queued
     * before the commit, so the new fragment ends up with no history beneath it.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd, String tag) {
        backCount = 0;
        FragmentManager manager = getActivity().getSupportFragmentManager();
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
 * Builds the feedback request with the ride, user and driver ids, the comment text, the star value
 * as a float (four stars gives 4.0) and the current time in milliseconds, then leaves the screen
 * at once.
 */
View.OnClickListener feedbackListener = new View.OnClickListener() {
    @Override
    public void onClick(View v)
    {
        JSONObject reqParams=new JSONObject();
        try
        {
            reqParams.put("rideId" ,rideId);
            reqParams.put("userId", userId);
            reqParams.put("driverId", driverId);
            reqParams.put("comment", comment.getText().toString());
            reqParams.put("ratings", giveRating.getRating());
            reqParams.put("time",System.currentTimeMillis());

            // The shared journey flag is cleared before the request goes out.
            Util.isJourneyStarted=false;
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the button blocks a second submission while the request is being handed
            // off. Only the catch block turns it back on.
            submitFeedback.setEnabled(false);
            submitFeedback.setClickable(false);
            // The result of this static call is not waited for here, and navigation follows
            // straight after it.
            HomeActivity.giveFeedBack(reqParams);
            // Resetting the coupon flag to "NOTFOUND" makes the next fare display skip the
            // struck-through old fare. Cash back is reset to "0".
            DatabaseHelper.setAccountDetails(getActivity(), Params.IS_COUPON_APPLIED, "NOTFOUND");
            DatabaseHelper.setAccountDetails(getActivity(), "RIDE_CASH_BACK", "0");
            // The pop of the whole stack is queued before launchToHome commits, so afterwards the
            // back stack holds only the LandingHome entry.
            getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            launchToHome();
        }
        catch(Exception e)
        {
            progressBar.setVisibility(View.GONE);
            submitFeedback.setEnabled(true);
            submitFeedback.setClickable(true);
            e.printStackTrace();
        }

    }
};

    /**
     * Does nothing unless both network checks pass, and gives no message when they fail.
     */
    View.OnClickListener paynowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try
            {
                if(Util.checkNetStatus(getActivity()) && Util.isNetworkAvailable(getActivity()))
                {
                    // Setting IS_PAYMENT_ONLINE to "1" before launch makes the next status check
                    // on this screen show the online wording, both pending and paid.
                    DatabaseHelper.setAccountDetails(getActivity(), Params.IS_PAYMENT_ONLINE, "1");
                    Log.d("++FeedBack++","onClick: click");
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    // With NEW_TASK and CLEAR_TASK, PaymentActivity starts as the root of a task
                    // that is emptied first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("rideId", rideId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("driverId", driverId);
                    // The amount is the two-decimal string prepared by onResume, or "1" if
                    // onResume has not yet set it.
                    intent.putExtra("amount", amount);
                    intent.putExtra("phone", DatabaseHelper.getAccountDetails(getActivity(), "userPhone"));
                    intent.putExtra("fullName", DatabaseHelper.getAccountDetails(getActivity(), "userName"));
                    intent.putExtra("email", DatabaseHelper.getAccountDetails(getActivity(), "userName"));
                    // The service type "CAB" is sent both as this extra and as a stored value a
                    // few lines below.
                    intent.putExtra("STATUS","CAB");
                    Log.d("++PHONE++" , "-----> phone" + DatabaseHelper.getAccountDetails(getActivity(), "msisdn"));
                    // Fixed first name, last name and email values are written to storage here;
                    // they do not come from the user record.
                    DatabaseHelper.setAccountDetails(getActivity(),"firstName","FN");
                    DatabaseHelper.setAccountDetails(getActivity(),"lastName","LN");
                    DatabaseHelper.setAccountDetails(getActivity(),"email","FN.LN@gmail.com");
                    DatabaseHelper.setAccountDetails(getActivity(),"serviceType","CAB");
                    getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                    getActivity().startActivity(intent);


                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


        }
    };
    /**
     * Resolves the ids, trip values and fare, repeats the payment-status check, then fills in the
     * fare, duration and driver details. Any exception aborts the rest of the method and is only
     * logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d("++feedback++", "onResume: "+user.getActualDistance() + " "+user.getActualTripDuration()+" " +user.getDriverName()+" "
                    +user.getDriverRating());

            comment.getText().toString();
            Float.valueOf(giveRating.getRating());

            Log.d("++feedback++","onCreateView: "+user.getUserId()+" " +user.getRideId()+" " +
                    ""+user.getDriverId());
            // user starts as a non-null object, so the else branch runs only after setUser(null).
            if (user != null) {
                userId = user.getUserId();
                driverId = user.getDriverId();
                rideId = user.getRideId();
                // If any one of the three ids is null, all three are reloaded from storage, so
                // they always come from the same source.
                if (userId == null || driverId == null || rideId == null) {
                    userId = DatabaseHelper.getAccountDetails(getActivity(), "userId");
                    driverId = DatabaseHelper.getAccountDetails(getActivity(), "driverId");
                    rideId = DatabaseHelper.getAccountDetails(getActivity(), "rideId");
                }
                // The ride id label is always hidden on this screen.
                rideIdtxt.setVisibility(View.GONE);
                // Duration and distance fall back to the stored "rideTime" and "distance" values.
                // Only the duration is used later for display.
                tripDuration = user.getActualTripDuration();
                if (tripDuration == null) {
                    tripDuration = DatabaseHelper.getAccountDetails(getActivity(), "rideTime");
                }

                tripDistance = user.getActualDistance();
                if (tripDistance == null) {
                    tripDistance = DatabaseHelper.getAccountDetails(getActivity(), "distance");
                }
                // The fare has no stored fallback: a null fare becomes "0.00" below.
                amount=user.getActualFare();
                try
                {
                    String driverImageStr=DatabaseHelper.getAccountDetails(getActivity(), "DRIVER_IMAGE_URL");
                    // The photo URL is server_url plus "/" plus the stored relative path, loaded
                    // through the shared ImageLoader. Without a stored path the default profile
                    // image stays.
                    if(driverImageStr!=null && !driverImageStr.equalsIgnoreCase("NOTFOUND"))
                    {
                        String imgUrl=getString(R.string.server_url)+"/"+driverImageStr;
                        driverImage.setImageUrl(imgUrl, AsyncImageLoaderService.getInstance(getActivity()).getImageLoader());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (amount != null) {
                    // Formatter rounds half-up, so "12.345" gives "12.35" and "150" gives
                    // "150.00". A non-numeric fare throws and ends onResume early. The default
                    // locale is used, so the decimal separator can be a comma.
                    amount = String.format("%.2f", Double.parseDouble(amount));
                } else {
                    amount = String.format("%.2f", Double.parseDouble("0.00"));
                }
            }
            else
            {
                // getString throws when a key is missing, which skips the rest of onResume through
                // the outer catch.
                if(responseData!=null)
                {
                    userId=responseData.getString("userId");
                    driverId=responseData.getString("driverId");
                    rideId=responseData.getString("rideId");
                    tripDuration=responseData.getString("tripTime");
                    tripDistance=responseData.getString("distance");
                    amount=responseData.getString("fare");
                }
                else
                {
                    //Get Stored Details From DB
                    userId = DatabaseHelper.getAccountDetails(getActivity(), "userId");
                    driverId = DatabaseHelper.getAccountDetails(getActivity(), "driverId");
                    rideId = DatabaseHelper.getAccountDetails(getActivity(), "rideId");
                }
            }

            // This is the same status check as in onCreateView, repeated so the screen reflects a
            // payment made while it was away.
            final FragmentActivity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    if(DatabaseHelper.getAccountDetails(activity,"paymentStatus").equalsIgnoreCase("SUCCESS"))
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Log.d("++feedback++", "run: if oncreate");
                                submitFeedback.setVisibility(View.VISIBLE);
                                starCommentLayout.setVisibility(View.VISIBLE);
                                paynowBtn.setVisibility(View.GONE);
                                paymentMsg.setVisibility(View.GONE);
                                paymentMsgHeading.setTypeface(Typeface.DEFAULT);

                                if(DatabaseHelper.getAccountDetails(activity,Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1"))
                                {
                                    paymentMsgHeading.setText(R.string.yoi_paid_online);
                                }
                                else {
                                    paymentMsgHeading.setText(msg3);
                                }
                                cashMsg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("++feedback++", "run: else oncreate");
                                submitFeedback.setVisibility(View.GONE);
                                starCommentLayout.setVisibility(View.GONE);
                                paymentMsg.setVisibility(View.VISIBLE);

                                if(DatabaseHelper.getAccountDetails(activity,Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1"))
                                {
                                    paymentMsgHeading.setTextColor(Color.parseColor("#146cff"));
                                    paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    paymentMsg.setText(msg1);
                                    paymentMsgHeading.setText(paymentPending);
                                }
                                else
                                {
                                    paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    paymentMsgHeading.setTextColor(Color.BLACK);
                                    paymentMsgHeading.setTypeface(Typeface.DEFAULT);
                                    paymentMsg.setText(msg);
                                }
                                paynowBtn.setVisibility(View.VISIBLE);
                                cashMsg.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }).start();

            paynowBtn.setOnClickListener(paynowListener);
            submitFeedback.setOnClickListener(feedbackListener);

            // "NOTFOUND" means no coupon, so only the fare shows. Otherwise the old fare from the
            // User appears beside it, struck through by OR-ing the paint flag.
            if(DatabaseHelper.getAccountDetails(getActivity(),Params.IS_COUPON_APPLIED).equalsIgnoreCase("NOTFOUND"))
            {
                fareAmount.setText(amount);
                oldfareAmount.setVisibility(View.GONE);
            }
            else
            {
                oldfareAmount.setVisibility(View.VISIBLE);
                fareAmount.setText(amount);
                oldfareAmount.setText(user.getOldFare());
                oldfareAmount.setPaintFlags(oldfareAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Distance is converted from metres to kilometres and duration from milliseconds to
            // minutes. For example, "930000" ms gives 15.5, which rounds to 16 min.
            Float distance = 0f,duration = 0f;
            if(user.getActualDistance()!=null)
                distance = Float.parseFloat(user.getActualDistance())/1000;
            if(user.getActualTripDuration()!=null)
                duration = Float.parseFloat(user.getActualTripDuration())/60000;
            else if(tripDuration!=null && !tripDuration.isEmpty() && !tripDuration.equalsIgnoreCase("NOTFOUND"))
                duration = Float.parseFloat(tripDuration)/60000;

            final Float finalDistance = distance;
            final Float finalDuration = duration;
            // onResume already runs on the UI thread, so runOnUiThread runs this block right away
            // rather than posting it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("++feedback++", "onResume: dist"+String.valueOf(finalDistance)+" dur"+String.valueOf(finalDuration));
                    // The distance is computed and logged but its view is always hidden.
                    rideDistance.setVisibility(View.GONE);
                    String timePostfix = " min";
                    if(Math.round(finalDuration) > 1)
                        timePostfix = " min";
                    // Both branches use " min", so a 0.4-minute ride shows "0 min" and a 16-minute
                    // ride "16 min".
                    rideDuration.setText(Math.round(finalDuration)+timePostfix);
                    // Unlike onCreateView, the name is set even when it is null.
                    driverName.setText(user.getDriverName());
                    Log.d("++feedback++", "DRiver name--> "+user.getDriverName());
                    // These calls make the driver's rating bar display-only, so only giveRating
                    // accepts input.
                    driverRating.setClickable(false);
                    driverRating.setEnabled(false);
                    driverRating.setFocusable(false);

                    try {
                        if(user.getDriverRating()!=null)
                        {
                            Log.d("++LOGDATA++", "run if: >>>>>" + (Math.round(Float.valueOf(user.getDriverRating()))));
                            driverRating.setRating(Math.round(Float.valueOf(user.getDriverRating())));
                        }
                        else if(!DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING").equalsIgnoreCase("NOTFOUND"))
                        {
                            driverRating.setRating(Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING"))));
                            Log.d("++LOGDATA++", "run else if : >>>>>" + (Math.round(Float.valueOf(DatabaseHelper.getAccountDetails(getActivity(),"DRIVER_RATING")))));
                        }
                        else {
                            Log.d("++LOGDATA++", "run else ");
                            driverRating.setRating(0);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
        e.printStackTrace();
        }

    }
    /**
     * Runs after onCreateView and before each onResume, so on first display the status check runs
     * three times. It also runs whenever the screen returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();


        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DatabaseHelper.getAccountDetails(activity, "paymentStatus").equalsIgnoreCase("SUCCESS")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("++feedback++", "run: if oncreate");
                            submitFeedback.setVisibility(View.VISIBLE);
                            starCommentLayout.setVisibility(View.VISIBLE);
                            paynowBtn.setVisibility(View.GONE);
                            paymentMsg.setVisibility(View.GONE);
                            paymentMsgHeading.setTypeface(Typeface.DEFAULT);


                            if (DatabaseHelper.getAccountDetails(activity, Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1")) {
                                paymentMsgHeading.setText(R.string.yoi_paid_online);
                            } else {
                                paymentMsgHeading.setText(msg3);
                            }
                            cashMsg.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("++feedback++", "run: else oncreate");
                            submitFeedback.setVisibility(View.GONE);
                            starCommentLayout.setVisibility(View.GONE);
                            paymentMsg.setVisibility(View.VISIBLE);

                            if (DatabaseHelper.getAccountDetails(activity, Params.IS_PAYMENT_ONLINE).equalsIgnoreCase("1")) {
                                paymentMsgHeading.setTextColor(Color.parseColor("#146cff"));
                                paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                paymentMsg.setText(msg1);
                                paymentMsgHeading.setText(paymentPending);
                            } else {
                                paymentMsgHeading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                paymentMsgHeading.setTextColor(Color.BLACK);
                                paymentMsgHeading.setTypeface(Typeface.DEFAULT);
                                paymentMsg.setText(msg);
                            }
                            paynowBtn.setVisibility(View.VISIBLE);
                            cashMsg.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }).start();

        paynowBtn.setOnClickListener(paynowListener);
        submitFeedback.setOnClickListener(feedbackListener);
    }

    /**
     * Shows a one-off notice about paying by cash only while the shared cash-info flag is "false".
     * The flag is set to "true" while the notice is up, and pressing OK sets it back to "false".
     * The dialog cannot be cancelled, so OK is the only way to close it.
     */
    public void paycashinfo() {
        if (GlobalDataService.getInstance().getCashInfoFlag().equalsIgnoreCase("false")) {
            GlobalDataService.getInstance().setCashInfoFlag("true");
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = ab.create();
            alertDialog.setMessage("If you wish to pay by cash. Please ask the driver to collect cash");
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                            alertDialog.dismiss();
                            GlobalDataService.getInstance().setCashInfoFlag("false");
                        }
                    });

            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }
}
