/*
 * Parcelable holder for login tokens and the raw server response, with JSON and log string forms.
 */
package com.tallavik.android.auth.services

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class RazerWebauthNCredentials(
    val accessToken: String?,
    val otpToken: String,
    val uuid: String,
    val otp_token_enc: String,
    val rawRespnse: String
) : Parcelable {
    /**
     * rawRespnse is left out, and a null accessToken makes put drop that key.
     */
    fun toJsonString(): String {
        val job = JSONObject()
        job.put("accessToken", accessToken)
        job.put("otpToken", otpToken)
        job.put("uuid", uuid)
        job.put("otp_token_enc", otp_token_enc)
        return job.toString()
    }

    /**
     * Leaves out otp_token_enc and rawRespnse.
     */
    override fun toString(): String = "accessToken:$accessToken, otpToken:$otpToken, uuid:$uuid"
}
