/*
 * Provides shared UI helpers: dp and pixel conversion through a cached DisplayMetrics, showing and
 * hiding the soft keyboard, a check for an active network, and "no network" snackbars. The cached
 * metrics must be set through setDisplayMetrics before any conversion, and that includes the
 * snackbar builders, which size their icon padding with dpToPixel. Both snackbar builders apply
 * the same fixed background, white 14sp text and leading icon. The persistent one adds a retry
 * action with black text.
 */
package com.tallavik.android.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.ui.R;

public class UiUtils {

    /**
     * Shared by every conversion and null until setDisplayMetrics is called.
     */
    private static DisplayMetrics mDisplayMetrics;

    public static void setDisplayMetrics(DisplayMetrics displayMetrics)
    {
        mDisplayMetrics = displayMetrics;
    }

    /**
     * Multiplies by densityDpi / 160 and rounds up. 15 dp is 45 px at 480 dpi, and 22.5 rounds up
     * to 23 px at 240 dpi.
     */
    public static int dpToPixel(float dpValue)
    {
        float densityMultiplier = mDisplayMetrics.densityDpi / 160.0f;
        dpValue *= densityMultiplier;

        return (int)Math.ceil(dpValue);
    }

    /**
     * Divides by the density factor without rounding, so 45 px at density 3.0 gives 15.0.
     */
    public static float pixelsToDp(int pixels)
    {
        if (mDisplayMetrics == null)
            throw new IllegalArgumentException("Can't convert without valid displayMetrics object - call UiUtils.setDisplayMetrics first.");
        float pixelMultiplier = pixels / mDisplayMetrics.density;
        return pixelMultiplier;
    }

    public static void showKeyboard(Context context) {

        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // toggleSoftInput hides the keyboard if it is already showing, so this call can close
            // it as well as open it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // The window token of an attached view identifies which window's keyboard to hide.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void createNoNetworkSnackbarAndShow(Context appContext, View view) {
        try {
            // Any exception from building or showing the snackbar, such as Snackbar.make finding
            // no suitable parent view, is logged and swallowed.
            UiUtils.createNoNetworkSnackbar(appContext, view).show();
        }catch (Exception e){
            Log.e("exceptionCaught" , "exception:"+e.getMessage());
        }
    }


    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network currentNetwork = connectivityManager.getActiveNetwork();
        // True whenever any network is active, with no check that it reaches the internet.
        return currentNetwork != null;
    }

    public static Snackbar createNoNetworkSnackbarPersistentWithRetry(Context appContext, View view, View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or the retry action is tapped.
        Snackbar snackbar = Snackbar.make(view, appContext.getString(R.string.cux_no_network_connection), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.cux_gdpr_retry,listener);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#FFA334"));
        try {
            // Styling is tried through an AppCompatTextView cast first. If that fails, the catch
            // repeats it through plain TextView, and fallback errors are ignored so the snackbar
            // is still returned.
            AppCompatTextView tv_snackbar_text = (AppCompatTextView) sbView.findViewById(R.id.snackbar_text);
            tv_snackbar_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv_snackbar_text.setCompoundDrawablePadding(dpToPixel(15));

            tv_snackbar_text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
            tv_snackbar_text.setTextColor(Color.WHITE);

            AppCompatTextView tv_snackbar_action = (AppCompatTextView) sbView.findViewById(R.id.snackbar_action);
            tv_snackbar_action.setTextColor(Color.BLACK);

        }catch (Exception ex){
            try {
                TextView tv_snackbar_text = (TextView) sbView.findViewById(R.id.snackbar_text);
                tv_snackbar_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tv_snackbar_text.setCompoundDrawablePadding(dpToPixel(15));

                tv_snackbar_text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
                tv_snackbar_text.setTextColor(Color.WHITE);
                TextView tv_snackbar_action = (TextView) sbView.findViewById(R.id.snackbar_action);
                tv_snackbar_action.setTextColor(Color.BLACK);
            }catch (Exception e){

            }
        }
        return snackbar;
    }

    /**
     * Shows the bar for LENGTH_LONG with no action, and the action text is not restyled.
     */
    public static Snackbar createNoNetworkSnackbar(Context appContext, View view) {
        Snackbar snackbar = Snackbar.make(view, appContext.getString(R.string.cux_no_network_connection), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#FFA334"));
        try {
            AppCompatTextView tv_snackbar_text = (AppCompatTextView) sbView.findViewById(R.id.snackbar_text);
            tv_snackbar_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv_snackbar_text.setCompoundDrawablePadding(dpToPixel(15));

            tv_snackbar_text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
            tv_snackbar_text.setTextColor(Color.WHITE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            try {
                TextView tv_snackbar_text = (TextView) sbView.findViewById(R.id.snackbar_text);
                tv_snackbar_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tv_snackbar_text.setCompoundDrawablePadding(dpToPixel(15));

                tv_snackbar_text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
                tv_snackbar_text.setTextColor(Color.WHITE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return snackbar;
    }
}
