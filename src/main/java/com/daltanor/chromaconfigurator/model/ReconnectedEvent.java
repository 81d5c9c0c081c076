/*
 * Holds one ChromaDevice reference as the payload of an event.
 */
package com.daltanor.chromaconfigurator.model;

public class ReconnectedEvent {
    public ChromaDevice chromaDevice;

    public ReconnectedEvent(ChromaDevice chromaDevice){
        this.chromaDevice = chromaDevice;
    }
}
