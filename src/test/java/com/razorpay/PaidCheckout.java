package com.razorpay;

/** Test code only: makes the Razorpay stand-in answer paid, with this payment id. */
public class PaidCheckout {
    public static void answerPaid(String paymentId) {
        Checkout.answer = (listener, options) -> listener.onPaymentSuccess(paymentId);
    }

    public static void answerUnpaid() {
        Checkout.answer = (listener, options) -> listener.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled");
    }
}
