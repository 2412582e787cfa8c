/*
 * Runs the payment screen: it shows the amount due and lets the user pay in cash, through a
 * Razorpay method (card, netbanking, UPI or a wallet) or through Paytm, then reports the outcome.
 * onCreate loads stored account values and the launching intent into fields such as serviceType,
 * amount_bundle, rideId and driverId, and attaches one click handler per payment option; each
 * online handler must pass validateData before a gateway opens. Razorpay results come back through
 * onPaymentSuccess and onPaymentError. Paytm first fetches a checksum in getCheckSum, then runs
 * the SDK transaction and confirms it with a separate status query. Confirmed cab payments and
 * cash payments end in sendCabPaymentInfo or the logistics and speciality senders, which pass the
 * record on and return to HomeActivity. A coupon check stores any cashback that the cab record
 * later carries, and a location client supplies the coordinates attached to it.
 */
package com.minotec.logisticsclient.Activity;

import MyFont.MyFont;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.GETAPIRequest;
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;
import com.minotec.logisticsclient.Utils.ErrorService;
import com.minotec.logisticsclient.Utils.HttpConnection;
import com.minotec.logisticsclient.Utils.Util;
import com.minotec.logisticsclient.Utils.Validator;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Razorpay result listener so that Checkout reports back to onPaymentSuccess and
 * onPaymentError. It also implements the Google API client callbacks so that the device location
 * is read once the client connects.
 */
public class PaymentActivity extends AppCompatActivity implements PaymentResultListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    EditText customername, phoneno, email, amount;
    Button cash_payment;
    ImageView paytm, cash, netbank, upi, card;
    /**
     * Six wallet buttons that all open Razorpay with prefill method "wallet" and set pay_method to
     * "WALLET". They differ only in which view was tapped.
     */
    ImageView wallet1,wallet2,wallet3,wallet4,wallet5,wallet6;
    HorizontalScrollView child;
    ScrollView parent;
    CheckBox checkBoxTYGR;
    /**
     * Checking this box switches the screen into coupon mode. It shows couponBox, hides every
     * payment button except paytm, and sets couponFlag.
     */
    private CheckBox checkBoxTYGRCoupon;
    private LinearLayout couponBox;
    LinearLayout couponSuccessBox;
    private EditText couponCodeEditText;
    private Button checkCouponBtn;
    User user;
    /**
     * These are static, so they hold the toolbar views of the most recently created instance
     * rather than one set per screen.
     */
    public static Toolbar mToolbar;
    public static TextView actionbarTitle;

    /**
     * Sent as the Razorpay checkout description. It is set to "Cab" only for cab payments and
     * stays empty otherwise.
     */
    private String description = "";
    /**
     * Amount reported to the backend and sent to the coupon check. It starts as "1" and is
     * replaced by the intent's "amount" extra for cab rides. Tapping the cash button refreshes it
     * from the amount field.
     */
    private String amount_bundle = "1";
    /**
     * Method label written into payment records. Each payment button sets it and the cash submit
     * sets "cash". A confirmed Paytm result overwrites it with the gateway name, and
     * sendCabPaymentInfo upper-cases it, so it must be non-null by then.
     */
    private String pay_method;
    /**
     * Copied from the stored account details, then overridden with "OPEN" when the intent's STATUS
     * extra is "OPEN". The cash submit switches on it to pick which sender runs.
     */
    private String serviceType;
    private String msisdn;
    /**
     * Merchant identifier that goes into the checksum request, the transaction map and the status
     * query. The same value must appear in all three for the signed fields to match.
     */
    private String MID = "YOUR_PAYTM_MID";
    /**
     * "YES" or "NO", following checkBoxTYGR, and sent to the backend as "pwtc" in the cab record.
     */
    private String pwtcFlag = "NO";
    private String creditBalance = "";
    /**
     * "YES" while the coupon checkbox is checked. In that state validateData also demands a coupon
     * code.
     */
    private String couponFlag = "NO";
    /**
     * Coupon code included in the cab payment record; it is empty when no code was applied.
     */
    private String couponCode = "";
    private String successMsg = "";
    private String driverId = "";
    private String refFeedId;
    private String userId;
    private String rideId;
    private String paymentAddress;
    private String quoteAmount;
    private String passengerFirstName;
    private static String checkSumGlobal = "NULL";
    private String passengerLastName;
    private String passengerEmail;
    TextView codeSuccessMsg;
    /**
     * Last known device position, filled in onConnected. It stays null without a location
     * permission or a fix, and then no coordinates are sent.
     */
    Location paymentLocation;
    GoogleApiClient googleApiClient = null;

    /**
     * Static flag set true the first time a checksum response arrives and never cleared in this
     * class, so every later instance shares its value.
     */
    private static boolean bool = false;

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Once connected, onConnected reads the location that the payment report carries.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        // Keeps the keyboard closed on entry, since the visible amount field is read-only and the
        // other text fields start hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            // A font failure is logged and ignored, so the screen still opens with the default
            // typeface.
            MyFont.applyCustomFont((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), MyFont.TYPEFACE.FontLight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        customername = findViewById(R.id.cust_name);
        phoneno = findViewById(R.id.cust_phone);
        email = findViewById(R.id.cust_email);
        amount = findViewById(R.id.cust_Amount);
        parent = (ScrollView) findViewById(R.id.parent_scroll);
        child = (HorizontalScrollView) findViewById(R.id.child_scroll);
        card = (ImageView) findViewById(R.id.card_button);
        wallet1 = (ImageView) findViewById(R.id.wallet_button1);
        wallet2 = (ImageView) findViewById(R.id.wallet_button2);
        wallet3 = (ImageView) findViewById(R.id.wallet_button3);
        wallet4 = (ImageView) findViewById(R.id.wallet_button4);
        wallet5 = (ImageView) findViewById(R.id.wallet_button5);
        wallet6 = (ImageView) findViewById(R.id.wallet_button6);
        mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        actionbarTitle = (TextView) mToolbar.findViewById(R.id.actionbarTitle);

        couponCodeEditText = findViewById(R.id.couponCode);
        checkCouponBtn = findViewById(R.id.checkCouponBtn);
        couponSuccessBox = findViewById(R.id.codeSuccessBox);
        codeSuccessMsg = findViewById(R.id.codeSuccessMsg);
        // Name, phone and email start hidden but prefilled from the stored account. validateData
        // reveals one of them only when its value fails a check.
        couponSuccessBox.setVisibility(View.GONE);
        customername.setVisibility(View.GONE);
        phoneno.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        // The amount is display-only: the user cannot edit it, and for cab payments it is filled
        // from the intent.
        amount.setEnabled(false);
        amount.setFocusable(false);
        amount.setClickable(false);
        amount.setTextColor(Color.BLACK);
        amount.setTextSize(25);

        try {
            MyFont.applyCustomFont((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), MyFont.TYPEFACE.FontLight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing or unreadable font asset only leaves the toolbar title in its default
            // typeface.
            Typeface typeface_titilliumLIGHT = Typeface.createFromAsset(getAssets(), "fonts/TitilliumWeb-Regular.ttf");
            actionbarTitle.setTypeface(typeface_titilliumLIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paytm = (ImageView) findViewById(R.id.paytm_button);
        cash = (ImageView) findViewById(R.id.cash_button);
        netbank = (ImageView) findViewById(R.id.netbank_button);
        upi = (ImageView) findViewById(R.id.upi_button);
        checkBoxTYGR = findViewById(R.id.TYGRCheck);
        checkBoxTYGRCoupon = findViewById(R.id.TYGRCouponCheck);
        couponBox = findViewById(R.id.couponBox);
        couponBox.setVisibility(View.GONE);

        cash_payment = (Button) findViewById(R.id.submitPayment);

        // Account values are read through DatabaseHelper, and the code treats the string
        // "NOTFOUND" as a missing value throughout.
        msisdn = DatabaseHelper.getAccountDetails(this, "userPhone");
        Log.d("++PHONE++", "-----> phone " + DatabaseHelper.getAccountDetails(this, "userPhone"));
        passengerFirstName = DatabaseHelper.getAccountDetails(this, "firstName");
        passengerLastName = DatabaseHelper.getAccountDetails(this, "lastName");
        passengerEmail = DatabaseHelper.getAccountDetails(this, "userEmail");
        userId = DatabaseHelper.getAccountDetails(this, "userId");
        serviceType = DatabaseHelper.getAccountDetails(PaymentActivity.this, "serviceType");


        String name  = DatabaseHelper.getAccountDetails(this,"userName");
        String emailStr  = DatabaseHelper.getAccountDetails(this,"userEmail");
        String phonenoStr  = DatabaseHelper.getAccountDetails(this,"userPhone");

        // Only real stored values are copied into the fields. A missing value leaves its field
        // empty, so validateData will reveal that field and ask for it.
        if(!(name.equalsIgnoreCase("NOTFOUND")))
        {
            customername.setText(name);
        }
        if(!(emailStr.equalsIgnoreCase("NOTFOUND")))
        {
            email.setText(emailStr);
        }
        if(!(phonenoStr.equalsIgnoreCase("NOTFOUND")))
        {
            phoneno.setText(phonenoStr);
        }


        try {

            Intent intent = getIntent();
            if (intent != null) {
                // A STATUS extra of "OPEN" overrides the stored service type; any other STATUS
                // value keeps the stored type.
                if (intent.hasExtra("STATUS")) {


                    if (intent.getStringExtra("STATUS").equals("OPEN")) {
                        serviceType = "OPEN";
                        Log.d("PAYMENT", "STATUS " + serviceType);
                    } else {
                        Log.d("PAYMENT", "STATUS " + serviceType);
                    }

                }
                // Only the "CAB" type reads intent extras. For every other type the amount field
                // stays empty and amount_bundle stays "1", so validateData blocks online payment.
                switch (serviceType) {
                    case "CAB":
                        description = "Cab";
                        amount_bundle = intent.getStringExtra("amount");
                        amount.setText(amount_bundle);
                        rideId = intent.getStringExtra("rideId");
                        driverId = intent.getStringExtra("driverId");
                        Log.d("PAYMENTACTIVITY", "amount " + amount_bundle);
                        Log.d("PAYMENTACTIVITY", "contract " + rideId);
                        // Cab payments hide both checkboxes, so the user cannot change pwtcFlag or
                        // couponFlag from this screen.
                        checkBoxTYGR.setVisibility(View.GONE);
                        checkBoxTYGRCoupon.setVisibility(View.GONE);
                        break;
                }
            } else {
                Log.d("devlog", "INTENT NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Unchecking the box before its listener is attached keeps setup from firing the listener.
        checkBoxTYGR.setChecked(false);
        checkBoxTYGR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking only raises the flag. Unchecking also restores the displayed amount
                // from amount_bundle, undoing any value shown while the flag was on.
                if (isChecked) {
                    pwtcFlag = "YES";
                } else {
                    pwtcFlag = "NO";
                    amount.setText(amount_bundle);
                }
            }
        });


        checkBoxTYGRCoupon.setChecked(false);
        checkBoxTYGRCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In coupon mode only the paytm button remains visible, because every other
                // gateway button and the cash button are hidden.
                if(isChecked)
                {
                    couponFlag = "YES";
                    couponBox.setVisibility(View.VISIBLE);
                    cash.setVisibility(View.GONE);
                    card.setVisibility(View.GONE);
                    netbank.setVisibility(View.GONE);
                    upi.setVisibility(View.GONE);
                    wallet1.setVisibility(View.GONE);
                    wallet2.setVisibility(View.GONE);
                    wallet3.setVisibility(View.GONE);
                    wallet4.setVisibility(View.GONE);
                    wallet5.setVisibility(View.GONE);
                    wallet6.setVisibility(View.GONE);

                }
                else
                {
                    // Leaving coupon mode restores the card, netbanking, UPI and wallet buttons
                    // and hides both coupon boxes.
                    couponFlag = "NO";
                    couponSuccessBox.setVisibility(View.GONE);
                    couponBox.setVisibility(View.GONE);
                    card.setVisibility(View.VISIBLE);
                    netbank.setVisibility(View.VISIBLE);
                    upi.setVisibility(View.VISIBLE);
                    wallet1.setVisibility(View.VISIBLE);
                    wallet2.setVisibility(View.VISIBLE);
                    wallet3.setVisibility(View.VISIBLE);
                    wallet4.setVisibility(View.VISIBLE);
                    wallet5.setVisibility(View.VISIBLE);
                    wallet6.setVisibility(View.VISIBLE);

                    // When a code was applied earlier, shown by a stored isCodeApplied of "1",
                    // leaving coupon mode warns the user with a dialog.
                    if(DatabaseHelper.getAccountDetails(PaymentActivity.this, "isCodeApplied").equalsIgnoreCase("1"))
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentActivity.this);
                        final AlertDialog dialog1 = dialog.create();
                        dialog1.setTitle("TYGR");
                        dialog1.setMessage("The coupon code you previously entered will not be redeemed if you choose any mode of payment other than PAYTM");
                        dialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                    }
                }
            }
        });


        // Touching the outer scroll view lets its ancestors intercept touches again, so vertical
        // scrolling resumes. Returning false leaves the event to the view's own handling.
        parent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                parent.canScrollVertically(2);
                Log.d("Scroll", "parent Touch");
                findViewById(R.id.child_scroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the horizontal strip asks the views above the outer scroll view not to
        // intercept the gesture. Returning false still lets the strip scroll itself.
        child.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                child.canScrollHorizontally(2);
                Log.d("Scroll", "child scroll");

                findViewById(R.id.parent_scroll).getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        upi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cash submit is hidden first, so a cash choice made earlier can no longer be
                // submitted once an online method is tapped.
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    // Razorpay takes the amount in paise, so "12.5" becomes 12.5 × 100 = 1250,
                    // sent as "1250". Rounding to a whole number absorbs float error in the
                    // product. validateData must pass first because it rejects an empty amount,
                    // which Float.parseFloat cannot read.
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "upi");
                    // pay_method is set after the checkout is opened. Razorpay reports through a
                    // later callback, so onPaymentSuccess and sendCabPaymentInfo see this value.
                    pay_method = "UPI";
                }
            }
        });
        netbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "netbanking");
                    pay_method = "NETBANKING";

                }
            }
        });

        // Every wallet handler passes the same prefill method "wallet", leaving the choice of
        // wallet to the checkout.
        wallet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });

        wallet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });
        wallet3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });

        wallet4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });

        wallet5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });

        wallet6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "wallet");
                    pay_method = "WALLET";
                }
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    startPayment(String.valueOf(Math.round(Float.parseFloat(amount.getText().toString()) * 100)), customername.getText().toString(),
                            phoneno.getText().toString(), email.getText().toString(), "card");
                    pay_method = "CARD";
                }
            }
        });

        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cash_payment.setVisibility(View.GONE);
                if (validateData()) {
                    cash_payment.setVisibility(View.GONE);
                    // Paytm receives the rupee amount text unchanged rather than paise. The phone
                    // number has any "+" removed before it goes into the signed fields.
                    startPaytmPayment(String.valueOf(amount.getText().toString()), customername.getText().toString(), phoneno.getText().toString().replace("+", ""), email.getText().toString(), "paytm");
                    pay_method = "PAYTM";
                }
            }
        });

        // Choosing cash only reveals the submit button after validation and snapshots the shown
        // amount into amount_bundle. Nothing is sent until that button is pressed.
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateData()) {
                    cash_payment.setVisibility(View.VISIBLE);
                    amount_bundle = amount.getText().toString();
                }
            }
        });


        cash_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Payment ", "cash");
                // The lower-case "cash" is what the speciality and logistics senders compare
                // against to show their success toast.
                pay_method = "cash";
                Toast.makeText(PaymentActivity.this, "Cash payment", Toast.LENGTH_SHORT).show();
                Bundle bundle = null;
                Log.d("DEVLOG", serviceType);
                switch (serviceType) {
                    case "CAB":
                        // nextInt(899999) yields 0 to 899998, so the code runs from 100000 to
                        // 999998 and always has six digits; a draw of 42 gives "CASH_100042".
                        int code = 100000 + new Random().nextInt(899999);
                        String Payment_txn = "CASH_" + code;
                        sendCabPaymentInfo(Payment_txn, "SUCCESS", "CASH", bundle);
                        break;
                    case "LOGISTICS":
                        // Logistics and speciality cash payments are reported with an empty
                        // transaction id, status and gateway.
                        sendLogisticsPaymentInfo("", "", "", bundle);
                        break;
                    case "SPECIALITY":
                        sendSpecialityPaymentInfo("", "", "", bundle);
                        break;
                }
            }
        });

        checkCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only gets an error. A non-empty code is upper-cased into
                // couponCode and checked against the server, with amount_bundle as the order
                // amount.
                if (couponCodeEditText.getText().toString().equals("") || couponCodeEditText.getText().toString().isEmpty()) {
                    couponCodeEditText.requestFocus();
                    couponCodeEditText.setText("");
                    couponCodeEditText.setError("Please enter a valid coupon code");
                } else {
                    couponCode = couponCodeEditText.getText().toString().toUpperCase();
                    applyCouponCode(couponCodeEditText.getText().toString(), "", amount_bundle);
                }
            }
        });
    }

    /**
     * Razorpay success callback. serviceType is re-read from storage, so an "OPEN" override from
     * the intent is replaced by the stored type. Only "CAB" forwards the payment id, with gateway
     * "razorpay" and no Paytm bundle.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Toast.makeText(this, "Payment ID: " + razorpayPaymentID + " Successful", Toast.LENGTH_SHORT).show();
        Log.d("success transaction id", razorpayPaymentID);
        serviceType = DatabaseHelper.getAccountDetails(PaymentActivity.this, "serviceType");
        Bundle bundle = null;
        switch (serviceType) {
            case "CAB":
                sendCabPaymentInfo(razorpayPaymentID, "SUCCESS", "razorpay", bundle);
                break;
            case "LOGISTICS":
                break;
            case "SPECIALITY":
                break;
        }
    }


    @Override
    public void onPaymentError(int i, String s) {

        if (i == 2) {
            Toast.makeText(this, "No Network Connection", Toast.LENGTH_SHORT).show();
        }
        if (i == 3) {
            Toast.makeText(this, "Invalid Option", Toast.LENGTH_SHORT).show();
        }
        if (i == 0) {
            Toast.makeText(this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(this, "Payment unsuccessful", Toast.LENGTH_SHORT).show();
        Log.d("fail transaction id", s + " " + i);
    }

    /**
     * Starts the Paytm flow by building the fields the server signs and passing them to
     * getCheckSum. The paymethod argument is not read here.
     */
    private void startPaytmPayment(String amount, String name, String phone, String email, String paymethod) {

        Random r = new Random(System.currentTimeMillis());
        // The order id joins "ORDER", the current time in milliseconds and a number below 10000 as
        // text. A time of 123456 and a draw of 42 give "ORDER12345642".
        String orderId = "ORDER" + System.currentTimeMillis()
                + r.nextInt(10000);
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<>();
        JSONObject checksumData = new JSONObject();

        try {

            checksumData.put("ORDER_ID", orderId);
            checksumData.put("CUST_ID", DatabaseHelper.getAccountDetails(this, "userId"));
            checksumData.put("TXN_AMOUNT", amount);
            checksumData.put("EMAIL", email);
            checksumData.put("MOBILE_NO", phone);
            checksumData.put("MID", MID);
            checksumData.put("CHANNEL_ID", "WAP");
            checksumData.put("INDUSTRY_TYPE_ID", "Retail109");
            checksumData.put("WEBSITE", "SAVETURWAP");
            checksumData.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);

            // The stored checksum is reset before the request, so until a new CHECKSUMHASH arrives
            // the stored value reads "NOTFOUND" rather than an earlier order's hash.
            DatabaseHelper.setAccountDetails(this, Params.PAYTM_CHECKSUM, "NOTFOUND");

            // the Paytm transaction is started once the checksum request completes
            getCheckSum(checksumData);

            Log.d("++paytm++", "startPaytmPayment: " + DatabaseHelper.getAccountDetails(this, Params.PAYTM_CHECKSUM));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try after sometime or use a different mode of payment.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts checksumData to the configured checksum URL. On a response carrying CHECKSUMHASH it
     * stores the hash and launches the Paytm transaction. The returned value is the static bool as
     * it stands when this method returns; bool is set only inside onFetchComplete, and
     * startPaytmPayment ignores it.
     */
    public boolean getCheckSum(JSONObject checksumData) {
        // request the Paytm checksum from the server
        POSTAPIRequest ApiRequest = new POSTAPIRequest();
        try {

            String url = getString(R.string.paytm_checksum_url);
            Log.d("getearningDeatils", "url>>: " + url);

            ApiRequest.request(this, new FetchDataListener() {
                String checkSum = "";

                @Override
                public void onFetchComplete(JSONObject data) {

                    Log.d("++paytm++", "onFetchComplete: " + data.toString());

                    try {
                        // A response without CHECKSUMHASH does nothing: no toast and no
                        // transaction.
                        if (data.has("CHECKSUMHASH")) {

                            DatabaseHelper.setAccountDetails(PaymentActivity.this, Params.PAYTM_CHECKSUM, data.getString("CHECKSUMHASH"));
                            bool = true;
                            Map<String, String> paramMap = new HashMap<>();
                            Log.d("++paytm++>>", "onFetchComplete:>>> " + DatabaseHelper.getAccountDetails(PaymentActivity.this, Params.PAYTM_CHECKSUM) + "--> bool " + bool);
                            checkSum = data.getString("CHECKSUMHASH");
                            // The stored value was written just above, so this test rejects an
                            // empty CHECKSUMHASH. For example, "" is stored, fails the first
                            // comparison, and only the else log runs.
                            if(!DatabaseHelper.getAccountDetails(PaymentActivity.this, Params.PAYTM_CHECKSUM).equalsIgnoreCase("") && !DatabaseHelper.getAccountDetails(PaymentActivity.this, Params.PAYTM_CHECKSUM).equalsIgnoreCase("NOTFOUND")) {
                                String orderId = checksumData.getString("ORDER_ID");

                                PaytmPGService Service = PaytmPGService.getProductionService();

                                // The map repeats the signed fields and values and adds the hash.
                                // Paytm checks the hash against these fields, so any field changed
                                // here must also change in startPaytmPayment.
                                paramMap.put("ORDER_ID", checksumData.getString("ORDER_ID"));
                                paramMap.put("CUST_ID", DatabaseHelper.getAccountDetails(PaymentActivity.this, "userId"));
                                paramMap.put("TXN_AMOUNT", checksumData.getString("TXN_AMOUNT"));
                                paramMap.put("EMAIL", checksumData.getString("EMAIL"));
                                paramMap.put("MOBILE_NO", checksumData.getString("MOBILE_NO"));
                                paramMap.put("MID", checksumData.getString("MID"));
                                paramMap.put("CHANNEL_ID", "WAP");
                                paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
                                paramMap.put("WEBSITE", "SAVETURWAP");
                                paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + checksumData.getString("ORDER_ID"));
                                paramMap.put("CHECKSUMHASH", DatabaseHelper.getAccountDetails(PaymentActivity.this, Params.PAYTM_CHECKSUM));

                                PaytmOrder Order = new PaytmOrder(paramMap);

                                // The null argument means no client certificate is passed to the
                                // SDK.
                                Service.initialize(Order, null);
                                Service.startPaymentTransaction(PaymentActivity.this, true, true,
                                        new PaytmPaymentTransactionCallback() {
                                            @Override
                                            public void onTransactionResponse(Bundle bundle) {

                                                // A null bundle yields a null status, which fails
                                                // the check below.
                                                String txnStatus = bundle != null ? bundle.getString("STATUS") : null;
                                                String checksumValid = bundle != null ? bundle.getString("IS_CHECKSUM_VALID") : null;
                                                // The SDK's answer is accepted only when STATUS is
                                                // "TXN_SUCCESS" and IS_CHECKSUM_VALID, if present,
                                                // is "Y". A success status with a flag of "N" fails,
                                                // while a success status with no flag goes on to the
                                                // status query.
                                                if (!"TXN_SUCCESS".equals(txnStatus) || (checksumValid != null && !"Y".equalsIgnoreCase(checksumValid))) {
                                                    Toast.makeText(PaymentActivity.this, "Payment unsuccessful", Toast.LENGTH_SHORT).show();
                                                    Log.d("LOG", "PAYMENT NOT SUCCESSFUL" + " " + bundle);
                                                    return;
                                                }

                                                Map<String, String> params = new HashMap<>();
                                                // Builds the JSON {"MID":…,"ORDERID":…} with each
                                                // double quote already written as %22, its
                                                // percent-encoded form.
                                                String jsonData = "{%22MID%22:%22" + MID + "%22,%22ORDERID%22:%22" + orderId + "%22}";
                                                params.put("JsonData", jsonData);
                                                String statusUrl = getString(R.string.paytm_status_url);
                                                // The network call stays off the UI thread, and the
                                                // outcome returns through runOnUiThread for the
                                                // toasts and the payment record.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        JSONObject result = HttpConnection.httpGetConnection(statusUrl, params);
                                                        Log.d("TXNSTATUS", result.toString());
                                                        // The payment counts only once Paytm's own status answer confirms it.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A status answer without STATUS "TXN_SUCCESS" ends
                                                                // the flow with a failure toast, even though the SDK
                                                                // reported success.
                                                                if (!"TXN_SUCCESS".equals(result.optString("STATUS"))) {
                                                                    Toast.makeText(PaymentActivity.this, "Payment unsuccessful", Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                // The raw status answer is added to the SDK bundle.
                                                                // bundleToJson copies only its fixed keys, so this
                                                                // entry does not reach payDetails.
                                                                bundle.putString("TXNSTATUS", result.toString());
                                                                Log.d("TXNSTATUS", bundle.toString());

                                                                Toast.makeText(PaymentActivity.this, "PAYMENT SUCCESSFUL", Toast.LENGTH_SHORT).show();
                                                                Log.d("LOG", "PAYMENT SUCCESSFUL" + " " + bundle);

                                                                String paytmPaymentID = bundle.getString("TXNID");
                                                                String paytmPaymentMethod = bundle.getString("GATEWAYNAME");
                                                                // GATEWAYNAME from the bundle becomes pay_method,
                                                                // which sendCabPaymentInfo then upper-cases.
                                                                pay_method = paytmPaymentMethod;
                                                                Toast.makeText(PaymentActivity.this, "Payment ID: " + paytmPaymentID + " Successful", Toast.LENGTH_SHORT).show();
                                                                Log.d("success transaction id", paytmPaymentID);

                                                                // Clears the stored isCodeApplied flag after a
                                                                // confirmed Paytm payment, so leaving coupon mode
                                                                // later raises no warning.
                                                                DatabaseHelper.setAccountDetails(PaymentActivity.this, "isCodeApplied", "0");

                                                                // Only cab payments are reported. Logistics and
                                                                // speciality results end here after the toasts.
                                                                switch (serviceType) {
                                                                    case "CAB":
                                                                        sendCabPaymentInfo(paytmPaymentID, "SUCCESS", "paytm", bundle);
                                                                        break;
                                                                    case "LOGISTICS":
                                                                        break;
                                                                    case "SPECIALITY":
                                                                        break;
                                                                }
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }

                                            // Each of these failure callbacks only shows a toast
                                            // and logs. No record is sent, and the user stays on
                                            // this screen to choose again.
                                            @Override
                                            public void networkNotAvailable() {
                                                Toast.makeText(PaymentActivity.this, "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                                                Log.d("LOG", "NO NETWORK");
                                            }

                                            @Override
                                            public void clientAuthenticationFailed(String inErrorMessage) {
                                                Toast.makeText(PaymentActivity.this, inErrorMessage, Toast.LENGTH_SHORT).show();
                                                Log.d("LOG", inErrorMessage);
                                            }

                                            @Override
                                            public void someUIErrorOccurred(String inErrorMessage) {
                                                Toast.makeText(PaymentActivity.this, "UI ERROR", Toast.LENGTH_SHORT).show();
                                                Log.d("LOG", inErrorMessage);
                                            }

                                            @Override
                                            public void onErrorLoadingWebPage(int iniErrorCode,
                                                                              String inErrorMessage, String inFailingUrl) {
                                                Toast.makeText(PaymentActivity.this, inErrorMessage, Toast.LENGTH_SHORT).show();
                                                Log.d("LOG", "code " + iniErrorCode + " msg " + inErrorMessage);

                                            }

                                            @Override
                                            public void onBackPressedCancelTransaction() {
                                                Toast.makeText(PaymentActivity.this, "PAYMENT CANCELLED", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onTransactionCancel(String s, Bundle bundle) {
                                                Toast.makeText(PaymentActivity.this, "PAYMENT CANCELLED", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                            } else {
                                Log.d("++paytm", "startPaytmPaymentELSE: checksum has " + checkSum);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception while handling the checksum response, such as a field
                        // missing from checksumData, ends with the generic failure toast.
                        Toast.makeText(PaymentActivity.this, "Payment unsuccessful", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFetchFailure(String msg) {
                    // A failed checksum request shows the failure toast, and the transaction never
                    // starts.
                    Toast.makeText(PaymentActivity.this, "Payment unsuccessful", Toast.LENGTH_SHORT).show();
                    Log.d("++paytm++", "onFetchComplete: " + msg);
                }

                @Override
                public void onFetchStart() {
                    Log.d("++paytm++", "onFetchComplete: start");
                }
            }, checksumData, url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bool;

    }

    /**
     * Opens Razorpay Checkout with the amount in paise and prefilled contact details; paymethod
     * picks the method the checkout opens on. The result returns through onPaymentSuccess or
     * onPaymentError because this activity is the result listener.
     */
    public void startPayment(String amount, String name, String phone, String email, String paymethod) {

        final Activity activity = this;
        Log.d("amount", amount);
        // Preloading prepares the checkout resources before it opens.
        Checkout.preload(getApplicationContext());
        final Checkout checkout = new Checkout();
        checkout.setFullScreenDisable(false);
        Log.d("amount in paise", amount);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "TYGR");
            options.put("prefill.contact", phone);
            options.put("prefill.email", email);
            options.put("prefill.name", name);
            options.put("description", description);
            options.put("currency", "INR");
            options.put("theme.color", "#F57C00");
            options.put("theme.image_padding", "false");
            options.put("amount", amount); //pass amount in paise;
            options.put("prefill.method", paymethod);
            checkout.open(activity, options);
        } catch (Exception e) {
            Log.d("Error in checkout", e.toString());
        }
    }

    /**
     * On a background thread, builds a parameter map with the user id, payment id, status and,
     * when known, coordinates and an address, then opens HomeActivity from the UI thread.
     */
    public void sendPaymentInfo(final String razorpayPaymentID, final String paymentStatus) {
        ProgressDialog dialog = new ProgressDialog(PaymentActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = DatabaseHelper.getAccountDetails(PaymentActivity.this, "userId");

                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("paymentID", razorpayPaymentID);
                params.put("paymentStatus", paymentStatus);
                if (paymentLocation != null) {
                    Log.d("Driver Login loc", "Lat " + paymentLocation.getLatitude() + " lon " + paymentLocation.getLongitude());
                    // The address lookup runs on the worker thread, and the address is URL-encoded
                    // as UTF-8 before it goes into the map.
                    paymentAddress = Util.getAddressFromLocation(PaymentActivity.this, paymentLocation);
                    Log.d("Driver login Address", paymentAddress);
                    params.put("latitude", String.valueOf(paymentLocation.getLatitude()));
                    params.put("longitude", String.valueOf(paymentLocation.getLongitude()));
                    try {
                        params.put("location", URLEncoder.encode(paymentAddress, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("payment status", paymentStatus);
                Log.d("payment ID", razorpayPaymentID);
                Log.d("userid", userId);
                PaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(PaymentActivity.this, HomeActivity.class));
                    }
                });
            }
        }).start();
        dialog.dismiss();
    }

    /**
     * Assembles the cab payment record and passes it to HomeActivity.givePayment, then clears the
     * task and opens HomeActivity. It runs on the calling thread; the Paytm path calls it from
     * runOnUiThread.
     */
    public void sendCabPaymentInfo(final String razorpayPaymentID, final String paymentStatus, final String gateway, Bundle bundle) {
        ProgressDialog dialog = new ProgressDialog(PaymentActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        JSONObject reqParams = new JSONObject();

        try {
            // Stores a paymentStatus of "PENDING" before the record is built.
            DatabaseHelper.setAccountDetails(PaymentActivity.this, "paymentStatus", "PENDING");
            reqParams.put("rideId", rideId);
            reqParams.put("userId", userId);
            reqParams.put("driverId", driverId);
            reqParams.put("amount", amount_bundle);

            JSONObject jsonObject = new JSONObject();

            // payDetails holds the Paytm fields from bundleToJson, or "{}" when no bundle is
            // given, as with cash and Razorpay.
            if (bundle != null) {
                jsonObject = bundleToJson(bundle);
            }

            reqParams.put("rideId", rideId);
            reqParams.put("txnId", razorpayPaymentID);
            reqParams.put("paymentStatus", paymentStatus);
            // The gateway goes in twice: upper-cased as paymentType, so "paytm" becomes "PAYTM",
            // and unchanged as gateway.
            reqParams.put("paymentType", gateway.toUpperCase());
            reqParams.put("gateway", gateway);
            reqParams.put("payMethod", pay_method.toUpperCase());
            reqParams.put("pwtc", pwtcFlag);
            reqParams.put("coupon", couponCode);
            reqParams.put("phone", phoneno.getText().toString());
            reqParams.put("time", System.currentTimeMillis());

            // Cashback stored by a successful coupon check is attached when present; "" and
            // "NOTFOUND" both mean none.
            String cashBackBalance = DatabaseHelper.getAccountDetails(PaymentActivity.this,"RIDE_CASH_BACK");
            if(!cashBackBalance.equalsIgnoreCase("") && !cashBackBalance.equalsIgnoreCase("NOTFOUND"))
            {
                reqParams.put("cashback", cashBackBalance);
            }
            try {
                reqParams.put("payDetails", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The coordinates come from paymentLocation captured in onConnected. Without a fix, the
        // record carries no latitude, longitude or location.
        if (paymentLocation != null) {
            Log.d("Driver Login loc", "Lat " + paymentLocation.getLatitude() + " lon " + paymentLocation.getLongitude());
            paymentAddress = Util.getAddressFromLocation(PaymentActivity.this, paymentLocation);
            Log.d("Driver login Address", paymentAddress);
            try {
                reqParams.put("latitude", String.valueOf(paymentLocation.getLatitude()));
                reqParams.put("longitude", String.valueOf(paymentLocation.getLongitude()));
                reqParams.put("location", URLEncoder.encode(paymentAddress, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("payment status", paymentStatus);
        Log.d("payment ID", razorpayPaymentID);
        Log.d("userid", userId);
        try {
            // Clearing the task ends this screen and everything below it, so pressing back does
            // not return to the payment screen.
            HomeActivity.givePayment(reqParams);
            startActivity(new Intent(PaymentActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            PaymentActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DEVLOG", "FALSE");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PaymentActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }

        dialog.dismiss();
    }

    /**
     * Reports a speciality payment on a background thread, with endpoint payForSpecialityCustomer
     * under the stored "ip" and "root_service" values. A status of "true" opens HomeActivity, with
     * a success toast for cash. A missing status shows an error, and any other status value does
     * nothing.
     */
    public void sendSpecialityPaymentInfo(final String razorpayPaymentID, final String paymentStatus, final String gateway, final Bundle bundle) {
        ProgressDialog dialog = new ProgressDialog(PaymentActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();

                if (bundle != null) {
                    jsonObject = bundleToJson(bundle);
                }
                Map<String, String> params = new HashMap<>();
                String userId = DatabaseHelper.getAccountDetails(PaymentActivity.this, "userId");
                params.put("customerId", userId);
                params.put("transaction_id", razorpayPaymentID);
                params.put("pay_amount", amount_bundle);
                params.put("payment_method", pay_method);
                params.put("payment_type", "customer_speciality");
                params.put("gateway", gateway);
                params.put("reqFeedId", refFeedId);
                try {
                    JSONObject result = HttpConnection.httpGetConnection("http://" + DatabaseHelper.getAccountDetails(PaymentActivity.this, "ip") + DatabaseHelper.getAccountDetails(PaymentActivity.this, "root_service") + "payForSpecialityCustomer", params);
                    if (result.has("status")) {
                        // The status must arrive as the string "true"; the equals comparison is
                        // against a String, so other types of value do not match.
                        if (result.get("status").equals("true")) {
                            PaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pay_method.equals("cash")) {
                                        Toast.makeText(PaymentActivity.this, "Payment Successful", Toast.LENGTH_SHORT).show();
                                    }
                                    Intent out = new Intent();
                                    startActivity(new Intent(PaymentActivity.this, HomeActivity.class));
                                }
                            });
                        }
                    } else {
                        PaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PaymentActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PaymentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PaymentActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
        dialog.dismiss();
    }

    /**
     * Reports a logistics payment to payForLogisticsCustomer with payment_type
     * "customer_logistics". It follows the same thread, status and navigation rules as the
     * speciality sender.
     */
    public void sendLogisticsPaymentInfo(final String razorpayPaymentID, final String paymentStatus, final String gateway, final Bundle bundle) {
        ProgressDialog dialog = new ProgressDialog(PaymentActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                String userId = DatabaseHelper.getAccountDetails(PaymentActivity.this, "userId");
                params.put("customerId", userId);
                params.put("transaction_id", razorpayPaymentID);
                params.put("pay_amount", amount_bundle);
                params.put("payment_method", pay_method);
                params.put("payment_type", "customer_logistics");
                params.put("gateway", gateway);
                params.put("reqFeedId", refFeedId);
                try {
                    JSONObject result = HttpConnection.httpGetConnection("http://" + DatabaseHelper.getAccountDetails(PaymentActivity.this, "ip") + DatabaseHelper.getAccountDetails(PaymentActivity.this, "root_service") + "payForLogisticsCustomer", params);
                    if (result.has("status")) {
                        // A status of "true" opens HomeActivity, and cash payments also get a
                        // success toast. A present but different status value leaves the user here
                        // with no message.
                        if (result.get("status").equals("true")) {
                            PaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pay_method.equals("cash")) {
                                        Toast.makeText(PaymentActivity.this, "Payment Successful", Toast.LENGTH_SHORT).show();
                                    }
                                    startActivity(new Intent(PaymentActivity.this, HomeActivity.class));
                                }
                            });
                        }
                    } else {
                        PaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PaymentActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PaymentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PaymentActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
        dialog.dismiss();
    }

    /**
     * Copies 14 fixed Paytm response keys from the bundle into JSON. A key absent from the bundle
     * reads as null, and org.json's put drops a null value, so that key is omitted. No other
     * bundle entries are copied.
     */
    private JSONObject bundleToJson(Bundle bundle) {

        JSONObject jsonObject = new JSONObject();

        try {

            String STATUS = bundle.getString("STATUS");
            String BANKNAME = bundle.getString("BANKNAME");
            String ORDERID = bundle.getString("ORDERID");
            String TXNAMOUNT = bundle.getString("TXNAMOUNT");
            String TXNDATE = bundle.getString("TXNDATE");
            String MID = bundle.getString("MID");
            String TXNID = bundle.getString("TXNID");
            String RESPCODE = bundle.getString("RESPCODE");
            String PAYMENTMODE = bundle.getString("PAYMENTMODE");
            String BANKTXNID = bundle.getString("BANKTXNID");
            String CURRENCY = bundle.getString("CURRENCY");
            String GATEWAYNAME = bundle.getString("GATEWAYNAME");
            String IS_CHECKSUM_VALID = bundle.getString("IS_CHECKSUM_VALID");
            String RESPMSG = bundle.getString("RESPMSG");

            jsonObject.put("STATUS", STATUS);
            jsonObject.put("BANKNAME", BANKNAME);
            jsonObject.put("ORDERID", ORDERID);
            jsonObject.put("TXNAMOUNT", TXNAMOUNT);
            jsonObject.put("TXNDATE", TXNDATE);
            jsonObject.put("MID", MID);
            jsonObject.put("TXNID", TXNID);
            jsonObject.put("RESPCODE", RESPCODE);
            jsonObject.put("PAYMENTMODE", PAYMENTMODE);
            jsonObject.put("BANKTXNID", BANKTXNID);
            jsonObject.put("CURRENCY", CURRENCY);
            jsonObject.put("GATEWAYNAME", GATEWAYNAME);
            jsonObject.put("IS_CHECKSUM_VALID", IS_CHECKSUM_VALID);
            jsonObject.put("RESPMSG", RESPMSG);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Runs its checks in a fixed order and stops at the first failure, which reveals the matching
     * field, focuses it and sets an error. It returns true only when every check passes. Name,
     * phone and email must each be neither empty nor "NOTFOUND", and phone and email then go
     * through Validator.
     */
    private boolean validateData() {

        boolean isValidated = false;
        Validator validator = new Validator();

        String cust_name = customername.getText().toString();
        String cust_phone = phoneno.getText().toString();
        String cust_email = email.getText().toString();
        String cust_amount = amount.getText().toString();

        Log.d("name", cust_name);
        Log.d("phone", cust_phone);
        Log.d("email", cust_email);
        Log.d("amount", cust_amount);


        if (cust_name.isEmpty() || cust_name.equalsIgnoreCase("NOTFOUND")) {
            customername.setVisibility(View.VISIBLE);
            customername.requestFocus();
            customername.setText("");
            customername.setError("* Required");
        } else if (cust_phone.isEmpty() || cust_phone.equalsIgnoreCase("NOTFOUND")) {
            phoneno.setVisibility(View.VISIBLE);
            phoneno.requestFocus();
            phoneno.setText("");
            phoneno.setError("* Required");
        } else if (!validator.isValidPhoneNumber(cust_phone)) {
            phoneno.setVisibility(View.VISIBLE);
            phoneno.requestFocus();
            phoneno.setError("Please enter a valid phone no.");
        } else if (cust_email.isEmpty() || cust_email.equalsIgnoreCase("NOTFOUND")) {
            email.setVisibility(View.VISIBLE);
            email.requestFocus();
            email.setText("");
            email.setError("* Required");
        } else if (!validator.isValidEmailAddress(cust_email)) {
            email.setVisibility(View.VISIBLE);
            email.requestFocus();
            email.setError("Please enter a valid email");
        } else if (cust_amount.isEmpty() || cust_name.equalsIgnoreCase("NOTFOUND")) {
            amount.requestFocus();
            amount.setError("* Required");
        } else if (cust_amount.equalsIgnoreCase("0.00") || cust_amount.equalsIgnoreCase("0")) {
            amount.requestFocus();
            amount.setError("Amount cannot be zero");
        }else if(couponFlag.equalsIgnoreCase("YES") && (couponCodeEditText.getText().equals("") || couponCodeEditText.getText().toString().isEmpty())) {
            couponCodeEditText.requestFocus();
            couponCodeEditText.setText("");
            couponCodeEditText.setError("Please enter a valid coupon code");
        }
        else {
            isValidated = true;
        }

        return isValidated;
    }

    /**
     *########## TYGR Coupons #############
     *
     */

    FetchDataListener applyCouponListener = new FetchDataListener() {
        // Handles the coupon response. It closes the shared progress dialog, lets ErrorService
        // check the payload and, when the payload is clean, reads its "response" object.
        @Override
        public void onFetchComplete(JSONObject data) {
            RequestQueueService.cancelProgressDialog();
            Log.d("iiiiiiiiiiii", "onFetchComplete: " + data.toString());

            View rootView = findViewById(android.R.id.content);

            ErrorService errorService = new ErrorService(data, PaymentActivity.this, rootView);
            try {
                boolean errorFree = errorService.checkError();
                if (errorFree && data != null) {
                    try {
                        if (data.has("response")) {
                            JSONObject responseObject = data.getJSONObject("response");

                            // Cashback is stored under RIDE_CASH_BACK, and sendCabPaymentInfo
                            // later sends it as "cashback".
                            if (responseObject.has("cashback"))
                            {
                                DatabaseHelper.setAccountDetails(PaymentActivity.this,"RIDE_CASH_BACK",responseObject.getString("cashback"));
                            }
                            // A message marks success: the success box replaces the input box and
                            // a smiling popup repeats the message. A clean response without a
                            // message changes nothing on screen.
                            if (responseObject.has("message")) {
                                String message = responseObject.getString("message");
                                couponSuccessBox.setVisibility(View.VISIBLE);
                                codeSuccessMsg.setText(message);
                                couponBox.setVisibility(View.GONE);
                                showPopup(message, R.drawable.ic_smile);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failure closes the progress dialog and shows the message with a sad-face icon.
        @Override
        public void onFetchFailure(String msg) {
            RequestQueueService.cancelProgressDialog();
            showPopup(msg, R.drawable.ic_sadface);
        }

        // The progress dialog shown here is closed by both the completion handler and the failure
        // handler.
        @Override
        public void onFetchStart() {
            RequestQueueService.showProgressDialog(PaymentActivity.this);
        }
    };

    /**
     * Without a network connection nothing is sent and no message appears. Otherwise it calls
     * server_url + "/validatePromocode" with the upper-cased, URL-encoded code, userId and amount.
     * Code "save10", user "7" and amount "250" give "?promocode=SAVE10&userId=7&amount=250". The
     * codeProvider argument is not read.
     */
    private void applyCouponCode(String refcode, String codeProvider, String amount) {

        boolean internetEnabled = Util.checkNetStatus(PaymentActivity.this);
        if (internetEnabled) {
            JSONObject params = new JSONObject();
            try {
                params.put("userId", userId);
                params.put("code", refcode.toUpperCase());
                Log.d("++LOGDATA++", "applyCouponCode: " + userId + " " + refcode.toUpperCase());
                // couponCode becomes the code as typed, replacing the upper-cased value stored by
                // the click handler.
                couponCode = refcode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            GETAPIRequest registraionRequest = new GETAPIRequest();
            try {
                String url = getResources().getString(R.string.server_url) + "/validatePromocode?promocode=" + URLEncoder.encode(refcode.toUpperCase(), "UTF-8")+"&userId="+userId+"&amount="+amount;
                registraionRequest.request(PaymentActivity.this, applyCouponListener, url);
            } catch (Exception e) {
                applyCouponListener.onFetchFailure(getResources().getString(R.string.other_error));
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dismissible dialog built from the popupview layout with the given text and icon.
     */
    private void showPopup(String msg, int iconId) {

        Dialog popupdialog = new Dialog(PaymentActivity.this);
        popupdialog.setContentView(R.layout.popupview);
        TextView txt = (TextView) popupdialog.findViewById(R.id.popupmessage);
        ImageView popupImg = (ImageView) popupdialog.findViewById(R.id.popupImage);
        popupImg.setImageResource(iconId);
        txt.setText(msg);
        popupdialog.setCanceledOnTouchOutside(true);
        popupdialog.setCancelable(true);
        popupdialog.setTitle("TYGR");
        popupdialog.show();
    }


    /**
     * Disconnects the location client connected in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A result of 0 is PackageManager.PERMISSION_GRANTED. With fine or coarse permission, the
        // last known location is read once per connection, and a null result leaves
        // paymentLocation null.
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == 0 || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
            paymentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);


        }

    }

    /**
     * Suspension and failure are ignored, so paymentLocation keeps whatever was last read.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Leaving by back sets IS_PAYMENT_ONLINE to "0" and replaces the task with a fresh
     * HomeActivity, so earlier screens are not returned to.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        DatabaseHelper.setAccountDetails(this, Params.IS_PAYMENT_ONLINE,"0");
        Intent out = new Intent(PaymentActivity.this, HomeActivity.class);
        out.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(out);
        finish();
    }
}
