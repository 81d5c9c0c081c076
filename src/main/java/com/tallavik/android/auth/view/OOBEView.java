package com.tallavik.android.auth.view;

/**
 * A screen a presenter of the sign-in flow reports to.
 */
public interface OOBEView
{
}
