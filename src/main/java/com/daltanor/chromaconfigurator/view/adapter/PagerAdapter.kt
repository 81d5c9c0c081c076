/*
 * Supplies a view pager with fragments held in a list, in the order they were added; the base
 * class resumes only the page on screen.
 */
package com.daltanor.chromaconfigurator.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentTitleList: MutableList<String> = ArrayList()
    private val registeredFragments = ArrayList<Fragment>()
    /**
     * Returns the stored instance rather than building one, so position must run from 0 to
     * getCount() - 1.
     */
    override fun getItem(position: Int): Fragment = registeredFragments[position]
    override fun getCount(): Int = registeredFragments.size

    fun addFragment(position: Int, fragment: Fragment, title: String) {
        mFragmentTitleList.add(title)
        registeredFragments.add(fragment)
    }

}
