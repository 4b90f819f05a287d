/*
 * Represents a load outcome: idle, or failed with an optional cause.
 */
package app.equalizer.model2

sealed class LoadState {
    data class Error(val throwable: Throwable?): LoadState()
    object Idle: LoadState()
}
