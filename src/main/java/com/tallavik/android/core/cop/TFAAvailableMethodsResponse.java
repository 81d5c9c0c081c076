package com.tallavik.android.core.cop;

/**
 * Reply of COP /7/tfamethod/get; the methods are read from the raw text by the request.
 */
public class TFAAvailableMethodsResponse extends CopResponse
{
}
