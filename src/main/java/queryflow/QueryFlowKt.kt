/*
 * Wraps a SQLDelight query as a flow that emits the query now and after each change notification,
 * and detaches its listener when collection stops.
 */
package queryflow

import com.squareup.sqldelight.Query
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T : Any> Query<T>.asFlow(): Flow<Query<T>> = flow {
    // Emit the query once right away, then again for every change notification
    emit(this@asFlow)
    // Conflated, so a burst of notifications yields one re-emission.
    val channel = Channel<Unit>(Channel.CONFLATED)
    val listener = object : Query.Listener {
        override fun queryResultsChanged() {
            channel.offer(Unit)
        }
    }
    addListener(listener)
    try {
        for (item in channel) {
            emit(this@asFlow)
        }
    } finally {
        removeListener(listener)
    }
}
