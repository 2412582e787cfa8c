/*
 * Tests the home activity: its landing screen, drawer, pickup from the device location, recent
 * rides, and the auto-cancel notice. The static helpers signIn, deviceAt and openHome are shared
 * with the other test classes. signIn writes the account fields that the login screen would store
 * and grants the permissions. deviceAt feeds a GPS fix to Robolectric's location manager. openHome
 * builds a resumed home, keeps its lifecycle in controller, and waits for the first fragment.
 * Before each test the static auto-cancel flag is cleared and user 1 is signed in, so a test that
 * needs another user signs in again.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Activity.LoginActivity;
import com.minotec.logisticsclient.Fragments.LandingHome;
import com.minotec.logisticsclient.Fragments.MainHomeFragment;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Signs in the passenger with this id, as the login screen stores it, and allows the location. */
    static void signIn(String userId) {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper.setAccountDetails(app, "userId", userId);
        DatabaseHelper.setAccountDetails(app, "userName", "Asha Rao");
        DatabaseHelper.setAccountDetails(app, "userPhone", "9876543210");
        DatabaseHelper.setAccountDetails(app, "userEmail", "asha@example.com");
        // Grants location and calling here. A test that needs the prompt denies one of them again
        // after this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Puts the device at MG Road. */
    static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps the fix with the current time, so it is a fresh fix rather than an old one.
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is pushed.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The newest home's lifecycle, to pause and resume it as the device does. */
    static ActivityController<HomeActivity> controller;

    static HomeActivity openHome() throws Exception {
        // setup takes the activity through create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The first fragment is added asynchronously, so callers would otherwise find an empty
        // container.
        Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return home;
    }

    @Before
    public void user() {
        // The flag is static and outlives a test, so it is reset here to keep home from opening on
        // the notice.
        Util.isAutocancel = false;
        signIn("1");
    }

    @Test
    public void homeOpensOnTheLandingScreenWithItsToolbar() throws Exception {
        HomeActivity home = openHome();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LandingHome);
        // The toolbar and title are static fields of HomeActivity, set by the home built last.
        assertTrue(HomeActivity.mToolbar.isShown());
        assertEquals("TYGR", HomeActivity.actionbarTitle.getText().toString());
    }

    @Test
    public void drawerListsItsEntriesAndLogsOut() throws Exception {
        HomeActivity home = openHome();
        ListView nav = home.findViewById(R.id.navList);
        // Five entries. HistoryTest opens 0 (history), 1 (shared), 3 (help) and 4 (credit).
        assertEquals(5, nav.getAdapter().getCount());
        assertEquals("Your rides", ((TextView) nav.getAdapter().getView(0, null, nav).findViewById(R.id.lblListHeader)).getText().toString());
        ExpandableListView settings = home.findViewById(R.id.settingsList);
        settings.expandGroup(0);
        assertEquals(5, settings.getExpandableListAdapter().getChildrenCount(0));
        // Group 0's header has flat position 0 and its five children have positions 1 to 5, so
        // position 5 is the last child, which logs out.
        settings.performItemClick(null, 5, 5);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // "NOTFOUND" is what getAccountDetails answers for a key that is not stored, so the user
        // id has been cleared.
        assertEquals("NOTFOUND", DatabaseHelper.getAccountDetails(home, "userId"));
    }

    @Test
    public void currentLocationIsStoredAsThePickup() throws Exception {
        deviceAt(12.9755, 77.6066);
        // Overrides the grant that signIn made in the @Before method, so home has to ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = openHome();
        Backend.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        // Nothing is stored while the permission is missing.
        assertEquals("NOTFOUND", DatabaseHelper.getAccountDetails(home, "fromLocationStr"));
        // The location is fetched once the user grants the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 103 is the request code the result is delivered under, the same one HistoryTest uses for
        // calls.
        home.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Backend.waitFor(() -> !DatabaseHelper.getAccountDetails(home, "fromLocationStr").equals("NOTFOUND"));
        assertEquals("12.9755", DatabaseHelper.getAccountDetails(home, "fromLocationLatitude"));
        assertEquals("77.6066", DatabaseHelper.getAccountDetails(home, "fromLocationLongitude"));
        // The label keeps five decimals, for example 12.9755 becomes "12.97550".
        assertEquals("12.97550, 77.60660", DatabaseHelper.getAccountDetails(home, "fromLocationStr"));
    }

    @Test
    public void recentRidesFromTheBackendAreListed() throws Exception {
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.recentPlaces);
        Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // User 1 has exactly one recent ride at the test backend.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Forum Mall, Koramangala, Bengaluru", ((TextView) list.getChildAt(0).findViewById(R.id.recentRideAddress)).getText().toString());
    }

    @Test
    public void aRecentRideTappedAfterAResumeOpensBookingOnce() throws Exception {
        deviceAt(12.9755, 77.6066);
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.recentPlaces);
        // Both the rows and the stored pickup must be present before the pause, so the tap after
        // the resume has a pickup to book from.
        Backend.waitFor(() -> list.getChildCount() > 0 && !DatabaseHelper.getAccountDetails(home, "fromLocationStr").equals("NOTFOUND"));
        // A pause and resume like the device makes. The assert below expects the tap to open
        // booking once, not once per resume.
        controller.pause().resume();
        BookingTest.tap(list, 0);
        Backend.waitFor(() -> BookingTest.shown(home) instanceof MainHomeFragment && BookingTest.shown(home).isResumed());
        // One back-stack entry means one booking screen was added.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aNewUserHasNoRecentRides() throws Exception {
        // Replaces user 1 from the @Before method with an id the backend has no rides for.
        signIn("999");
        HomeActivity home = openHome();
        Backend.waitFor(() -> home.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void autoCancelShowsTheBusyDriversNotice() throws Exception {
        Util.isAutocancel = true;
        openHome();
        // Reads the notice from the dialog shown last by the home just built.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popupmessage);
        assertTrue(message.getText().toString().startsWith("All our drivers seems to be busy."));
        // Home clears the flag once the notice is shown.
        assertEquals(false, Util.isAutocancel);
    }
}
