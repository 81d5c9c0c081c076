/*
 * Posted on the default EventBus by removeDevice, carrying the removed device.
 */
package com.daltanor.chromaconfigurator.model;

public class RemoveDeviceEvent {
    public ChromaDevice chromaDevice;
    public RemoveDeviceEvent(ChromaDevice chromaDevice) {
        this.chromaDevice = chromaDevice;
    }
}
