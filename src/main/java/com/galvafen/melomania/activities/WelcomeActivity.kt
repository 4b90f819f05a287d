/*
 * Builds the welcome text from three string resources and makes the whole text view open the
 * privacy page in WebViewActivity. The start button opens SignInActivity and closes this screen.
 */
package com.galvafen.melomania.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvafen.melomania.R

/**
 * First-run screen, shown while no earphones were ever chosen. It links to the privacy policy and
 * leads on to sign-in.
 */
class WelcomeActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // The safe call skips this setup when the layout has no such view.
        findViewById<TextView>(R.id.tv_welcome_description)?.apply {
            text = getString(R.string.welcome_description) + " " +
                getString(R.string.welcome_description_privacy) +
                getString(R.string.welcome_description_period)
            // this@WelcomeActivity is needed because, inside apply, this refers to the TextView.
            setOnClickListener(this@WelcomeActivity)
        }
        findViewById<View>(R.id.bt_get_started)?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_welcome_description -> startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("url", "https://www.vendor.example/row/en/legal/privacy-policy")
            )
            R.id.bt_get_started -> {
                startActivity(Intent(this, SignInActivity::class.java))
                // finish() removes this screen from the back stack, so Back on the sign-in screen
                // does not return here.
                finish()
            }
        }
    }
}
