// Stand-in for the Paytm PG SDK's service (a billing service, not rebuilt here). Every transaction
// answers unpaid: a response with STATUS TXN_FAILURE for the order.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    interface Answer {
        void give(PaytmOrder order, PaytmPaymentTransactionCallback callback);
    }

    /** How transactions end: failed. */
    static Answer answer = (order, callback) -> {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Transaction failed");
        callback.onTransactionResponse(response);
    };

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public synchronized void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     PaytmPaymentTransactionCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> answer.give(order, callback));
    }
}
