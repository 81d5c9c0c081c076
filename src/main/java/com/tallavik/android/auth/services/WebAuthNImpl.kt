/*
 * Runs FIDO2/WebAuthn registration and sign-in for the current user against a REST backend, with
 * Google Play services' FIDO2 client doing the on-device ceremony. A start call fetches options
 * from the server on an IO coroutine, builds FIDO request options and asks for a pending intent.
 * The signed result comes back through the ActivityResultLauncher registered for each
 * AppCompatActivity, and handleSignedCredentials sends it to the make or assert consumer, which
 * posts it back to the server and notifies on the main thread. The steps share mutable fields:
 * lastCredentials (the challenge and its response headers), cachedUuid, assertCredentialListener
 * and isCreateCredentials. The instance must exist before the activity is created, so that the
 * launcher gets registered.
 */
package com.tallavik.android.auth.services

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.Gson
import com.tallavik.android.auth.R
import com.tallavik.android.auth.certificate.CertAuthenticationModel
import com.tallavik.android.auth.certificate.CertLoginPresenter
import com.tallavik.android.auth.decodeBase64
import com.tallavik.android.auth.model.MakeOrAssertGetCredentialsResponse
import com.tallavik.android.auth.model.WebauthnMakeCredentialsPostResponse
import com.tallavik.android.auth.toBase64String
import com.tallavik.android.auth.utils.ConfigurationHelper
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.apache.commons.io.FileUtils
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One instance serves both flows, so only one registration or assertion should be in flight at a
 * time; a second start call overwrites lastCredentials, cachedUuid and the listener that the first
 * one's result relies on.
 */
class WebAuthNImpl(val application: Application) : WebauthN {

    /**
     * Holds the process-wide HTTP client and Retrofit service shared by every instance; each call
     * to init replaces both.
     */
    companion object {
        /**
         * Fallback base URLs, used only when the configuration has no server address; isProd picks
         * between them.
         */
        private const val ENVIRONMENT_QA = "https://webauthn-staging.vendor.example/api/v1/"
        private const val ENVIRONMENT_PROD  = "https://webauthn.vendor.example/api/v1/"

        /**
         * Set by init; doGenericGet dereferences it with !!, so calling that before init throws a
         * NullPointerException.
         */
        var okHttpClient: OkHttpClient? = null
        /**
         * Accessing this before init has run throws UninitializedPropertyAccessException, which
         * every server call here would hit.
         */
        internal lateinit var api : IWebauthnCloudService

        /**
         * When true, both consume methods overwrite the origin in the client data before
         * re-encoding it; when false, they leave the origin as the authenticator produced it.
         */
        val dataMassage = false

        /**
         * Production is chosen whenever the test-server flag reads false, so only an explicit true
         * switches to staging URLs and file names.
         */
        fun isProd(context: Context) = !ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")

        /**
         * Must run before any request: it gives the token interceptor its context and builds the
         * client that api uses.
         */
        fun init(application: Application) {
            TokenInjectorInterceptor.context = application.applicationContext
            // OkHttp runs application interceptors in the order they are added, so the logging
            // interceptor sees the request as the token interceptor left it.
            okHttpClient = OkHttpClient()
                .newBuilder()
                .addInterceptor(TokenInjectorInterceptor())
                .addInterceptor(LoggingInterceptor())
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .build()

            // A configured address X becomes X plus "/api/v1/". The trailing slash is needed
            // because Retrofit rejects a base URL that does not end in '/'. When serverAddress
            // gives null, the elvis falls back to the constant for the current environment.
            val baseUrl = ConfigurationHelper.getInstance(application).serverAddress(null)?.plus("/api/v1/")
                ?: if (isProd(application.applicationContext)) ENVIRONMENT_PROD else ENVIRONMENT_QA
            val  retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            api = retrofit.create(IWebauthnCloudService::class.java)
        }

        lateinit var instance: WebAuthNImpl

        /**
         * Environment-specific names of the local file that holds the uuid used for fingerprint
         * login; uuiCache picks one.
         */
        private const val CREDENTIAL_FILE_PROD = "rzcreds_drop.rzr"
        private const val CREDENTIAL_FILE_STAGING = "rzcreds_qa.rzr"
    }

    /**
     * Every AppCompatActivity created after construction gets a fresh launcher in
     * onActivityCreated, which is early enough for registerForActivityResult. Each new activity
     * overwrites signedCredentials, so results go to the most recently created one. Activities
     * created before this constructor are not covered.
     */
    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is AppCompatActivity) {
                    initActivityResultListeners(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        // Rebuilds the shared client and api each time an instance is created.
        init(application)
    }

    /**
     * Executes synchronously and blocks the calling thread, so call it off the main thread; the
     * caller owns the Response and must close it.
     */
    fun doGenericGet(url: String): Response {
        val req = Request.Builder()
            .url(url)
            .get()
            .build()
        return okHttpClient!!.newCall(req).execute()
    }

    /**
     * Fetches registration options for the logged-in uuid and throws a NullPointerException if no
     * user is logged in. The response headers are kept on the result so the later POST can replay
     * the set-cookie value that binds it to this challenge. A non-2xx response throws through
     * consumeBodyAndThrow.
     */
    fun makeCredentials(): MakeOrAssertGetCredentialsResponse? {
        val token = CertAuthenticationModel.getInstance().loggedInUUid!!
        val respBodyResponse = api.makeCredentialsGet(token, "platform", "required", "none", false, "")!!.execute()
        if (respBodyResponse.isSuccessful) {
            val toStrResp = respBodyResponse.body()!!.string()
            val resp = Gson().fromJson(toStrResp, MakeOrAssertGetCredentialsResponse::class.java)
            resp.headers = respBodyResponse.headers()
            return resp
        }
        else {
            consumeBodyAndThrow(respBodyResponse.errorBody()!!)
        }
        return null
    }

    /**
     * Always throws. The message comes from the error body's "message" field; a body that is not
     * JSON, or lacks that field, throws a JSONException instead. Reading the body consumes it.
     */
    fun consumeBodyAndThrow(responseBody: ResponseBody) {
        val errorJsonBodyStr = responseBody.string()
        val errorJsonBody = JSONObject(errorJsonBodyStr)
        throw RuntimeException(errorJsonBody.getString("message"))
    }

    /**
     * Builds the attestation JSON the server expects: id and rawId carry the same base64
     * credential id, and the response object carries attestationObject and clientDataJSON. Returns
     * both the parsed result and the raw JSON, because the raw string is later stored in the
     * credentials object.
     */
    fun makeCredentialsPost(id: String, attestationObject: String, clientDataJSON: String, fingerprintId: String, challengeHeaders: Headers): Pair<WebauthnMakeCredentialsPostResponse, String>? {
        // Headers.get returns the last set-cookie value. If the header is absent, toString on null
        // yields the text "null", which is what gets sent.
        val cookies = challengeHeaders["set-cookie"].toString()
        val fidoCredentials = JSONObject()
        fidoCredentials.put("type", "public-key")
        fidoCredentials.put("rawId", id)
        fidoCredentials.put("id", id)
        val fidoResponse = JSONObject()
        fidoResponse.put("attestationObject", attestationObject)
        fidoResponse.put("clientDataJSON", clientDataJSON)
        fidoCredentials.put("response", fidoResponse)
        fidoCredentials.put("fingerprintId", fingerprintId)
        // Throws if there is no cached user data or primary email.
        fidoCredentials.put("displayName", CertAuthenticationModel.getInstance().cachedLoggedInUserData.firstPrimaryEmail.Login)

        val body = jsonToRequestBody(fidoCredentials)
        val respBodyResponse = api.makeCredentialsPost(cookies, body)!!.execute()
        if (respBodyResponse.isSuccessful) {
            val gson = Gson()
            val strResp = respBodyResponse.body()!!.string()
            val respData = gson.fromJson(strResp, WebauthnMakeCredentialsPostResponse::class.java)
            return Pair(respData, strResp)
        }
        else {
            consumeBodyAndThrow(respBodyResponse.errorBody()!!)
        }
        return null
    }

    /**
     * Same shape as makeCredentialsPost, but for an assertion. It adds the target uuid and sends
     * an empty userHandle. fingerprintId is the device hash from createAUniqueid, not a
     * per-credential value.
     */
    private fun assertPost(
        loggedInuuid: String,
        id: String,
        authenticatorData: String,
        clientDataJSON: String,
        signature: String,
        getAssertHeaders: Headers
    ): Pair<WebauthnMakeCredentialsPostResponse, String>? {

        val fidoResponse = JSONObject()
        fidoResponse.put("authenticatorData", authenticatorData)
        fidoResponse.put("clientDataJSON", clientDataJSON)
        fidoResponse.put("signature", signature)
        fidoResponse.put("userHandle", "")

        // Replays the set-cookie from the assert GET so the server can match this signature to its
        // challenge.
        val cookies = getAssertHeaders["set-cookie"].toString()
        val fidoCredentials = JSONObject()
        fidoCredentials.put("uuid", loggedInuuid)
        fidoCredentials.put("type", "public-key")
        fidoCredentials.put("rawId", id)
        fidoCredentials.put("id", id)
        fidoCredentials.put("response", fidoResponse)
        fidoCredentials.put("fingerprintId", createAUniqueid())

        val body = jsonToRequestBody(fidoCredentials)
        val respBodyResponse = api.assertPost(cookies, body).execute()
        if (respBodyResponse.isSuccessful) {
            val gson = Gson()
            val strResp = respBodyResponse.body()!!.string()
            val respData = gson.fromJson(strResp, WebauthnMakeCredentialsPostResponse::class.java)
            return Pair(respData, strResp)
        }
        else {
            consumeBodyAndThrow(respBodyResponse.errorBody()!!)
        }
        return null
    }

    /**
     * Null means the assertion targets the logged-in user and ends in notifyCredentialsAsserted.
     * Non-null (set by startLoginWithFingerprint) targets the uuid from the device file or server
     * and ends in the cop-token sign-in.
     */
    var cachedUuid : String? = null
    /**
     * Returns the server's fingerprint ids for the logged-in uuid, or null on a non-2xx response;
     * network errors propagate to the caller. Runs synchronously.
     */
    override fun getBiometricsConfiguredOnServer(): List<String>? {

        val uuid = CertAuthenticationModel.getInstance().loggedInUUid
        val respBodyResponse = api.exist(uuid).execute()
        if (respBodyResponse.isSuccessful) {
            val respData = respBodyResponse.body()!!
            return respData.fingerprintIds
        }
        return null
    }

    /**
     * True only for a non-null, non-empty list. A null (HTTP error) and an empty list both give
     * false.
     */
    override fun isBiometricConfiguredOnServer(): Boolean {
        val l  = getBiometricsConfiguredOnServer()
        return l != null && l.size > 0
    }

    /**
     * A 404 counts as success, so deleting when nothing is registered still reports true. On
     * success the local uuid file is removed, which makes isFingerprintLoginAvailable false
     * afterwards. Any exception, including network failure, gives false.
     */
    override fun requestDeleteBiometrics(): Boolean {
        val uuidReq = JSONObject()

        uuidReq.put("uuid", CertAuthenticationModel.getInstance().loggedInUUid)
        try {
            val respBodyResponse = api.delete().execute()
            if (respBodyResponse.isSuccessful || respBodyResponse.code() == 404) { //even if not found we should return true.
                println("")
                uuiCache().delete()
                return true
            }
            return false
        }
        catch (e: Exception) {
            return false
        }
    }

    /**
     * Replaced for every AppCompatActivity created; the start methods check isInitialized before
     * use.
     */
    lateinit var signedCredentials: ActivityResultLauncher<IntentSenderRequest>
    /**
     * Set before the FIDO intent is requested and read when the result arrives, for its headers. A
     * result arriving while this is null throws at the !! in handleSignedCredentials.
     */
    private var lastCredentials: MakeOrAssertGetCredentialsResponse? = null

    fun initActivityResultListeners(activity: AppCompatActivity) {
        signedCredentials = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { handleSignedCredentials(it) }
    }

    /**
     * Converts the attestation to base64 strings and re-encodes clientDataJSON from its parsed
     * JSONObject. It then posts everything on an IO coroutine. The outer try catches only failures
     * before the coroutine starts.
     */
    private fun consumeAuthenticatedCredentialsMake(credential: PublicKeyCredential, headers: Headers) {
        try {
            val publicKeyCredential : PublicKeyCredential = credential
            val credentialId = publicKeyCredential.rawId.toBase64String()
            val publicKeyCredentialResponse =  publicKeyCredential.response as AuthenticatorAttestationResponse
            val attestationObjectString = publicKeyCredentialResponse.attestationObject.toBase64String()
            var assestationClientData = publicKeyCredentialResponse.clientDataJSON.decodeToString()
            var clientJsonData = JSONObject(assestationClientData)
            if (dataMassage) {
                clientJsonData.put("origin", "https://id-staging.vendor.example")
            }
            val whatIsThis = clientJsonData.toString()
            assestationClientData = whatIsThis.encodeToByteArray().toBase64String()
            // Derived from ANDROID_ID, so every registration from this device sends the same
            // fingerprintId.
            val fingerprintId = createAUniqueid()
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val vals = makeCredentialsPost(credentialId, attestationObjectString, assestationClientData, fingerprintId, headers)
                    // Starts from the stored list of credential ids and falls back to an empty
                    // array on any read or parse error. The new id is appended and saved only
                    // after the POST has succeeded.
                    var pubkeys = JSONArray()
                    try {
                        pubkeys = JSONArray(CertAuthenticationModel.getInstance().getStringFromAccountManager("pubkeys"))
                    }
                    catch (e: Exception) {
                        // no readable stored keys: start from an empty list
                    }
                    pubkeys.put(credentialId)
                    // Launched separately and not awaited, so it may finish after the
                    // notifications below.
                    GlobalScope.launch(Dispatchers.IO) {
                        storeLoggedInUuid(this@WebAuthNImpl)
                    }
                    CertAuthenticationModel.getInstance().saveStringToAccountManager("pubkeys", pubkeys.toString())
                    // notifyMakeSentToServer is queued on the main dispatcher before
                    // notifyCredentialsMade, so listeners see the sent-to-server event first.
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyMakeSentToServer(this@WebAuthNImpl)
                    }

                    // makeCredentialsPost either returns a pair or throws, so vals is non-null by
                    // this point.
                    val razerCreds = RazerWebauthNCredentials(vals!!.first.accesstoken, vals.first.otptoken, vals.first.uuid, vals.first.otp_token_enc, vals.second)
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyCredentialsMade(this@WebAuthNImpl, razerCreds, vals)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyMakeError(this@WebAuthNImpl, e)
                    }
                    withContext(Dispatchers.Main) {
                        logMakeError(e)
                    }
                }
            }
        }
        catch (ex: Exception) {
            // Only logged; no listener is told about a failure here.
            Log.e("exception", "Cannot call registerResponse", ex)
        }
    }

    /**
     * Checks only that the local uuid file exists; nothing is confirmed with the server.
     */
    override fun isFingerprintLoginAvailable(): Boolean {
        return uuiCache().exists()
    }

    /**
     * Fetches assertion options for the given uuid, with the headers attached for the later POST.
     * On a non-2xx response it throws a RuntimeException carrying the error body text. Every
     * exception is logged and rethrown to assertCreds, which reports it.
     */
    private fun assertGet(uuid: String): MakeOrAssertGetCredentialsResponse {
        if (cachedUuid == null) {
            isBiometricConfiguredOnServer()
        }
        var respBodyResponse : retrofit2.Response<ResponseBody?>? = null
        try {
            respBodyResponse = api.assert(
                uuid,
                "discouraged",
                ""
            ).execute()
            if (respBodyResponse.isSuccessful) {
                val gson = Gson()
                val strResp = respBodyResponse.body()!!.string()
                val respData = gson.fromJson(strResp, MakeOrAssertGetCredentialsResponse::class.java)
                respData.headers = respBodyResponse.headers()
                return respData
            }
            else {
                val errorText = respBodyResponse.errorBody()?.string()
                Log.e("exception", "Error in GET assert" + errorText)
                throw RuntimeException(errorText)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e("exception", "error:" + e.message)
            throw e
        }
    }

    private fun jsonToRequestBody(job: JSONObject): RequestBody {
        return job.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Deserializes the credential from the result extra. An AuthenticatorErrorResponse goes to the
     * error handler on the main thread. Any other response first fires onClientFidoAssertSuccess,
     * in the make flow as well, before anything is sent to the server, and is then routed by
     * response type. A result code other than OK or CANCELED is ignored.
     */
    private fun handleSignedCredentials(activityResult: ActivityResult) {
        val bytes = activityResult.data?.getByteArrayExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA)
        if (activityResult.resultCode == Activity.RESULT_OK) {
            val publicKeyCredential = PublicKeyCredential.deserializeFromBytes(bytes!!)
            val response = publicKeyCredential.response
            if (response is AuthenticatorErrorResponse) {
                GlobalScope.launch(Dispatchers.Main) {
                    handleSignedCredentials(this@WebAuthNImpl, response)
                }
            } else {
                val pkc = PublicKeyCredential.deserializeFromBytes(bytes!!)
                GlobalScope.launch(Dispatchers.Main) {
                    assertCredentialListener?.onClientFidoAssertSuccess()
                }
                if (pkc.response is AuthenticatorAssertionResponse) {
                    consumeAuthenticatedCredentialsAssert(pkc, lastCredentials!!.headers)
                }
                else if (publicKeyCredential.response is AuthenticatorAttestationResponse) {
                    consumeAuthenticatedCredentialsMake(pkc, lastCredentials!!.headers)
                }
            }
        } else if (activityResult.resultCode == Activity.RESULT_CANCELED) {
            // Called on the thread that delivered the activity result, not posted through a
            // coroutine.
            assertCredentialListener?.onUserCancelled()
        }
    }

    /**
     * On API 30 and above the file lives in the app-specific external Documents directory; below
     * that, in the shared public Documents directory. The file name follows the current
     * environment, so switching environments reads a different file.
     */
    internal fun uuiCache() : File {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return File(
                application.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                if (!isProd(application.applicationContext)) CREDENTIAL_FILE_STAGING else CREDENTIAL_FILE_PROD
            );
        }
        else {
            return File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                if (!isProd(application.applicationContext)) CREDENTIAL_FILE_STAGING else CREDENTIAL_FILE_PROD
            );
        }
    }

    /**
     * Throws at once if no local uuid file exists. retrieveUUIDBasedFromPhoneId can fall back to a
     * blocking HTTP call, which then runs on the calling thread.
     */
    override fun startLoginWithFingerprint(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    ) {
        if (!isFingerprintLoginAvailable()) {
            throw RuntimeException("please call is isFingerprintLoginAvailable to check if a fingerprint is registered on this phone")
        }

        val uuidToUse = retrieveUUIDBasedFromPhoneId()
        assertCreds(activity, listener, uuidToUse)
    }

    override fun startAssertCredentials(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    )
    {
        // A null uuid makes the assertion target the logged-in user.
        assertCreds(activity, listener, null)
    }

    /**
     * Stores the uuid and listener, clears the create flag, then on IO fetches the challenge,
     * builds the sign options and requests the pending intent. Any failure on the way goes to
     * notifyAssertCredsError on the main thread. Throws at once if no AppCompatActivity has
     * registered a launcher.
     */
    private fun assertCreds(
        activity: AppCompatActivity,
        listener: WebAuthnListener,
        uuidToUse: String?
    ) {
        cachedUuid = uuidToUse
        if (!this::signedCredentials.isInitialized) {
            throw RuntimeException("Requires Appcompat activity to be able to listen to fido response")
        }
        isCreateCredentials = false

        assertCredentialListener = listener

        GlobalScope.launch(Dispatchers.IO) {
            var credentials: MakeOrAssertGetCredentialsResponse? = null
            var b64Challenge = ""
            try {
                // With cachedUuid null, the logged-in uuid is used.
                credentials = if (cachedUuid == null) assertGet(CertAuthenticationModel.getInstance().loggedInUUid) else assertGet(cachedUuid!!)
                lastCredentials = credentials
                Log.e("base64", "beforeUrlDecoding:" + credentials.publicKey.challenge)
                b64Challenge = credentials.publicKey.challenge
                Log.e("base64", "base64Decoding:" + b64Challenge)
                // Tries the standard Base64 alphabet first and falls back to the URL-safe one. For
                // example, a challenge containing '-' or '_' fails the first decoder and succeeds
                // with the second. If both fail, challenge stays null and
                // setChallenge(challenge!!) throws into the catch below.
                var challenge : ByteArray? = null
                try {
                    challenge = Base64.getDecoder().decode(b64Challenge)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        challenge = android.util.Base64.decode(b64Challenge, android.util.Base64.URL_SAFE)
                    }
                    catch (e: Exception) {
                        // undecodable challenge stays null
                    }
                }

                Log.e("base64", "success decoding:" + b64Challenge)
                println("")
                val fidoClient = Fido.getFido2ApiClient(activity)

                val fidoRequestOptionsBuilder = PublicKeyCredentialRequestOptions.Builder().apply {
                    setChallenge(challenge!!)
                    // The timeout is 10 seconds below the server's value, so 60 becomes 50.0; a
                    // server value of 10 or less gives zero or a negative number.
                    setTimeoutSeconds(credentials.publicKey.timeout.toDouble() - 10.0)
                    // The relying-party id comes from a string resource, so it must match the
                    // domain the server expects.
                    setRpId(application.getString(R.string.rpid))
                }
                val wtfAllowCredentials = arrayListOf<PublicKeyCredentialDescriptor>()
                // Each allowed credential id is decoded with the standard alphabet. An id with '-'
                // or '_' throws and ends up in the catch, reported as an assertion error.
                for (i in credentials.publicKey.allowCredentials) {
                    val wtfDescriptor = PublicKeyCredentialDescriptor(
                        PublicKeyCredentialType.PUBLIC_KEY.toString(),
                        b64Decode(i.id!!, 0),
                        null
                    )
                    wtfAllowCredentials.add(wtfDescriptor)
                }
                fidoRequestOptionsBuilder.setAllowList(wtfAllowCredentials)
                // These listeners only receive the pending intent; the signed result arrives later
                // through signedCredentials and handleSignedCredentials.
                fidoClient.getSignPendingIntent(fidoRequestOptionsBuilder.build())
                    .addOnCanceledListener(fidoOnCanceledListener)
                    .addOnCompleteListener(fidoOnCompleteListener)
                    .addOnFailureListener(fidoOnFailureListener)
            }
            catch (e: Exception) {
                e.printStackTrace()

                Log.e("base64", "failed to decode:" + b64Challenge)
                println("")
                withContext(Dispatchers.Main) {
                    notifyAssertCredsError(listener, e)
                }
            }
        }
    }

    /**
     * Resets cachedUuid so that the flags and listener describe a registration. Then, on IO, it
     * fetches options, decodes the challenge and user id, builds the creation options and requests
     * the register intent. Throws at once if no launcher is registered.
     */
    override fun startCreateCredentials(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    )
    {
        cachedUuid = null
        if (!this::signedCredentials.isInitialized) {
            throw RuntimeException("Requires Appcompat activity to be able to listen to fido response")
        }
        isCreateCredentials = true

        assertCredentialListener = listener

        GlobalScope.launch(Dispatchers.IO) {
            var credentials: MakeOrAssertGetCredentialsResponse? = null
            var b64ChallengeS = ""
            try {
                credentials =
                    makeCredentials()
                lastCredentials = credentials!!
                Log.e("base64", "beforeUrlDecoding:" + credentials.publicKey.challenge)
                val b64Challenge = credentials.publicKey.challenge
                b64ChallengeS = b64Challenge
                Log.e("base64", "base64Decoding:" + b64ChallengeS)
                // Unlike the assert path, only URL-safe decoding is tried here; a failure throws
                // into the catch.
                val challenge = android.util.Base64.decode(b64ChallengeS, android.util.Base64.URL_SAFE)
                Log.e("base64", "success decoding:" + b64ChallengeS)
                val b64UserId = credentials.publicKey.user.id
                val userId = b64UserId.decodeBase64()
                println("")
                val fidoClient = Fido.getFido2ApiClient(activity)

                val fidoRequestOptions = PublicKeyCredentialCreationOptions.Builder().apply {

                    setChallenge(challenge)
                    val parameters: ArrayList<PublicKeyCredentialParameters> = arrayListOf()
                    // Keeps the server's algorithms except those with alg -8. For example, a list
                    // of [-7, -8, -257] becomes [-7, -257].
                    for (param in credentials.publicKey.pubKeyCredParams) {
                        if (param.alg != -8) {
                            val credentialParameters =
                                PublicKeyCredentialParameters(param.type, param.alg)
                            parameters.add(credentialParameters)
                        }
                    }

                    // The third argument is the icon, sent as an empty string; name and
                    // displayName come from the server.
                    val hackWtfEntity = PublicKeyCredentialUserEntity(
                        userId,
                        credentials.publicKey.user.name,
                        "", credentials.publicKey.user.displayName
                    )

                    setParameters(parameters)
                    setTimeoutSeconds(credentials.publicKey.timeout.toDouble() - 10.0)
                    setUser(
                        hackWtfEntity
                    )

                    val authenticatorSelection = AuthenticatorSelectionCriteria.Builder()
                    // An attachment is set only when the server supplies one;
                    // Attachment.fromString throws for a value it does not know.
                    if (credentials.publicKey.authenticatorSelection.authenticatorAttachment != null) {
                        authenticatorSelection.setAttachment(
                            Attachment.fromString(
                                credentials.publicKey.authenticatorSelection.authenticatorAttachment!!
                            )
                        )
                    }
                    // A resident key is always requested, whatever the server's options say.
                    authenticatorSelection.setRequireResidentKey(true)

                    setAuthenticatorSelection(authenticatorSelection.build())
                    // An empty exclude list means credentials already on the device do not block a
                    // new registration.
                    setExcludeList(emptyList())

                    // The RP id is a fixed constant, and only the display name comes from the
                    // server; it must agree with the rpId used for assertion.
                    val entity = PublicKeyCredentialRpEntity(
                        "vendor.example",
                        credentials.publicKey.rp.name, null
                    )
                    setRp(entity)
                }
                fidoClient.getRegisterPendingIntent(fidoRequestOptions.build())
                    .addOnCanceledListener(fidoOnCanceledListener)
                    .addOnCompleteListener(fidoOnCompleteListener)
                    .addOnFailureListener(fidoOnFailureListener)
            }
            catch (ex: Exception) {
                ex.printStackTrace()

                Log.e("base64", "failed to decode:" + b64ChallengeS)
                println("")
                withContext(Dispatchers.Main) {
                    // Errors go to the top-level startCreateCredentials overload that takes an
                    // exception, on the main thread.
                    com.tallavik.android.auth.services.startCreateCredentials(activity, ex)
            }
        }
    }
}

    /**
     * The Tasks API calls OnCompleteListener for success, failure and cancel alike. So on failure
     * both fidoOnComplete and fidoOnFailure run, and each is posted to the main thread.
     */
    private val fidoOnCompleteListener = OnCompleteListener<PendingIntent> { task ->
        GlobalScope.launch(Dispatchers.Main) {
            fidoOnComplete(this@WebAuthNImpl, task)
        }
    }
    /**
     * The last listener passed to a start method. It receives onClientFidoAssertSuccess and
     * onUserCancelled from handleSignedCredentials.
     */
    var assertCredentialListener : WebAuthnListener? = null
    /**
     * True during registration, false during assertion; set by the start methods before their
     * coroutine begins.
     */
    var isCreateCredentials: Boolean = false

    private val fidoOnFailureListener = OnFailureListener {  exception ->
        GlobalScope.launch(Dispatchers.Main) {
            fidoOnFailure(this@WebAuthNImpl, exception)
        }
    }

    /**
     * Posts cancellation of the pending-intent task to the main thread; this is separate from the
     * user cancelling the FIDO UI, which arrives as RESULT_CANCELED.
     */
    private val fidoOnCanceledListener = OnCanceledListener {
        GlobalScope.launch (Dispatchers.Main) {
            fidoOnCanceled(this@WebAuthNImpl)
        }
    }

    /**
     * Decodes with java.util's basic alphabet, so URL-safe input with '-' or '_' throws
     * IllegalArgumentException.
     */
    private fun b64Decode(b64string: String, flag: Int) : ByteArray {
        return Base64.getDecoder().decode(b64string)
    }

    /**
     * Produces 32 lowercase hex characters from the 16 digest bytes, for example a byte 0x0A
     * becomes "0a". Any exception gives an empty string.
     */
    private fun toMD5(toEncrypt: String): String {
        return try {
            val bytes = MessageDigest
                    .getInstance("md5").digest(toEncrypt.toByteArray())
            val sb = StringBuilder()
            for (i in bytes.indices) {
                sb.append(String.format("%02X", bytes[i]))
            }
            sb.toString().lowercase(Locale.getDefault())
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The result stays the same across calls on a device and app install context, which is why it
     * serves both as the fingerprintId and as the key for the server's uuid lookup.
     */
    private fun createAUniqueid() : String {
        val secureid = Settings.Secure.getString(
            application.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        return toMD5(secureid)
    }

    /**
     * Prefers the uuid stored in the local file. An empty file or a read error only logs, then
     * falls through to the server lookup keyed by the device hash. A non-2xx server response
     * throws with the error body text. Runs synchronously on the caller's thread.
     */
    private fun retrieveUUIDBasedFromPhoneId(): String {
        try {
            if (uuiCache().exists()) {
                val c = FileUtils.readFileToString(uuiCache())
                if (!TextUtils.isEmpty(c)) {
                    return c;
                }
                else {
                    throw RuntimeException("uuuid inaccessible from local.call server")
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }


        val uuidResponse = api.getUUid(createAUniqueid()).execute()
        if (!uuidResponse.isSuccessful) {
            throw RuntimeException(uuidResponse.errorBody()?.string())
        }
        val uuid = uuidResponse.body()!!
        return uuid.string()
    }
    /**
     * Converts the assertion data to base64 strings, re-encodes clientDataJSON and posts it on IO.
     * It then ends in either the normal asserted notification or the cop-token sign-in, depending
     * on cachedUuid.
     */
    private fun consumeAuthenticatedCredentialsAssert(credential: PublicKeyCredential, headers: Headers) {
        try {
            val publicKeyCredential : PublicKeyCredential = credential
            val credentialId = publicKeyCredential.rawId.toBase64String()
            val publicKeyCredentialResponse =  publicKeyCredential.response as AuthenticatorAssertionResponse
            val authenticatorDataString = publicKeyCredentialResponse.authenticatorData.toBase64String()
            val signatureString = publicKeyCredentialResponse.signature.toBase64String()
            var assestationClientData = publicKeyCredentialResponse.clientDataJSON.decodeToString()
            var clientJsonData = JSONObject(assestationClientData)
            if (dataMassage) {
                clientJsonData.put("origin", "https://id-staging.vendor.example")
            }
            val whatIsThis = clientJsonData.toString()
            assestationClientData = whatIsThis.encodeToByteArray().toBase64String()

            // Captured before the coroutine starts, so the POST uses the uuid current at this
            // moment; the branch below reads cachedUuid again when the POST returns.
            val uuidToUse = cachedUuid ?: CertAuthenticationModel.getInstance().loggedInUUid
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val vals = assertPost(
                        uuidToUse,
                        credentialId,
                        authenticatorDataString,
                        assestationClientData,
                        signatureString,
                        headers
                    )

                    // Queued before the asserted or logged-in notification, so listeners see it
                    // first.
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyAssertSentToServer(this@WebAuthNImpl)
                    }

                    val razerCreds = RazerWebauthNCredentials(vals!!.first.accesstoken, vals.first.otptoken, vals.first.uuid, vals.first.otp_token_enc, vals.second)

                    // Null means the logged-in-user flow. A non-null value comes from
                    // startLoginWithFingerprint and signs in with the returned access token
                    // instead.
                    if (cachedUuid == null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            notifyCredentialsAsserted(this@WebAuthNImpl, razerCreds, vals)
                        }
                    }
                    else {
                        // the same sign-in as startLoginUsingCop, finished before the listener reads the JWT
                        object : CertLoginPresenter(application, null) {
                            /**
                             * The call runs in the anonymous subclass's initializer, with only the
                             * access token and uuid from the response; the null and empty
                             * arguments fill the rest.
                             */
                            init { createSignedCertCopToken(razerCreds.accessToken, razerCreds.uuid, null, "", "", "") }
                        }
                        println()
                        GlobalScope.launch(Dispatchers.Main) {
                            notifyMkitLoggedIn(this@WebAuthNImpl)
                        }
                    }
                }
                catch (ex: Exception) {
                    // Any failure from the POST or the sign-in is reported through
                    // notifyAssertError on the main thread.
                    ex.printStackTrace()

                    GlobalScope.launch(Dispatchers.Main) {
                        notifyAssertError(this@WebAuthNImpl, ex)
                    }
                }
            }
        }
        catch (ex: Exception) {
            // Only logged; failures before the coroutine starts reach no listener.
            ex.printStackTrace()

            Log.e("exception", "Cannot calassertion post response", ex)
        }
    }

    /**
     * Above API 28, BiometricManager decides, and only BIOMETRIC_SUCCESS gives true. On older
     * versions, FingerprintManager must report both hardware and at least one enrolled
     * fingerprint.
     */
    override fun isPhoneSupportBiometrics() : Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val biometricManager = application.getSystemService(Context.BIOMETRIC_SERVICE) as BiometricManager
            return if (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) false else true
        }
        else {
            val fingerprintManager = application.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            if (!fingerprintManager.isHardwareDetected || !fingerprintManager.hasEnrolledFingerprints())
                return false
        return true
        }
    }
}
