// Stand-in for the Razorpay SDK (a billing service): the activity that hears how a checkout ended.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
