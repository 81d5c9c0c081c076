package com.daltanor.commonbluetooth.base.ble;

import java.util.concurrent.CountDownLatch;

/**
 * Waits for one reply from the device. The reply is kept before the latch opens, so a reply that
 * arrived before the wait began is still seen.
 */
public class ResponseLatch extends CountDownLatch {
    /**
     * The command this latch answers, for logging.
     */
    public String command;
    private volatile byte[] response;

    public ResponseLatch() {
        super(1);
    }

    public void returnResponse(byte[] response) {
        this.response = response;
        countDown();
    }

    /**
     * Null until a reply arrived.
     */
    public byte[] getResponse() {
        return response;
    }
}
