/*
 * Shows a full-screen, bottom-anchored dialog that lets a guest user continue as a guest or
 * upgrade, and reports the choice to the host activity through GuestUpgradeInterface. onAttach
 * requires the host to implement that interface, and onDetach clears it, so callbacks fire only
 * while the fragment is attached. When the view is created, the code records a preference flag,
 * fills the reason text from HTML, and adds two tappable spans that open web pages through
 * ACTION_VIEW intents. onResume sizes the window to the display before the dialog becomes visible.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;

public class FragmentGuestProfileUpgrade extends DialogFragment {

    /**
     * onUpgrade is called for the connect button. onDimiss is called for continue-as-guest and for
     * a cancel by back press or outside touch.
     */
    public interface GuestUpgradeInterface{
        void onUpgrade();
        void onDimiss();
    }

    private GuestUpgradeInterface mInterface;

    public FragmentGuestProfileUpgrade() {
        // Required empty public constructor
    }

    SharedPreferences prefs;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout_ attributes are not applied; onResume
        // sets the window size instead.
        return inflater.inflate(R.layout.fragment_profile_guest_upgrade, null);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the interface, so the error surfaces
        // immediately rather than on the first button tap.
        if(context instanceof GuestUpgradeInterface){
            mInterface = (GuestUpgradeInterface) context;
        }
        else{
            throw new RuntimeException("please implement FragmentGuestProfileUpgrade.GuestUpgradeInterface in your activity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the null checks below skip callbacks arriving after detach.
        mInterface = null;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // onCancel runs for back press or outside touch but not for dismiss(), so the buttons
        // notify the host themselves and each path reports only once.
        super.onCancel(dialog);
        if(mInterface!=null){
            mInterface.onDimiss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window background, so only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        // Width and height are copied from the display size. For example, a 1080x1920 display
        // gives a 1080x1920 window with bottom gravity.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        params.height = size.y;
        params.width = size.x;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        AppCompatTextView reasonView = view.findViewById(R.id.guestUpgradeReasonTextView);
        // commit() writes synchronously on the main thread, and the flag is set again every time
        // the view is created.
        ConfigurationHelper
                .getInstance(getContext()).getPreferences().edit().
                putBoolean("first_time_guest_profile_shown", true).commit();
        // Cleared before appending, so the view holds only the parsed HTML and none of the
        // layout's placeholder text.
        reasonView.setText("");
        reasonView.append(Html.fromHtml(getString(R.string.guest_profile_upgrade_reason_html_format), Html.FROM_HTML_MODE_LEGACY));
        view.findViewById(R.id.continueAsGuest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // dismiss() does not trigger onCancel, so the host is told here about the
                // continue-as-guest choice.
                FragmentGuestProfileUpgrade.this.dismiss();
                if(mInterface != null){
                    mInterface.onDimiss();
                }
            }
        });
        view.findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FragmentGuestProfileUpgrade.this.dismiss();
                if(mInterface != null){
                    mInterface.onUpgrade();
                }
            }
        });
        AppCompatTextView mainDescView = view.findViewById(R.id.mainDesc);
        // The terms-of-service label is substituted into the description format, then found again
        // with indexOf to place the link span.
        String htmlText = getString(R.string.you_re_using_a_guest_account_for_your_razer_software_n_nhere_are_the_exclusive_benefits_you_r_getting_when_signing_up,getString(R.string.cux_terms_of_service));
        String clickText = getString(R.string.cux_terms_of_service);
        int clickStart = htmlText.indexOf(clickText);
        SpannableString spannableString = new SpannableString(htmlText);
        // When indexOf returns -1, the text is shown plain with no link. When the label starts at
        // 40 and has 16 characters, the span covers 40 to 56.
        if(clickStart>-1){
            int clickEnd = clickStart + clickText.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.cux_terms_of_service_2)));
                    startActivity(browserIntent);
                }
            },clickStart,clickEnd, 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")),clickStart,clickEnd, 0);
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            mainDescView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mainDescView.setText(spannableString);
        AppCompatTextView viewAllBenefits = view.findViewById(R.id.viewAllBenefits);
        clickText = getString(R.string.view_all_razer_benifits);
        spannableString = new SpannableString(clickText);
        // The span covers the whole label, from 0 to its length, so tapping anywhere in it opens
        // the page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.guest_faq)));
                startActivity(browserIntent);
            }
        },0,clickText.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")),0,clickText.length(), 0);
        viewAllBenefits.setMovementMethod(LinkMovementMethod.getInstance());
        viewAllBenefits.setText(spannableString);
    }
}
