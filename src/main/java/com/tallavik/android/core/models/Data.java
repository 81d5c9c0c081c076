package com.tallavik.android.core.models;

/**
 * Marker for the results a login can return (AuthData, RequireTFA).
 */
public interface Data
{
}
