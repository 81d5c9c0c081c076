/*
 * Shows the forgot-password screen: it inflates its layout, reads an optional string argument into
 * a field, and creates a ForgotPasswordPresenter once the view exists, passing itself as the
 * ForgotPasswordView.
 */
package com.tallavik.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.presenter.ForgotPasswordPresenter;
import com.tallavik.android.ui.view.ForgotPasswordView;

public class FragmentForgetPassword extends Fragment implements ForgotPasswordView {
    /**
     * Bundle key used by newInstance to store the single string argument and by onCreate to read
     * it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    ForgotPasswordPresenter mPresenter;

    public FragmentForgetPassword() {
        // Required empty public constructor
    }

    /**
     * Puts the argument in a Bundle through setArguments, so the value is restored when the system
     * recreates the fragment through the no-argument constructor.
     */
    public static FragmentForgetPassword newInstance(String param1) {
        FragmentForgetPassword fragment = new FragmentForgetPassword();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and mParam1 then stays null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after the view exists, with the activity and this fragment as the view, so a new
        // presenter replaces the old one each time the view is recreated.
        mPresenter = new ForgotPasswordPresenter(getActivity(), this);
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public void onEmailInvalid() {

    }

    @Override
    public void resetLinkSent() {

    }

    @Override
    public void userNotFound() {

    }

    @Override
    public void resetLinkFailed() {

    }

    @Override
    public void noNetwork() {

    }

    @Override
    public void showProgress(int title, int des, boolean hideBack) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void close() {

    }

    @Override
    public void enableSendEmailButton(final boolean enable) {

    }
}
