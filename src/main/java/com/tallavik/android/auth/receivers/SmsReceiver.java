/*
 * Reads incoming SMS messages from the broadcast's pdus extra. When a body contains both marker
 * words, it takes the first run of digits and rebroadcasts it as the nip extra of a KEY_FILTER
 * intent limited to this app's package. Any failure while decoding is swallowed, so a malformed
 * message produces nothing.
 */
package com.tallavik.android.auth.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Action of the in-app broadcast that carries the extracted code; listeners register for this
     * string.
     */
    public static final String KEY_FILTER = "SMS_NIP";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.print("");

        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null)
        {
            try
            {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++)
                {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderNum = msgs[i].getDisplayOriginatingAddress();

                    String message = msgs[i].getDisplayMessageBody();


                    // Both words are matched case-sensitively; a message missing either one is
                    // only logged.
                    if (message != null && message.contains("pin") && message.contains("Razer"))
                    {
                        // The first run of digits in the message is the pin
                        String number = null;
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher m = pattern.matcher(message);
                        if (m.find())
                            number = m.group();
                        if (number != null)
                        {
                            Intent intent1 = new Intent(KEY_FILTER);
                            intent1.putExtra("nip", number);
                            // Setting the package keeps the code broadcast inside this app.
                            intent1.setPackage(context.getPackageName());
                            context.sendBroadcast(intent1);
                        }
                    }

                    Log.i("SmsReceiver", "senderNum: " + senderNum);
                }
            }
            catch (Exception e)
            {

            }
        }
    }

}
