package com.galvafen.melomania.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.galvafen.melomania.R

/**
 * Shows the page of the String extra "url" inside the app.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // The ?. skips all setup if the layout has no web_view.
        findViewById<WebView>(R.id.web_view)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Links inside the page open here too, not in an outside browser.
            webViewClient = WebViewClient()
            // Without a "url" extra the view stays blank.
            intent.getStringExtra("url")?.let { loadUrl(it) }
        }
    }
}
