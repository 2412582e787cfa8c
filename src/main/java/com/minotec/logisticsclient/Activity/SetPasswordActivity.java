/*
 * Drives a two-step password reset screen whose layout and actions depend on a mode flag read once
 * in onCreate from GlobalDataService: mode 1 asks for a phone number and posts to "/sendOtp", and
 * mode 2 asks for a new password twice and posts it encrypted to "/setPassword". A button click
 * calls validate(), which shows field errors and builds the JSON body that the following request
 * sends, so validate() must run before each request. Each request reports back through its own
 * FetchDataListener, which manages the progress dialog and moves on to the next activity when the
 * server answers "ok". On a successful OTP send the flag is set to 2, so the next time this
 * activity is created it shows the password fields.
 */
package com.minotec.logisticsclient.Activity;

import MyFont.MyFont;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.scottyab.aescrypt.AESCrypt;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.Utils.Validator;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;

import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {

    /**
     * Input wrappers that show the per-field error text; validate() and the watchers clear or set
     * their errors.
     */
    CustomTextInputLayout phoneBox, passwordBox, repasswordBox;
    ShowHidePasswordEditText password, repassword;
    Button login;

    TextView loginTitle,pageTitle;
    EditText phone;

    /**
     * Mode captured in onCreate: 1 shows only the phone box, 2 shows only the two password boxes,
     * and any other value shows a toast on click and sends nothing.
     */
    int isForgetPassword;

    /**
     * Request bodies built by validate(); OtpParam is only rebuilt in mode 1, while paramspassword
     * is replaced on every call.
     */
    private JSONObject OtpParam,paramspassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);


        phoneBox = (CustomTextInputLayout) findViewById(R.id.phoneNoBox);
        passwordBox = (CustomTextInputLayout) findViewById(R.id.passwordbox);
        repasswordBox = (CustomTextInputLayout) findViewById(R.id.reEnterPasswordBox);

        login = (Button) findViewById(R.id.loginbutton);

        password = (ShowHidePasswordEditText) findViewById(R.id.password);
        repassword = (ShowHidePasswordEditText) findViewById(R.id.reEnterPassword);

        pageTitle = (TextView) findViewById(R.id.passwordTitle);
        phone = (EditText) findViewById(R.id.phoneNo);


        loginTitle = (TextView) findViewById(R.id.loginTitle);

        // Prefills the phone field with the stored "login_phone" value unless the lookup returns
        // the NOTFOUND marker.
        if (!DatabaseHelper.getAccountDetails(this, "login_phone").equalsIgnoreCase("NOTFOUND")){
            phone.setText(DatabaseHelper.getAccountDetails(this, "login_phone"));

        }
        login.setOnClickListener(loginListener);

        // Read only here, so a later change to the global flag does not affect this instance until
        // it is recreated.
        isForgetPassword = GlobalDataService.getInstance().getIsForgetPAssword();
        if(isForgetPassword == 1) {
            pageTitle.setText("Reset Password");
            phoneBox.setVisibility(View.VISIBLE);
            passwordBox.setVisibility(View.GONE);
            repasswordBox.setVisibility(View.GONE);
        }else if(isForgetPassword == 2) {
            pageTitle.setText("Set Password");
            phoneBox.setVisibility(View.GONE);
            passwordBox.setVisibility(View.VISIBLE);
            repasswordBox.setVisibility(View.VISIBLE);
        }else{
            Log.d("isforgetPassword","onCreate: isforgetPassword=0");
        }
        // applying the Custom Font
        try {
            // Font loading failures are caught so a missing asset only logs and leaves the default
            // typefaces in place.
            MyFont.applyCustomFont((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), MyFont.TYPEFACE.FontLight(this));
            Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
            loginTitle.setTypeface(myCustomFont);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Phone edits clear all three field errors, and password edits re-run the match check on
        // every keystroke.
        phone.addTextChangedListener(phoneTextWatcher);

        password.addTextChangedListener(textWatcher);
        repassword.addTextChangedListener(textWatcher);

        // setFilters replaces any existing filters on these fields with the single emoji filter.
        password.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        repassword.setFilters(new InputFilter[]{new EmojiExcludeFilter()});


    }

    /**
     * Rejects input that contains emoji-like characters, as judged by the Unicode category of each
     * char.
     */
    private class EmojiExcludeFilter implements InputFilter {

        public EmojiExcludeFilter() {
            super();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
    /**
     * Shared by both password fields, so typing in either one compares the two current values.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {

            // Both values are trimmed before comparing, so "abc " and "abc" count as a match.
            // While only the first field has text, for example "ab" against "", both boxes show
            // the mismatch error at once.
            boolean b = checkMatchPassword(password.getText()
                    .toString().trim(), repassword.getText().toString().trim());

            if (b == false) {
                passwordBox.setError("Password mismatch.");
                repasswordBox.setError("Password mismatch.");

            } else {
                passwordBox.setError(null);
                passwordBox.setErrorEnabled(false);
                repasswordBox.setError(null);
                repasswordBox.setErrorEnabled(false);


            }

        }

        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Any edit to the phone number clears every field error, including password errors left from
     * an earlier validate().
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
            passwordBox.setError(null);
            passwordBox.setErrorEnabled(false);
            repasswordBox.setError(null);
            repasswordBox.setErrorEnabled(false);
            phoneBox.setError(null);
            phoneBox.setErrorEnabled(false);
        }

        public void afterTextChanged(Editable editable) {

        }
    };
    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button label is set on the click itself, just before the request for the current
            // mode starts.
            if(isForgetPassword == 1) {
                login.setText("Next");
                methodSendOTP();
            }
            else if(isForgetPassword == 2) {
                login.setText("Continue");
                methodChangePassword();
            }
            else{
                Toast.makeText(SetPasswordActivity.this,"isforgetPassword=0",Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * super.onBackPressed() finishes this screen first, then LoginActivity is started as a new
     * task, which clears the existing back stack.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent in = new Intent(this, LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    /**
     * Opens HomeActivity as a fresh task with the back stack cleared.
     */
    public void moveToHome(){

        Intent in = new Intent(this, HomeActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    /**
     * Opens LoginActivity the same way onBackPressed does, without finishing this activity first.
     */
    public void moveToLogin(){
        Intent in = new Intent(this, LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);

    }

    /**
     * Exact, case-sensitive equality; callers pass values that are already trimmed.
     */
    public boolean checkMatchPassword(String password_str, String rpassword_str) {

        if (password_str.equals(rpassword_str)) {

            return true;

        } else {

            return false;
        }
    }


    /**
     * Clears old errors and hides the keyboard, then checks the fields for the current mode and
     * fills the matching request body. It returns true only when that body is ready to send, and
     * returns false after setting an error on the first field that fails.
     */
    private boolean validate() {
        Validator validator = new Validator();
        passwordBox.setError(null);
        passwordBox.setErrorEnabled(false);
        repasswordBox.setError(null);
        repasswordBox.setErrorEnabled(false);
        phoneBox.setError(null);
        phoneBox.setErrorEnabled(false);
        Util.hideSoftKeyBoard(this);


       String password_str = password.getText().toString().trim();
        String rpassword_str = repassword.getText().toString().trim();
        String phno = phone.getText().toString().trim();

        paramspassword = new JSONObject();

        try {
            if (isForgetPassword == 1) {

                // Fixed fields of the reset OTP request; only "phone" comes from user input.
                OtpParam = new JSONObject();
                OtpParam.put("type", "PASSENGER");
                OtpParam.put("countryCode", "91");
                OtpParam.put("isReset", "true");
                if (phno.isEmpty()) {
                    phoneBox.setError(getString(R.string.cannot_be_empty));
                    phone.requestFocus();
                    return false;
                } else if (phno.length() != 10) {
                    if (!validator.isValidPhoneNumber(phno)) {
                        phoneBox.setError(getString(R.string.invalid_mobile_no));
                        phone.requestFocus();
                        return false;
                    }
                }
                OtpParam.put("phone", phno);
                // Stored so that mode 2 can read the same number later when it builds
                // paramspassword.
                DatabaseHelper.setAccountDetails(this,"login_phone",phno);

            } else if (isForgetPassword == 2) {

                paramspassword.put("type", "PASSENGER");
                // In mode 2 the phone number comes from storage and not from the hidden phone
                // field.
                paramspassword.put("phone", DatabaseHelper.getAccountDetails(this,"login_phone"));

                if (password_str.isEmpty()) {
                    passwordBox.setError(getString(R.string.cannot_be_empty));
                    password.requestFocus();
                    return false;

                }
                Log.d("iiiiiiiiiiii", "OTP  password1 entered");

                if (rpassword_str.isEmpty()) {
                    repasswordBox.setError(getString(R.string.cannot_be_empty));
                    repassword.requestFocus();
                    return false;
                }
                Log.d("iiiiiiiiiiii", "OTP  password1 re-entered");

                // Each password must pass isPasswordValid before the match check runs, and the
                // first one that fails gets the error.
                if (!validator.isPasswordValid(password_str) || !validator.isPasswordValid(rpassword_str)) {
                    if (!validator.isPasswordValid(password_str)) {
                        passwordBox.setError(getString(R.string.invalid_password));
                        return false;
                    } else if (!validator.isPasswordValid(rpassword_str)) {
                        repasswordBox.setError(getString(R.string.invalid_password));
                        return false;
                    }
                }
                else {
                    boolean b = checkMatchPassword(password_str, rpassword_str);
                    if (b == false) {
                        passwordBox.setError(getString(R.string.password_mismatch));
                        repasswordBox.setError(getString(R.string.password_mismatch));
                        return false;
                    }


                    try {
                        // The re-entered value is sent, which equals the first value once the
                        // match check above has passed.
                        String encryptedPassword = AESCrypt.encrypt(Params.PRIVATE_KEY, rpassword_str);
                        paramspassword.put("password", encryptedPassword);
                    } catch (Exception e) {

                    }
                }
            }
            // Also reached when the mode is neither 1 nor 2, with no body built.
            return true;
        }catch(Exception e){
                e.printStackTrace();
            }

        return false;
    }


    private void methodSendOTP() {
        // validate() both guards the request and fills OtpParam, so it must run first.
        if(!validate()){
            return;
        }

        // With no network the method returns without sending a request.
        if (!Util.isNetworkAvailable(this)) {
            return;
        }


        Log.d("methodLogin","method:>>>>>>>>>>>"+OtpParam);
        POSTAPIRequest req = new POSTAPIRequest();

        try {

            // Any exception thrown while starting the request is reported through the same failure
            // path as a network error.
            req.request(SetPasswordActivity.this, loginReqListener, OtpParam, "/sendOtp");

        } catch (Exception e) {

            loginReqListener.onFetchFailure("Something went wrong.");
            e.printStackTrace();
        }
    }

    private void methodChangePassword() {
        if(!validate()){
            return;
        }

        // As in methodSendOTP, validate() fills paramspassword before the network check and the
        // request.
        if (!Util.isNetworkAvailable(this)) {
            return;
        }


        Log.d("methodLogin","method:>>>>>>>>>>>"+paramspassword);
        POSTAPIRequest req = new POSTAPIRequest();

        try {

            req.request(SetPasswordActivity.this, setPassListener, paramspassword, "/setPassword");

        } catch (Exception e) {

            // The failure handler dismisses the progress dialog and shows the message as an alert,
            // the same as setPassListener.onFetchFailure does.
            loginReqListener.onFetchFailure("Something went wrong.");
            e.printStackTrace();
        }
    }
    /**
     * Handles the "/sendOtp" reply. onFetchStart shows the progress dialog, and both
     * onFetchComplete and onFetchFailure dismiss it.
     */
    FetchDataListener loginReqListener = new FetchDataListener() {

        @Override
        public void onFetchComplete(JSONObject data) {

            RequestQueueService.cancelProgressDialog();
            View parentLayout = findViewById(android.R.id.content);
            ErrorService errorService = new ErrorService(data, SetPasswordActivity.this, parentLayout);
            try {
                // ErrorService inspects the reply first; when it reports an error, nothing more is
                // done here.
                boolean errorFree = errorService.checkError();
                if (!errorFree) {
                    return;
                }
                if (data == null)
                    return;

                try {
                    if(data.has("response")) {
                        String response = data.getString("response");
                        Log.d("Servresp", response);
                        // Only a "response" of "ok" (any case) moves on to the OTP screen; any
                        // other value leaves the user on this screen without a message.
                        if (response.equalsIgnoreCase("ok")) {
                            Log.d("databaseStore", "Id:------------" + response);
                            gotoOTPScreen();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Snackbar errorsnackbar = Snackbar.make(parentLayout, "Something went wrong..", Snackbar.LENGTH_LONG);
                    errorsnackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void gotoOTPScreen(){
            // Sets mode 2 before leaving so the password fields are shown the next time this
            // screen is created. The cleared task means Back cannot return to the phone step.
            GlobalDataService.getInstance().setIsForgetPAssword(2);
            Toast.makeText(SetPasswordActivity.this, R.string.OTP_sent, Toast.LENGTH_SHORT).show();
            Intent in = new Intent(SetPasswordActivity.this, OTPActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }
        @Override
        public void onFetchFailure(String msg) {

            RequestQueueService.cancelProgressDialog();
            View parentLayout = findViewById(android.R.id.content);
            RequestQueueService.showAlert(msg, SetPasswordActivity.this, parentLayout);
        }

        @Override
        public void onFetchStart() {

            RequestQueueService.showProgressDialog(SetPasswordActivity.this);
        }
    };

    /**
     * Handles the "/setPassword" reply and follows the same dialog and error steps as
     * loginReqListener.
     */
    FetchDataListener setPassListener = new FetchDataListener() {

        @Override
        public void onFetchComplete(JSONObject data) {

            RequestQueueService.cancelProgressDialog();
            View parentLayout = findViewById(android.R.id.content);
            ErrorService errorService = new ErrorService(data, SetPasswordActivity.this, parentLayout);
            try {
                boolean errorFree = errorService.checkError();
                if (!errorFree) {
                    return;
                }
                if (data == null)
                    return;

                try {
                    if(data.has("response")) {
                        String response = data.getString("response");
                        Log.d("Servresp", response);
                        // A case-insensitive "ok" confirms the change; any other value is ignored.
                        if (response.equalsIgnoreCase("ok")) {
                            Log.d("databaseStore", "Id:------------" + response);
                            gotoHome();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Snackbar errorsnackbar = Snackbar.make(parentLayout, "Something went wrong..", Snackbar.LENGTH_LONG);
                    errorsnackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the password-changed toast and opens LoginActivity as a new task with the back
        // stack cleared.
        public void gotoHome(){
            Toast.makeText(SetPasswordActivity.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
            Intent in = new Intent(SetPasswordActivity.this, LoginActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }
        @Override
        public void onFetchFailure(String msg) {

            RequestQueueService.cancelProgressDialog();
            View parentLayout = findViewById(android.R.id.content);
            RequestQueueService.showAlert(msg, SetPasswordActivity.this, parentLayout);
        }

        @Override
        public void onFetchStart() {

            // Paired with cancelProgressDialog in onFetchComplete and onFetchFailure, which
            // dismiss the dialog on both outcomes.
            RequestQueueService.showProgressDialog(SetPasswordActivity.this);
        }
    };
}
