/*
 * A plain text screen: it inflates the shared text-view layout and fills it with the licence
 * string resource.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.os.Bundle
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivityTextViewBinding
import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView

/**
 * Shows the licences of the open-source libraries the app uses.
 */
class OpenSourceActivity : ChromaBaseActivity() {

    private lateinit var binding: ActivityTextViewBinding

    /**
     * There are no presenters, so BaseActivity has nothing to forward the lifecycle to.
     */
    override fun getPresenters(): List<BasePresenter<BaseView>> {
        return emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is kept in a lateinit field and set here before setContentView; reading it
        // before onCreate would throw.
        binding = ActivityTextViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvText.text = getString(R.string.open_source_licences)
    }
}
