package eqstate

/**
 * One-off results for the screen to show.
 */
sealed class EqualizerEffect {
    /**
     * This carries the cause, and the screen shows its message.
     */
    data class Error(val throwable: Throwable): EqualizerEffect()
    object Saved: EqualizerEffect()
}
