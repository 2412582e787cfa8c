/*
 * Checks the app's start and sign-in flow against the test backend, which is started once for the
 * class. The launcher screen should route to login with no stored userId and to home once one is
 * stored. A good login must store the account and open home, a wrong password must show a snackbar
 * and store nothing, and empty fields must each get their own field error. Each check builds a
 * fresh activity through Robolectric and reads the next Intent it started.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.minotec.logisticsclient.Activity.FlashActivity;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Activity.LoginActivity;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private static String started(Class<? extends android.app.Activity> activity) {
        // setup runs the activity up to resumed. getNextStartedActivity takes the queued Intent,
        // so null means the screen started nothing.
        Intent next = shadowOf(Robolectric.buildActivity(activity).setup().get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void flashRoutesByStoredUser() {
        assertEquals(LoginActivity.class.getName(), started(FlashActivity.class));
        // Any stored userId, here "1", is enough to route to home.
        DatabaseHelper.setAccountDetails(RuntimeEnvironment.getApplication(), "userId", "1");
        assertEquals(HomeActivity.class.getName(), started(FlashActivity.class));
    }

    private static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNo)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The click sends the request; results are checked by waiting, not right after this
        // returns.
        activity.findViewById(R.id.loginbutton).performClick();
        return activity;
    }

    @Test
    public void goodLoginStoresAccountAndOpensHome() throws Exception {
        LoginActivity activity = login("9876543210", "tygr1234");
        // Peeking leaves the Intent queued, so the next line can still take it.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", DatabaseHelper.getAccountDetails(activity, "userId"));
        assertEquals("Asha Rao", DatabaseHelper.getAccountDetails(activity, "userName"));
        assertEquals("9876543210", DatabaseHelper.getAccountDetails(activity, "login_phone"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // mToolbar is static, so this checks the toolbar of the home activity built just above.
        assertTrue(HomeActivity.mToolbar.isShown());
        assertNotNull(((TextView) home.findViewById(R.id.actionbarTitle)).getText());
    }

    @Test
    public void wrongPasswordShowsErrorAndStoresNothing() throws Exception {
        LoginActivity activity = login("9876543210", "wrong-pass1");
        Backend.waitFor(() -> Backend.snackbarText(activity) != null);
        assertEquals("Invalid phone number or password.", Backend.snackbarText(activity));
        // NOTFOUND is what the account store answers for a key never set.
        assertEquals("NOTFOUND", DatabaseHelper.getAccountDetails(activity, "userId"));
    }

    @Test
    public void emptyFieldsGetTheirError() {
        LoginActivity activity = login("", "");
        assertEquals("Cannot be empty.", ((CustomTextInputLayout) activity.findViewById(R.id.phoneNoBox)).getError());
        // A fresh activity, so the phone field's error from the first attempt cannot be read by
        // mistake.
        activity = login("9876543210", "");
        assertEquals("Cannot be empty.", ((CustomTextInputLayout) activity.findViewById(R.id.passwordbox)).getError());
    }
}
