package app.equalizer.preset

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Utility helpers for building Play Store / open-app [android.content.Intent]s.
 */
object PlayStoreIntents {

    /**
     * Returns a market:// deep-link intent that opens the Play Store app page for [packageName].
     */
    private fun marketIntent(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    /**
     * Returns an https:// Play Store web URL intent for [packageName].
     */
    private fun webStoreIntent(packageName: String): Intent =
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName"),
        )

    /**
     * Resolves a usable intent for [packageName] in priority order:
     * 1. Launch intent (opens the app directly)
     * 2. market:// deep link (opens Play Store app page)
     * 3. https:// web store URL (opens Play Store in browser/web)
     *
     * Returns `null` if none of the three resolves.
     */
    fun findOpenIntent(packageManager: PackageManager, packageName: String): Intent? {
        // Null when the package is not installed or has no launcher activity. The safe call then
        // skips straight to the store fallbacks.
        val appLaunch = packageManager.getLaunchIntentForPackage(packageName)
        if (appLaunch?.resolveActivity(packageManager) != null) return appLaunch

        val marketIntent = marketIntent(packageName)
        if (marketIntent.resolveActivity(packageManager) != null) return marketIntent

        // The https URL is the last fallback, normally handled by a browser.
        val webIntent = webStoreIntent(packageName)
        if (webIntent.resolveActivity(packageManager) != null) return webIntent

        // Callers must handle null, meaning no app can open the package, the store or the web URL.
        return null
    }

    /**
     * Whether [pm] can open [packageName] (i.e. the app is installed and has a launch intent).
     */
    fun canOpen(pm: PackageManager?, packageName: String?): Boolean =
        pm?.getLaunchIntentForPackage(packageName ?: "")?.resolveActivity(pm) != null
}
