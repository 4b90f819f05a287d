/*
 * Records named app events to Firebase Analytics and, for several of them, also updates the
 * matching user property through UserPropertyLogger, so the event and the property describe the
 * same change. Each method builds at most one Bundle holding a single string parameter, or passes
 * null when the event needs no parameters. The object holds no state: callers supply the
 * FirebaseAnalytics instance on every call.
 */
package analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object EventLogger {

    @JvmStatic
    fun logCodecUpdated(codec: String, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("Codec_chosen", codec)
        firebaseAnalytics.logEvent("Codec_updated", bundle)

        // The same codec string is also stored as the Codec_used user property, so later events
        // carry the chosen codec.
        UserPropertyLogger.setCodec(firebaseAnalytics, codec)
    }

    @JvmStatic
    fun logTransparencyMode(enabled: Boolean, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        // The boolean becomes "On" or "Off" through toOnOff, so the parameter is text rather than
        // a number.
        bundle.putString("Setting_changed", UserPropertyLogger.toOnOff(enabled))
        firebaseAnalytics.logEvent("Transparency_mode", bundle)
    }

    @JvmStatic
    fun logTransparencyLevel(level : Int, firebaseAnalytics: FirebaseAnalytics) {
        // For example, a level of 40 becomes the parameter value "40%".
        val levelStr = "$level%"
        val bundle = Bundle()
        bundle.putString("New_transparency_level", levelStr)
        // This shares the event name Transparency_mode with logTransparencyMode, and the two calls
        // differ only by parameter key: Setting_changed there, New_transparency_level here.
        firebaseAnalytics.logEvent("Transparency_mode", bundle)
    }

    @JvmStatic
    fun logEarphoneControls(status : Boolean, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("Earphone_controls_status", UserPropertyLogger.toOnOff(status))
        firebaseAnalytics.logEvent("Earphone_controls", bundle)

        UserPropertyLogger.setEarphoneControlsStatus(firebaseAnalytics, status)
    }

    @JvmStatic
    fun logInitialSetupFailed(screenName: String, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        // The screen name is stored under the parameter key Reason.
        bundle.putString("Reason", screenName)
        firebaseAnalytics.logEvent("Initial_set_up_failed", bundle)
    }

    @JvmStatic
    fun logSessionStart(appVersion: String, firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Start_session", null)
        UserPropertyLogger.setAppVersion(firebaseAnalytics, appVersion)
    }

    @JvmStatic
    fun logAudioMode(lowPower : Boolean, firebaseAnalytics: FirebaseAnalytics) {
        // The event has no parameters, so the chosen mode is recorded only as the Audio_Mode user
        // property.
        firebaseAnalytics.logEvent("Audio_Mode", null)
        UserPropertyLogger.setAudioMode(firebaseAnalytics, lowPower)
    }

    @JvmStatic
    fun logPresetChosen(presetName: String, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("Preset_chosen", presetName)
        firebaseAnalytics.logEvent("Equaliser_preset_chosen", bundle)
    }

    @JvmStatic
    fun logSkippedSignIn(firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Skipped_sign_in", null)

        // Skipping sign-in writes Signed_in as "Off", and logSignIn writes "On", so whichever ran
        // last decides the stored value.
        UserPropertyLogger.setSignedIn(firebaseAnalytics, false)
    }

    @JvmStatic
    fun logSignIn(signInType: String, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("sign_in_type", signInType)
        firebaseAnalytics.logEvent("Sign_in", bundle)

        UserPropertyLogger.setSignedIn(firebaseAnalytics, true)
    }

    @JvmStatic
    fun logNextOnboardingScreen(screenName: String, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("Onboarding_screen", screenName)
        firebaseAnalytics.logEvent("Next_onboarding_screen", bundle)
    }

    @JvmStatic
    fun logOnboardingViewed(firebaseAnalytics: FirebaseAnalytics, finished: Boolean = true) {
        firebaseAnalytics.logEvent("View_onboarding", null)
        UserPropertyLogger.setOnboardingViewed(firebaseAnalytics, finished)
    }

    @JvmStatic
    fun logNotificationsUpdated(enabled : Boolean, firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Notifications_updated", null)
        UserPropertyLogger.setEmailNotifications(firebaseAnalytics, enabled)
    }

    @JvmStatic
    fun logEvent(event: String, firebaseAnalytics: FirebaseAnalytics) {
        // The caller's string is used as the event name as given, with no parameters.
        firebaseAnalytics.logEvent(event, null)
    }

    @JvmStatic
    fun logGetStarted(firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Get_started", null)
    }

    @JvmStatic
    fun logFeedbackGiven(rating : Int, firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Feedback_given", null)
        // The rating is not attached to the event itself; it is stored as the Feedback_rating user
        // property.
        UserPropertyLogger.setFeedbackRating(firebaseAnalytics, rating)
    }

    @JvmStatic
    fun logFirmwareUpdated(firmwareVerLeft : String, firmwareVerRight : String, firebaseAnalytics: FirebaseAnalytics) {
        firebaseAnalytics.logEvent("Firmware_updated", null)
        // Both earbud versions are stored as two separate properties, L_Firmware_version and
        // R_Firmware_version.
        UserPropertyLogger.setFirmwareVersions(firebaseAnalytics, firmwareVerLeft, firmwareVerRight)
    }
}
