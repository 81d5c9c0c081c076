/*
 * Launches the completed task's FIDO pending intent through signedCredentials, which must already
 * be non-null.
 */
package com.tallavik.android.auth.services

import android.app.PendingIntent

import androidx.activity.result.IntentSenderRequest

import com.google.android.gms.tasks.Task

fun fidoOnComplete(impl: WebAuthNImpl, task: Task<PendingIntent>){
    impl.signedCredentials!!.launch(IntentSenderRequest.Builder(task.result).build())
}
