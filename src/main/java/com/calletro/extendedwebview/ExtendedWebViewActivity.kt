/*
 * Web view screen that loads the URL from its intent and injects optional CSS after each page
 * finishes. Links with messenger, WhatsApp, mail or SMS schemes go to the system as view intents.
 * Facebook share-dialog URLs open in a second popup web view, whose own client hides it again once
 * a close or submit URL appears. Extras give the URL, the CSS and whether backing out should start
 * the intro activity.
 */
package com.calletro.extendedwebview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.calletro.util.OSUtil

class ExtendedWebViewActivity : AppCompatActivity() {
    private var reloadOnBack: Boolean = false
    /**
     * Matched against the whole URL string, so the scheme must be followed by :// or : as listed;
     * used by the string-based overload.
     */
    internal val shareUrlPrefix = "^(fb-messenger://|whatsapp://|mailto:|sms:).+"
    /**
     * Matched against Uri.scheme, which carries no colon, so only bare scheme names are listed.
     */
    internal val shareSchemePrefix = "^(fb-messenger|whatsapp|mailto|sms)"
    /**
     * Lazy so findViewById runs only when first used, which is after setContentView in onCreate.
     */
    internal val extendedWebView: WebView by lazy { findViewById<WebView>(R.id.extended_web_view) }

    /**
     * Shows the popup web view and loads the share dialog into it; the main web view keeps its own
     * page.
     */
    internal fun handlePopup(url: Uri) {
        val v = findViewById<WebView>(R.id.extended_web_view_popup)
        v.visibility = View.VISIBLE
        val webView = findViewById<WebView>(R.id.extended_web_view_popup)
        webView.loadUrl(url.toString())
    }

    private fun initScreenOrientation() {
        OSUtil.setActivityOrientation(this, OSUtil.isTablet())
    }

    /**
     * Makes the CSS fit inside the single-quoted string in JS_PREFIX, so quotes or line breaks
     * cannot end it early: a'b becomes a\'b and a newline becomes \n.
     */
    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * True for share dialog URLs on either the www or the m Facebook host, matched by prefix.
     */
    internal fun isPopup(url: Uri): Boolean {
        val stringUrl = url.toString()
        return stringUrl.startsWith("https://www.facebook.com/dialog/share") || stringUrl.startsWith(
            "https://m.facebook.com/dialog/share")
    }

    /**
     * Prefixes reached when the dialog is closed or a share is submitted.
     */
    private fun shouldDismissPopup(url: Uri): Boolean {
        val stringUrl = url.toString()
        return stringUrl.startsWith("https://www.facebook.com/dialog/return/close?#_=_") ||
                stringUrl.startsWith("https://m.facebook.com/dialog/return/close?#_=_") ||
                stringUrl.startsWith("https://m.facebook.com/v2.10/dialog/share/submit")
    }

    /**
     * On a dismiss URL the popup stops loading and is hidden; returning true keeps the WebView
     * from loading that URL.
     */
    internal fun tryHandlePopupUrl(url: Uri): Boolean {
        if (shouldDismissPopup(url)) {
            findViewById<WebView>(R.id.extended_web_view_popup).stopLoading()
            val webView = findViewById<WebView>(R.id.extended_web_view_popup)
            webView.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * When reload_on_back was set, the intro activity is started by its class name after the
     * default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (reloadOnBack) startActivity(Intent(this, Class.forName(EXTRAS.INTRO_ACTIVITY)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initScreenOrientation()
        setContentView(R.layout.activity_extended_web_view)

        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                reloadOnBack = extras.getBoolean(EXTRAS.RELOAD_ON_BACK)
            }
        }
        val intent2 = intent
        if (intent2 != null) {
            val extras = intent2.extras
            if (extras != null) {
                val url = extras.getString(EXTRAS.URL)
                if (url != null) {
                    // JavaScript is needed for the CSS injection in onPageFinished; both settings
                    // are only set when a URL extra is present.
                    extendedWebView.settings.javaScriptEnabled = true
                    extendedWebView.settings.domStorageEnabled = true
                    extendedWebView.loadUrl(url)
                }
            }
        }

        extendedWebView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                @Suppress("NAME_SHADOWING") val intent = intent
                @Suppress("NAME_SHADOWING") val extras = intent.extras
                // Without a css extra nothing is injected; the extra is read on every finished
                // page, so each navigation gets the style again.
                val css = extras.getString(EXTRAS.CSS) ?: return
                // For css body{color:red} this gives: var style = document.createElement('style');
                // style.innerHTML = 'body{color:red}'; document.head.appendChild(style);
                val js = EXTRAS.JS_PREFIX + escapeJsString(css) + EXTRAS.JS_SUFFIX

                // evaluateJavascript needs KitKat or later, so older devices get no CSS; the
                // callback only logs the script's result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    extendedWebView.evaluateJavascript(js,
                        object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                Log.d(this@ExtendedWebViewActivity::class.java.simpleName, value)
                            }
                        }
                    )
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the main WebView load the URL itself.
                if (request == null || request.url == null) return false
                val url: Uri = request.url

                // in case of custom scheme url intercept it and create action view intent for it.
                if (url?.scheme != null && Regex(shareSchemePrefix).containsMatchIn(url.scheme.toString())) {
                    OSUtil.launchActionViewIntent(view?.context, request.url?.toString())
                    return true
                }

                // The popup opens only while it is hidden, so a share link that comes while the
                // popup is showing loads in the main view.
                val webView = findViewById<WebView>(R.id.extended_web_view_popup)
                if (webView.visibility == View.GONE && isPopup(url)) {
                    handlePopup(url)
                    return true
                }

                return false
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && Regex(shareUrlPrefix).containsMatchIn(url)) {
                    OSUtil.launchActionViewIntent(view?.context, url)
                    return true
                }
                @Suppress("NAME_SHADOWING") val url = Uri.parse(url)
                val webView = findViewById<WebView>(R.id.extended_web_view_popup)
                if (webView.visibility == View.GONE) {
                    if (isPopup(url)) {
                        handlePopup(url)
                        return true
                    }
                }

                return false
            }
        }

        val webView = findViewById<WebView>(R.id.extended_web_view_popup)
        // The popup's client hides it when a dismiss URL finishes loading and also when navigation
        // to one is requested.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                tryHandlePopupUrl(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return request != null && request.url != null && tryHandlePopupUrl(request.url)
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return tryHandlePopupUrl(Uri.parse(url))
            }
        }
    }
}
