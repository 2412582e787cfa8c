/*
 * Tests the forgot-password path: phone, then SMS code, then new password, then login. It also
 * covers the OTP screen's resend timer, its SMS broadcast listener and the password form's errors.
 * Robolectric does not launch started activities. So next consumes the recorded intent and checks
 * its class, and each following screen is built by hand, with GlobalDataService's forgot-password
 * flag carrying the step between screens. requestCode reads the code back from the backend's SMS
 * outbox, so a test needs no fixed code.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Activity.LoginActivity;
import com.minotec.logisticsclient.Activity.OTPActivity;
import com.minotec.logisticsclient.Activity.SetPasswordActivity;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void smsPermissions() {
        // Granted before each test, so the OTP screen can read and receive SMS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    private static String next(Activity activity) throws Exception {
        // Waits, because the next screen starts only after a backend answer.
        // getNextStartedActivity then removes the intent, so a second call sees the one after it.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Returns the text, so a caller can type and keep the value in one step.
        return text;
    }

    /** Forgot password with this phone, up to the OTP screen; answers the code the backend sent. */
    private static String requestCode(String phone) throws Exception {
        // Flag 1 makes SetPasswordActivity show the phone step. After the request the screen moves
        // the flag to 2, which the asserts below check.
        GlobalDataService.getInstance().setIsForgetPAssword(1);
        SetPasswordActivity reset = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(reset, R.id.phoneNo, phone);
        reset.findViewById(R.id.loginbutton).performClick();
        assertEquals(OTPActivity.class.getName(), next(reset));
        assertEquals(2, GlobalDataService.getInstance().getIsForgetPAssword());
        JSONArray sms = Backend.call("/sms/outbox?phone=" + phone, null).getJSONArray("messages");
        // Takes the newest message for that phone and returns its last word. For example "Your
        // TYGR verification code is 4821" gives "4821".
        String[] words = sms.getJSONObject(sms.length() - 1).getString("message").split(" ");
        return words[words.length - 1];
    }

    private static OTPActivity enterCode(String code) {
        // Built without an intent. The screen takes its state from GlobalDataService and the
        // stored account details.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        type(otp, R.id.otpNo, code);
        otp.findViewById(R.id.otpvalidatebtn).performClick();
        return otp;
    }

    @Test
    public void resetWithCodeThenNewPasswordLogsIn() throws Exception {
        String code = requestCode("9000000001");
        assertEquals(SetPasswordActivity.class.getName(), next(enterCode(code)));

        // Built afresh. With the flag at 2, it shows the new-password form.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.password, "newpass7");
        type(set, R.id.reEnterPassword, "newpass7");
        set.findViewById(R.id.loginbutton).performClick();
        assertEquals(LoginActivity.class.getName(), next(set));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen is filled in with the phone of the reset.
        assertEquals("9000000001", ((EditText) login.findViewById(R.id.phoneNo)).getText().toString());
        type(login, R.id.password, "newpass7");
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void wrongCodeShowsTheError() throws Exception {
        String code = requestCode("9000000002");
        // Picks a code that is sure to differ from the one sent: 2222 if the sent code is 1111,
        // otherwise 1111.
        OTPActivity otp = enterCode(code.equals("1111") ? "2222" : "1111");
        Backend.waitFor(() -> Backend.snackbarText(otp) != null);
        assertEquals("Invalid OTP.", Backend.snackbarText(otp));
        assertEquals(null, shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void resendAppearsAfterFifteenSeconds() {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        View resend = otp.findViewById(R.id.otpResendBtn);
        // Advances the main looper's clock. The button is still hidden at 14 s and shown once 15 s
        // have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, resend.getVisibility());
    }

    @Test
    public void smsFromTheServiceFillsTheCode() {
        ActivityController<OTPActivity> screen = Robolectric.buildActivity(OTPActivity.class).setup();
        OTPActivity otp = screen.get();
        HashMap<String, String> sms = new HashMap<>();
        sms.put("sender", "VM-TYGRAP");
        sms.put("message", "Your TYGR verification code is 4821");
        // The broadcast carries the SMS as a sender and message map under "smsData", under the
        // action the screen listens for.
        LocalBroadcastManager.getInstance(otp).sendBroadcast(new Intent("SMS_OTP_RECEIVER").putExtra("smsData", sms));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", ((EditText) otp.findViewById(R.id.otpNo)).getText().toString());

        // A closed OTP screen no longer listens.
        screen.pause().stop().destroy();
        sms.put("message", "Your TYGR verification code is 1234");
        LocalBroadcastManager.getInstance(otp).sendBroadcast(new Intent("SMS_OTP_RECEIVER").putExtra("smsData", sms));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", ((EditText) otp.findViewById(R.id.otpNo)).getText().toString());
    }

    @Test
    public void mismatchedOrEmptyPasswordsGetTheirErrors() {
        // Flag 2 with a stored login_phone opens straight on the new-password form.
        GlobalDataService.getInstance().setIsForgetPAssword(2);
        DatabaseHelper.setAccountDetails(RuntimeEnvironment.getApplication(), "login_phone", "9876543210");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        CustomTextInputLayout box = set.findViewById(R.id.passwordbox);
        // Submits with both fields empty, which triggers the empty error.
        set.findViewById(R.id.loginbutton).performClick();
        assertEquals("Cannot be empty.", box.getError());
        type(set, R.id.password, "newpass7");
        type(set, R.id.reEnterPassword, "newpass8");
        set.findViewById(R.id.loginbutton).performClick();
        assertEquals("Password mismatch.", box.getError());
        // Neither error starts a new screen.
        assertEquals(null, shadowOf(set).getNextStartedActivity());
    }
}
