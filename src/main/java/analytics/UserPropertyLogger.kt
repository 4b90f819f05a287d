/*
 * Writes Firebase Analytics user properties, either one at a time through the public setters that
 * EventLogger calls, or all together through updateAllProperties. The bulk refresh reads current
 * values from AppState and from the GaiaControlPreferences and SAVE preference files, converts
 * each to a string, and passes it to the same setters. Where the value depends on the earbuds in
 * use, AppState.selectedDevice is compared with the DeviceType ids, and any other id falls back to
 * a fixed default. Booleans are always written as "On" or "Off".
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import com.galvafen.melomania.AppState
import com.google.firebase.analytics.FirebaseAnalytics
import app.equalizer.preset.DeviceType

object UserPropertyLogger {

    @JvmStatic
    fun updateAllProperties(firebaseAnalytics: FirebaseAnalytics, context: Context) {
        // Each step writes different property names, so changing their order does not change the
        // result; App_version is not refreshed here and is set only through setAppVersion.
        setSignedInProperty(firebaseAnalytics)
        setEmailNotificationsProperty(firebaseAnalytics)
        setDeviceProperty(firebaseAnalytics)
        setFirmwareVersionProperty(firebaseAnalytics)
        setTouchGuideProperty(firebaseAnalytics, context)
        setEarphoneControlsProperty(firebaseAnalytics, context)
        setCodecProperty(firebaseAnalytics)
        setMacAddressProperties(firebaseAnalytics)
        setSerialNumberProperties(firebaseAnalytics)
        setFeedbackRatingProperty(firebaseAnalytics)
        setAudioModeProperty(firebaseAnalytics)
    }

    private fun setSignedInProperty(firebaseAnalytics: FirebaseAnalytics) {
        val firebaseAuth = AppState.auth
        if (firebaseAuth != null) {
            // When auth is null, the property is left unchanged.
            setSignedIn(firebaseAnalytics, firebaseAuth.currentUser != null)
        }
    }

    private fun setEmailNotificationsProperty(firebaseAnalytics: FirebaseAnalytics) {
        // The flag is passed through as it is; false becomes "Off".
        val emailNotificationsStatus = AppState.emailNotificationsEnabled
        setEmailNotifications(firebaseAnalytics, emailNotificationsStatus)
    }

    private fun getPreferences(context: Context): SharedPreferences {
        // The guide flags are read from this private file, where they are written.
        return context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
    }

    private fun setDeviceProperty(firebaseAnalytics: FirebaseAnalytics) {
        val selectedDeviceIndex = AppState.selectedDevice
        // Only the two known DeviceType ids map to their own code; any other index, including no
        // selection, records DeviceType.None.code.
        val deviceType =
            if (selectedDeviceIndex == DeviceType.Melomania1.id) {
                DeviceType.Melomania1.code
            }
            else if (selectedDeviceIndex == DeviceType.MTouch.id) {
                DeviceType.MTouch.code
            }
            else {
                DeviceType.None.code
            }
        firebaseAnalytics.setUserProperty("Devices", deviceType)
    }

    private fun setFirmwareVersionProperty(firebaseAnalytics: FirebaseAnalytics) {
        val firmwareVerLeft = AppState.leftFirmwareVersion
        val firmwareVerRight = AppState.rightFirmwareVersion
        setFirmwareVersions(firebaseAnalytics, firmwareVerLeft, firmwareVerRight)
    }

    fun setFirmwareVersions(firebaseAnalytics: FirebaseAnalytics, firmwareVerLeft: String, firmwareVerRight: String) {
        firebaseAnalytics.setUserProperty("L_Firmware_version", firmwareVerLeft)
        firebaseAnalytics.setUserProperty("R_Firmware_version", firmwareVerRight)
    }

    private fun isTouchGuideRead(context: Context): Boolean {
        val preferences = getPreferences(context)
        // A guide that was never marked as read counts as not read, because the default is false.
        return preferences.getBoolean("isReadTouchGuide", false)
    }

    private fun isProGuideRead(context: Context): Boolean {
        val preferences = getPreferences(context)
        return preferences.getBoolean("isReadProGuide", false)
    }

    private fun setTouchGuideProperty(firebaseAnalytics: FirebaseAnalytics, context: Context) {
        val selectedDeviceIndex = AppState.selectedDevice
        // The MTouch device reads the touch guide flag and Melomania1 reads the pro guide flag;
        // any other device records Onboarding_viewed as "Off".
        val finished =
            if (selectedDeviceIndex == DeviceType.MTouch.id) {
                isTouchGuideRead(context)
            }
            else if (selectedDeviceIndex == DeviceType.Melomania1.id) {
                isProGuideRead(context)
            }
            else {
                false
            }
        setOnboardingViewed(firebaseAnalytics, finished)
    }

    private fun isEarphoneControlM1Enabled(context: Context): Boolean {
        // The earphone control flags are kept in the SAVE file, not in the file that
        // getPreferences opens, and each defaults to true when it has never been written.
        val preferences = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE)
        return preferences.getBoolean("earphone_control_m1", true)
    }

    private fun isEarphoneControlMTouchEnabled(context: Context): Boolean {
        val preferences = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE)
        return preferences.getBoolean("earphone_control_mtouch", true)
    }

    private fun setEarphoneControlsProperty(firebaseAnalytics: FirebaseAnalytics, context: Context) {
        val selectedDeviceIndex = AppState.selectedDevice
        // With no known device selected, the status is recorded as "On", which matches the default
        // of the stored flags.
        val status =
            if (selectedDeviceIndex == DeviceType.MTouch.id) {
                isEarphoneControlMTouchEnabled(context)
            }
            else if (selectedDeviceIndex == DeviceType.Melomania1.id) {
                isEarphoneControlM1Enabled(context)
            }
            else {
                true
            }
        setEarphoneControlsStatus(firebaseAnalytics, status)
    }

    private fun setCodecProperty(firebaseAnalytics: FirebaseAnalytics) {
        val codec = AppState.codecInUse
        // Codec indexes 2 and 3 both map to "aptX", and any index outside 0 to 3 is recorded as
        // "-"; for example, 1 gives "AAC".
        val codecStr =
            when (codec) {
                0 -> "SBC"
                1 -> "AAC"
                2-> "aptX"
                3-> "aptX"
                else -> "-"
            }
        setCodec(firebaseAnalytics, codecStr)
    }

    private fun setMacAddressProperties(firebaseAnalytics: FirebaseAnalytics) {
        val macLeft = AppState.deviceAddress
        // A null address is sent as an empty string instead of null.
        firebaseAnalytics.setUserProperty("Master_MAC_address", macLeft ?: "")
        val macRight = AppState.peerAddress
        firebaseAnalytics.setUserProperty("Slave_MAC_address", macRight ?: "")
    }

    private fun setSerialNumberProperties(firebaseAnalytics: FirebaseAnalytics) {
        val serialNumbers = AppState.deviceSerials
        // Every serial number is written to the same Serial_number property, so the last one in
        // the list is the value that stays.
        serialNumbers.forEach { serialNumber ->
            setSerialNumber(firebaseAnalytics, serialNumber)
        }
    }

    private fun setFeedbackRatingProperty(firebaseAnalytics: FirebaseAnalytics) {
        val rating = AppState.starRating
        // A rating of -1 skips the write, which leaves any earlier Feedback_rating in place.
        if (rating != -1) {
            setFeedbackRating(firebaseAnalytics, rating)
        }
    }

    private fun setAudioModeProperty(firebaseAnalytics: FirebaseAnalytics) {
        // Only the left audio mode is checked: 0 is recorded as "Low Power", and any other value
        // as "High Performance".
        val lowPower = AppState.leftAudioMode == 0
        setAudioMode(firebaseAnalytics, lowPower)
    }

    // Direct Logging:

    fun toOnOff(status: Boolean): String {
        return if (status) "On" else "Off"
    }

    fun setSignedIn(firebaseAnalytics: FirebaseAnalytics, status: Boolean) {
        firebaseAnalytics.setUserProperty("Signed_in", toOnOff(status))
    }

    fun setAppVersion(firebaseAnalytics: FirebaseAnalytics, appVersion: String) {
        firebaseAnalytics.setUserProperty("App_version", appVersion)
    }

    fun setOnboardingViewed(firebaseAnalytics: FirebaseAnalytics, viewed: Boolean) {
        firebaseAnalytics.setUserProperty("Onboarding_viewed", toOnOff(viewed))
    }

    fun setCodec(firebaseAnalytics: FirebaseAnalytics, codec: String) {
        firebaseAnalytics.setUserProperty("Codec_used", codec)
    }

    fun setEarphoneControlsStatus(firebaseAnalytics: FirebaseAnalytics, status: Boolean) {
        firebaseAnalytics.setUserProperty("Earphone_controls_status", toOnOff(status))
    }

    fun setEmailNotifications(firebaseAnalytics: FirebaseAnalytics, status: Boolean) {
        firebaseAnalytics.setUserProperty("Email_notifications", toOnOff(status))
    }

    @JvmStatic
    fun setSerialNumber(firebaseAnalytics: FirebaseAnalytics, serialNum: String) {
        firebaseAnalytics.setUserProperty("Serial_number", serialNum)
    }

    fun setFeedbackRating(firebaseAnalytics: FirebaseAnalytics, rating: Int) {
        // The rating is stored as its decimal text, so 4 becomes "4".
        firebaseAnalytics.setUserProperty("Feedback_rating", rating.toString())
    }

    fun setAudioMode(firebaseAnalytics: FirebaseAnalytics, lowPower: Boolean) {
        firebaseAnalytics.setUserProperty("Audio_Mode", if (lowPower) "Low Power" else "High Performance")
    }
}
