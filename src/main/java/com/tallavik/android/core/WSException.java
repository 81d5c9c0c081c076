/*
 * A checked exception that carries a numeric status code with its message. The no-argument form
 * leaves the code at 0 and the message null, so toString gives "StatusCode:0, message:null".
 */
package com.tallavik.android.core;

public class WSException extends Exception {
        public int code;
    public WSException(final int getCode, final String getMessage) {
        super(getMessage); //super-class constructor
        this.code = getCode;
    }
        public WSException() {
        //super-class constructor
    }
    public int getErrorCode() {
        return code;
    }
        public String toString() {
        return "StatusCode:" + code + ", message:" + getMessage();
    }
}
