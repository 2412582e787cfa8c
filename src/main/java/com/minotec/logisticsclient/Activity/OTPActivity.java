/*
 * Runs the one-time-code screen: validateOTP packs the typed code and the stored login phone into
 * paramsotp, then methodOTP posts it to "/otpVerification", and a successful reply leads on to
 * set-password or login. A 15-second timer reveals a resend link that rebuilds paramsResendOTP and
 * posts it to "/sendOtp". When both SMS permissions are already granted, a local broadcast
 * receiver fills the code field from incoming messages. Both network calls report back through
 * FetchDataListener objects that dismiss the progress dialog and pass the reply through
 * ErrorService before reading it.
 */
package com.minotec.logisticsclient.Activity;

import MyFont.MyFont;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Models.AppUser;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Request code sent along with the SMS permission request in checkAndRequestPermissions.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 400;
    EditText otpNo;
    TextView otpResendBtn;

    Spinner language;
    Button otpValidateBtn;
    CustomTextInputLayout otpTextInput;
    /**
     * paramsotp is rebuilt on every validateOTP call and read by methodOTP straight after.
     * paramsResendOTP is rebuilt on every resend click before resendOTP reads it.
     */
    JSONObject paramsotp, paramsResendOTP;
    AppUser user = new AppUser();

    /**
     * Expects a serializable HashMap under "smsData" holding "sender" and "message" keys. It only
     * receives anything if onCreate registered it, which needs both SMS permissions granted
     * beforehand.
     */
    private BroadcastReceiver otpSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                HashMap<String, String> smsData = (HashMap<String, String>) intent.getSerializableExtra("smsData");
                String sender = smsData.get("sender");
                // The sender suffix decides where the code sits in the space-split message: the
                // last word for TYGRAP, the first word for TYGRIN. Other senders are ignored.
                // Example: "Your code is 4821" from a TYGRAP sender puts "4821" in the field, but
                // "Your code is 4821." puts "4821.", which validateOTP later rejects as invalid.
                if (sender.endsWith("TYGRAP")) {
                    String[] sms = smsData.get("message").split(" ");
                    String otp = sms[sms.length-1];
                    Log.d("++LOGDATA++", "onReceive: length " + sms.length);
                    // setText fires textWatcher, so any error shown under the field is cleared
                    // once the code appears.
                    otpNo.setText(otp);

                } else if (sender.endsWith("TYGRIN")) {
                    String[] sms = smsData.get("message").split(" ");
                    String otp = sms[0];
                    Log.d("++LOGDATA++", "onReceive: length " + sms.length);
                    otpNo.setText(otp);
                }
            }
    };


    View.OnClickListener otpValidateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            methodOTP();
        }
    };

    View.OnClickListener otpResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Rebuilt from scratch on each click, with the country code fixed at "91" and the
                // phone read from the stored "login_phone" account detail.
                paramsResendOTP = new JSONObject();
                paramsResendOTP.put("type", "PASSENGER");
                paramsResendOTP.put("countryCode", "91");
                paramsResendOTP.put("phone", DatabaseHelper.getAccountDetails(OTPActivity.this, "login_phone"));
                // The toast shows before resendOTP checks the network, so it appears even when no
                // request goes out.
                Toast.makeText(OTPActivity.this, "OTP resent", Toast.LENGTH_SHORT).show();
                resendOTP();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        otpNo = (EditText) findViewById(R.id.otpNo);
        language = (Spinner) findViewById(R.id.language);
        otpResendBtn = (TextView) findViewById(R.id.otpResendBtn);
        otpValidateBtn = (Button) findViewById(R.id.otpvalidatebtn);
        otpTextInput = (CustomTextInputLayout) findViewById(R.id.otpTextInput);
        try {
            MyFont.applyCustomFont((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), MyFont.TYPEFACE.FontLight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        otpNo.addTextChangedListener(textWatcher);
        otpValidateBtn.setOnClickListener(otpValidateListener);
        // The resend link stays hidden until the one-shot timer below finishes after 15000 ms.
        // onTick does nothing, and the link stays visible after that.
        otpResendBtn.setVisibility(View.GONE);
        CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                otpResendBtn.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
        otpResendBtn.setOnClickListener(otpResendListener);
        // If any permission is missing, the request is raised and the receiver is not registered
        // for this activity instance. Registration happens only here, so granting the permission
        // later does not attach it.
        if (checkAndRequestPermissions()) {
           LocalBroadcastManager.getInstance(this).registerReceiver(otpSmsReceiver, new IntentFilter("SMS_OTP_RECEIVER"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not onCreate registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpSmsReceiver);
    }

    private void methodOTP() {
        // validateOTP must run first because it builds the paramsotp sent below. If the network is
        // unavailable, nothing is sent and no message is shown.
        if (validateOTP()) {
            if (Util.isNetworkAvailable(this)) {
                Log.d("methodOTP", "methodOTP:>>>>>>>>>>>>>>> sending OTP verification");
                POSTAPIRequest apiRequest = new POSTAPIRequest();
                try {
                    // Replies arrive in otpReqListener. A JSONException thrown while building the
                    // request goes to that listener's failure callback, so it shows the same alert
                    // as a network failure.
                    apiRequest.request(this, otpReqListener, paramsotp, "/otpVerification");
                } catch (JSONException e) {
                    otpReqListener.onFetchFailure(getResources().getString(R.string.other_error));
                    e.printStackTrace();
                }
            }
        }
    }

    private void resendOTP() {
        if (Util.isNetworkAvailable(this)) {
            Log.d("methodLogin", "method:>>>>>>>>>>>" + paramsResendOTP);
            POSTAPIRequest postapiRequest = new POSTAPIRequest();
            try {
                // Replies go to resendOTPListener. A failure while building the request is
                // reported through otpReqListener's failure callback.
                postapiRequest.request(this, resendOTPListener, paramsResendOTP, "/sendOtp");
            } catch (Exception e) {
                otpReqListener.onFetchFailure("Something went wrong..");
                e.printStackTrace();
            }
        }
    }

    /**
     * Navigation happens only when ErrorService passes the reply and its "response" object has an
     * "id". If "details" is then missing, getJSONObject throws and a snackbar is shown instead of
     * moving on.
     */
    FetchDataListener otpReqListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            RequestQueueService.cancelProgressDialog();
            View view = findViewById(android.R.id.content);
            ErrorService errorService = new ErrorService(data, OTPActivity.this, view);
            try {
                boolean errorFree = errorService.checkError();
                if (errorFree && data != null) {
                    try {
                        if (data.has("response")) {
                            JSONObject response = data.getJSONObject("response");
                            Log.d("DATA>>>>>>>>", data.toString());
                            // A response without "id" leaves the user on this screen with no
                            // message.
                            if (response.has("id")) {
                                String userId = response.getString("id");
                                JSONObject detail = response.getJSONObject("details");
                                Log.d("", "Id:------------" + userId);
                                saveUserData(detail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar errorsnackbar = Snackbar.make(view, "Something went wrong..", Snackbar.LENGTH_LONG);
                        errorsnackbar.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFetchFailure(String msg) {

            RequestQueueService.cancelProgressDialog();
            View view = findViewById(android.R.id.content);
            RequestQueueService.showAlert(msg, OTPActivity.this, view);
        }

        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(OTPActivity.this);
        }
    };

    /**
     * Only logs the resend reply. An "ok" response (case-insensitive) produces a second log line
     * and no screen change.
     */
    FetchDataListener resendOTPListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            RequestQueueService.cancelProgressDialog();
            View view = findViewById(android.R.id.content);
            ErrorService errorService = new ErrorService(data, OTPActivity.this, view);
            try {
                boolean errorFree = errorService.checkError();
                if (errorFree && data != null) {
                    try {

                        if (data.has("response")) {
                            String response = data.getString("response");
                            Log.d("Servresp", response);
                            if (response.equalsIgnoreCase("ok")) {
                                Log.d("databaseStore", "Id:------------" + response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar errorsnackbar = Snackbar.make(view, "Something went wrong", Snackbar.LENGTH_LONG);
                        errorsnackbar.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void gotoOTPScreen() {
            Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFetchFailure(String msg) {
            RequestQueueService.cancelProgressDialog();
            View view = findViewById(android.R.id.content);
            RequestQueueService.showAlert(msg, OTPActivity.this, view);
        }

        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(OTPActivity.this);
        }
    };


    public void moveToLogin() {
        // The clear-task flags make login the only activity in the task, so Back cannot return to
        // this screen.
        startActivity(new Intent(OTPActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }


    private boolean validateOTP() {
        boolean valid = false;
        // Errors from a previous attempt are cleared and the keyboard hidden before the new input
        // is checked.
        otpTextInput.setError(null);
        otpTextInput.setErrorEnabled(false);
        Util.hideSoftKeyBoard(this);
        String otpno = otpNo.getText().toString().trim();
        String phno = DatabaseHelper.getAccountDetails(this, "login_phone");
        // Type and phone are put in every call, even when the code turns out empty or invalid, so
        // paramsotp never holds a code from an earlier attempt.
        paramsotp = new JSONObject();
        try {
            paramsotp.put("type", "PASSENGER");
            paramsotp.put("phone", phno);
            if (!otpno.isEmpty()) {
                // The code is sent as an int, so "0123" goes out as 123. Non-numeric input or
                // values above Integer.MAX_VALUE throw, are caught, and leave valid false with the
                // field's error shown.
                paramsotp.put("otp", Integer.parseInt(otpno));
                Log.d("iiiiiiiiiiii", "OTP No: entered");
                valid = true;
            } else {
                // Input of only spaces trims to empty and takes this branch.
                otpTextInput.setError("Cannot be empty.");
                otpNo.requestFocus();
            }
        } catch (Exception e) {
            otpTextInput.setError("Invalid OTP.");
            e.printStackTrace();
        }
        return valid;
    }

    private void saveUserData(JSONObject userDetails) {
        try {
            // A global flag value of 2 leads to the set-password screen. Any other value leads to
            // login.
            if (GlobalDataService.getInstance().getIsForgetPAssword() == 2) {
                moveToSetPassword();
            } else {
                moveToLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveToSetPassword() {
        GlobalDataService.getInstance().setIsForgetPAssword(2);
        Intent intent = new Intent(OTPActivity.this, SetPasswordActivity.class);
        // The flags clear the task, so this screen and everything before it are dropped from the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /***
     * checking and requesting the SMS read/receive permissions
     */
    private boolean checkAndRequestPermissions() {
        int smsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int smsPermissionread = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Missing permissions are collected with READ_SMS first, then RECEIVE_SMS. The method
        // returns true only when both are already granted. Otherwise it asks for the missing ones
        // and returns false at once, without waiting for the user's answer.
        if (smsPermissionread != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (smsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error clears as soon as the field has any text. Deleting back to empty does not
            // bring the error back; only the next validateOTP does.
            if (s != null && s.length() > 0) {
                otpTextInput.setError(null);
                otpTextInput.setErrorEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
