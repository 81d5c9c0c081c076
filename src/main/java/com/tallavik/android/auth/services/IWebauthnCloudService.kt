/*
 * Declares Retrofit calls to a WebAuthn server. Credential creation and assertion each pair a GET
 * keyed by uuid with a POST that sends a body under a caller-supplied Cookie header. Other calls
 * resolve a uuid from a secure id, check whether a uuid exists, and delete a user.
 */
package com.tallavik.android.auth.services

import com.tallavik.android.auth.model.WebauthnExistResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Path parameters are marked encoded, so values go into the URL unchanged and must already be
 * URL-safe; makeCredentialsGet needs only uuid and txAuthExtension.
 */
internal interface IWebauthnCloudService {

    // create credentials in Fido cloud server
    @GET("makeCredential/{uuid}")
    fun makeCredentialsGet(
        @Path(
        value = "uuid", encoded = true
    ) uuid: String,
        @Query("authType") authType: String = "platform",
        @Query("userVerification") userVerification: String = "required",
        @Query("attType") attestation: String = "none",
        @Query("residentKeyRequirement") residentKeyRequirement: Boolean = false,
        @Query("txAuthExtension") txAuthExtension: String
    ): Call<ResponseBody>?

    @POST("makeCredential")
    fun makeCredentialsPost(
        @Header("Cookie") session: String,
        @Body body: RequestBody
    ): Call<ResponseBody>?

    @GET("assertion/{uuid}")
    fun assert(
        @Path(
        value = "uuid", encoded = true
    ) uuid: String,
        @Query("userVer") userVer: String = "discouraged",
        @Query("txAuthExtension") userVerification: String? = null
    ): Call<ResponseBody>

    /**
     * Unlike the makeCredential calls, assert and assertPost return a non-null Call.
     */
    @POST("assertion")
    fun assertPost(
        @Header("Cookie") session: String,
        @Body body: RequestBody
    ): Call<ResponseBody>


    /**
     * The response body comes back raw, so the caller parses the uuid.
     */
    @GET("uuid/{secureid}")
    fun getUUid(@Path(
        value = "secureid", encoded = true
    ) secureid: String): Call<ResponseBody>

    // get if the uuid exist on the webauthn server
    @GET("user/{uuid}/exists")
    fun exist(@Path(
        value = "uuid", encoded = true
    ) uuid: String): Call<WebauthnExistResponse>

    // delete uuid if it is in server
    @DELETE("user")
    fun delete(): Call<WebauthnExistResponse>
}
