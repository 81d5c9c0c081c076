/*
 * Checked exception that carries a wait time in seconds and the identifier of the last
 * transaction.
 */
package com.tallavik.android.core;

public class SmsOtpLimitExeededException extends Exception
{
	 public int seconds;
	 public String lastTransactionID;
	 public SmsOtpLimitExeededException(int sec, String lastTransactionID)
	 {
		 this.seconds = sec;
		 this.lastTransactionID = lastTransactionID;
	 } 
}
