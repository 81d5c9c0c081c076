/*
 * Carries the details of a pending two-factor sign-in step, such as ids, contact email or phone,
 * backup options and remaining codes. It can be built from a Requires2FaException, or rebuilt from
 * a Parcel so it can travel between Android components. writeToParcel and the Parcel constructor
 * must handle the fields in the same order.
 */
package com.tallavik.android.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallavik.android.core.Requires2FaException;

/**
 * Both constructors set every field, so getters only ever return values copied from the exception
 * or the parcel.
 */
public class RequireTFA implements Data, Parcelable {
    private String authId;
    private String transactionId;

    private String email;
    private int remainingCodes;
    private boolean hasTFASMSBackup;
    private String phoneNumber;
    private boolean hasTFAAuthBackup;
    /**
     * Both constructors overwrite this starting value, so -1 is never seen from a fully built
     * object.
     */
    private int type = -1;
    private String phoneGeneratedId;
    private String authGenerateId;

    /**
     * Named values for the type field, which holds whatever the exception or parcel supplied.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_AUTHENTICATOR = 1;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only would shift every later value.
     */
    public RequireTFA(Parcel parcel) {
        authId = parcel.readString();
        transactionId = parcel.readString();

        email = parcel.readString();
        remainingCodes = parcel.readInt();
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any positive value reads back
        // as true.
        hasTFASMSBackup = parcel.readInt() > 0;
        phoneNumber = parcel.readString();
        hasTFAAuthBackup = parcel.readInt() > 0;
        type = parcel.readInt();
        phoneGeneratedId = parcel.readString();
        authGenerateId = parcel.readString();
    }

    /**
     * Copies every field from the exception, including its public type field.
     */
    public RequireTFA(Requires2FaException exception) {
        type = exception.type;
        authId = exception.getAuthId();
        email = exception.getEmail();
        phoneNumber = exception.getPhone();
        remainingCodes = exception.getRemainingCodes();
        hasTFASMSBackup = exception.hasBackupTFASMS();
        transactionId = exception.getTransactionId();
        hasTFAAuthBackup = exception.hasBackupTFAAUTH();
        phoneGeneratedId = exception.getPhoneGeneratedId();
        authGenerateId = exception.getAuthGenerateId();
        System.out.print("");
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; it must stay public,
     * static and named CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public RequireTFA createFromParcel(Parcel parcel) {
            return new RequireTFA(parcel);
        }

        @Override
        public RequireTFA[] newArray(int i) {
            return new RequireTFA[i];
        }
    };

    public String getAuthId() {
        return authId;
    }

    public String getEmail() {
        return email;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }

    public boolean hasTFASMSBackup() {
        return hasTFASMSBackup;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean hasTFAAuthBackup() {
        return hasTFAAuthBackup;
    }

    public int getType() {
        return type;
    }

    public String getPhoneGeneratedId() {
        return phoneGeneratedId;
    }

    public String getAuthGenerateId() {
        return authGenerateId;
    }

    /**
     * 0 means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(authId);
        parcel.writeString(transactionId);

        parcel.writeString(email);
        parcel.writeInt(remainingCodes);
        parcel.writeInt(hasTFASMSBackup ? 1 : 0);
        parcel.writeString(phoneNumber);
        parcel.writeInt(hasTFAAuthBackup ? 1 : 0);
        parcel.writeInt(type);
        parcel.writeString(phoneGeneratedId);
        parcel.writeString(authGenerateId);
    }
}
