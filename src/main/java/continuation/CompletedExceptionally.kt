/*
 * Holds a failure cause together with a handled flag that can change only from unhandled to
 * handled, atomically across threads.
 */
package continuation

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class CompletedExceptionally(
    @JvmField public val cause: Throwable,
    handled: Boolean = false
) {
    @Volatile
    private var _handled: Int = if (handled) 1 else 0
    public val isHandled: Boolean get() = _handled != 0
    /**
     * Only the first caller gets true; if the flag was set already, including by the constructor,
     * this returns false.
     */
    public fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)
    override fun toString(): String = "$classSimpleName[$cause]"

    private companion object {
        private val handledUpdater: AtomicIntegerFieldUpdater<CompletedExceptionally> =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled")
    }
}
