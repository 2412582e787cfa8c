package com.paytm.pgsdk;

import android.os.Bundle;

/** Test code only: makes the Paytm stand-in answer a successful transaction, or unpaid again. */
public class PaidPaytm {
    private static final PaytmPGService.Answer UNPAID = PaytmPGService.answer;

    public static void answerPaid(String txnId) {
        PaytmPGService.answer = (order, callback) -> {
            Bundle response = new Bundle();
            response.putString("ORDERID", order.params.get("ORDER_ID"));
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("TXNID", txnId);
            callback.onTransactionResponse(response);
        };
    }

    public static void answerUnpaid() {
        PaytmPGService.answer = UNPAID;
    }
}
