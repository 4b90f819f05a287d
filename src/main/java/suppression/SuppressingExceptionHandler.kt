/*
 * Attaches an exception to a cause through Throwable's standard suppressed-exceptions list.
 */
package suppression

import platform.SuppressSupport

open class SuppressingExceptionHandler : SuppressSupport() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
