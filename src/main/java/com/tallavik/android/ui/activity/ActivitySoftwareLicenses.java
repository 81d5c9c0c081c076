/*
 * Shows software license text passed in the "softwareLicense" extra, followed by the app's own
 * open-source license string, rendered as HTML in a text view. A "darkTheme" extra, true by
 * default, picks the background and text colour. The up button in the action bar behaves like
 * back.
 */
package com.tallavik.android.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;

public class ActivitySoftwareLicenses extends AppCompatActivity {

    private AppCompatTextView text;
    private View bgSoftwareNotice;
    private ImageView logo;

    boolean darkTheme;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);
        setContentView( R.layout.cux_activity_license);

        text= findViewById( R.id.text);
        StringBuffer stringBuffer= new StringBuffer();
        String licenses= getIntent().getStringExtra( "softwareLicense");
        // Defaults to true when the extra is absent; only false switches to a transparent
        // background and dark text colour.
        darkTheme= getIntent().getBooleanExtra( "darkTheme", true);
        bgSoftwareNotice= findViewById( R.id.bgSoftwareNotice);
        if (!darkTheme) {
            bgSoftwareNotice.setBackgroundColor( getResources().getColor(R.color.transparent));
            text.setTextColor(getResources().getColor(R.color.cux_v7_normal_text_color_dark));

        }

        String oss= getString( R.string.cux_open_source_license);
        // Three cases. Empty or missing input shows only the license string. HTML input gets the
        // license string inserted before its closing tag. Any other text gets it appended at the
        // end.
        if( !TextUtils.isEmpty( licenses))
        {
            if( licenses.contains( "</html>") ||
                    licenses.contains( "</HTML>"))
            {
                // For example, "<html>A</html>" becomes "<html>A" + oss + "</html>", keeping the
                // added text inside the document.
                if( licenses.contains( "</html>"))
                    stringBuffer.append( licenses.replace( "</html>", oss + "</html>"));
                if( licenses.contains( "</HTML>"))
                    stringBuffer.append( licenses.replace( "</HTML>", oss + "</HTML>"));
                System.out.print( "");

            }
            else
            {
                stringBuffer.append( licenses);
                stringBuffer.append( oss);
            }
        }
        else
        {
            stringBuffer.append( oss);
        }
        // append keeps any text the layout already set. The FROM_HTML flag constant needs Android
        // API 24 or later.
        text.append( Html.fromHtml(
                stringBuffer.toString(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null)
        {
            // The back arrow is tinted with the dark text colour whatever the theme flag says.
            Drawable upArrow = getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter( getResources().getColor(
                    R.color.cux_v7_normal_text_color_dark), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            actionBar.setDisplayHomeAsUpEnabled( true);
        }
    }

    /**
     * The home item is the action bar's up arrow; it finishes the screen through the normal back
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        switch( item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
