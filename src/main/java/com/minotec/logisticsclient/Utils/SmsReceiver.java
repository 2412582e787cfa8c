/*
 * Collects the parts of a received SMS broadcast and joins their bodies in order into one text. It
 * then re-sends that text locally as a map holding the first part's sender, so only in-app
 * receivers registered for "SMS_OTP_RECEIVER" get it.
 */
package com.minotec.logisticsclient.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.HashMap;

/** Hands each incoming SMS to the OTP screen as the local broadcast "SMS_OTP_RECEIVER". */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives in several parts; for example, the parts "Your code " and "4821" join
        // to "Your code 4821".
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        HashMap<String, String> smsData = new HashMap<>();
        smsData.put("sender", messages[0].getOriginatingAddress());
        smsData.put("message", body.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SMS_OTP_RECEIVER").putExtra("smsData", smsData));
    }
}
