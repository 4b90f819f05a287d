/*
 * Shows a support page in a WebView and lets its file upload fields pick files through the system
 * chooser. The WebChromeClient keeps the page's pending upload callback in filePathCallback,
 * starts the chooser for result, and onActivityResult parses the returned files and delivers them
 * to that callback. Only one callback is held at a time: a new request answers any older one with
 * null first, and a failed chooser launch drops it.
 */
package com.galvafen.melomania.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galvafen.melomania.R

class TechSupportActivity : AppCompatActivity() {

    /**
     * The upload callback awaiting a chooser result; null when no file request is open.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private val webViewClient = TechSupportWebViewClient()

    private fun configureWebView(webView: WebView) {
        // JavaScript and DOM storage let the support page's scripts run, and file and content
        // access let it handle the picked content URIs.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
        }
        webView.webViewClient = webViewClient
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                newFilePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // WebView expects each callback to be answered, so a leftover request is closed
                // with null before the new one is stored.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
                filePathCallback = newFilePathCallback
                // With no chooser parameters no chooser is started, yet the callback stays stored
                // and true is still returned.
                fileChooserParams?.let {
                    try {
                        val chooserIntent = buildChooserIntent(it)
                        // 100 is the request code of the file chooser
                        startActivityForResult(
                            chooserIntent,
                            100
                        )
                    } catch (e: ActivityNotFoundException) {
                        onFileChooserFailed(e)
                        // Returning false tells WebView the request was not handled;
                        // onFileChooserFailed has already dropped the callback without answering
                        // it.
                        return false
                    }
                }
                return true
            }
        }
    }

    private fun buildChooserIntent(params: WebChromeClient.FileChooserParams): Intent {
        val intent = params.createIntent()
        // When the page's accept value comes through as the ".pdf" extension, the intent type is
        // widened to all types and PDF is restricted through EXTRA_MIME_TYPES.
        if (intent.type == ".pdf") {
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
        }
        return intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val webView = findViewById<WebView>(R.id.web_view)!!
        configureWebView(webView)
        webView.loadUrl("https://supportarchive.vendor.example")
    }

    /**
     * Delivers the files picked in the file chooser to the pending callback.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            // A result arriving with no pending callback is ignored.
            filePathCallback ?: return
            val results =
                WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }

    private fun onFileChooserFailed(e: ActivityNotFoundException) {
        Log.e("TechSupportActivity", "exception within onShowFileChooser: $e")
        filePathCallback = null
        val message = getString(R.string.file_chooser_error)
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Leaves the default WebViewClient behaviour unchanged; setting any client keeps link
     * navigation inside the WebView instead of handing it to a browser.
     */
    class TechSupportWebViewClient internal constructor() : WebViewClient()

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, TechSupportActivity::class.java)
        }
    }
}
