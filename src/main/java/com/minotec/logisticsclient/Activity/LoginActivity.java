/*
 * Shows the login form, prefilling the phone number saved by the previous successful login, and
 * applies the light custom font to the whole content view. The login tap runs methodLogin, which
 * checks the fields and posts an encrypted password to "/login". The reply comes back through
 * loginListener: on success it stores the account details and opens HomeActivity as a fresh task;
 * on any failure it shows an alert. The "forgot password" link sets the shared reset flag before
 * opening SetPasswordActivity.
 */
package com.minotec.logisticsclient.Activity;

import MyFont.MyFont;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.GlobalDataService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.widget.CustomTextInputLayout;
import com.scottyab.aescrypt.AESCrypt;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import org.json.JSONObject;

/** Phone and password login; "forgot password" starts the reset. */
public class LoginActivity extends AppCompatActivity {

    CustomTextInputLayout phoneBox, passwordBox;
    EditText phone;
    ShowHidePasswordEditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneBox = (CustomTextInputLayout) findViewById(R.id.phoneNoBox);
        passwordBox = (CustomTextInputLayout) findViewById(R.id.passwordbox);
        phone = (EditText) findViewById(R.id.phoneNo);
        password = (ShowHidePasswordEditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.loginbutton);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);

        // "NOTFOUND" is the store's answer for a missing key, so the field stays empty on first
        // use; the value comes from the "login_phone" key written after each successful login.
        if (!DatabaseHelper.getAccountDetails(this, "login_phone").equalsIgnoreCase("NOTFOUND")) {
            phone.setText(DatabaseHelper.getAccountDetails(this, "login_phone"));
        }
        // A font failure is only logged, so the screen still works with the default typeface.
        try {
            MyFont.applyCustomFont((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), MyFont.TYPEFACE.FontLight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        login.setOnClickListener(v -> methodLogin());
        forgotPassword.setOnClickListener(v -> {
            // The flag lives in the GlobalDataService singleton, so SetPasswordActivity can read
            // it after the screen change.
            GlobalDataService.getInstance().setIsForgetPAssword(1);
            startActivity(new Intent(LoginActivity.this, SetPasswordActivity.class));
        });
    }

    private void methodLogin() {
        // Errors from a previous attempt are cleared first, so only the current problem is shown.
        phoneBox.setError(null);
        passwordBox.setError(null);
        Util.hideSoftKeyBoard(this);
        // Both inputs are trimmed, so an input of only spaces, such as "   ", becomes "" and is
        // rejected as empty below.
        String phno = phone.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (phno.isEmpty()) {
            phoneBox.setError(getString(R.string.cannot_be_empty));
            phone.requestFocus();
            return;
        }
        if (pass.isEmpty()) {
            passwordBox.setError(getString(R.string.cannot_be_empty));
            password.requestFocus();
            return;
        }
        // Without a network the method returns with no request and no field error.
        if (!Util.isNetworkAvailable(this)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("type", "PASSENGER");
            params.put("phone", phno);
            // Only the AES-encrypted password, made with Params.PRIVATE_KEY, goes into the
            // request; the phone number is sent as typed, less its trimmed spaces.
            params.put("password", AESCrypt.encrypt(Params.PRIVATE_KEY, pass));
            new POSTAPIRequest().request(this, loginListener, params, "/login");
        } catch (Exception e) {
            // A failure while building or sending the request goes through the same failure path
            // as a network error, so any progress dialog is closed and an alert is shown.
            loginListener.onFetchFailure(getString(R.string.other_error));
            e.printStackTrace();
        }
    }

    /**
     * onFetchStart opens the progress dialog, and each of the other two callbacks cancels it
     * before it does anything else.
     */
    FetchDataListener loginListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            RequestQueueService.cancelProgressDialog();
            View view = findViewById(android.R.id.content);
            if (!new ErrorService(data, LoginActivity.this, view).checkError() || data == null) {
                return;
            }
            try {
                // getJSONObject and getString throw when "response", "details" or "id" is missing,
                // which lands in the catch and shows the generic error; the optString calls store
                // "" for a missing name, phone or email instead.
                JSONObject response = data.getJSONObject("response");
                JSONObject details = response.getJSONObject("details");
                DatabaseHelper.setAccountDetails(LoginActivity.this, "userId", response.getString("id"));
                DatabaseHelper.setAccountDetails(LoginActivity.this, "userName", details.optString("name"));
                DatabaseHelper.setAccountDetails(LoginActivity.this, "userPhone", details.optString("phone"));
                DatabaseHelper.setAccountDetails(LoginActivity.this, "userEmail", details.optString("email"));
                // Saving the phone from the reply under "login_phone" is what prefills the field
                // on the next visit to this screen.
                DatabaseHelper.setAccountDetails(LoginActivity.this, "login_phone", details.optString("phone"));
                Intent in = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // HomeActivity does not return to the login screen.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
                RequestQueueService.showAlert(getString(R.string.other_error), LoginActivity.this, view);
            }
        }

        @Override
        public void onFetchFailure(String msg) {
            RequestQueueService.cancelProgressDialog();
            RequestQueueService.showAlert(msg, LoginActivity.this, findViewById(android.R.id.content));
        }

        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(LoginActivity.this);
        }
    };
}
