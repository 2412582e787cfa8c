/*
 * Tests the home drawer's ride history, shared rides, help and credit entries against the test
 * backend, which is started once for the class. Each test first creates rides straight at the
 * backend with book and call, then signs in with HomeTest.signIn and opens a drawer entry through
 * openEntry. openEntry waits until that entry's fragment is shown and resumed, and list reads the
 * current screen's view, so it is called only after that wait. Each wait polls through
 * Backend.waitFor, because fragment changes and network answers land asynchronously. Screen
 * lookups, taps and text reads go through BookingTest, and ride records through RideTest.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Fragments.HelpFragment;
import com.minotec.logisticsclient.Fragments.RideHistoryDetailsFragment;
import com.minotec.logisticsclient.Fragments.RideHistoryFragment;
import com.minotec.logisticsclient.Fragments.SharedRideFragment;
import com.minotec.logisticsclient.Fragments.TrackRideFragment;
import com.minotec.logisticsclient.Fragments.TygrCreditBalanceFragment;
import com.minotec.logisticsclient.Utils.DatabaseHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** A ride of this user from Lalbagh to MG Road, booked straight at the backend; answers its id. */
    static String book(String userId) throws Exception {
        // Posts a Sedan booking from 12.9507, 77.5848 to 12.9755, 77.6066 with a fare of 120.00 to
        // /GenerateTxnId, and reads the new id from response.rideId.
        return Backend.call("/GenerateTxnId", new JSONObject().put("userId", userId).put("carType", "Sedan")
                .put("startLatitude", 12.9507).put("startLongitude", 77.5848).put("endLatitude", 12.9755).put("endLongitude", 77.6066)
                .put("fromLocation", "Lalbagh").put("toLocation", "MG Road").put("probableFare", "120.00").put("collectableFare", "120.00"))
                .getJSONObject("response").getString("rideId");
    }

    static void call(String path, String rideId) throws Exception {
        // Every path gets this same body, so the driver and payment steps all see a cash payment
        // marked SUCCESS and the position 12.96, 77.595. The tracking test checks for that
        // latitude.
        Backend.call(path, new JSONObject().put("rideId", rideId).put("paymentStatus", "SUCCESS").put("paymentType", "CASH").put("lat", 12.9600).put("lng", 77.5950));
    }

    /** Home, signed in as this user, with a drawer entry's screen open. */
    static HomeActivity openEntry(String userId, int entry, Class<?> screen) throws Exception {
        // Signs in first, so that the home built next reads this user's id.
        HomeTest.signIn(userId);
        return openEntry(entry, screen);
    }

    static HomeActivity openEntry(int entry, Class<?> screen) throws Exception {
        HomeActivity home = HomeTest.openHome();
        ListView nav = home.findViewById(R.id.navList);
        // The entry index doubles as the clicked row's position and id. Entries 0, 1, 3 and 4 are
        // used in this class.
        nav.performItemClick(nav.getChildAt(entry), entry, entry);
        // The fragment swap commits asynchronously, so an assert run straight after the click
        // would still see the previous screen.
        Backend.waitFor(() -> screen.isInstance(BookingTest.shown(home)) && BookingTest.shown(home).isResumed());
        return home;
    }

    static RecyclerView list(HomeActivity home, int id) {
        // Looks inside whichever fragment is shown now, so it is only valid once openEntry or a
        // later wait has settled on the wanted screen.
        return BookingTest.shown(home).getView().findViewById(id);
    }

    @Test
    public void historyListsTheRidesAndPagesToTheEnd() throws Exception {
        // Sixteen cancelled rides. The first page is expected to hold 15 of them, which leaves
        // exactly one ride for the second page.
        for (int i = 0; i < 16; i++) {
            call("/cancelRequest", book("500"));
        }
        HomeActivity home = openEntry("500", 0, RideHistoryFragment.class);
        RecyclerView rides = list(home, R.id.recyclerview);
        Backend.waitFor(() -> rides.getAdapter().getItemCount() == 15);
        rides.scrollToPosition(14);
        // Runs the pending layout, so the scroll to row 14 has happened before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A drag at the end changes the scroll state twice before the next page comes; it is asked for once.
        long t = SystemClock.uptimeMillis();
        // A 200 px upward drag over the last row: down at y 300, move to y 100, then up.
        rides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        rides.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        rides.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        Backend.waitFor(() -> rides.getAdapter().getItemCount() == 16);
        // A one-element array lets the lambda change the counter between polls.
        int[] turn = {0};
        Backend.waitFor(() -> {
            // Alternates between rows 10 and 15 on each poll, so every poll makes a fresh scroll
            // that reaches the end again, until the end-of-list toast shows.
            rides.smoothScrollToPosition(turn[0]++ % 2 == 0 ? 10 : 15);
            return ShadowToast.showedToast("No more rides...");
        });
        // Still 16 after the end is reported, so no duplicate page was appended.
        assertEquals(16, rides.getAdapter().getItemCount());
    }

    @Test
    public void aNewUserHasNoRides() throws Exception {
        HomeActivity home = openEntry("501", 0, RideHistoryFragment.class);
        // A user with no rides at the backend gets the empty-state view instead of the list.
        Backend.waitFor(() -> BookingTest.shown(home).getView().findViewById(R.id.noRideData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailsOfAPaidAndOfACancelledRide() throws Exception {
        String paid = book("502");
        // Takes the paid ride through its whole course, in the order the backend steps follow:
        // accept, start, position, end and then payment.
        for (String path : new String[]{"/driver/accept", "/driver/start", "/driver/position", "/driver/end", "/givePayment"}) {
            call(path, paid);
        }
        call("/cancelRequest", book("502"));
        HomeActivity home = openEntry("502", 0, RideHistoryFragment.class);
        RecyclerView rides = list(home, R.id.recyclerview);
        // Both rides must be bound as rows before a row can be tapped.
        Backend.waitFor(() -> rides.getChildCount() == 2);
        // Row 0 is the cancelled ride, which was booked second. The asserts below expect the newer
        // ride at the top.
        BookingTest.tap(rides, 0);
        Backend.waitFor(() -> BookingTest.shown(home) instanceof RideHistoryDetailsFragment && BookingTest.shown(home).isResumed());
        View details = BookingTest.shown(home).getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.cancelDetails).getVisibility());
        assertEquals("You cancelled this ride.", BookingTest.text(details, R.id.cancelText));

        home.onBackPressed();
        // Back pops the details and returns to the list. The wait covers both the screen swap and
        // the rows being bound again.
        Backend.waitFor(() -> BookingTest.shown(home) instanceof RideHistoryFragment && list(home, R.id.recyclerview).getChildCount() == 2);
        BookingTest.tap(list(home, R.id.recyclerview), 1);
        Backend.waitFor(() -> BookingTest.shown(home) instanceof RideHistoryDetailsFragment && BookingTest.shown(home).isResumed());
        View paidDetails = BookingTest.shown(home).getView();
        assertEquals(View.VISIBLE, paidDetails.findViewById(R.id.cv4).getVisibility());
        // The fare is read from the backend's record rather than fixed here, because the ride's
        // end sets it.
        String fare = RideTest.ride(paid).getString("actualFare");
        // Shown with a rupee sign and a space in front, for example "₹ 120.00".
        assertEquals("₹ " + fare, BookingTest.text(paidDetails, R.id.totaltrip_fare));
        assertEquals("CASH", BookingTest.text(paidDetails, R.id.cash_type));
    }

    @Test
    public void sharedRidesAreListedAndTrackingDrawsTheReportedPositions() throws Exception {
        String shared = book("503");
        call("/driver/accept", shared);
        call("/driver/position", shared);
        // The share names the phone 919111111111, while user 504's stored phone below is
        // 9111111111. The test expects the ride to be listed all the same.
        Backend.call("/ShareRide", new JSONObject().put("rideId", shared).put("name", "Meera").put("phone", "919111111111"));
        HomeTest.signIn("504");
        // This must come after signIn, which would otherwise reset userPhone to 9876543210.
        DatabaseHelper.setAccountDetails(RuntimeEnvironment.getApplication(), "userPhone", "9111111111");
        // Uses the overload without a user id, so the phone just stored is kept.
        HomeActivity home = openEntry(1, SharedRideFragment.class);
        RecyclerView rides = list(home, R.id.sharedRides);
        Backend.waitFor(() -> rides.getChildCount() == 1);
        assertEquals("Meera", BookingTest.text(rides.getChildAt(0), R.id.passengerName));
        BookingTest.tap(rides, 0);
        Backend.waitFor(() -> BookingTest.shown(home) instanceof TrackRideFragment && BookingTest.shown(home).isResumed());
        // The tracking map is a child fragment of the shown TrackRideFragment, not of the
        // activity.
        SupportMapFragment mapFragment = (SupportMapFragment) BookingTest.shown(home).getChildFragmentManager().findFragmentById(R.id.track_map_home);
        Backend.waitFor(() -> {
            GoogleMap map = BookingTest.mapOf(mapFragment);
            // Waits until the newest polyline holds two points, that is, a line drawn to the
            // reported driver position.
            return map.getPolylines().size() > 0 && map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size() == 2;
        });
        GoogleMap map = BookingTest.mapOf(mapFragment);
        // The second point's latitude 12.96 is the position that call sent with /driver/position.
        assertEquals(12.96, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().get(1).latitude, 1e-9);
        ListView nav = home.findViewById(R.id.navList);
        // Opens Help (entry 3) and goes back, to check that tracking is resumed again afterwards.
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        Backend.waitFor(() -> BookingTest.shown(home) instanceof HelpFragment);
        home.onBackPressed();
        Backend.waitFor(() -> BookingTest.shown(home) instanceof TrackRideFragment && BookingTest.shown(home).isResumed());
        call("/cancelRequest", shared);
    }

    @Test
    public void helpCallsSupport() throws Exception {
        HomeActivity home = openEntry("1", 3, HelpFragment.class);
        // Withdraws the call permission that signIn granted.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        BookingTest.shown(home).getView().findViewById(R.id.calllayout).performClick();
        // A denied permission makes the help screen ask for it. Robolectric records that request
        // as a started permission activity and starts no dial activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Reports the grant with request code 103, the same code the location test uses. The test
        // expects home to place the call on this result.
        home.onRequestPermissionsResult(103, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100200", call.getDataString());
    }

    @Test
    public void creditBalanceOpens() throws Exception {
        // Entry 4 is the credit balance screen.
        HomeActivity home = openEntry("1", 4, TygrCreditBalanceFragment.class);
        assertTrue(BookingTest.shown(home).getView().isShown());
    }
}
