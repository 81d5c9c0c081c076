/*
 * Carries what a second login step needs: the factor to ask for, transaction and authenticator
 * IDs, the phone alias, remaining recovery codes and any backup methods. One constructor copies
 * these from a parsed SSILoginResponse. The other parses a server reply that is either JSON
 * wrapping XML or plain XML, filling each field on its own, so a missing element leaves only that
 * field unset. Fields cross process boundaries through Parcel in a fixed order.
 */
package com.tallavik.android.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tallavik.android.core.cop.SSILoginResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * The Requires2FaException is thrown when a login
 * requires a second authentication factor.
 *
 */
public class Requires2FaException extends Exception  implements Parcelable {

    /**
     * Values for type; a new instance starts as TYPE_PHONE.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_AUTHENTICATOR = 1;

    public int type = TYPE_PHONE;
    private int remainingCodes;
    private long timestamp;
    private String message;
    private String phoneGeneratedId;
    private String authGenerateId;
    private String phone;
    private String transactionId;
    private String authId;
    private String email;
    private boolean hasBackupTFAAUTH;
    private boolean hasBackupTFASMS;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every later field. Each boolean is one byte, with non-zero meaning true.
     */
    protected Requires2FaException(Parcel in) {
        type = in.readInt();
        remainingCodes = in.readInt();
        timestamp = in.readLong();
        message = in.readString();
        phoneGeneratedId = in.readString();
        authGenerateId = in.readString();
        phone = in.readString();
        transactionId = in.readString();
        authId = in.readString();
        email = in.readString();
        hasBackupTFAAUTH = in.readByte() != 0;
        hasBackupTFASMS = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism uses this to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<Requires2FaException> CREATOR = new Creator<Requires2FaException>() {
        @Override
        public Requires2FaException createFromParcel(Parcel in) {
            return new Requires2FaException(in);
        }

        @Override
        public Requires2FaException[] newArray(int size) {
            return new Requires2FaException[size];
        }
    };

    /**
     * The superclass message stays null and this constructor sets no message field, so getMessage
     * returns null.
     */
    public Requires2FaException(SSILoginResponse sseLoginResponse) {
        super();
        transactionId = sseLoginResponse.transactionId;
        authId = sseLoginResponse.authId;
        authGenerateId = sseLoginResponse.getGeneratedAuthId();
        phoneGeneratedId = sseLoginResponse.getGeneratedPhoneId();
        remainingCodes = sseLoginResponse.getRemainingCodes();
        phone = sseLoginResponse.phone;
        email = sseLoginResponse.email;
        // A non-null transaction ID selects TYPE_PHONE, and a null one selects TYPE_AUTHENTICATOR.
        if (sseLoginResponse.transactionId != null) {
            type = TYPE_PHONE;
        } else {
            type = TYPE_AUTHENTICATOR;
        }
        // Each backup flag is true exactly when its generated ID is non-null.
        hasBackupTFASMS = phoneGeneratedId != null;
        hasBackupTFAAUTH = authGenerateId != null;
    }

    private String unicodeConverter(String myString) {
        String[] times = myString.split(" ");
        String[] unicode = times[0].replace("\\", "").split("u");
        String t = "";
        for (int i = 1; i < unicode.length; i++) {
            int hexVal = Integer.parseInt(unicode[i], 16);
            t += (char) hexVal;
        }
        return t;
    }

    /**
     * Construct the exception from the response sent by the server.
     *
     * @param message The raw response string sent by the server for the failed request.
     */
    public Requires2FaException(String message, String email) {
        // The raw reply goes to the superclass, but getMessage is overridden to read the message
        // field, so callers never see that text through it.
        super(message);
        try {
            // Here an unqualified message is the parameter: if the reply is a JSON object with a
            // message string, that string replaces it and is what the XML parser reads; otherwise
            // the raw reply is parsed as XML.
            JSONObject o = new JSONObject(message);
            String msg = o.getString("message");
            message = new String(msg.getBytes("UTF8"));
        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        this.email = email;
        SAXBuilder builder = new SAXBuilder();
        // external entities are never loaded
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {

            Reader in = new StringReader(message);
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
            // Each block has its own catch: a missing element makes getChild return null and the
            // next call throw, which loses only that block's fields.
            try {
                Element req = root.getChild("RequestStatus");
                // A non-numeric Timestamp also skips the Message, because it is read after it.
                timestamp = Long.parseLong(req.getChild("Timestamp").getText());
                this.message = req.getChild("Message").getText();
            } catch (Exception ex) {
            }
            try {
                // transactionId is assigned before the phone lookup, so it is kept if the tfa
                // element is missing; the fallback then takes the alias of the first method under
                // tfa-methods.
                transactionId = root.getChild("auth-opts").getChild("transaction").getChild("id").getText();
                phone = root.getChild("auth-opts").getChild("tfa").getChild("method").getChild("phone").getText();
            } catch (Exception ex) {
                try {
                    phone = root.getChild("auth-opts").getChild("tfa-methods").getChild("method").getChild("alias").getText();
                } catch (Exception ex2) {
                }
            }
            try {
                // Stays 0 when the recovery element is absent or its text is not an integer.
                remainingCodes = Integer.parseInt(root.getChild("auth-opts").getChild("recovery").getChild("remaining_codes").getText());
            } catch (Exception ex) {
            }
            try {
                authId = root.getChild("auth-opts").getChild("authenticator").getChild("auth_id").getText();
            } catch (Exception ex) {
            }
            // Here the factor comes from the message text, not the transaction ID: a message
            // containing authenticator, case-sensitive, selects TYPE_AUTHENTICATOR, and a null or
            // other message selects TYPE_PHONE.
            if (this.message != null && this.message.contains("authenticator")) {
                type = TYPE_AUTHENTICATOR;
            } else {
                type = TYPE_PHONE;
            }
            System.out.print("");
            try {
                // Each listed method sets its backup flag and generated ID, and a phone method
                // overwrites phone with its own alias. Type matching ignores case, and a method
                // lacking a type or id ends the loop with earlier results kept.
                List<Element> myMethods = root.getChild("auth-opts").getChild("tfa-methods").getChildren("method");
                for (Element method : myMethods) {
                    String t = method.getChild("type").getText();
                    if (t.equalsIgnoreCase("authenticator")) {
                        hasBackupTFAAUTH = true;
                        authGenerateId = method.getChild("id").getText();
                    }
                    if (t.equalsIgnoreCase("phone")) {
                        hasBackupTFASMS = true;
                        phone = method.getChild("alias").getText();
                        phoneGeneratedId = method.getChild("id").getText();
                    }
                }
            } catch (Exception ex) {
                Log.e("exceptionCaught", "exception:" + ex.getMessage());
            }
        } catch (JDOMException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
        } catch (IOException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
        }
    }

    /**
     * Get the human-readable message sent by the server
     *
     * @return Human readable error message.
     */
    @Override
    public String getMessage() {
        // Returns the parsed or copied message field, not the superclass text; it may be null.
        return this.message;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Get the timestamp of the request
     *
     * @return timestamp of the request.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * @return the authId
     */
    public String getAuthId() {
        return authId;
    }

    /**
     * @return the transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasBackupTFAAUTH() {
        return hasBackupTFAAUTH;
    }

    public boolean hasBackupTFASMS() {
        return hasBackupTFASMS;
    }

    public String getPhoneGeneratedId() {
        return phoneGeneratedId;
    }

    public String getAuthGenerateId() {
        return authGenerateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass message and stack trace are not written, so a rebuilt instance keeps only
        // these fields, in this order.
        dest.writeInt(type);
        dest.writeInt(remainingCodes);
        dest.writeLong(timestamp);
        dest.writeString(message);
        dest.writeString(phoneGeneratedId);
        dest.writeString(authGenerateId);
        dest.writeString(phone);
        dest.writeString(transactionId);
        dest.writeString(authId);
        dest.writeString(email);
        dest.writeByte((byte) (hasBackupTFAAUTH ? 1 : 0));
        dest.writeByte((byte) (hasBackupTFASMS ? 1 : 0));
    }
}
