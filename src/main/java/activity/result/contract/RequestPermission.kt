/*
 * Single-permission contract that reuses the multi-permission request Intent with a one-element
 * array and reduces the returned grant codes to one Boolean.
 */
package activity.result.contract

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestPermission : ActivityResultContract<String, Boolean>() {
    override fun getSynchronousResult(
        context: Context,
        input: String,
    ): SynchronousResult<Boolean>? {
        // An already granted permission returns true without launching; otherwise null forces a
        // request.
        if (ContextCompat.checkSelfPermission(context, input) ==
            PackageManager.PERMISSION_GRANTED) {
            return SynchronousResult(true)
        }
        return null
    }

    override fun createIntent(context: Context, input: String): Intent {
        return RequestMultiplePermissions.createIntent(arrayOf(input))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (intent == null || resultCode != RESULT_OK) {
            return false
        }
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // True if any returned code is PERMISSION_GRANTED; a missing array gives false.
        return grantResults?.any {it == PackageManager.PERMISSION_GRANTED} ?: false
    }
}
