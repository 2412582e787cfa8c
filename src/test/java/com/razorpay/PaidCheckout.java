package com.razorpay;

import org.json.JSONObject;

/** Test code only: makes the Razorpay stand-in answer paid, with this payment id, and keeps the options it was opened with. */
public class PaidCheckout {
    public static JSONObject options;

    public static void answerPaid(String paymentId) {
        Checkout.answer = (listener, options) -> {
            PaidCheckout.options = options;
            listener.onPaymentSuccess(paymentId);
        };
    }

    public static void answerUnpaid() {
        Checkout.answer = (listener, options) -> listener.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled");
    }
}
