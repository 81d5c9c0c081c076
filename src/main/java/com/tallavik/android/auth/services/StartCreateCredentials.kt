/*
 * Shows the exception's message to the user as a long toast on the given activity.
 */
package com.tallavik.android.auth.services

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

fun startCreateCredentials(activity: AppCompatActivity, exception: Exception) {
    Toast.makeText(activity, exception.message, Toast.LENGTH_LONG).show()
}
