/*
 * Robolectric tests of the booking flow against the local backend server, which is started once
 * for the whole class. From the landing screen the user taps the destination field, types into the
 * place search and taps the first suggestion, landing on the booking fragment with a route and
 * three cars. Shared helpers find the fragment in R.id.fragment_container, tap list rows with
 * synthetic touch events and fetch maps by idling the main looper after getMapAsync. Sign-in,
 * device location and opening the activity come from HomeTest, and most checks read values the
 * screens stored through DatabaseHelper.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Adapter.CarAdapter;
import com.minotec.logisticsclient.Fragments.LocationFragment;
import com.minotec.logisticsclient.Fragments.MainHomeFragment;
import com.minotec.logisticsclient.Fragments.WhereToLocationFragment;
import com.minotec.logisticsclient.Models.CarItems;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A tap on a list's row, as a finger gives it. */
    static void tap(RecyclerView list, int position) {
        // getChildAt counts laid-out children, so this index matches the adapter position only
        // while the list is scrolled to its top.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed 10 ms later by an UP at the same spot is read by a GestureDetector as a
        // single tap, not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types into the search screen and picks the first place it suggests. */
    static void search(HomeActivity home, String typed) throws Exception {
        Backend.waitFor(() -> shown(home) instanceof LocationFragment && shown(home).isResumed());
        EditText field = shown(home).getView().findViewById(R.id.autocomplete_ET);
        field.setText(typed);
        RecyclerView list = shown(home).getView().findViewById(R.id.recycler_View);
        // The tap waits until the typed text has produced at least one suggestion row.
        Backend.waitFor(() -> list.getChildCount() > 0);
        tap(list, 0);
    }

    /** From the landing screen at MG Road: "Where to?" → the typed place → the booking screen with its cars. */
    static HomeActivity bookTo(String typed) throws Exception {
        HomeTest.signIn("1");
        HomeTest.deviceAt(12.9755, 77.6066);
        HomeActivity home = HomeTest.openHome();
        // Waits until the landing screen has stored a pickup address; "NOTFOUND" is what
        // DatabaseHelper returns for a key not yet written.
        Backend.waitFor(() -> !DatabaseHelper.getAccountDetails(home, "fromLocationStr").equals("NOTFOUND"));
        // The destination field gets a bare ACTION_UP touch, which is how the test opens the place
        // search from it.
        shown(home).getView().findViewById(R.id.toLocationET).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        search(home, typed);
        // The booking screen counts as ready once its car list shows three rows.
        Backend.waitFor(() -> shown(home) instanceof MainHomeFragment && carList(home).getChildCount() == 3);
        return home;
    }

    static RecyclerView carList(HomeActivity home) {
        return shown(home).getView() == null ? null : shown(home).getView().findViewById(R.id.carList);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static GoogleMap map(View root) {
        // A one-element array lets the lambda hand out the map; idling the main looper runs the
        // callback before the value is read, and without it the result would still be null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void destinationSearchOpensBookingWithRouteAndFares() throws Exception {
        HomeActivity home = bookTo("lal");
        assertTrue(shown(home) instanceof MainHomeFragment);
        assertEquals("Lalbagh Botanical Garden, Mavalli, Bengaluru, Karnataka", DatabaseHelper.getAccountDetails(home, "toLocationStr"));
        View screen = shown(home).getView();
        // The polyline may appear later than the screen, so the test waits for exactly one before
        // counting its points.
        Backend.waitFor(() -> map(screen).getPolylines().size() == 1);
        assertEquals(11, map(screen).getPolylines().get(0).getPoints().size());
        // The expected fares come from asking the backend with the same request the screen stored
        // under "rideRequestDB", so the row must show "₹" plus that car's probablefare.
        JSONArray cars = Backend.call("/GetCarDetails", new JSONObject(DatabaseHelper.getAccountDetails(home, "rideRequestDB")))
                .getJSONObject("response").getJSONArray("cars");
        assertEquals("₹" + cars.getJSONObject(1).getString("probablefare"), text(carList(home).getChildAt(1), R.id.carFare));
        assertEquals("Sedan", text(carList(home).getChildAt(1), R.id.carTitle));

        // A resume keeps the running resend timer, which the back button can then stop.
        Backend.waitFor(() -> Params.IS_TIMER_STARTED == 1);
        // Comparing the Timer object before and after pause and resume shows the fragment kept the
        // same timer rather than starting another.
        Timer resend = MainHomeFragment.t;
        HomeTest.controller.pause().resume();
        assertSame(resend, MainHomeFragment.t);
    }

    @Test
    public void pickupSearchOpensBookingWithTheNewPickup() throws Exception {
        HomeActivity home = bookTo("lal");
        // With the type set to "FROM", the search below should change the pickup, which the
        // fromLocationStr assertions check.
        GlobalDataService.getInstance().setLocationType("FROM");
        home.showScreen(new LocationFragment());
        Backend.waitFor(() -> shown(home) instanceof LocationFragment && shown(home).isResumed());
        // A pause and resume while the search screen is shown must not break the search that
        // follows.
        HomeTest.controller.pause().resume();
        search(home, "for");
        Backend.waitFor(() -> shown(home) instanceof MainHomeFragment && shown(home).isResumed());
        assertEquals("Forum Mall, Koramangala, Bengaluru, Karnataka", DatabaseHelper.getAccountDetails(home, "fromLocationStr"));
        assertEquals("12.9346", DatabaseHelper.getAccountDetails(home, "fromLocationLatitude"));
        // Exactly one back-stack entry must remain after both visits to the search screen.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPickupChosenBeforeAnyDestinationOpensBooking() throws Exception {
        HomeTest.signIn("1");
        HomeActivity home = HomeTest.openHome();
        GlobalDataService.getInstance().setLocationType("FROM");
        home.showScreen(new LocationFragment());
        search(home, "for");
        Backend.waitFor(() -> shown(home) instanceof MainHomeFragment && shown(home).isResumed());
        // No destination was ever chosen, so its key still reads as DatabaseHelper's "NOTFOUND".
        assertEquals("NOTFOUND", DatabaseHelper.getAccountDetails(home, "toLocationStr"));
    }

    @Test
    public void anUnavailableCarShowsTheHelpline() throws Exception {
        HomeActivity home = bookTo("lal");
        View screen = shown(home).getView();
        // Tapping the third car must show the help button in place of the ride button.
        tap(carList(home), 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.callHelp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ride).getVisibility());
        screen.findViewById(R.id.callHelp).performClick();
        // Robolectric records started activities instead of launching them, so the call intent is
        // read back from the shadow.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08045670000", call.getDataString());
    }

    @Test
    public void couponChangesTheFareAndAnEmptyCodeIsRefused() throws Exception {
        HomeActivity home = bookTo("lal");
        View screen = shown(home).getView();
        Backend.waitFor(() -> screen.findViewById(R.id.couponCodeButton).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.couponCodeButton).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Submitting with the field still empty must set this error text on the layout.
        popup.findViewById(R.id.submitCouponBtn).performClick();
        assertEquals("Cannot be empty.", ((CustomTextInputLayout) popup.findViewById(R.id.couponCodeLayout)).getError());
        ((EditText) popup.findViewById(R.id.couponCodeEditText)).setText("FIRST50");
        popup.findViewById(R.id.submitCouponBtn).performClick();
        Backend.waitFor(() -> carList(home).getChildCount() == 3 && carList(home).getChildAt(0).findViewById(R.id.carDiscountFare).getVisibility() == View.VISIBLE);
        assertEquals("C50", DatabaseHelper.getAccountDetails(home, "IS_COUPON_APPLIED"));
        double fare = Double.parseDouble(text(carList(home).getChildAt(0), R.id.carFare).substring(1));
        double discounted = Double.parseDouble(text(carList(home).getChildAt(0), R.id.carDiscountFare).substring(1));
        // The discount is half the fare, capped at 100: a fare of 150 gets 75 off and a fare of
        // 300 gets 100 off. The 0.011 delta allows for rounding to two decimals.
        assertEquals(fare - Math.min(fare / 2, 100), discounted, 0.011);

        // A resend of the stored request, as the screen's timer sends it, replaces that timer and brings no second popup.
        Timer first = MainHomeFragment.t;
        // The number of dialogs shown so far, compared again after the resend.
        int popups = ShadowDialog.getShownDialogs().size();
        HomeActivity.sendRequest(new JSONObject(DatabaseHelper.getAccountDetails(home, "rideRequestDB")));
        Backend.waitFor(() -> MainHomeFragment.t != first);
        assertEquals(popups, ShadowDialog.getShownDialogs().size());
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves the
        // first timer was cancelled and not merely replaced.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }

    /** A row bound with a coupon, then rebound without one, as a reused row is. */
    @Test
    public void aRowReboundWithoutTheCouponShowsThePlainFare() {
        // Gson builds the two cars from lenient JSON with unquoted keys and single quotes; the
        // second car is unavailable, so both availability cases get rebound.
        CarItems[] cars = new Gson().fromJson("[{cartype:'Mini',probablefare:'150',collectableFare:'75',isAvailable:'true'},"
                + "{cartype:'Sedan',probablefare:'200',collectableFare:'100',isAvailable:'false'}]", CarItems[].class);
        CarAdapter adapter = new CarAdapter(Arrays.asList(cars), RuntimeEnvironment.getApplication());
        // One holder reused for both cars copies what RecyclerView recycling does, so any state
        // left by a coupon bind would show on the next bind.
        CarAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        TextView fare = row.itemView.findViewById(R.id.carFare);
        for (int car = 0; car < 2; car++) {
            // The coupon flag is stored before each bind: "C50" must give a struck-through fare,
            // and "NOTFOUND" a plain fare with the discount hidden.
            DatabaseHelper.setAccountDetails(RuntimeEnvironment.getApplication(), "IS_COUPON_APPLIED", "C50");
            adapter.onBindViewHolder(row, car);
            assertTrue((fare.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            DatabaseHelper.setAccountDetails(RuntimeEnvironment.getApplication(), "IS_COUPON_APPLIED", "NOTFOUND");
            adapter.onBindViewHolder(row, car);
            assertEquals(0, fare.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.carDiscountFare).getVisibility());
        }
    }

    @Test
    public void rideButtonSendsTheBookingThatTheBackendHolds() throws Exception {
        HomeActivity home = bookTo("lal");
        // The ride record comes from RideTest's helpers; its status, car type and destination must
        // match the booking just made.
        JSONObject ride = RideTest.ride(RideTest.bookMini(home));
        assertEquals("REQUESTED", ride.getString("status"));
        assertEquals("Mini", ride.getString("carType"));
        assertEquals("Lalbagh Botanical Garden, Mavalli, Bengaluru, Karnataka", ride.getString("toLocation"));
        // Once the checks pass, the ride is cancelled on the backend as the passenger.
        Backend.call("/cancelRequest", new JSONObject().put("rideId", ride.getString("rideId")).put("canceledBy", "PASSENGER"));
    }
}
