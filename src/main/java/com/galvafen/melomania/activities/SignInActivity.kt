/*
 * Runs the sign-in screen, which offers an email-link sign-in, a Google sign-in through Firebase,
 * or skipping sign-in, and also serves as a reauthentication screen when launched through the
 * companion's intent builders. onCreate reads the launch extras and preferences and sets up the
 * views; onResume then prepares AppState.auth and either forwards a signed-in or skipped user, or
 * completes a pending email link. The email path sends a link, saves the address under "email" in
 * the "SAVE" preferences and hands off to CheckMailActivity; a later launch carrying the link
 * reads that saved address back to finish sign-in. The Google path returns through
 * onActivityResult and trades the ID token for a Firebase credential.
 */
package com.galvafen.melomania.activities

import analytics.EventLogger
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.gms.tasks.Task
import com.galvafen.melomania.AppState
import com.galvafen.melomania.R
import com.galvafen.melomania.ui.EqualizerCustomContinueButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.FirebaseApp

class SignInActivity : AppCompatActivity(), View.OnClickListener {

    private var emailField: EditText? = null
    private var skipView: TextView? = null
    private var whyDoINeedView: TextView? = null
    private var continueButton: EqualizerCustomContinueButton? = null
    private var googleSignInClient: com.google.android.gms.auth.api.signin.GoogleSignInClient? = null
    /**
     * True when launched with the "skipToSetting" extra, as every reauth intent is; successful
     * flows then only finish this screen instead of closing MelomaniaMainActivity.currentActivity
     * and opening SearchingActivity.
     */
    private var skipToSetting = false
    /**
     * The address saved by an earlier email sign-in, read once in onCreate; an empty string means
     * no link sign-in can be completed.
     */
    private var savedEmail: String? = null
    private var googleSignInCard: CardView? = null
    private var analytics: FirebaseAnalytics? = null

    private fun bindViews() {
        val reauth = intent.getBooleanExtra("REAUTHENTICATE_KEY", false)
        val googleReauth = getIntent().getBooleanExtra("GOOGLE_REAUTHENTICATE_KEY", false)
        val currentUserEmail = getIntent().getStringExtra("USER_EMAIL_KEY")

        // Worked cases for the visibility rules below: a Google reauth (both flags true) hides the
        // email field, its underline and the continue button and shows the Google card; an email
        // reauth (reauth only) shows the email parts and hides the Google card; a normal launch
        // shows everything.
        findViewById<TextView>(R.id.sign_in_title)?.apply {
            setText(
                if (reauth) R.string.sign_in_you_must_reauthenticate
                else R.string.sign_in_title
            )
        }
        findViewById<TextView>(R.id.sign_in_subtitle)?.visibility =
            if (reauth) View.INVISIBLE else View.VISIBLE
        findViewById<EditText>(R.id.sign_in_email)?.apply {
            visibility = if (reauth && googleReauth) View.INVISIBLE else View.VISIBLE
            val email = getIntent().getStringExtra("USER_EMAIL_KEY") ?: ""
            setText(email)
        }
        findViewById<EqualizerCustomContinueButton>(R.id.sign_in_continue_button)?.apply {
            visibility =
                if (reauth && googleReauth) View.INVISIBLE else View.VISIBLE
            // The field is filled before its TextWatcher is attached, so afterTextChanged does not
            // run for the prefilled text; this line alone sets the starting state, enabled for any
            // non-blank passed email without a format check.
            isEnabled = (currentUserEmail != null && !currentUserEmail.isNullOrBlank())
        }
        findViewById<TextView>(R.id.sign_in_or_sign_in_with)?.visibility =
            if (reauth) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.sign_in_email_underline)?.visibility =
            if (reauth && googleReauth) View.INVISIBLE else View.VISIBLE
        findViewById<CardView>(R.id.cv_google_sign_in)?.visibility =
            if (reauth && !googleReauth) View.INVISIBLE else View.VISIBLE
        findViewById<ImageView>(R.id.sign_in_logo)?.visibility =
            if (reauth) View.INVISIBLE else View.VISIBLE

        skipView = findViewById(R.id.tv_skip_sign_in)
        skipView!!.setOnClickListener(this)

        whyDoINeedView = findViewById(R.id.tv_why_do_i_need_to_sign_in)
        whyDoINeedView!!.setOnClickListener(this)

        continueButton = findViewById(R.id.sign_in_continue_button)
        continueButton!!.setOnClickListener(this)

        emailField = findViewById(R.id.sign_in_email)
        // From here on, each edit re-runs the email pattern check, so the button tracks whether
        // the current text is a valid address.
        emailField!!.addTextChangedListener(object : TextWatcher {

            private val spaceChar = ' '

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                continueButton!!.isEnabled = isValidEmail(s.toString())
            }
        })

        googleSignInCard = findViewById(R.id.cv_google_sign_in)
        googleSignInCard!!.setOnClickListener(this)
    }

    private fun logSignInMethod(signInMethod: String) {
        EventLogger.logSignIn(signInMethod, analytics!!)
    }

    private fun logSignInSkipped() {
        EventLogger.logSkippedSignIn(analytics!!)
    }

    /**
     * Parses the HTML and swaps every link span for one that opens inside the app; a string
     * without anchors comes back with only the HTML formatting applied.
     */
    private fun linkifyHtml(html: String): CharSequence {
        val text = Html.fromHtml(html)
        val spannable = SpannableStringBuilder(text)

        for (span in spannable.getSpans(0, text.length, URLSpan::class.java)) {
            replaceUrlSpan(spannable, span)
        }

        return spannable
    }

    private fun replaceUrlSpan(spannable: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = spannable.getSpanStart(urlSpan)
        val end = spannable.getSpanEnd(urlSpan)
        val flags = spannable.getSpanFlags(urlSpan)
        // Keeps the link's own target in the "url" extra but opens it in WebViewActivity instead
        // of the system's handler.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val browserIntent = Intent(this@SignInActivity, WebViewActivity::class.java)
                browserIntent.putExtra("url", urlSpan.url)
                startActivity(browserIntent)
            }
        }
        spannable.setSpan(clickableSpan, start, end, flags)
        // A tap goes to the first span at its place: the URLSpan would open an outside browser.
        spannable.removeSpan(urlSpan)
    }

    private fun submitEmailSignIn() {
        emailField!!.apply {
            val email = text.toString()
            // Text of three characters or fewer, or text failing the pattern, is ignored silently,
            // with no request and no message.
            if (email.length > 3 && isValidEmail(email)) {
                val actionCodeSettings = com.google.firebase.auth.ActionCodeSettings.newBuilder()
                    .setUrl("https://auth-link.example/y1E4")
                    .setHandleCodeInApp(true)
                    .setAndroidPackageName("com.galvafen.melomania", true, "23")
                    .build()
                // AppState.auth is assigned in checkExistingSession during onResume, which runs
                // before any click can reach this point.
                AppState.auth.sendSignInLinkToEmail(email, actionCodeSettings)
                    .addOnCompleteListener(object : com.google.android.gms.tasks.OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            if (task.isSuccessful) {
                                // On a first sign-in the main screen is closed so the user ends up
                                // on the new flow; during a reauth it stays open underneath.
                                if (MelomaniaMainActivity.currentActivity != null && !skipToSetting) {
                                    MelomaniaMainActivity.currentActivity?.finish()
                                    MelomaniaMainActivity.currentActivity = null
                                }
                                // commit writes synchronously, so the address is stored before
                                // this screen finishes; checkExistingSession needs it on the later
                                // launch that carries the email link.
                                val editor =
                                    getSharedPreferences("SAVE", MODE_PRIVATE).edit()
                                editor.putString("email", email).commit()
                                // Passing skipToSetting on lets the mail-check screen know whether
                                // this was a reauth.
                                val checkMailIntent =
                                    Intent(this@SignInActivity, CheckMailActivity::class.java)
                                checkMailIntent.putExtra(
                                    "skipToSetting",
                                    skipToSetting
                                );
                                startActivity(checkMailIntent)
                                finish()
                            } else {
                                Log.e(
                                    "SignInActivity",
                                    "exception within onComplete: " + task.exception
                                )
                                showLoginError(task.exception?.message)
                            }
                        }
                    })
            }
        }
    }

    private fun startGoogleSignIn() {
        // Requesting the ID token with the web client id is what makes account.idToken usable for
        // the Firebase credential in signInWithGoogleToken.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        val signInIntent = googleSignInClient!!.signInIntent
        // The result comes back to onActivityResult under the same request code.
        startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_skip_sign_in -> {
                // In a reauth, skipping only closes this screen and leaves the skip flag unset;
                // otherwise the stored "skipSignIn" flag makes checkExistingSession forward
                // straight to SearchingActivity on later launches.
                if (!skipToSetting) {
                    val editor = getSharedPreferences("SAVE", MODE_PRIVATE).edit()
                    editor.putBoolean("skipSignIn", true).commit()
                    startActivity(Intent(this, SearchingActivity::class.java))
                }
                finish()
                logSignInSkipped()
            }
            R.id.tv_why_do_i_need_to_sign_in -> {
                // The sheet is stretched to the screen width, pinned to the bottom and made
                // non-cancelable, so only the OK button closes it.
                val dialog = Dialog(this, R.style.BottomDialog)
                val bottomDialog: View =
                    LayoutInflater.from(this)
                        .inflate(R.layout.dialog_why_do_i_need_to_sign_in_content, null)
                dialog.setContentView(bottomDialog)
                val params = bottomDialog.layoutParams
                params.width = resources.displayMetrics.widthPixels
                bottomDialog.layoutParams = params
                dialog.setCancelable(false)
                dialog.window!!.setGravity(Gravity.BOTTOM)
                dialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
                dialog.show()
                dialog.findViewById<View>(R.id.fl_ok_got_it)!!
                    .setOnClickListener { dialog.dismiss() }
                val contentTextView =
                    dialog.findViewById<TextView>(R.id.tv_sign_in_content_link)
                // The anchor is built as HTML so that linkifyHtml can turn it into an in-app link.
                val link = buildString {
                    append(
                        "<a href =" + "'https://www.vendor.example/row/en/legal/privacy-policy'>"
                    )
                    append(getString(R.string.welcome_description_privacy))
                    append("</a>")
                    append(getString(R.string.welcome_description_period))
                }
                contentTextView!!.text = linkifyHtml(link)
                // Without LinkMovementMethod a TextView does not deliver taps to its
                // ClickableSpans.
                contentTextView.movementMethod = LinkMovementMethod.getInstance()
            }
            R.id.sign_in_continue_button -> {
                logSignInMethod("Email")
                submitEmailSignIn()
            }
            R.id.cv_google_sign_in -> {
                // With no connected network the tap does nothing and shows no message.
                if (isNetworkAvailable()) {
                    logSignInMethod("Google")
                    startGoogleSignIn()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.facebook.FacebookSdk.sdkInitialize(this)
        FirebaseApp.initializeApp(this)
        analytics = FirebaseAnalytics.getInstance(this)
        setContentView(R.layout.activity_sign_in)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        bindViews()
        // Read before onResume runs, so checkExistingSession sees the address stored by an earlier
        // email sign-in.
        val sharedPref = getSharedPreferences("SAVE", MODE_PRIVATE)
        savedEmail = sharedPref.getString("email", "")

        skipToSetting = intent.getBooleanExtra("skipToSetting", false)
        // Reauth intents from createBaseIntent always set skipToSetting, so the upload flag is
        // turned off for every reauth.
        if (skipToSetting) {
            AppState.deviceInfoUploaded = false
        }
    }

    override fun onResume() {
        super.onResume()
        checkExistingSession()
    }

    /**
     * Assigns the shared AppState database and auth references that the sign-in paths in this
     * class depend on, then decides whether this screen is needed at all.
     */
    private fun checkExistingSession() {
        // Initialize database and authentication reference
        AppState.database = com.google.firebase.database.FirebaseDatabase.getInstance().reference
        AppState.auth = FirebaseAuth.getInstance()
        val intent = intent
        // A Firebase user already signed in, or a stored skip choice, sends the user straight to
        // SearchingActivity; a reauth launch is forwarded in the same way whenever a user is still
        // signed in.
        if (AppState.auth.currentUser != null || getSharedPreferences(
                "SAVE", MODE_PRIVATE
            ).getBoolean("skipSignIn", false)
        ) {
            startActivity(Intent(this, SearchingActivity::class.java))
            finish()
        } else {
            // An email link can only be completed with the address saved when it was requested;
            // with no saved address the link in the launch data is ignored.
            if (intent.data != null && savedEmail != "") {
                val emailLink = intent.data.toString()
                if (AppState.auth.isSignInWithEmailLink(emailLink)) {
                    // A failed link sign-in leaves the user on this screen with no message.
                    AppState.auth.signInWithEmailLink(savedEmail!!, emailLink)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                startActivity(
                                    Intent(
                                        this@SignInActivity,
                                        SearchingActivity::class.java
                                    )
                                )
                                finish()
                            }
                        }
                }
            }
        }
    }

    private fun showLoginError(message: String?) {
        Toast.makeText(
            this,
            getString(R.string.error_logging_in).toString() + ": " + message,
            Toast.LENGTH_LONG
        )
            .show()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult rethrows a failed or cancelled Google sign-in as ApiException, which
                // is reported through the catch below.
                val account = task.getResult(com.google.android.gms.common.api.ApiException::class.java)
                signInWithGoogleToken(account.idToken)
            } catch (e: com.google.android.gms.common.api.ApiException) {
                Log.e("SignInActivity", "exception within onActivityResult: $e")
                showLoginError(e.message)
            }
        }
    }

    private fun signInWithGoogleToken(idToken: String?) {
        val credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(idToken, null)
        // Passing the activity scopes the listener to it, so the callback is dropped once this
        // activity stops.
        AppState.auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // As in the email path, the main screen is closed and the SearchingActivity is
                    // opened only for a first sign-in; a reauth simply finishes, returning to
                    // whatever screen launched it.
                    MelomaniaMainActivity.currentActivity?.let { mainActivity ->
                        if (!skipToSetting) {
                            mainActivity.finish()
                            MelomaniaMainActivity.currentActivity = null
                        }
                    }
                    if (!skipToSetting) {
                        startActivity(
                            Intent(
                                this,
                                SearchingActivity::class.java
                            )
                        )
                    }
                    finish()
                } else {
                    Log.e(
                        "SignInActivity",
                        "exception within onComplete: " + task.exception
                    )
                    showLoginError(task.exception?.message)
                }
            }
    }

    /**
     * Uses the deprecated NetworkInfo API; a network counts only when one is active, connected and
     * available.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected && activeNetworkInfo.isAvailable
    }

    companion object {
        private const val REQUEST_GOOGLE_SIGN_IN = 9124

        /**
         * Every reauth intent carries skipToSetting and REAUTHENTICATE_KEY as true; the public
         * builders below add the email to prefill or the Google flag.
         */
        private fun createBaseIntent(context: Context): Intent {
            return Intent(context, SignInActivity::class.java)
                .also { it.putExtra("skipToSetting", true) }
                .also { it.putExtra("REAUTHENTICATE_KEY", true) }
        }

        fun createReauthIntent(context: Context, currentUserEmail: String?): Intent {
            return createBaseIntent(context).also { it.putExtra("USER_EMAIL_KEY", currentUserEmail) }
        }

        fun createGoogleReauthIntent(context: Context): Intent {
            return createBaseIntent(context).also { it.putExtra("GOOGLE_REAUTHENTICATE_KEY", true) }
        }

        /**
         * Matches against the platform's Patterns.EMAIL_ADDRESS expression, so the whole string
         * must be an address.
         */
        fun isValidEmail(email: String?): Boolean {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
