/*
 * Requests several runtime permissions at once, and answers without a launch when all are already
 * granted. The companion builds the request Intent that carries the permission names. parseResult
 * reads back parallel arrays of names and grant codes and pairs them into a map from name to
 * granted.
 */
package activity.result.contract

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean?>?>() {
    override fun getSynchronousResult(
        context: Context,
        input: Array<String>,
    ): SynchronousResult<Map<String, @JvmSuppressWildcards Boolean?>?>? {
        // An empty request is answered at once with an empty map, so nothing is launched.
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        for (perm in input) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                // Missing at least one permission, full request required
                return null
            }
        }
        // Reached only when every permission is granted, e.g. [CAMERA, RECORD_AUDIO] gives
        // {CAMERA=true, RECORD_AUDIO=true}.
        return SynchronousResult(input.associate { it to true })
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createIntent(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A non-OK result or a missing Intent yields an empty map, not entries set to false.
        if (resultCode != RESULT_OK || intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (permissions == null || grantResults == null) {
            return emptyMap()
        }
        val grantState = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        // zip stops at the shorter list, so names or codes without a partner are dropped.
        return permissions.filterNotNull().zip(grantState).toMap()
    }

    companion object {
        fun createIntent(input: Array<String>): Intent = Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
         .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
}
