/*
 * Shortens fragment lookup and replacement to the activity's supportFragmentManager or a dialog's
 * childFragmentManager.
 */
package com.dorlaren.utils

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

inline fun FragmentActivity.replaceFragment(@IdRes id: Int, fragment: Fragment) {
    // commit() only schedules the transaction, so a findFragmentById call made right after it may
    // not see the new fragment yet.
    supportFragmentManager.beginTransaction().replace(id, fragment).commit()
}

fun DialogFragment.replaceFragment(id: Int, fragment: Fragment) {
    // The child manager scopes id to containers inside this dialog's own view.
    childFragmentManager.beginTransaction().replace(id, fragment).commit()
}

fun FragmentActivity.findFragmentByTag(tag: String): Fragment? {
    return supportFragmentManager.findFragmentByTag(tag)
}

/**
 * Despite its name, tag here is an Int id, not a string tag.
 */
fun FragmentActivity.findFragmentById(tag: Int): Fragment? {
    return supportFragmentManager.findFragmentById(tag)
}

fun DialogFragment.findFragmentById(tag: Int): Fragment? {
    return childFragmentManager.findFragmentById(tag)
}
