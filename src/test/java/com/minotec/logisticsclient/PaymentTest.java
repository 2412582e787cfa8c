/*
 * Tests the end of a ride: fare display, payment by cash, Razorpay and Paytm, and the rating that
 * follows. Each test starts from RideTest's setup and takes the ride to the driver's end with
 * ended, which leaves the home on its feedback screen. Pay now starts PaymentActivity, which
 * payNow builds from the recorded intent. After a payment, reopenedHome checks that home was
 * started and builds it anew. The fake checkouts PaidCheckout and PaidPaytm are set to answer paid
 * or unpaid. After each test they are set back to unpaid and the ride is rated, so the next test
 * starts fresh.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Activity.PaymentActivity;
import com.minotec.logisticsclient.Fragments.FeedbackFragment;
import com.minotec.logisticsclient.Fragments.LandingHome;
import com.minotec.logisticsclient.Fragments.PaymentFragment;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.paytm.pgsdk.PaidPaytm;
import com.razorpay.PaidCheckout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void markerAtRest() throws Exception {
        // Runs RideTest's own per-test setup on a new instance.
        new RideTest().markerAtRest();
    }

    /** Rates the ride, so that the next test's home does not open on its feedback screen. */
    @After
    public void settle() throws Exception {
        // Sets both fake checkouts back to unpaid, so a test that set paid does not leak into the
        // next one.
        PaidCheckout.answerUnpaid();
        PaidPaytm.answerUnpaid();
        // The ride id is read through the static HomeActivity.homeActivity, the home created last.
        Backend.call("/giveFeedBack", new JSONObject().put("rideId", DatabaseHelper.getAccountDetails(HomeActivity.homeActivity, "rideId")));
    }

    /** A ride that the driver ended: the feedback screen. */
    static HomeActivity ended() throws Exception {
        HomeActivity home = RideTest.started();
        // The driver ends the ride that RideTest.started stored under rideId.
        RideTest.driver("end", DatabaseHelper.getAccountDetails(home, "rideId"));
        Backend.waitFor(() -> RideTest.shown(home) instanceof FeedbackFragment && RideTest.shown(home).isResumed());
        return home;
    }

    /** Pay now on the feedback screen: the payment screen that it opens. */
    static PaymentActivity payNow(HomeActivity home) {
        RideTest.shown(home).getView().findViewById(R.id.paynow_btn).performClick();
        Intent pay = shadowOf(home).getNextStartedActivity();
        // The started intent is only recorded, so the payment screen is built from it to get its
        // extras.
        return Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
    }

    static String paymentStatus(HomeActivity home) throws Exception {
        return RideTest.ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("paymentStatus");
    }

    /** After a payment the app opens home anew, which shows the ride's feedback screen. */
    static HomeActivity reopenedHome(PaymentActivity payment) throws Exception {
        // The payment screen has to have started home. The new home is then built by hand.
        assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        HomeActivity home = HomeTest.openHome();
        // After a payment the rating part is visible, while before it, as the fare test shows, it
        // is GONE.
        Backend.waitFor(() -> RideTest.shown(home) instanceof FeedbackFragment && RideTest.shown(home).isResumed()
                && RideTest.shown(home).getView().findViewById(R.id.starcommentcontainer).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void endedRideShowsTheFareAndPayNowOrCash() throws Exception {
        HomeActivity home = ended();
        View screen = RideTest.shown(home).getView();
        String fare = RideTest.ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("actualFare");
        Backend.waitFor(() -> screen.findViewById(R.id.paynow_btn).getVisibility() == View.VISIBLE);
        assertEquals(fare, BookingTest.text(screen, R.id.fareAmount));
        assertEquals(View.GONE, screen.findViewById(R.id.starcommentcontainer).getVisibility());
        // The screens of the booking and the ride have let go of the location updates.
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // No location listener is left registered once the ride has ended.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void cashIsRecordedAndTheRatingThenReachesTheBackend() throws Exception {
        HomeActivity home = ended();
        PaymentActivity payment = payNow(home);
        // Chooses cash and then submits. The stored paymentStatus turns SUCCESS once the backend
        // has answered.
        payment.findViewById(R.id.cash_button).performClick();
        payment.findViewById(R.id.submitPayment).performClick();
        Backend.waitFor(() -> "SUCCESS".equals(DatabaseHelper.getAccountDetails(payment, "paymentStatus")));
        assertEquals("CASH", RideTest.ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("paymentMode"));

        HomeActivity again = reopenedHome(payment);
        View screen = RideTest.shown(again).getView();
        ((RatingBar) screen.findViewById(R.id.giveDriverRating)).setRating(4);
        ((EditText) screen.findViewById(R.id.etcomment)).setText("Polite driver");
        screen.findViewById(R.id.submitFeedback).performClick();
        Backend.waitFor(() -> RideTest.shown(again) instanceof LandingHome);
        // The home that was just built stores the ride id again. It is read here to query the
        // rating.
        JSONObject ride = RideTest.ride(DatabaseHelper.getAccountDetails(again, "rideId"));
        Backend.waitFor(() -> {
            // ride throws checked exceptions, which the lambda cannot throw, so a failure counts
            // as not yet and the polling goes on.
            try {
                return RideTest.ride(ride.getString("rideId")).has("rating");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(4, RideTest.ride(ride.getString("rideId")).getInt("rating"));
        assertEquals("Polite driver", RideTest.ride(ride.getString("rideId")).getString("comment"));
    }

    @Test
    public void razorpayAndPaytmAnswerUnpaid() throws Exception {
        HomeActivity home = ended();
        PaymentActivity payment = payNow(home);
        payment.findViewById(R.id.upi_button).performClick();
        // Razorpay is opened through the UPI button. An unpaid answer gives both the cancel toast
        // and the failure toast.
        Backend.waitFor(() -> ShadowToast.showedToast("Payment Cancelled"));
        assertTrue(ShadowToast.showedToast("Payment unsuccessful"));
        // Clears the recorded toasts, so the next wait only sees toasts from the Paytm attempt.
        ShadowToast.reset();
        payment.findViewById(R.id.paytm_button).performClick();
        Backend.waitFor(() -> ShadowToast.showedToast("Payment unsuccessful"));
        // Neither attempt changed the backend's status.
        assertEquals("PENDING", paymentStatus(home));
        assertEquals(null, shadowOf(payment).getNextStartedActivity());

        // Paytm's checkout says paid, but its status answer does not confirm it.
        PaidPaytm.answerPaid("TXN1");
        ShadowToast.reset();
        payment.findViewById(R.id.paytm_button).performClick();
        Backend.waitFor(() -> ShadowToast.showedToast("Payment unsuccessful"));
        assertFalse(ShadowToast.showedToast("PAYMENT SUCCESSFUL"));
        assertEquals("PENDING", paymentStatus(home));
    }

    @Test
    public void aPaidAnswerIsReportedAsPaid() throws Exception {
        // Must be set before the ride ends, so that the card checkout answers paid with this
        // payment id.
        PaidCheckout.answerPaid("pay_TEST1");
        HomeActivity home = ended();
        PaymentActivity payment = payNow(home);
        payment.findViewById(R.id.card_button).performClick();
        Backend.waitFor(() -> "SUCCESS".equals(DatabaseHelper.getAccountDetails(payment, "paymentStatus")));
        String fare = RideTest.ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("actualFare");
        // Razorpay takes the amount in the smallest unit. For example "40.05" becomes 4005.
        // toBigIntegerExact throws if the fare has more than two decimals.
        assertEquals(new BigDecimal(fare).movePointRight(2).toBigIntegerExact().toString(), PaidCheckout.options.getString("amount"));
        assertEquals("RAZORPAY", RideTest.ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("paymentMode"));
        reopenedHome(payment);
    }

    /** A ride whose state lacks its duration: the feedback screen shows the stored ride time. */
    @Test
    public void feedbackFallsBackToTheStoredRideTime() throws Exception {
        HomeTest.signIn("999");
        HomeActivity home = HomeTest.openHome();
        // 180000 ms is stored as the ride time, which is shown as "3 min".
        DatabaseHelper.setAccountDetails(home, "rideTime", "180000");
        FeedbackFragment feedback = new FeedbackFragment();
        // Gson's lenient reader accepts the unquoted keys and single quotes. The user has no
        // duration, so the screen falls back to the stored time.
        feedback.setUser(new Gson().fromJson("{driverName:'Ravi Kumar',actualFare:'40.05'}", User.class));
        // Opens the screen directly, with no ride at the backend behind it.
        home.showScreen(feedback);
        Backend.waitFor(() -> feedback.isResumed());
        assertEquals("3 min", BookingTest.text(feedback.getView(), R.id.dest_time));
    }

    @Test
    public void paymentScreenDoneOpensTheFeedback() throws Exception {
        HomeTest.signIn("999");
        HomeActivity home = HomeTest.openHome();
        home.showScreen(new PaymentFragment());
        Backend.waitFor(() -> RideTest.shown(home) instanceof PaymentFragment && RideTest.shown(home).isResumed());
        // Done on the payment fragment is expected to move on to feedback.
        RideTest.shown(home).getView().findViewById(R.id.btndone).performClick();
        Backend.waitFor(() -> RideTest.shown(home) instanceof FeedbackFragment);
    }
}
