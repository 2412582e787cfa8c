// Stand-in for Razorpay's Checkout (a billing service, not rebuilt here). Every checkout answers
// unpaid: the listening activity hears onPaymentError with PAYMENT_CANCELED.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    interface Answer {
        void give(PaymentResultListener listener, JSONObject options);
    }

    /** How checkouts end: cancelled. */
    static Answer answer = (listener, options) -> listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled");

    public static void preload(Context context) {
    }

    public void setFullScreenDisable(boolean disable) {
    }

    public void open(final Activity activity, final JSONObject options) {
        activity.runOnUiThread(() -> answer.give((PaymentResultListener) activity, options));
    }
}
