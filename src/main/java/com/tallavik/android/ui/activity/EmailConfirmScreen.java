/*
 * Shows the email confirmation layout and closes itself through finish() when the ok view is
 * tapped, returning to whichever activity launched it. It supplies no presenter and does nothing
 * on logout.
 */
package com.tallavik.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.presenter.Presenter;

public class EmailConfirmScreen extends BaseActivity
{
    View okay;
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_confirm);
        // The lookup must follow setContentView, because findViewById only searches the inflated
        // layout.
        okay=findViewById(R.id.ok);
        okay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finish();
            }
        });
        showBackButton();
    }

    @Override
    protected Presenter getPresenter()
    {
        return null;
    }

    @Override
    protected void onLoggedOut()
    {

    }
}
