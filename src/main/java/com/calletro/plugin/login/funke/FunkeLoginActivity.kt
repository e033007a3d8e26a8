/*
 * Shows a login screen that authorizes an email and password through the login service, can also
 * offer in-app purchases, and reports the outcome when the screen is destroyed. launch packs a
 * Params object into the intent, and onCreate reads it to pick the theme and string resources,
 * wire the buttons, and start billing. A successful login and a completed purchase both set
 * loginResult and finish the activity. onDestroy then sends a CLOSED event carrying that flag,
 * sends a LOGIN event when the flag is true, and disposes the pending Rx subscriptions.
 */
package com.calletro.plugin.login.funke

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber
import com.calletro.plugin.login.funke.service.BillingService
import com.calletro.plugin.login.funke.service.LoginServiceChooser
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.util.OSUtil
import com.calletro.util.UrlSchemeUtil
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import kotlinx.android.parcel.Parcelize

class FunkeLoginActivity : AppCompatActivity() {
    /**
     * Read on first use from the extra that launch writes; theme, texts, links and billing all
     * depend on it, so the activity has to be started through launch.
     */
    private val params: Params by lazy {
        intent.getParcelableExtra<Params>(EXTRA_PARAMS)
    }
    private val loginService: LoginServiceChooser by lazy {
        FunkeLoginContract.serviceFactory.loginServiceChooser
    }
    internal val billingService: BillingService by lazy {
        FunkeLoginContract.serviceFactory.billingService
    }
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }
    /**
     * Stays null when in-app purchases are unavailable. The purchase callback dereferences it with
     * !!, which relies on products being shown only after setupBilling has created it.
     */
    private var billingDisposable: CompositeDisposable? = null
    private var loginDisposable: Disposable? = null
    /**
     * Set to true only by a successful login or a completed purchase, and read once in onDestroy
     * to choose which events to send.
     */
    private var loginResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the inflated views use it. The style
        // is looked up by name, so application "Abc" resolves the style "FunkeLoginTheme.Abc".
        applyApplicationTheme()
        setContentView(R.layout.activity_login)
        setupUI()
        setupBilling()
    }

    private fun applyApplicationTheme() {
        this@FunkeLoginActivity.setTheme(
            resources.getIdentifier("FunkeLoginTheme.${params.application}", "style", packageName)
        )
    }

    /**
     * Worked example: application "Abc" becomes "ab", which selects login_enter_subtitle_ab and
     * login_iap_subtitle_ab.
     */
    private fun setupInappTexts() {
        // First two letters of the application name select the string resources
        val appKeyLower = params.application?.toLowerCase()?.take(2) ?: "ta"

        findViewById<TextView>(R.id.login_enter_subtitle_text_view).setText(
            getText(OSUtil.getStringResourceIdentifier("login_enter_subtitle_$appKeyLower"))
        )

        findViewById<TextView>(R.id.login_iap_subtitle_text_view).setText(
            getText(OSUtil.getStringResourceIdentifier("login_iap_subtitle_$appKeyLower"))
        )
    }

    private fun setupUI() {
        findViewById<Button>(R.id.login_enter_button).setOnClickListener {
            tryLogin()
        }

        // One validator instance watches both fields, so it is notified on every edit of either
        // one.
        AuthValidator(
            findViewById(R.id.login_email_edit_layout),
            findViewById(R.id.login_password_edit_layout),
            findViewById(R.id.login_enter_button)
        ).let { validator ->
            findViewById<TextInputEditText>(R.id.login_email_edit)?.addTextChangedListener(validator)
            findViewById<TextInputEditText>(R.id.login_password_edit)?.addTextChangedListener(
                validator
            )
        }

        // When forgotPass is false, the button keeps the visibility set in the layout and gets no
        // click handler.
        if (params.forgotPass) {
            findViewById<TextView>(R.id.login_forgot_password_button).visibility = View.VISIBLE
            findViewById<TextView>(R.id.login_forgot_password_button).setOnClickListener {
                launchUrlViewer(params.forgotPassLink)
            }
        }

        findViewById<Button>(R.id.login_terms_button).setOnClickListener {
            launchUrlViewer(params.termsLink)
        }

        findViewById<Button>(R.id.login_privacy_button).setOnClickListener {
            launchUrlViewer(params.privacyLink)
        }

        setupInappTexts()
    }

    private fun setupBilling() {
        // The container is hidden at the start when purchases are off, and hidden again later if
        // the fetched product list is empty.
        findViewById<LinearLayout>(R.id.login_iap_container).visibility =
                if (params.iapAvailable) View.VISIBLE else View.GONE
        if (!params.iapAvailable) {
            return
        }

        // A purchase error is only logged and the screen stays open. A completed purchase counts
        // as a login result and closes the screen.
        val productsAdapter = IapProductsAdapter(this) { product ->
            billingDisposable!! += billingService.purchase(product)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { e -> Timber.e(e, "Purchase failed") },
                            onComplete = {
                                Timber.d("Purchase succeeded: $product")
                                loginResult = true
                                finish()
                            }
                    )
        }
        findViewById<RecyclerView>(R.id.login_iap_rv).adapter = productsAdapter

        billingDisposable = CompositeDisposable()
        // Single.defer delays the fetchProducts call until checkPurchases has completed, so
        // products are requested only after existing purchases are checked. If checkPurchases
        // fails, fetchProducts is never called.
        billingDisposable!! += billingService.checkPurchases()
                .andThen(Single.defer(Callable { billingService.fetchProducts() }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { products ->
                    findViewById<LinearLayout>(R.id.login_iap_container).visibility =
                            if (products.isNotEmpty()) View.VISIBLE else View.GONE
                    productsAdapter.submitList(products)
                }
    }

    /**
     * The progress dialog opens when the request is subscribed. It is dismissed only on error; on
     * success the activity finishes instead.
     */
    private fun tryLogin() {
        loginDisposable = loginService.authorize(
                user = findViewById<TextInputEditText>(R.id.login_email_edit)?.text.toString(),
                password = findViewById<TextInputEditText>(R.id.login_password_edit)?.text.toString()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressDialog.show() }
                .doOnError { progressDialog.dismiss() }
                .subscribe({
                    Timber.i("Login successful")
                    loginResult = true
                    finish()
                }, { error ->
                    Timber.e(error, "Login failed")

                    // Every failure, whatever its cause, shows the same generic message under the
                    // password field and moves focus there so the user can retry.
                    findViewById<TextInputLayout>(R.id.login_password_edit_layout).error =
                            getString(R.string.login_generic_error)
                    findViewById<TextInputEditText>(R.id.login_password_edit).requestFocus()
                })
    }

    /**
     * http(s) links open in a Custom Tab. Any other scheme is passed to the app's internal URL
     * handler.
     */
    private fun launchUrlViewer(url: String) {
        if (UrlSchemeUtil.isHttpScheme(url)) {
            Timber.i("Launching url via custom tabs: $url")
            CustomTabsIntent.Builder().build().launchUrl(this@FunkeLoginActivity, Uri.parse(url))
        } else {
            Timber.i("Launching url via internal scheme: $url")
            UrlSchemeUtil.handleInternalUrlScheme(this@FunkeLoginActivity, url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // CLOSED is sent on every destroy, with loginResult telling listeners whether a login or
        // purchase happened.
        LoginManager.notifyEvent(this, LoginManager.RequestType.CLOSED, loginResult)
        // A sign-in is also a login event for the app's listeners (AppRefreshReceiver reloads the screens).
        if (loginResult) {
            LoginManager.notifyEvent(this, LoginManager.RequestType.LOGIN, true)
        }

        // Disposing here stops late login or billing callbacks from touching this destroyed
        // activity. Nulling the fields makes a repeated dispose harmless.
        loginDisposable?.dispose()
        loginDisposable = null

        billingDisposable?.dispose()
        billingDisposable = null
    }

    companion object {
        private const val EXTRA_PARAMS = "funke_login_activity_params"

        fun launch(context: Context, params: Params) {
            context.startActivity(Intent(context, FunkeLoginActivity::class.java).apply {
                putExtra(EXTRA_PARAMS, params)
            })
        }

        @Parcelize
        data class Params(
                val application: String,
                val iapAvailable: Boolean,
                val termsLink: String,
                val privacyLink: String,
                val forgotPass: Boolean,
                val forgotPassLink: String
        ) : Parcelable

    }
}
