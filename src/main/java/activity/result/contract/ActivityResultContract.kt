/*
 * Typed contract that turns an input into a launch Intent and parses the returned code and Intent
 * into an output.
 */
package activity.result.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {
    /**
     * Null by default, meaning a launch is always needed.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
        return null
    }

    class SynchronousResult<T> constructor(
        val value: T
    )

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
