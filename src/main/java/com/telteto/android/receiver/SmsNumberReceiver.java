package com.telteto.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.telteto.android.utils.CustomLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast, takes the one-time number out of the message and hands it
 * to its listener. A timeout or a message without a number is ignored.
 */
public class SmsNumberReceiver extends BroadcastReceiver {

    public interface SmsNumberListener {
        void onSmsNumber(String smsNumber);
    }

    /**
     * The first run of 4 to 8 digits standing on its own in the message.
     */
    public static final Pattern SMS_NUMBER_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    public SmsNumberListener smsNumberListener;

    public void setSmsNumberListener(SmsNumberListener listener) {
        this.smsNumberListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout arrives with a non-success status and ends here.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            CustomLog.d("SmsNumberReceiver onReceive() status : " + status);
            return;
        }

        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        String smsNumber = getSmsNumber(message);
        // With no listener set, the number is dropped and not kept for later.
        if (!TextUtils.isEmpty(smsNumber) && smsNumberListener != null) {
            smsNumberListener.onSmsNumber(smsNumber);
        }
    }

    public static String getSmsNumber(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Matcher matcher = SMS_NUMBER_PATTERN.matcher(message);
        // Only the first match is returned.
        return matcher.find() ? matcher.group() : null;
    }
}
