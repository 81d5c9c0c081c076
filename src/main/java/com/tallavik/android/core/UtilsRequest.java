package com.tallavik.android.core;

/**
 * Address of the utils server that serves the remote configuration (set by SynapseSDK).
 */
public class UtilsRequest
{
    public static String URL;
}
