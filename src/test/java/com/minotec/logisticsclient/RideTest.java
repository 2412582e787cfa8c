/*
 * Drives whole rides against the test backend. A helper books from the home screen, the backend is
 * told to act as the driver (accept, start, position), and each test waits for the screen that
 * state should bring. It then checks both the views and the ride as the backend holds it. The ride
 * id is always read from the account store under "rideId". Helpers chain: started builds on
 * accepted, which builds on bookTo and bookMini. Before each test a static marker flag is cleared,
 * and after each the ride is cancelled, ended and rated, so the next test starts with no open
 * ride.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Fragments.EndJourneyFragment;
import com.minotec.logisticsclient.Fragments.JourneyFragment;
import com.minotec.logisticsclient.Fragments.LandingHome;
import com.minotec.logisticsclient.Fragments.MainHomeFragment;
import com.minotec.logisticsclient.Fragments.WhereToLocationFragment;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class, not per test.
        Backend.start();
    }

    /** A marker animation that an earlier test's looper left unfinished would keep the flag set. */
    @Before
    public void markerAtRest() throws Exception {
        // The field is static, so reflection with a null receiver resets it for every
        // JourneyFragment.
        java.lang.reflect.Field rotating = JourneyFragment.class.getDeclaredField("isMarkerRotating");
        rotating.setAccessible(true);
        rotating.set(null, false);
    }

    @After
    public void endRide() throws Exception {
        // Restores the backend's default wait before auto-cancel, which one test lowers to 0.
        System.clearProperty("backend.autoCancelSeconds");
        // Both calls go out whatever state the ride reached, so a booked, accepted or started ride
        // is closed either way; the id comes from the activity held in the static
        // HomeActivity.homeActivity.
        for (String path : new String[]{"/cancelRequest", "/driver/end"}) {
            Backend.call(path, new JSONObject().put("rideId", DatabaseHelper.getAccountDetails(HomeActivity.homeActivity, "rideId")));
        }
        Backend.call("/giveFeedBack", new JSONObject().put("rideId", DatabaseHelper.getAccountDetails(HomeActivity.homeActivity, "rideId")));
    }

    static Fragment shown(HomeActivity home) {
        return BookingTest.shown(home);
    }

    /** Books a Mini from MG Road to Lalbagh; answers the ride's id. */
    static String bookMini(HomeActivity home) throws Exception {
        // The id from before booking; waiting for a different one proves the backend made a new
        // ride, where a stale id left by an earlier test would pass at once.
        String before = DatabaseHelper.getAccountDetails(home, "rideId");
        BookingTest.tap(BookingTest.carList(home), 0);
        // The ride button must show once a car is chosen; clicking a hidden one would prove
        // nothing.
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.ride).getVisibility());
        shown(home).getView().findViewById(R.id.ride).performClick();
        Backend.waitFor(() -> !DatabaseHelper.getAccountDetails(home, "rideId").equals(before));
        return DatabaseHelper.getAccountDetails(home, "rideId");
    }

    static JSONObject driver(String action, String rideId) throws Exception {
        return Backend.call("/driver/" + action, new JSONObject().put("rideId", rideId));
    }

    /**
     * Linear scan of the backend's ride list. Answers null for an unknown id, so callers that read
     * fields from it wrap the read in a try.
     */
    static JSONObject ride(String rideId) throws Exception {
        JSONArray rides = Backend.call("/driver/rides", null).getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            if (rides.getJSONObject(i).getString("rideId").equals(rideId)) {
                return rides.getJSONObject(i);
            }
        }
        return null;
    }

    /** Booked, and taken by the driver: the journey screen. */
    static HomeActivity accepted() throws Exception {
        HomeActivity home = BookingTest.bookTo("lal");
        String rideId = bookMini(home);
        driver("accept", rideId);
        // Waits for both the type and the resumed state, since a fragment can be current before
        // its views are ready.
        Backend.waitFor(() -> shown(home) instanceof JourneyFragment && shown(home).isResumed());
        return home;
    }

    static HomeActivity started() throws Exception {
        HomeActivity home = accepted();
        driver("start", DatabaseHelper.getAccountDetails(home, "rideId"));
        Backend.waitFor(() -> shown(home) instanceof EndJourneyFragment && shown(home).isResumed());
        return home;
    }

    static GoogleMap map(Fragment screen) {
        return BookingTest.mapOf((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map_home));
    }

    static boolean markerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            // The marker's animation may end a hair past its target.
            if (Math.abs(marker.getPosition().latitude - lat) < 2e-4 && Math.abs(marker.getPosition().longitude - lng) < 2e-4) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acceptedRideShowsThePickupAndTheDriverWhoseReportedPositionMovesTheMarker() throws Exception {
        HomeActivity home = accepted();
        // The pickup point; the driver marker is checked later at another position.
        Backend.waitFor(() -> markerAt(map(shown(home)), 12.9755, 77.6066));
        // Resumed once the route to the pickup is known, the screen draws it.
        Backend.waitFor(() -> !DatabaseHelper.getAccountDetails(home, Params.START_JOURNEY_DIST).equals("NOTFOUND"));
        // HomeTest.controller drives the activity; pausing and resuming runs the resume path,
        // which draws the known route.
        HomeTest.controller.pause().resume();
        // Only a polyline that has points counts, so an empty line added before the route arrives
        // does not pass.
        Backend.waitFor(() -> map(shown(home)).getPolylines().stream().anyMatch(line -> !line.getPoints().isEmpty()));
        View screen = shown(home).getView();
        assertEquals("Ravi Kumar", BookingTest.text(screen, R.id.driverName));
        assertEquals("Mini", BookingTest.text(screen, R.id.select_car_name));
        assertEquals("KA01AB1234", BookingTest.text(screen, R.id.select_car_no));
        Backend.call("/driver/position", new JSONObject().put("rideId", DatabaseHelper.getAccountDetails(home, "rideId")).put("lat", 12.9702).put("lng", 77.6021));
        Backend.waitFor(() -> markerAt(map(shown(home)), 12.9702, 77.6021));
    }

    @Test
    public void cancelReturnsToBookingWithItsCarsAndTheBackendHoldsTheRideCancelled() throws Exception {
        HomeActivity home = accepted();
        shown(home).getView().findViewById(R.id.cancel_ride).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three rows show the booking screen's car list has loaded again, not merely that the
        // fragment is back.
        Backend.waitFor(() -> shown(home) instanceof MainHomeFragment && BookingTest.carList(home).getChildCount() == 3);
        // No back stack entries remain, so Back cannot return to the cancelled journey.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        // Any error, such as a null ride before the backend lists it, counts as "not yet" and the
        // wait keeps polling.
        Backend.waitFor(() -> {
            try {
                return ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("status").equals("CANCELLED");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void startedRideShowsItsFareAndACouponLowersIt() throws Exception {
        HomeActivity home = started();
        View screen = shown(home).getView();
        // The fare is read from the backend, so the test does not depend on how the backend prices
        // the route.
        String probable = ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("probableFare");
        assertEquals("₹" + probable, BookingTest.text(screen, R.id.ride_fare));
        // At the driver's next position the screen follows the device's location.
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener shows the screen subscribed once, not again on each driver update.
        Backend.waitFor(() -> shadowOf(locations).getLocationUpdateListeners().size() == 1);

        screen.findViewById(R.id.couponCodeButton).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.couponCodeEditText)).setText("NOSUCH");
        popup.findViewById(R.id.submitCouponBtn).performClick();
        Backend.waitFor(() -> "Invalid coupon code.".equals(Backend.snackbarText(home)));

        screen.findViewById(R.id.couponCodeButton).performClick();
        popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.couponCodeEditText)).setText("TYGR10");
        popup.findViewById(R.id.submitCouponBtn).performClick();
        Backend.waitFor(() -> screen.findViewById(R.id.ride_discount_fare).getVisibility() == View.VISIBLE);
        double fare = Double.parseDouble(probable);
        // Expects 10% off capped at 50: a fare of 300 gives 270, and a fare of 700 gives 650 since
        // 70 exceeds the cap. substring(1) drops the rupee sign; the 0.011 tolerance allows
        // rounding to two decimals.
        assertEquals(fare - Math.min(fare / 10, 50), Double.parseDouble(BookingTest.text(screen, R.id.ride_discount_fare).substring(1)), 0.011);
    }

    @Test
    public void aNewDestinationMidRideReachesTheBackendAndTheRideScreen() throws Exception {
        HomeActivity home = started();
        shown(home).getView().findViewById(R.id.changeDestination).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shown(home) instanceof WhereToLocationFragment && shown(home).isResumed());
        // The ride follower asks again within 3 s; the ride's state is the same, so the search stays.
        long later = System.currentTimeMillis() + 3500;
        // Keeps polling until 3.5 s have passed, giving the follower one full 3 s cycle.
        Backend.waitFor(() -> System.currentTimeMillis() > later);
        assertTrue(shown(home) instanceof WhereToLocationFragment);
        BookingTest.search(home, "maj");
        String place = "Majestic Bus Station, Gandhi Nagar, Bengaluru, Karnataka";
        // Waits until the journey screen is back and shows the chosen place, so the new
        // destination is on screen as well as on the backend.
        Backend.waitFor(() -> shown(home) instanceof EndJourneyFragment && shown(home).isResumed()
                && BookingTest.text(shown(home).getView(), R.id.addressTo).equals(place));
        JSONObject ride = ride(DatabaseHelper.getAccountDetails(home, "rideId"));
        assertEquals(place, ride.getString("toLocation"));
        // The backend's endLatitude must match the searched place's coordinate.
        assertEquals(12.9767, ride.getDouble("endLatitude"), 1e-9);
    }

    @Test
    public void sharingTheRideReachesTheBackend() throws Exception {
        HomeActivity home = started();
        shown(home).getView().findViewById(R.id.shareRideBtn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.shareNumber)).setText("9000000009");
        popup.findViewById(R.id.shareNowButton).performClick();
        String rideId = DatabaseHelper.getAccountDetails(home, "rideId");
        Backend.waitFor(() -> {
            try {
                // The 10-digit number typed in is expected on the backend with a 91 prefix.
                return ride(rideId).getJSONArray("shares").getJSONObject(0).getString("phone").equals("919000000009");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aRideNoDriverTakesIsCancelledWithANotice() throws Exception {
        HomeActivity home = BookingTest.bookTo("lal");
        bookMini(home);
        // Set after booking, so the auto-cancel can only reach a ride already made and not yet
        // taken by any driver.
        System.setProperty("backend.autoCancelSeconds", "0");
        // Also waits for the popup to carry its message view, since getLatestDialog can hold a
        // dialog without one.
        Backend.waitFor(() -> shown(home) instanceof LandingHome && shown(home).isResumed() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popupmessage) != null);
        assertTrue(BookingTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.popupmessage).startsWith("All our drivers"));
        // The backend records that it, not the rider, cancelled the ride.
        assertEquals("AUTO", ride(DatabaseHelper.getAccountDetails(home, "rideId")).getString("canceledBy"));
    }
}
