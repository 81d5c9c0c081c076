/*
 * Screen that blocks use of the app until it is updated, with one button that opens the store
 * listing. createIntent builds the launching Intent with optional extras. onCreate starts from
 * defaults derived from the package name and lets any extra that is present replace them. The
 * button tries the store app URI first and falls back to the web URL.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;

public class ActivityForceUpdateV2 extends AppCompatActivity {

    private View update;

    /**
     * Null or empty arguments are not added as extras. For example, createIntent(ctx, "", null,
     * url) carries only the direct download URL, and the screen uses its own defaults for the
     * rest.
     */
    public static Intent createIntent( final Context context,
                                       final String appName,
                                       final String android_market_url,
                                       final String android_direct_download_url
    )
    {
        Intent intent= new Intent( context, ActivityForceUpdateV2.class);
        if( ! TextUtils.isEmpty( appName))
            intent.putExtra( "appName", appName);
        if( ! TextUtils.isEmpty( android_market_url))
            intent.putExtra( "android_market_url", android_market_url);
        if( ! TextUtils.isEmpty( android_direct_download_url))
            intent.putExtra( "android_direct_download_url",
                    android_direct_download_url);

        return intent;
    }

    private String android_direct_download_url;
    private String android_market_url;
    private String appName;


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);
        setContentView( R.layout.cux_activity_force_update_v2);
        text= findViewById( R.id.text);

        String packageName= getPackageName();
        android_market_url= "market://details?id=" + packageName;
        android_direct_download_url= "https://play.google.com/store/apps/details?id=" + packageName;
        appName= getApplicationName( this);



        // An extra replaces its default only when present. createIntent omits empty values, so
        // defaults then survive.
        if( getIntent() != null)
        {
            if( getIntent().hasExtra( "android_market_url"))
                android_market_url=
                        getIntent().getStringExtra( "android_market_url");
            if( getIntent().hasExtra(
                    "android_direct_download_url"))
                android_direct_download_url= getIntent().getStringExtra(
                        "android_direct_download_url");
            if( getIntent().hasExtra( "appName"))
                appName= getIntent().getStringExtra(
                        "appName");
        }

        text.setText( getString(
                R.string.app_migrate_desc));
        update= findViewById( R.id.update);
        update.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                // If no app handles the market URI, startActivity throws and the catch opens the
                // web URL instead. That second call is not guarded.
                try
                {
                    startActivity( new Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            android_market_url)));
                }
                catch( Exception ex)
                {
                    startActivity( new Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            android_direct_download_url)));
                }
            }
        });
    }

    /**
     * A labelRes of 0 means the manifest gave the label as literal text rather than a string
     * resource, so nonLocalizedLabel is used. Otherwise the localized string is looked up.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
                : context.getString(stringId);
    }

    AppCompatTextView text;
}
