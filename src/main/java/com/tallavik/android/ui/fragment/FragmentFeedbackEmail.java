package com.tallavik.android.ui.fragment;

/**
 * The e-mail prompt of the feedback screen: the guest support prompt, asked by a host that may
 * let the address be skipped.
 */
public class FragmentFeedbackEmail extends FragmentGuestCustomerSupportEmail {
}
