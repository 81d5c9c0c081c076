/*
 * Picks a numeric code out of incoming SMS text and rebroadcasts it inside the app. For each PDU
 * in the received intent it builds an SmsMessage. When the body contains both "pin" and a second
 * fixed word, the first run of digits is sent as the "nip" extra on a KEY_FILTER intent limited to
 * this package.
 */
package com.tallavik.android.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Action string of the in-app broadcast that carries the extracted code; listeners must
     * register for this exact value.
     */
    public static final String KEY_FILTER = "SMS_NIP";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus;
        System.out.print("");
        Bundle data = intent.getExtras();
        if (data != null) {
            try {
                // Any exception while reading the extra or parsing a PDU is caught below, which
                // ends processing of the remaining messages in this broadcast.
                pdus = (Object[]) data.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String senderNum;
                    String message;

                    senderNum = smsMsg.getDisplayOriginatingAddress();
                    message = smsMsg.getDisplayMessageBody();
                    // Both substrings are matched case-sensitively, so a body with only "PIN" in
                    // capitals does not qualify.
                    if (message != null && message.contains("pin") && message.contains("Razer")) {
                        String nip = null;
                        // Only the first digit run is kept: a matching body like "... pin 4821 ref
                        // 77" yields "4821".
                        Pattern p = Pattern.compile("\\d+");
                        Matcher m = p.matcher(message);
                        if (m.find())
                            nip = m.group();
                        if (nip != null) {
                            Intent in = new Intent(KEY_FILTER);
                            // Limiting the intent to this package keeps the code from reaching
                            // receivers in other apps.
                            in.setPackage(context.getPackageName());
                            in.putExtra("nip", nip);
                            context.sendBroadcast(in);
                        }
                    }

                    Log.i("SmsReceiver", "senderNum: " + senderNum);
                }
            } catch (Exception e) {
            }
        }
    }
}
