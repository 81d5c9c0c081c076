/*
 * Drives an animated login screen that moves between a row of landing buttons and sign-in, sign-up
 * and forgot-password forms, with the current form kept in currentMode (null means the landing
 * buttons). A button tap calls animateOutSignUpSignHolder, which sets the mode, reshapes the
 * fields and runs staggered fade and slide animations. Back calls animateInSignUpSignHolder to
 * reverse them, and toggleSignInOrSignUP swaps sign-in and sign-up in place. Text watchers and
 * focus listeners feed checkForEmailAndPass, which decides whether the submit button is enabled,
 * and go() hands the submit to the login, create-account or forgot-password presenter for the
 * mode. Those presenters and the Google, Facebook and Twitch presenters report back through the
 * view callbacks, which mostly hide progress, show errors or start the next activity.
 */
package com.tallavik.android.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.autofill.AutofillManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.tallavik.android.auth.certificate.CertAuthenticationModel
import com.tallavik.android.auth.certificate.CertCreateAccountPresenter
import com.tallavik.android.auth.certificate.CertSSIFacebookPresenter
import com.tallavik.android.auth.certificate.CertSSIGooglePresenter
import com.tallavik.android.auth.certificate.CertSSITwitchPresenter
import com.tallavik.android.auth.model.ModelCache
import com.tallavik.android.auth.model.PasswordRuleModel
import com.tallavik.android.auth.model.RazerRemoteConfiguration
import com.tallavik.android.auth.model.SynapseAuthenticationModel
import com.tallavik.android.auth.presenter.OOBECreateAccountPresenter
import com.tallavik.android.auth.presenter.OOBEPresenter
import com.tallavik.android.auth.services.TOSGetIntentService
import com.tallavik.android.auth.utils.ConfigurationHelper
import com.tallavik.android.auth.view.OOBEiCreateAccountView
import com.tallavik.android.auth.view.OOBEiSSIView
import com.tallavik.android.ui.R
import com.tallavik.android.ui.base.IntentFactory
import com.tallavik.android.ui.content_provider.RazerContentTokenProvider
import com.tallavik.android.ui.presenter.ForgotPasswordPresenter
import com.tallavik.android.ui.presenter.Presenter
import com.tallavik.android.ui.utils.LoginUtils
import com.tallavik.android.ui.utils.UiUtils
import com.tallavik.android.ui.view.ForgotPasswordView
import com.tallavik.android.ui.widgets.rzrdialog.RzrDialogFragment

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements three view interfaces so that the presenters built in onCreate can read the form
 * through getters such as getEmail and getRazerid and can report results through the callbacks
 * below. mLoginPresenter and the layout views are used here without being declared in this class,
 * so they come from CuxV4StartActivity.
 */
class StartActivityV4 : CuxV4StartActivity(), OOBEiSSIView, OOBEiCreateAccountView, ForgotPasswordView {
    /**
     * The form states of the screen; currentMode holds one of them, or null while the landing
     * buttons are shown. No branch of go() or animateOutSignUpSignHolder handles UPGRADE, and
     * checkForEmailAndPass keeps the submit button disabled in it.
     */
    enum class MODE {
        SIGNUP, SIGNIN, FORGET_PASSWORD, UPGRADE
    }

    /**
     * Shared by the email, razerId and password fields. It validates only when a field loses focus
     * (b is false) and only in SIGNUP, so sign-in and forgot password never show these inline
     * errors. Each branch ignores an empty field, so tabbing through blank fields shows nothing.
     */
    private val focuChangeListener = View.OnFocusChangeListener { view, b ->
        if (!b &&
            MODE.SIGNUP == currentMode
        ) {
            if (view.id == email!!.id) {
                // The email error depends on mLoginPresenter.isEmailValid rather than on a local
                // check of the text, and emailTextWatcher clears it once the presenter reports the
                // address valid.
                if (null != email.text && email.text!!.length > 0 && !mLoginPresenter.isEmailValid) {
                    textInputLayoutEmail!!.error = getString(R.string.cux_toast_text_error_invalid_email)
                }
            } else if (view.id == razerId.id) {
                val length = razerId.text!!.length
                // One to four characters is too short. For example 'abc' (3) shows the range error
                // and hides the check mark, while 'abcde' (5) passes, which matches the
                // five-character threshold in razerIdTextWatcher.
                if (length > 0 && length < 5) {
                    textInputLayoutRazerId!!.isErrorEnabled = true
                    textInputLayoutRazerId.error = getString(R.string.cux_v4_razer_id_must_be_between)
                    razerIdCheck!!.visibility = View.GONE
                }
            } else if (view.id == password.id) {
                val length = password.text!!.length
                // A password of one to seven characters shows passwordError and hides the strength
                // meter; eight or more characters, or an empty field, hides the error. The
                // eight-character minimum matches the length > 7 test in checkForEmailAndPass.
                if (length > 0 && length < 8) {
                    passwordError!!.visibility = View.VISIBLE
                    mStrengthMeterTv!!.visibility = View.GONE
                } else {
                    passwordError!!.visibility = View.GONE
                }
            }
        }
    }
    /**
     * A main-thread handler created in onCreate; razerIdTextWatcher uses it to post
     * checkRazerIdRunnable and to remove a pending post.
     */
    private var mHandler: Handler? = null
    /**
     * Null means the landing buttons are showing. animateOutSignUpSignHolder sets a mode and
     * animateInSignUpSignHolder sets it back to null, except that FORGET_PASSWORD returns to
     * SIGNIN instead.
     */
    private var currentMode: MODE? = null
    private var mSsiGoogle: CertSSIGooglePresenter? = null
    /**
     * Saved to and restored from the instance state under the keys 'lastSSIProvider' and
     * 'lastSSIAccessToken'.
     */
    private var lastSSIProvider: String? = null
    private var lastSSIAccessToken: String? = null
    /**
     * closeKeyboard fetches this on first use and reuses it afterwards.
     */
    private var imm: InputMethodManager? = null
    /**
     * An email passed in the launch intent. When it is present, onCreate fills the field and opens
     * the sign-in form after a delay.
     */
    private var prefilledEmail: String? = null
    private var mCreateAccountPresenter: CertCreateAccountPresenter? = null
    private var mForgotPasswordPresenter: ForgotPasswordPresenter? = null
    /**
     * The coroutine started by checkRazerIdRunnable, kept so that a newer run can cancel one that
     * is still active.
     */
    private var lastRazerIdCheckTask: Job? = null
    private var mGetIntent: Intent? = null
    private var mAuthModel: SynapseAuthenticationModel? = null
    private var mSsiFacebook: CertSSIFacebookPresenter? = null
    private var mssiTwitch: CertSSITwitchPresenter? = null
    /**
     * A language tag built in onResume, for example 'en', or for Chinese 'zh-tw' with the country
     * appended.
     */
    private var langCode6391: String? = null
    private var mNavigatingHome = false
    /**
     * The end radius in pixels of the circular reveal for the Twitch web view. onCreate replaces
     * the placeholder 9999 with the longer screen side, for example 2340 on a 1080 × 2340 display.
     */
    private var maxWidthOrHeight = 9999f
    /**
     * The display height in pixels. The title and landing-button animations slide by 40 percent of
     * it, negated, for example -800 on a 2000 px screen.
     */
    private var screenHeight = 0
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: android.content.Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Turning error display off first removes any error text and the space it reserved.
     * enableError then decides whether the layout is ready to show a later error; removeErrors and
     * the razerId watcher pass true.
     */
    internal fun clearRazerIdError(enableError: Boolean) {
        textInputLayoutRazerId!!.isErrorEnabled = false
        textInputLayoutRazerId.error = null
        textInputLayoutRazerId.isErrorEnabled = enableError
    }

    /**
     * Unlike clearRazerIdError, this leaves error display off. A later assignment to error with a
     * message turns display back on.
     */
    private fun clearEmailError() {
        textInputLayoutEmail!!.isErrorEnabled = false
        textInputLayoutEmail.error = null
    }

    /**
     * Password errors use a separate view rather than the TextInputLayout error, so clearing one
     * means hiding passwordError.
     */
    private fun clearPasswordError() {
        passwordError!!.visibility = View.GONE
    }

    /**
     * onCreate reads these keys back under the same names. If a key is renamed on only one side,
     * that value is silently lost when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("email", email.text.toString())
        outState.putString("password", password.text.toString())
        outState.putString("razerid", razerId.text.toString())
        outState.putString("lastSSIProvider", lastSSIProvider)
        outState.putString("lastSSIAccessToken", lastSSIAccessToken)
    }

    /**
     * Starts TOSGetIntentService so that the terms are fetched before the user submits the sign-up
     * form. If the service is flagged as running and already has a result, it is stopped and
     * started again so that a new fetch replaces that result. If it is not running, it is started
     * once. The flag is set to true after the restart, so the second check skips and the service
     * is not started twice. A running service that has no result yet is left alone.
     */
    private fun preloadTOSForSignup() {
        if (TOSGetIntentService.isRunning && null != TOSGetIntentService.getLastResult()) {
            stopService(Intent(this, TOSGetIntentService::class.java))
            startService(TOSGetIntentService.create(this, null))
            TOSGetIntentService.isRunning = true
        }
        if (!TOSGetIntentService.isRunning) {
            startService(TOSGetIntentService.create(this, null))
        }
    }

    /**
     * The three presenters are constructed before super.onCreate. getPresenters() returns them, so
     * they already exist if the base class's onCreate asks for them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mForgotPasswordPresenter = ForgotPasswordPresenter(this, this)
        mCreateAccountPresenter = CertCreateAccountPresenter(this, this)
        mssiTwitch = CertSSITwitchPresenter(this, this)
        // The Facebook presenter is built only when a Facebook ID is configured, so mSsiFacebook
        // stays null otherwise and getPresenters() holds a null in its slot. If the SDK classes
        // are absent, construction throws NoClassDefFoundError. With an ID configured, that error
        // is logged and turned into a RuntimeException with an explanatory message, which stops
        // startup.
        try {
            if (!TextUtils.isEmpty(
                    ConfigurationHelper.getInstance(this).getString("KEY_STRING_FACEBOOK_ID")
                )
            ) {
                mSsiFacebook = CertSSIFacebookPresenter(this, this)
            }
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, Log.getStackTraceString(e))
            Log.e("exceptionCaught", "exception:" + e.message)
            if (!TextUtils.isEmpty(
                    ConfigurationHelper.getInstance(this).getString("KEY_STRING_FACEBOOK_ID")
                )
            ) {
                throw RuntimeException("You have set Facebookid but did not import authssifacebook sdk. please import the sdk or remove the facebookid in BaseAuthConfig")
            }
        }
        // Google follows the same pattern: mSsiGoogle stays null without a Google ID, and a
        // missing SDK with an ID set ends in a RuntimeException.
        try {
            if (!TextUtils.isEmpty(
                    ConfigurationHelper.getInstance(this).getString("KEY_STRING_GOOGLE_ID")
                )
            ) {
                mSsiGoogle = CertSSIGooglePresenter(this, this)
            }
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, Log.getStackTraceString(e))
            Log.e("exceptionCaught", "exception:" + e.message)
            if (!TextUtils.isEmpty(
                    ConfigurationHelper.getInstance(this).getString("KEY_STRING_GOOGLE_ID")
                )
            ) {
                throw RuntimeException("You have set Googleid but did not import authssigoogle sdk. please import the sdk or remove the googleid in BaseAuthConfig")
            }
        }
        super.onCreate(savedInstanceState)
        // If the activity is already finishing after the base setup, the view wiring below is
        // skipped.
        if (isFinishing) return
        // Chooses one of two base hosts from the test-server flag. It then appends a check path
        // that ends in an open query parameter, so a razerId can be concatenated onto
        // razerIDCheckUrl.
        razerIDCheckUrl = if (ConfigurationHelper.getInstance(this)
                .getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")
        ) "https://ec-staging.example" else "https://ec.example"
        razerIDCheckUrl = "$razerIDCheckUrl/check?rzrid="

        // Restores the values saved in onSaveInstanceState. The text watchers are attached later
        // in this method, so these setText calls do not trigger validation; onResume runs
        // checkForEmailAndPass afterwards.
        if (savedInstanceState != null) {
            email.setText(savedInstanceState!!.getString("email"))
            password.setText(savedInstanceState!!.getString("password"))
            razerId.setText(savedInstanceState!!.getString("razerid"))
            lastSSIAccessToken = savedInstanceState!!.getString("lastSSIAccessToken")
            lastSSIProvider = savedInstanceState!!.getString("lastSSIProvider")
        }
        // Both dimensions are read once from the deprecated defaultDisplay. screenHeight and
        // maxWidthOrHeight keep these values for the life of the activity, even if the screen
        // rotates.
        screenHeight = window.windowManager.defaultDisplay.height
        val screenWidth = window.windowManager.defaultDisplay.width
        // A prefilled email is also set before the watchers are attached, so it is validated later
        // in onResume.
        if (intent != null && intent.hasExtra("email")) {
            prefilledEmail = intent.getStringExtra("email")
            email.setText(prefilledEmail)
        }
        // The activity itself is passed as the SurfaceHolder callback, so surface events reach the
        // callback methods it inherits from its base class.
        surfaceView = findViewById<View>(R.id.surfaceView) as SurfaceView
        surfaceView?.run {
            holder.addCallback(this@StartActivityV4)
        }
        maxWidthOrHeight = Math.max(screenWidth, screenHeight).toFloat()
        // Tapping the background hides the keyboard and moves focus to parent.
        parent.setOnClickListener(View.OnClickListener { closeKeyboard() })
        mGetIntent = intent
        mHandler = Handler(mainLooper)
        // Read from the launch intent with a default of 1 and stored in the companion object, so
        // every instance of this class shares the value.
        mRequestedFieldFlags = mGetIntent!!.getIntExtra("com.tallavik.cux.base.IntentFactory.FIELD_REQUEST_FLAGS_EXTRA", 1)
        // A positive resource id in the configuration replaces the app title text. Zero or a
        // negative value keeps the title from the layout.
        if (ConfigurationHelper.getInstance(this).getInt("KEY_INT_TITLE_RESOURCE") > 0) {
            appTitle!!.setText(
                ConfigurationHelper.getInstance(this).getInt("KEY_INT_TITLE_RESOURCE")
            )
        }
        // The guest button appears only when skipping is configured. During an anonymous upgrade
        // it cancels and finishes, returning to the caller unchanged; otherwise it calls onSkip.
        // showGuest lets the mode animations fade this button out and back in.
        if (ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_HAS_SKIP")) {
            continueAsGuest!!.visibility = View.VISIBLE
            continueAsGuest.setOnClickListener(View.OnClickListener {
                if (anonUpgrade) {
                    setResult(RESULT_CANCELED)
                    finish()
                } else {
                    onSkip()
                }
            })
            if (anonUpgrade) {
                continueAsGuest.setText(R.string.cux_label_continue_as_guest)
            }
            showGuest = true
        } else {
            continueAsGuest!!.visibility = View.INVISIBLE
        }

        // We just want to default the result as canceled when this is shown
        setResult(RESULT_CANCELED, IntentFactory.CreateLoginResultIntent(false, null, null))
        // Reads the cached authentication model once and keeps it in mAuthModel.
        mAuthModel = ModelCache.getInstance(this).authenticationModel
        setLoginRequired(false)
        /* Animate in the signin flow */signIn!!.setOnClickListener(View.OnClickListener {
            // Before animating, the password keyboard action is set to GO so that the last sign-in
            // field can submit directly. The sign-up path below sets NEXT so that focus moves on.
            password!!.imeOptions = EditorInfo.IME_ACTION_GO
            animateOutSignUpSignHolder(MODE.SIGNIN)
        })
        /* Animate in the signup flow */ssiSignup.setOnClickListener(View.OnClickListener { animateOutSignUpSignHolder(MODE.SIGNUP) })
        signUp!!.setOnClickListener(View.OnClickListener {
            password!!.imeOptions = EditorInfo.IME_ACTION_NEXT
            animateOutSignUpSignHolder(MODE.SIGNUP)
        })
        // request for receiving sms if 2fa is enabled
        if (IntentFactory.shasTFA
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECEIVE_SMS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission is requested only when two-factor is on and the permission is not yet
            // held. The request uses code 1.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECEIVE_SMS), 1)
        }
        // Every submit goes through submitRequest, which looks for the test override before it
        // calls go().
        actual_signup_signin!!.setOnClickListener { v -> submitRequest(v) }

        // Adds the listeners
        password.addTextChangedListener(mPasswordTextWacher)
        password.onFocusChangeListener = focuChangeListener
        // With the GO action and an enabled submit button, sign-up moves focus to razerId instead
        // of submitting, because that field still has to be filled; other modes submit. Returning
        // true consumes the action, and every other action falls through to the default handling.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { v, i, keyEvent ->
            val imeActionGo = EditorInfo.IME_ACTION_GO
            if (imeActionGo == i && actual_signup_signin!!.isEnabled) {
                if (currentMode == MODE.SIGNUP)
                    razerId.requestFocus()
                else
                    submitRequest(actual_signup_signin)
                return@OnEditorActionListener true
            }
            false
        })
        email.addTextChangedListener(emailTextWatcher)
        email.onFocusChangeListener = focuChangeListener
        email.setOnEditorActionListener(TextView.OnEditorActionListener { v, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_NEXT) password.requestFocus()
            // Returning false, even after focus has moved, lets the keyboard's default NEXT
            // handling run too.
            false
        })
        // Each field re-runs validation through its own watcher after every change, and the shared
        // focus listener adds the on-blur errors.
        razerId!!.addTextChangedListener(razerIdTextWatcher)
        razerId.onFocusChangeListener = focuChangeListener
        // clear out all the errors when switching between signin and signup or forgot password or back button
        gotoSigninOrSignupText!!.setOnClickListener(View.OnClickListener {
            // The link does different things per mode. In FORGET_PASSWORD it shows the FAQ label,
            // and toggleSignInOrSignUP opens the FAQ page instead of switching forms.
            toggleSignInOrSignUP()
        })

        // remove the terms and condition text
        if (hasSSI()) {
            // When social buttons are present, the outside terms text stays hidden.
            // animateInSignUpSignHolder shows it again only when hasSSI() is false.
            termsOfConditionOutside!!.visibility = View.GONE
        }

        // initialize the forget password flow
        forgetPass!!.setOnClickListener(View.OnClickListener {
            // A click is ignored unless the link is VISIBLE, because it can be INVISIBLE while
            // other animations run.
            if (forgetPass!!.visibility != View.VISIBLE) return@OnClickListener
            animateOutSignUpSignHolder(MODE.FORGET_PASSWORD)
        })
        // The one-second delay gives the views time to be laid out before the sign-in animation
        // reads their heights. The finishing and destroyed checks stop the posted block from
        // animating the views of an activity that has gone away.
        if (prefilledEmail != null) {
            // if email is given from intent, go straight to the sign in
            Handler().postDelayed({
                if (!this@StartActivityV4.isFinishing && !this@StartActivityV4.isDestroyed) {
                    // An exception from the animation is logged, so it does not crash the delayed
                    // callback.
                    try {
                        animateOutSignUpSignHolder(MODE.SIGNIN)
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                    }
                }
            }, 1000)
        }
        // check if landing page has a provider
        if (intent.hasExtra("provider")) {
            // Opens the provider named in the intent 300 ms after creation, first checking again
            // that the activity is alive. Only 'google', 'facebook' and 'twitch' are acted on; any
            // other value is ignored. Twitch gets no view, so its reveal starts from the current
            // webViewOrigin, which is initially the top-left corner of the screen.
            Handler().postDelayed({
                if (!this@StartActivityV4.isFinishing && !this@StartActivityV4.isDestroyed) {
                    val provider = intent.getStringExtra("provider")
                    if ("google" == provider) {
                        mSsiGoogle!!.startGoogleLogin()
                    } else if ("facebook" == provider) {
                        mSsiFacebook!!.startFacebookLogin()
                    } else if ("twitch" == provider) {
                        startTwitchLogin(null)
                    }
                }
            }, 300)
        }
        val autofillManager = getSystemService(
            AutofillManager::class.java
        )
    }

    /**
     * The base address for razerId availability checks, set once in onCreate.
     */
    var razerIDCheckUrl: String? = null
    /**
     * The screen position of the view that opened the Twitch web view. startTwitchLogin writes it,
     * and onKeyDown reuses it so that the closing reveal shrinks toward the same point.
     */
    var webViewOrigin = IntArray(2)

    /**
     * Hides the keyboard whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        closeKeyboard()
    }

    /**
     * Stays true until the first onResume, so the session checks there are skipped right after
     * creation and run only when the user comes back to this screen.
     */
    var fromCreate = true

    /**
     * one shot check razerid
     */
    @Volatile
    var razerIdChecked = true

    override fun onResume() {
        super.onResume()
        // The language tag is rebuilt on every resume, so a locale change made while the activity
        // was paused is picked up.
        langCode6391 = Locale.getDefault().language
        // Only Chinese gets a region suffix: a zh_TW locale gives 'zh-tw', while en_US stays 'en'.
        if (langCode6391 != null && "zh" == langCode6391!!.lowercase(Locale.getDefault())) {
            langCode6391 = langCode6391 + "-" + Locale.getDefault().country.lowercase(Locale.getDefault())
        }
        // Re-evaluates the submit button for restored or prefilled text, which was set before the
        // watchers were attached.
        checkForEmailAndPass()
        if (fromCreate) {
            fromCreate = false
        } else {
            // When the user returns here, two cases send them to the SSO screen through
            // baseGotoSsoScreen and finish this screen. The first is a login that has no active
            // auth cert. The second is an active cert that this app is not allowed to use. Because
            // && binds tighter than ||, the second case needs both of its conditions.
            val isLoggedInAndNoActiveAuthCert =
                CertAuthenticationModel.getInstance().isLoggedInAndNoActiveAuthCert
            val appAllowedToUseThisApp = CertAuthenticationModel.getInstance().isAppAllowedToUseThisApp
            val hasActiveAuthenticatedCert = CertAuthenticationModel.getInstance().hasActiveAuthenticatedCert()
            if (isLoggedInAndNoActiveAuthCert || !appAllowedToUseThisApp && hasActiveAuthenticatedCert) {
                baseGotoSsoScreen()
                finish()
            }
            // During an anonymous upgrade, an allowed app with an active cert reports RESULT_OK
            // and finishes. This check is separate from the one above, so both can call finish in
            // the same resume.
            if (anonUpgrade && appAllowedToUseThisApp && hasActiveAuthenticatedCert) {
                setResult(RESULT_OK)
                finish()
            }
        }
        // The guest shortcut is hidden while the content provider has an authentication pending.
        if (RazerContentTokenProvider.getProviderInstance() != null && RazerContentTokenProvider.getProviderInstance().pendingAuth) {
            continueAsGuest!!.visibility = View.GONE
        }
    }

    /**
     * This screen supplies its presenters through getPresenters(), and the single-presenter hook
     * returns null.
     */
    override fun getPresenter(): Presenter<*>? {
        return null
    }

    override fun ssiInflated() {
        super.ssiInflated()
        // Twitch login needs the web view. Without one, hasTwitch is forced to false and the
        // button is hidden, so later reads of hasTwitch agree with what is shown.
        if (hasTwitch && webView != null) {
            twitch!!.setOnClickListener(View.OnClickListener { v: View ->
                startTwitchLogin(
                    v
                )
            })
        } else {
            hasTwitch = false
            twitch!!.visibility = View.GONE
        }
        if (hasFacebook) {
            // An exception from starting the Facebook flow is logged, so a tap cannot crash the
            // screen; the Google button below works the same way.
            facebookLoginButton!!.setOnClickListener(View.OnClickListener {
                try {
                    mSsiFacebook!!.startFacebookLogin()
                } catch (e: Exception) {
                    Log.e(TAG, Log.getStackTraceString(e))
                    Log.e("EXCEPTION", "exceptionCaught:" + e.message)
                }
            })
        } else {
            facebookLoginButton!!.visibility = View.GONE
        }
        if (hasQQ) {
            qqLoginButton!!.visibility = View.GONE
        } else {
            qqLoginButton!!.visibility = View.GONE
        }
        if (hasGoogle) {
            googleLoginButton!!.setOnClickListener(View.OnClickListener {
                try {
                    mSsiGoogle!!.startGoogleLogin()
                } catch (e: Exception) {
                    Log.e(TAG, Log.getStackTraceString(e))
                    Log.e("exception", "ExceptionCaught" + e.message)
                }
            })
        } else {
            googleLoginButton!!.visibility = View.GONE
        }
        // When WeChat is available, its button stays as inflated and no listener is set here.
        if (!hasWechat) {
            wechatLoginButton!!.visibility = View.GONE
        }
    }

    /**
     * Measured heights cached by getAnimatedComponentheights; 0 means not yet measured.
     * finalRazerIdHeight is the target of the razerId height animation.
     */
    var finalRazerIdHeight = 0
    var finalNewsLetterHeight = 0

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * toggle between sign in and sign up screens
     */
    private fun toggleSignInOrSignUP() {
        // Does nothing on the landing screen, where no form is shown.
        if (null == currentMode) return
        if (currentMode == MODE.SIGNUP) {
            // reset the password meter when we go back to the sign in page
            resetPasswordMeter()
        }
        // In forgot password the link shows the FAQ label set by switchToForgetPassword, so it
        // opens the FAQ page in a web view and leaves the mode unchanged.
        if (currentMode == MODE.FORGET_PASSWORD) {
            // display FAQ if this is for forget password flow
            val intent =
                IntentFactory.CreateWebViewIntent(
                    this@StartActivityV4,
                    null,
                    getString(R.string.cux_FAQ),
                    "https://support.example/software/account"
                )
            startActivity(intent)
            return
        }

        // The mode changes in onAnimationEnd of this 500 ms fade, so currentMode keeps the old
        // value until the submit button has faded out.
        removeErrors()
        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 500
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Heights are read after layout so that the razerId holder can animate between 0
                // and its full height.
                getAnimatedComponentheights()
                val valueAnimator = ValueAnimator()
                valueAnimator.duration = 300
                // Each frame writes the animated float, truncated to whole pixels, into the layout
                // height of razerIdHolder, so the fields below it move smoothly.
                valueAnimator.addUpdateListener { animation ->
                    val layoutParams = razerIdHolder.layoutParams
                    layoutParams.height = (animation.animatedValue as Float).toInt()
                    razerIdHolder!!.layoutParams = layoutParams
                }
                // Sign-up to sign-in: the razerId field collapses from its cached height to 0, the
                // forgot-password link fades in after 150 ms, and the password keyboard action
                // becomes GO so it can submit directly.
                if (currentMode == MODE.SIGNUP) {
                    currentMode = MODE.SIGNIN
                    password.imeOptions = EditorInfo.IME_ACTION_GO
                    email.nextFocusRightId = password.id
                    email.nextFocusDownId = password.id
                    textInputLayoutPassword.hint = getString(R.string.cux_label_password)
                    val fadeInFast = AlphaAnimation(0.0f, 1.0f)
                    fadeInFast.duration = 150
                    fadeInFast.startOffset = 150
                    fadeInFast.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            forgetPass!!.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animation) {}
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    forgetPass!!.startAnimation(fadeInFast)
                    valueAnimator.setFloatValues(finalRazerIdHeight.toFloat(), 0.0f)
                    actual_signup_signin!!.text = getString(R.string.cux_v2_signin_caps)
                    hideShowPagetTitle(getString(R.string.cux_v2_signin_caps))
                    LoginUtils.setupSwitchScreen(
                        gotoSigninOrSignupText, getString(
                            if (anonUpgrade) R.string.cux_want_to_create_an_account else R.string.cux_label_create_account
                        )
                    )
                } else if (currentMode == MODE.SIGNIN) {
                    // Sign-in to sign-up: the razerId field grows back, the forgot link fades out
                    // and is removed, and email focus now moves on to razerId.
                    currentMode = MODE.SIGNUP
                    password.imeOptions = EditorInfo.IME_ACTION_NEXT
                    email.nextFocusRightId = razerId!!.id
                    email.nextFocusDownId = razerId.id
                    textInputLayoutPassword.hint = getString(R.string.cux_v5_password_hint)
                    getAnimatedComponentheights()
                    val fadeOutFast = AlphaAnimation(1.0f, 0.0f)
                    fadeOutFast.duration = 150
                    fadeOutFast.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            forgetPass!!.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    forgetPass!!.startAnimation(fadeOutFast)
                    // If no height was ever recorded (still 0), the holder grows to a fixed 176
                    // pixels instead of a measured size.
                    if (finalRazerIdHeight > 0) valueAnimator.setFloatValues(
                        0.0f,
                        finalRazerIdHeight.toFloat()
                    ) else valueAnimator.setFloatValues(0.0f, 176f)
                    print("")
                    actual_signup_signin.setText(R.string.cux_gdpr_start)
                    hideShowPagetTitle(getString(R.string.join_razer).uppercase(Locale.getDefault()))
                    LoginUtils.setupSwitchScreen(
                        gotoSigninOrSignupText,
                        getString(R.string.cux_gdpr_already_have_an_account)
                    )
                }
                // With the new mode in place, sign-up runs the strength check on the existing
                // password, and the submit button is re-evaluated under that mode's rules.
                if (currentMode != null && currentMode == MODE.SIGNUP) {
                    passwordCheck(password.text.toString())
                }
                checkForEmailAndPass()
                valueAnimator.start()
                val showActualButton = AlphaAnimation(0.0f, 1.0f)
                showActualButton.duration = 500
                actual_signup_signin!!.startAnimation(showActualButton)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        actual_signup_signin!!.startAnimation(fadeOut)
    }

    /**
     * Opens the Twitch sign-in inside webView with a circular reveal from webViewOrigin, growing
     * from radius 0 to maxWidthOrHeight.
     */
    private fun startTwitchLogin(v: View?) {
        webView!!.visibility = View.VISIBLE
        // When there is no view (the intent-provider path), webViewOrigin keeps its previous
        // values.
        v?.getLocationOnScreen(webViewOrigin)
        val anim: Animator = ViewAnimationUtils.createCircularReveal(
            webView, webViewOrigin[0], webViewOrigin[1], 0f,
            maxWidthOrHeight
        )
        // The playback toggle is hidden while the web view covers the screen. onKeyDown restores
        // it on close when the surface frame is visible.
        playPause!!.visibility = View.GONE
        anim.start()
        // Cookies and history are cleared before the presenter loads the page, so the web view
        // does not start with an earlier session. Failures from the deprecated cookie calls are
        // only logged.
        try {
            CookieSyncManager.createInstance(this)
            CookieManager.getInstance().removeAllCookie()
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        webView!!.clearHistory()
        mssiTwitch!!.startTwitchLogin(webView)
    }

    /**
     * A lowercased email on the test domain, combined with the fixed test password, opens a
     * two-item dialog instead of signing in. The choice goes to
     * RazerRemoteConfiguration.overrideSettings together with the address with that domain
     * removed, index 0 meaning enable, and the activity then finishes. Any other input goes to
     * go().
     */
    private fun submitRequest(v: View) {
        val Email = email.text.toString().lowercase(Locale.getDefault())
        if (Email.contains("@test.example") && password.text.toString() == "11111111") {
            val alertDialog = AlertDialog.Builder(this).setItems(arrayOf("Enable", "Disable")) { dialogInterface, index ->
                RazerRemoteConfiguration.overrideSettings(Email.replace("@test.example", ""), index == 0)
                finish()
            }
            alertDialog.setCancelable(true)
            alertDialog.show()
        } else {
            go(v)
        }
    }

    override fun onStart() {
        super.onStart()
        // The layout listener is attached 800 ms after each start rather than at once. When the
        // overlay exists, tapping it hides the keyboard.
        android.os.Handler().postDelayed({ attachLayoutListener() }, 800)
        if (null != overlay) overlay.setOnClickListener(View.OnClickListener { closeKeyboard() })
    }

    /**
     * The rules are computed again from the current password on every call.
     */
    override fun getPasswordRules(): Array<PasswordRuleModel> {
        return OOBECreateAccountPresenter.checkRules(this, getPassword())
    }

    /**
     * Inside a form, back resets the strength meter and animates back, to sign-in from forgot
     * password and to the landing buttons otherwise. On the landing screen it cancels with an
     * empty login result and finishes, unless the Twitch web view is visible; onKeyDown closes the
     * web view before this method is reached.
     */
    override fun onBackPressed() {
        if (null != currentMode) {
            resetPasswordMeter()
            animateInSignUpSignHolder()
        } else {
            if (null == webView || webView!!.visibility != View.VISIBLE) {
                setResult(RESULT_CANCELED, IntentFactory.CreateLoginResultIntent(false, null, null))
                finish()
            }
        }
    }

    /**
     * The presenters read the form through these getters, so they always see the text as it is
     * when they ask.
     */
    override fun getEmail(): String {
        return email.text.toString()
    }

    override fun getPassword(): String {
        return password.text.toString()
    }

    /**
     * Hides progress, then opens a chooser for a mailto intent with a fixed recipient and subject
     * and the gathered logs as its body.
     */
    override fun onLogsGathered(logs: String) {
        hideProgress()
        print("")
        val emailIntent = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "alex.sample@mail.example", null
            )
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "You are so cool alex but there is a bug")
        emailIntent.putExtra(Intent.EXTRA_TEXT, logs)
        startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

    /**
     * Shows the message on the activity's content view with the snackbar text forced to 10 sp,
     * unlike the snackBar() helper used for the other results.
     */
    override fun resetLinkSent() {
        val snackBar = Snackbar.make(
            findViewById<View>(android.R.id.content),
            R.string.cux_forget_password_toast_text_sent_activity_forgot_password,
            Snackbar.LENGTH_LONG
        )
        val snackbarView = snackBar.view
        val textView = snackbarView.findViewById<AppCompatTextView>(R.id.snackbar_text)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        snackBar.show()
    }
    override fun userNotFound() {
        snackBar(R.string.cux_v7_user_not_found)
    }
    override fun resetLinkFailed() {
        snackBar(R.string.cux_forget_password_toast_text_error_send_activity_forgot_password)
    }

    /**
     * noNetwork hides progress itself, so a caller such as onSkip does not need to.
     */
    override fun noNetwork() {
        hideProgress()
        onNoNetwork()
    }

    /**
     * Lets the forgot-password presenter set the submit button directly, without going through
     * checkForEmailAndPass.
     */
    override fun enableSendEmailButton(enable: Boolean) {
        actual_signup_signin.isEnabled = enable
    }

    override fun getRazerid(): String {
        return razerId.text.toString()
    }

    /**
     * Nothing more happens while a content-provider request is pending. Otherwise the GDPR
     * contact-permission screen opens with request code 100.
     */
    override fun onCreateAccountSuccess() {
        hideProgress()
        if (hasPendingContentProvider()) {
            return
        }
        startActivityForResult(Intent(this, ContactPermissionGDPR::class.java), 100)
    }

    /**
     * A server rejection reuses the inline error slot of the on-blur length check and hides the
     * check mark, so the field does not look accepted.
     */
    override fun onCreateAccountFailedRazerIdTaken() {
        textInputLayoutRazerId.isErrorEnabled = true
        textInputLayoutRazerId.error = getString(R.string.cux_v4_razerid_notavailable)
        razerIdCheck!!.visibility = View.GONE
        hideProgress()
    }

    override fun onCreateAccountFailedRazerIdWithInvalidChars() {
        textInputLayoutRazerId.isErrorEnabled = true
        textInputLayoutRazerId.error = getString(R.string.cux_razer_id_can_only_contain)
        razerIdCheck!!.visibility = View.GONE
        hideProgress()
    }

    /**
     * The email error is assigned without enabling error display first, because assigning a
     * message turns display on.
     */
    override fun onCreateAccountFailedEmailTaken() {
        textInputLayoutEmail.error = getString(R.string.cux_v4_email_already_in_use)
        razerIdCheck!!.visibility = View.GONE
        hideProgress()
    }

    /**
     * The account was created but needs email verification. After the toast, the form toggles from
     * sign-up to sign-in.
     */
    override fun onCreatedButNeedVerification() {
        hideProgress()
        Toast.makeText(
            this,
            R.string.cux_v5_click_on_the_verification_link_in_the_email_to_verify_your_email_address,
            Toast.LENGTH_SHORT
        ).show()
        toggleSignInOrSignUP()
        Log.e("unverified", "should not happen. please inform sam")
    }

    override fun onEmailInvalid() {
        // An invalid email from the presenter ends in the same inline error as an invalid email
        // from the create-account call.
        onCreateAccountFailedInvalidEmail()
    }

    override fun onCreateAccountFailedInvalidEmail() {
        textInputLayoutEmail.error = getString(R.string.cux_toast_text_error_invalid_email)
        hideProgress()
    }

    override fun onCreateAccountFailedGeneral(serverError: String) {
        snackBar(serverError)
        hideProgress()
    }

    override fun onCreateAccountStart() {
        showProgress(
            R.string.cux_generic_label_please_wait,
            R.string.cux_create_account_label_creating_account, false
        )
    }

    /**
     * The social identity conflicts with an existing account. The link-account screen receives its
     * email, avatar URL, razerId and link key and is started with request code 64.
     */
    override fun onSSIConflict(
        linkKey: String,
        email: String,
        razerId: String,
        avatarUrl: String
    ) {
        hideProgress()
        val intent = CuxV2ActivityLinkAccount.createIntent(this, email, avatarUrl, razerId, linkKey)
        startActivityForResult(intent, 64)
    }

    override fun onSSIFailedUnverifiedProvider() {
        hideProgress()
        snackBar(R.string.cux_you_have_not_verified)
    }

    override fun onSSIFailedEmailNotPresent() {
        hideProgress()
        try {
            // The Facebook session is logged out first so that a retry starts without the current
            // user. If the Facebook SDK call throws, the error is only logged, and the user is
            // then told the email could not be retrieved.
            LoginManager.getInstance().logOut() // make sure current logged in user is logged out
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        val dialogFragment = RzrDialogFragment()
        val message = AppCompatTextView(this)
        message.text = getString(R.string.cux_v5_sorry_but_cannot_retreive_email)
        dialogFragment.setCustomContent(message)
        dialogFragment.setTitle(getString(R.string.unable_to_retrieve_email))
        dialogFragment.show(fragmentManager, "unable_to_retrieve_email")
    }

    /**
     * A declined social login only ends the progress indicator and shows no message.
     */
    override fun onSSIFailedUserDeclined() {
        hideProgress()
    }

    override fun onNonSDKSSI(oauth2Reply: String) {}
    override fun onSSIFailedGeneral(serverError: String) {
        hideProgress()
        snackBar(serverError)
    }

    override fun onSSIFailedToGetGoogleAccount() {
        hideProgress()
    }

    override fun onSSIFailedFacebookAppNotPublishedPublicly() {
        hideProgress()
        snackBar("Facebook app not published publicly")
    }

    override fun onSSIFailedToGetTwitchAccount() {
        hideProgress()
        snackBar("Failed to get your twitch account.")
    }

    override fun onSSIFailedToGetWechatAccount() {
        hideProgress()
        snackBar("Failed to get your twitch Wechat account.")
    }

    /**
     * A successful social sign-in follows the same path as a password login; onSSIStart likewise
     * reuses onLoginStart.
     */
    override fun onSSISuccess() {
        onLoginSuccess()
    }

    override fun onSSITokenAquired(provider: String, token: String): Boolean {
        return false
    }

    override fun onSSIStart() {
        onLoginStart()
    }

    override fun onGoogleStart() {}
    override fun onTwitchStart() {}
    override fun onWechatStart() {}
    override fun onFacebookStart() {}
    override fun onPasswordInvalid() {}
    override fun getSSILinkKey(): String {
        return ""
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back while the Twitch web view is open runs the reveal in reverse, from maxWidthOrHeight
        // down to 0 around webViewOrigin, hides the view at the end and consumes the key, so
        // onBackPressed is not reached. Other keys, and back without a visible web view, go to the
        // base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) run {
            if (null != webView && webView!!.visibility == View.VISIBLE) {
                // Restores the playback toggle hidden by startTwitchLogin, but only when the video
                // surface frame is showing.
                if (surfaceFrameLayout!!.visibility == View.VISIBLE) playPause!!.visibility = View.VISIBLE
                val anim: Animator = ViewAnimationUtils.createCircularReveal(
                    webView, webViewOrigin[0], webViewOrigin[1],
                    maxWidthOrHeight, 0f
                )
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        webView!!.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                anim.start()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun playbackStopped() {}

    override fun onLoggedOut() {}
    /**
     * Enters as a guest. Without a cert, one is generated off the main thread while progress is
     * shown. The landing page then opens with the guest flag, or the activity finishes if there is
     * no landing intent. An IOException is treated as no network, and any other error shows its
     * message.
     */
    fun onSkip() {
        if (!CertAuthenticationModel.getInstance().isCertLoggedIn) {
            GlobalScope.launch(Dispatchers.IO) {
                // Progress, navigation and error display run on Dispatchers.Main; only the cert
                // generation stays on Dispatchers.IO.
                withContext(Dispatchers.Main) {
                    showProgress(
                        R.string.cux_generic_label_please_wait,
                        R.string.cux_generic_label_please_wait, false
                    )
                }
                try {
                    CertAuthenticationModel.getInstance().generateAonCertAndSave();
                    withContext(Dispatchers.Main) {
                        hideProgress()
                        val intent = IntentFactory.getLandingPageIntent(this@StartActivityV4)
                        if (null != intent) {
                            intent.putExtra("com.tallavik.cux.base.IntentFactory.IS_GUEST_USER", true)
                            startActivity(intent)
                        } else {
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        if (e is IOException) {
                            noNetwork()
                        } else {
                            hideProgress()
                            snackBar(e.message)
                        }
                    }
                }
            }
        } else {
            // launch the landing page
            val intent = IntentFactory.getLandingPageIntent(this)
            // With a cert already present, the landing page opens at once with the guest flag, and
            // no progress is shown.
            if (null != intent) {
                intent.putExtra("com.tallavik.cux.base.IntentFactory.IS_GUEST_USER", true)
                startActivity(intent)
            } else {
                finish()
            }
        }
    }

    /**
     * Opens the razerId screen with the landing-page intent passed along, then closes this screen.
     */
    fun fingerEnd() {
        startActivity(
            IntentFactory.CreateRazerIdIntent(
                this,
                IntentFactory.getLandingPageIntent(this)
            )
        )
        finish()
    }

    /**
     * Hides the keyboard from each of the three fields, because it may be attached to any of them.
     * It then gives focus to parent, so no field keeps the cursor.
     */
    private fun closeKeyboard() {
        if (null == imm) imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.hideSoftInputFromWindow(email.windowToken, 0)
        imm!!.hideSoftInputFromWindow(password.windowToken, 0)
        imm!!.hideSoftInputFromWindow(razerId.windowToken, 0)
        parent!!.requestFocus()
    }

    /**
     * remove all errors
     */
    private fun removeErrors() {
        // Leaves razerId error display enabled but empty, so the next razerId error shows without
        // enabling display again.
        clearRazerIdError(true)
        clearEmailError()
        clearPasswordError()
    }

    /**
     * The entry point for the watchers: it re-evaluates the submit button and, in sign-up, updates
     * the password strength display.
     */
    internal fun checkEmailPass() {
        checkForEmailAndPass()
        if (null != currentMode && currentMode == MODE.SIGNUP) {
            passwordCheck(password.text.toString())
        }
    }

    private fun getAnimatedComponentheights() {
        // Stores the first non-zero heights and never refreshes them. A call made before layout
        // reads 0 and leaves the cache for a later call to fill.
        if (finalNewsLetterHeight == 0) finalNewsLetterHeight = forgetPassHolder.height
        if (finalRazerIdHeight == 0) finalRazerIdHeight = razerIdHolder.height
    }

    /**
     * Set in onCreate when skipping is enabled; the mode animations read it to decide whether to
     * fade the guest button out and back in.
     */
    private var showGuest = false

    /**
     * Main function for checking for the actual email and
     * password if they are not null and are valid email.
     */
    private fun checkForEmailAndPass() {
        val emailUsername = email.text.toString()
        // Empty text fails before the pattern is tried.
        val isEmailMatching = !TextUtils.isEmpty(emailUsername) && Patterns.EMAIL_ADDRESS.matcher(emailUsername)
            .matches()
        // forget password only needs a valid email
        if (null != currentMode && currentMode == MODE.FORGET_PASSWORD) {
            actual_signup_signin!!.isEnabled = isEmailMatching
        } else {
            // Every other mode also needs a password of eight or more characters.
            if (isEmailMatching && password.text!!.length > 7) {
                // signin is completed
                if (null == currentMode || MODE.SIGNIN == currentMode) {
                    actual_signup_signin!!.isEnabled = razerIdChecked
                } else if (MODE.SIGNUP == currentMode) { // signup is completed
                    // Sign-up also needs a razerId of at least 5 characters, no error set on the
                    // field itself and no check in progress (razerIdProgress GONE); razerIdChecked
                    // then decides.
                    if (razerId.text!!.length > 4 && null == razerId.error && razerIdProgress!!.visibility == View.GONE) {
                        if (razerIdChecked) actual_signup_signin.isEnabled = true
                        else actual_signup_signin.isEnabled = false
                    } else {
                        actual_signup_signin.isEnabled = false
                    }
                } else { // any other mode
                    // UPGRADE, the only other mode, keeps the button disabled.
                    actual_signup_signin.isEnabled = false
                }
            } else {
                actual_signup_signin.isEnabled = false // email and password not met
            }
        }
    }

    private val mPasswordTextWacher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        // After each password edit, the button is re-evaluated, any error is cleared and the meter
        // is shown again. The focus listener hides the meter again on blur if the password is
        // still short.
        override fun afterTextChanged(editable: Editable) {
            checkEmailPass()
            clearPasswordError()
            mStrengthMeterTv!!.visibility = View.VISIBLE
        }
    }
    private val emailTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // The error clears as soon as the presenter accepts the address and stays while the
            // address is still invalid.
            if (mLoginPresenter.isEmailValid) clearEmailError()
            checkEmailPass()
        }
    }
    private val checkRazerIdRunnable: CheckRazerIdRunnable =
        object : CheckRazerIdRunnable() {
            // Runs 300 ms after the last razerId edit. An active earlier job is cancelled and the
            // razerId error cleared; then a new job on Dispatchers.IO switches to the main thread
            // to run the validation again.
            override fun run() {
                if (null != lastRazerIdCheckTask && lastRazerIdCheckTask!!.isActive) {
                    lastRazerIdCheckTask!!.cancel("canceled by concurrent request")
                    lastRazerIdCheckTask = null
                    if (null != textInputLayoutRazerId) {
                        clearRazerIdError(true)
                    }
                }
                lastRazerIdCheckTask = GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        checkEmailPass()
                    }
                }
            }
        }
    private val razerIdTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        // Debounces the razerId check. Every edit removes the pending run, and only text of 5 or
        // more characters schedules a new run 300 ms later. Typing 'abcde' and then 'abcdef'
        // within 300 ms runs the check once, for 'abcdef'. Shorter text is re-validated at once
        // and the check mark is hidden.
        override fun afterTextChanged(editable: Editable) {
            // Each edit drops the previous verdict before a new one is known.
            clearRazerIdError(true)
            // check only when there are at least 5 characters
            mHandler!!.removeCallbacks(checkRazerIdRunnable)
            if (editable.toString().length >= 5) {
                checkRazerIdRunnable.razerIdText = editable.toString()
                mHandler!!.postDelayed(checkRazerIdRunnable, 300)
            } else {
                checkEmailPass()
                razerIdCheck!!.visibility = View.GONE
            }
        }
    }

    /**
     * Submits for the current mode. The landing screen (null) does nothing, and neither does
     * UPGRADE, which no branch handles.
     */
    private fun go(v: View) {
        closeKeyboard()
        if (null == currentMode) return
        if (currentMode == MODE.SIGNIN) {
            mLoginPresenter.loginStart()
        } else if (currentMode == MODE.SIGNUP) {
            mCreateAccountPresenter!!.createAccountStart()
        } else if (currentMode == MODE.FORGET_PASSWORD) {
            mForgotPasswordPresenter!!.onSendReminderMail()
        }
    }

    /**
     * Fades the submit button out over 300 ms, swaps its label when the fade ends, then fades it
     * back in over 300 ms, so the new label appears 300 ms after the call and is fully shown after
     * 600 ms.
     */
    private fun hideShowActualButton(newLabel: String) {
        val hideAnimation = AlphaAnimation(1.0f, 0.0f)
        hideAnimation.duration = 300
        hideAnimation.interpolator = AccelerateInterpolator()
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                actual_signup_signin!!.text = newLabel
                val showAnimation = AlphaAnimation(0.0f, 1.0f)
                hideAnimation.interpolator = DecelerateInterpolator()
                showAnimation.duration = 300
                actual_signup_signin!!.startAnimation(showAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        actual_signup_signin!!.startAnimation(hideAnimation)
    }

    /**
     * Swaps the page title the same way, 150 ms out and 150 ms in.
     */
    private fun hideShowPagetTitle(newPageTitle: String) {
        val lHideAnimation = AlphaAnimation(1.0f, 0.0f)
        lHideAnimation.duration = 150
        lHideAnimation.interpolator = DecelerateInterpolator()
        lHideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                pageTitle!!.text = newPageTitle
                val showAnimation = AlphaAnimation(0.0f, 1.0f)
                showAnimation.duration = 150
                pageTitle!!.startAnimation(showAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        pageTitle!!.startAnimation(lHideAnimation)
    }

    private fun switchToForgetPassword() {
        // Stops the layout from resizing for the keyboard while forgot password is shown;
        // exitFromForgetPassword sets ADJUST_RESIZE back.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        // title
        hideShowPagetTitle(getString(R.string.password_recovery).uppercase(Locale.getDefault()))
        hideShowActualButton(getString(R.string.password_recovery).uppercase(Locale.getDefault()))
        // animate out the forget pass
        animateHide(forgetPass!!)
        // animate out the password holder
        animateHide(
            passwordHolder
        )
        // The link now reads FAQ, and toggleSignInOrSignUP opens the FAQ page when it is tapped in
        // this mode.
        gotoSigninOrSignupText!!.setText(R.string.cux_FAQ)
        animateShow(forgetPassInstructions!!)
        // reset the password meter
        resetPasswordMeter()
    }

    /**
     * Visibility becomes GONE only when the 300 ms fade ends, so the view keeps its space until
     * then.
     */
    private fun animateHide(v: View) {
        val hide = AlphaAnimation(1.0f, 0.0f)
        hide.duration = 300
        hide.interpolator = AccelerateInterpolator()
        hide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                v.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        v.startAnimation(hide)
    }

    /**
     * Visibility is set when the fade starts, so the fade-in can be seen. Nothing happens at the
     * end because the alpha finishes at 1.
     */
    private fun animateShow(v: View) {
        val show = AlphaAnimation(0.0f, 1.0f)
        show.duration = 300
        show.interpolator = AccelerateInterpolator()
        show.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                v.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        v.startAnimation(show)
    }

    /**
     * Undoes switchToForgetPassword. It restores ADJUST_RESIZE, the sign-in title and button text,
     * and the create-account link text for the upgrade state. It brings back the forgot link and
     * the password field and hides the instructions.
     */
    private fun exitFromForgetPassword() {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        hideShowPagetTitle(getString(R.string.cux_v2_signin_caps).uppercase(Locale.getDefault()))
        // reset the go to sign in and sign up
        gotoSigninOrSignupText.setText(if (anonUpgrade) R.string.cux_want_to_create_an_account else R.string.cux_label_create_account)
        // reset the actual button back to sign in
        hideShowActualButton(getString(R.string.cux_v2_signin_caps))
        animateHide(forgetPassInstructions)
        animateShow(forgetPass)
        animateShow(
            passwordHolder
        )
    }

    /**
     * Reverses animateOutSignUpSignHolder. From forgot password it goes to the sign-in form and
     * returns early. From sign-in or sign-up it plays every exit animation and then sets
     * currentMode to null.
     */
    private fun animateInSignUpSignHolder() {
        removeErrors()
        if (MODE.FORGET_PASSWORD == currentMode) {
            currentMode = MODE.SIGNIN
            password.imeOptions = EditorInfo.IME_ACTION_GO
            exitFromForgetPassword()
            loseEditTextFocus()
            checkForEmailAndPass()
            return
        }
        // The same 40 percent offset that slid the landing buttons up, so they come back down from
        // where they went: -800 px on a 2000 px screen.
        val screenTop = -(screenHeight * 0.4f)
        val fadeandbackin = AnimationSet(true)
        fadeandbackin.interpolator = AccelerateDecelerateInterpolator()
        // The landing buttons fade in while sliding from screenTop back to their place over 300
        // ms, and become VISIBLE as this starts.
        fadeandbackin.duration = 300
        run {
            val fadeAnimation = AlphaAnimation(0.0f, 1.0f)
            val translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                screenTop,
                Animation.ABSOLUTE,
                0f
            )
            fadeandbackin.addAnimation(fadeAnimation)
            fadeandbackin.addAnimation(translateAnimation)
            fadeandbackin.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    buttonHolder!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            buttonHolder!!.startAnimation(fadeandbackin)

            // fade in the custom button
            if (null != customAnimationHolder) {
                val fade = AlphaAnimation(0.0f, 1.0f)
                fade.duration = 300
                fade.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        customAnimationHolder!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                })
                customAnimationHolder.startAnimation(fade)
            }
            // When social sign-in is offered, its button area moves from 400 px below back to its
            // place over 300 ms and is made VISIBLE when the animation starts.
            if (hasSSI()) {
                val fadeSSIOut = AlphaAnimation(1.0f, 0.0f)
                val translateSSIOut = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    400f,
                    Animation.ABSOLUTE,
                    0f
                )
                val ssiAnimSetOut = AnimationSet(true)
                ssiAnimSetOut.interpolator = AccelerateDecelerateInterpolator()
                ssiAnimSetOut.duration = 300
                ssiAnimSetOut.addAnimation(fadeSSIOut)
                ssiAnimSetOut.addAnimation(translateSSIOut)
                bottomElement!!.startAnimation(ssiAnimSetOut)
                ssiAnimSetOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        bottomElement!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
        run {
            // fade out and move down the password panel
            val translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                400f
            )
            val animFadeAndGoUp = AlphaAnimation(1.0f, 0.0f)
            val sets = AnimationSet(true)
            sets.duration = 300
            sets.interpolator = DecelerateInterpolator()
            sets.startOffset = 100
            sets.addAnimation(animFadeAndGoUp)
            sets.addAnimation(translateAnimation)
            passwordHolder!!.startAnimation(sets)
        }
        run {
            // fade out and move down the razer id panel
            val translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                400f
            )
            val animFadeAndGoUp = AlphaAnimation(1.0f, 0.0f)
            val sets = AnimationSet(true)
            sets.duration = 300
            sets.interpolator = DecelerateInterpolator()
            sets.startOffset = 100
            sets.addAnimation(animFadeAndGoUp)
            sets.addAnimation(translateAnimation)
            razerIdHolder!!.startAnimation(sets)
        }
        // This set is kept so that the listener attached below can hide the whole field container
        // when it ends.
        val emailAnimSet = run {
            // fade out and move down the email panel
            val translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                400f
            )
            val animFadeAndGoUp = AlphaAnimation(1.0f, 0.0f)
            val sets = AnimationSet(true)
            sets.duration = 300
            sets.interpolator = DecelerateInterpolator()
            sets.startOffset = 100
            sets.addAnimation(animFadeAndGoUp)
            sets.addAnimation(translateAnimation)
            textInputLayoutEmail.startAnimation(sets)
            sets
        }
        run {
            // fade out forget password
            val forgetPassAnim = AlphaAnimation(1.0f, 0.0f)
            forgetPassAnim.duration = 300
            forgetPassAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    forgetPassHolder!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            forgetPassHolder!!.startAnimation(forgetPassAnim)
        }
        // set the razerid holder to absolute size
        if (currentMode === MODE.SIGNUP) {
            // Reads currentMode before it is cleared below: sign-up restores razerIdHolder to
            // WRAP_CONTENT, and sign-in keeps it at height 0.
            val layoutParams = razerIdHolder.layoutParams
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            razerIdHolder!!.layoutParams = layoutParams
        } else if (currentMode === MODE.SIGNIN) {
            val layoutParams = razerIdHolder.layoutParams
            layoutParams.height = 0
            razerIdHolder!!.layoutParams = layoutParams
        }

        /* hide the edit text holder once the email panel is out */
        emailAnimSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // The container goes INVISIBLE as soon as the email panel finishes, so it does not
            // reappear at full alpha once the animation is gone. 100 ms later it becomes GONE,
            // together with the newsletter and the forgot link.
            override fun onAnimationEnd(animation: Animation) {
                editTextHolder!!.visibility = View.INVISIBLE
                editTextHolder!!.postDelayed({
                    editTextHolder!!.visibility = View.GONE
                    newsletter!!.visibility = View.GONE
                    forgetPass!!.visibility = View.GONE
                }, 100)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // The container of the app title fades back in after 500 ms, once the panels have left.
        val editTextHolderFadeOutFadeIn = AlphaAnimation(0.0f, 1.0f)
        editTextHolderFadeOutFadeIn.interpolator = AccelerateDecelerateInterpolator()
        editTextHolderFadeOutFadeIn.duration = 300
        editTextHolderFadeOutFadeIn.setStartOffset(500)
        editTextHolderFadeOutFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                ((appTitle.parent) as View).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        (appTitle.parent as View).startAnimation(editTextHolderFadeOutFadeIn)

        // move up the page title
        val animateUpFadeOut = TranslateAnimation(
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            screenTop
        )
        // The page title slides up by screenTop over 400 ms and is made INVISIBLE at the end.
        animateUpFadeOut.duration = 400
        animateUpFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                pageTitle!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        pageTitle!!.startAnimation(animateUpFadeOut)

        // fade out the actual button
        val actualButtonFadeIn = AlphaAnimation(1.0f, 0.0f)
        // The submit button fades out while its background shrinks over 300 ms, and it ends
        // INVISIBLE.
        actualButtonFadeIn.interpolator = AccelerateDecelerateInterpolator()
        val actualButtonAnimSet = AnimationSet(true)
        actualButtonAnimSet.interpolator = AccelerateDecelerateInterpolator()
        actualButtonAnimSet.duration = 300
        actualButtonAnimSet.addAnimation(actualButtonFadeIn)
        actualButtonAnimSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                actual_signup_signin!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        actual_signup_signin!!.startAnimation(actualButtonAnimSet)
        actual_signup_signin.animateShrinkBackground(300, 0)

        // fadeout the goto sign in or signup
        val fadeOutGotoSigninOrSignUp = AlphaAnimation(1.0f, 0.0f)
        fadeOutGotoSigninOrSignUp.duration = 300
        fadeOutGotoSigninOrSignUp.interpolator = AccelerateDecelerateInterpolator()
        fadeOutGotoSigninOrSignUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                gotoSigninOrSignupText!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        gotoSigninOrSignupText!!.startAnimation(fadeOutGotoSigninOrSignUp)
        if (currentMode === MODE.SIGNUP) {
            hasSSI()
        }
        // Cleared only after the steps above have read the old mode.
        currentMode = null
        if (showGuest) {
            val fadeInGuest = AlphaAnimation(0.0f, 1.0f)
            fadeInGuest.duration = 200
            fadeInGuest.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    continueAsGuest!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            continueAsGuest!!.startAnimation(fadeInGuest)
        }
        // Without social buttons, the outside terms text fades back in; with them, it stays hidden
        // as set in onCreate.
        if (!hasSSI()) {
            val condtionAnimation = AlphaAnimation(0.0f, 1.0f)
            condtionAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    termsOfConditionOutside!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            condtionAnimation.duration = 300
            condtionAnimation.interpolator = AccelerateDecelerateInterpolator()
            termsOfConditionOutside!!.startAnimation(condtionAnimation)
        }
    }

    /**
     * Starts login through mLoginPresenter and then hides the keyboard for the email and password
     * fields only.
     */
    private fun loginStart(view: View) {
        this@StartActivityV4.mLoginPresenter.loginStart()

        // close keyboard
        val mgr = this@StartActivityV4.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        mgr.hideSoftInputFromWindow(email.windowToken, 0)
        mgr.hideSoftInputFromWindow(password.windowToken, 0)
    }

    /**
     * A Runnable posted through mHandler. razerIdTextWatcher writes razerIdText on the main thread
     * before each post.
     */
    private abstract inner class CheckRazerIdRunnable : Runnable {
        /** razerid text to check */
        @Volatile
        var razerIdText: String? = null
    }

    /**
     * main function which handles the animation of the sign up and signin
     *
     * @param mode [MODE]
     */
    private fun animateOutSignUpSignHolder(mode: MODE) {
        // Focus is dropped first so that no field keeps the keyboard while the panels move.
        loseEditTextFocus()
        currentMode = mode

        // get the last known true heights of the components to work with
        getAnimatedComponentheights()
        // Runs with the new mode already set, so the submit button reflects that mode's rules from
        // the start.
        checkForEmailAndPass() // validate the fields for the new mode
        if (mode == MODE.SIGNUP) {
            // Sign-up starts fetching the terms early, shows the password-rules hint, sends
            // email's next focus to razerId and opens razerIdHolder to its natural height.
            preloadTOSForSignup()
            textInputLayoutPassword.hint = getString(R.string.cux_v5_password_hint)
            forgetPass!!.visibility = View.GONE // hide the forget pass
            email.nextFocusRightId = razerId!!.id
            email.nextFocusDownId = razerId.id
            val layoutParams = razerIdHolder.layoutParams
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            razerIdHolder!!.layoutParams = layoutParams
            if (!hasSSI()) {
                termsOfConditionOutside!!.visibility = View.GONE
            }
            actual_signup_signin!!.setText(R.string.cux_gdpr_start)
            pageTitle!!.text = getString(R.string.join_razer)
            LoginUtils.setupSwitchScreen(
                gotoSigninOrSignupText,
                getString(R.string.cux_gdpr_already_have_an_account)
            )
        } else if (mode == MODE.SIGNIN) {
            // Sign-in skips razerId: email moves on to password, the razerId holder is collapsed
            // to height 0 and the forgot link is shown.
            email.nextFocusRightId = password.id
            email.nextFocusDownId = password.id
            textInputLayoutPassword.hint = getString(R.string.cux_label_password)
            newsletter!!.visibility = View.GONE
            forgetPass!!.visibility = View.VISIBLE
            val layoutParams = razerIdHolder.layoutParams
            layoutParams.height = 0
            razerIdHolder!!.layoutParams = layoutParams
            if (!hasSSI()) {
                termsOfConditionOutside!!.visibility = View.GONE
            }
            actual_signup_signin!!.text = getString(R.string.cux_v2_signin_caps)
            getAnimatedComponentheights()
            pageTitle!!.text = getString(R.string.cux_v2_signin_caps)
            LoginUtils.setupSwitchScreen(
                gotoSigninOrSignupText,
                getString(
                    if (anonUpgrade) R.string.cux_want_to_create_an_account else R.string.cux_label_create_account
                )
            )
        } else if (MODE.FORGET_PASSWORD == currentMode) {
            // Forgot password swaps fields in place through switchToForgetPassword, and the
            // landing-exit block below is skipped because the form is already on screen.
            checkForEmailAndPass()
            switchToForgetPassword()
        }
        // The timeline, in ms from the call: the landing buttons and app title fade out over
        // 0–300, the fields slide in over 100–700, the page title over 300–700 and the goto link
        // over 300–800. The submit button and the forgot holder fade in from 700 and finish at
        // 1200 and 1300.
        if (currentMode === MODE.SIGNUP || currentMode === MODE.SIGNIN) {
            val forgetPassFadeIn = AlphaAnimation(0.0f, 1.0f)
            forgetPassFadeIn.startOffset = 700
            forgetPassFadeIn.duration = 600
            forgetPassFadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    forgetPassHolder!!.visibility = View.VISIBLE
                    getAnimatedComponentheights()
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            forgetPassHolder!!.startAnimation(forgetPassFadeIn)
            getAnimatedComponentheights()
            // Negative 40 percent of the screen height, for example -800 on a 2000 px screen, the
            // same distance animateInSignUpSignHolder uses to bring the buttons back.
            val hideUpY = -(screenHeight * 0.4f)
            run {
                val fadeOut = AlphaAnimation(1.0f, 0.0f)
                fadeOut.interpolator = AccelerateDecelerateInterpolator()
                fadeOut.duration = 300
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        ((appTitle.parent) as View).visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                (appTitle.parent as View).startAnimation(fadeOut)
            }
            run {
                // The page title drops into place from hideUpY above it and is made VISIBLE when
                // the slide starts.
                val slideUp = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    hideUpY,
                    Animation.ABSOLUTE,
                    0f
                )
                slideUp.startOffset = 300
                slideUp.duration = 400
                slideUp.interpolator = AccelerateDecelerateInterpolator()
                slideUp.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        pageTitle!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                })
                pageTitle!!.startAnimation(slideUp)
            }
            if (null != customAnimationHolder) {
                val fade = AlphaAnimation(1.0f, 0.0f)
                fade.duration = 300
                fade.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        customAnimationHolder!!.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                customAnimationHolder.startAnimation(fade)
            }
            val fadeInGoToSignInOrSignUpButton = AlphaAnimation(0.0f, 1.0f)
            fadeInGoToSignInOrSignUpButton.duration = 500
            fadeInGoToSignInOrSignUpButton.startOffset = 300
            fadeInGoToSignInOrSignUpButton.interpolator = AccelerateDecelerateInterpolator()
            fadeInGoToSignInOrSignUpButton.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    gotoSigninOrSignupText!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            gotoSigninOrSignupText!!.startAnimation(fadeInGoToSignInOrSignUpButton)
            val actualSubmitButtonFadein = AlphaAnimation(0.0f, 1.0f)
            actualSubmitButtonFadein.duration = 500
            actualSubmitButtonFadein.startOffset = 700
            actualSubmitButtonFadein.interpolator = AccelerateDecelerateInterpolator()
            actualSubmitButtonFadein.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    actual_signup_signin!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            actual_signup_signin!!.startAnimation(actualSubmitButtonFadein)
            // The button's background grows over 500 ms after a 700 ms delay, in step with its
            // fade-in.
            actual_signup_signin.animateGrowBackground(500, 700)
            // The social button area moves 400 px down while fading out and ends INVISIBLE, so it
            // keeps its space in the layout.
            if (hasSSI()) {
                val fadeSSIOut = AlphaAnimation(1.0f, 0.0f)
                val translateSSIOut = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    400f
                )
                val ssiAnimSetOut = AnimationSet(true)
                ssiAnimSetOut.interpolator = AccelerateDecelerateInterpolator()
                ssiAnimSetOut.duration = 300
                ssiAnimSetOut.addAnimation(fadeSSIOut)
                ssiAnimSetOut.addAnimation(translateSSIOut)
                bottomElement!!.startAnimation(ssiAnimSetOut)
                ssiAnimSetOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        bottomElement!!.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            if (showGuest) {
                val fadeOutGuest = AlphaAnimation(1.0f, 0.0f)
                fadeOutGuest.duration = 200
                fadeOutGuest.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        continueAsGuest!!.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                continueAsGuest!!.startAnimation(fadeOutGuest)
            }
            run {
                // The landing buttons fade and slide up by hideUpY, and end INVISIBLE.
                val fadeAnimation = AlphaAnimation(1.0f, 0.0f)
                val translateAnimation = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    hideUpY
                )
                val fadeandbackin = AnimationSet(true)
                fadeandbackin.interpolator = AccelerateDecelerateInterpolator()
                fadeandbackin.duration = 300
                fadeandbackin.addAnimation(fadeAnimation)
                fadeandbackin.addAnimation(translateAnimation)
                fadeandbackin.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        buttonHolder!!.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                buttonHolder!!.startAnimation(fadeandbackin)
            }
            // The container has to be VISIBLE before its panels animate, because
            // animateInSignUpSignHolder leaves it GONE.
            editTextHolder!!.visibility = View.VISIBLE
            run {
                // animate in the razer id panel
                val translateAnimation = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    400f,
                    Animation.ABSOLUTE,
                    0f
                )
                val animFadeAndGoUp = AlphaAnimation(0.0f, 1.0f)
                val sets = AnimationSet(true)
                sets.duration = 600
                sets.interpolator = DecelerateInterpolator()
                sets.startOffset = 100
                sets.addAnimation(animFadeAndGoUp)
                sets.addAnimation(translateAnimation)
                razerIdHolder!!.startAnimation(sets)
                sets.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        if (null != currentMode && currentMode == MODE.SIGNUP) {
                            passwordCheck(password.text.toString())
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            run {
                // animate in the password panel
                val translateAnimation = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    400 + UiUtils.dpToPixel(if (mode == MODE.SIGNUP) 40f else 0f).toFloat(),
                    Animation.ABSOLUTE,
                    0f
                )
                val animFadeAndGoUp = AlphaAnimation(0.0f, 1.0f)
                val sets = AnimationSet(true)
                sets.duration = 600
                sets.interpolator = DecelerateInterpolator()
                sets.startOffset = 100
                sets.addAnimation(animFadeAndGoUp)
                sets.addAnimation(translateAnimation)
                passwordHolder!!.startAnimation(sets)
            }
            run {
                // animate in the email panel
                val translateAnimation = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    400 + UiUtils.dpToPixel(if (mode == MODE.SIGNIN) 40f else 80f).toFloat(),
                    Animation.ABSOLUTE,
                    0f
                )
                val animFadeAndGoUp = AlphaAnimation(0.0f, 1.0f)
                val sets = AnimationSet(true)
                sets.duration = 600
                sets.interpolator = DecelerateInterpolator()
                sets.startOffset = 100
                sets.addAnimation(animFadeAndGoUp)
                sets.addAnimation(translateAnimation)
                textInputLayoutEmail!!.startAnimation(sets)
            }
        }
    }

    /**
     * Hides the WeChat loading
     */
    private val wechatBroadcastRecevier: BroadcastReceiver = object : BroadcastReceiver() {
        // Any broadcast that reaches this receiver hides the progress indicator; the intent is not
        // inspected.
        override fun onReceive(context: Context, intent: Intent) {
            hideProgress()
        }
    }

    override fun getPresenters(): Array<OOBEPresenter<*>?> {
        // The Facebook and Google slots are null when onCreate did not build those presenters.
        return arrayOf(mLoginPresenter, mSsiGoogle, mSsiFacebook, mCreateAccountPresenter, mssiTwitch)
    }

    companion object {
        val TAG = "StartActivityV4"
        /**
         * Kept in the companion object, so the field flags from the latest launch are shared by
         * all instances of this class.
         */
        private var mRequestedFieldFlags = 1
    }
}
